package com.fenvilix.common.cards.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.cards.PinCard;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpsellCardsTest
{
	// A config feature that the build registers (the manifest's Core)
	static final ConfigFeature FEATURE = ConfigFeature.Core;

	AppCompatActivity activity;
	FrameLayout dashboard;
	SettingsAdapter settings;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		dashboard = new FrameLayout(activity);
		activity.setContentView(dashboard);
		settings = new SettingsAdapter(activity);
	}

	@Test
	public void cardsFollowRegistrationAndFeatureState()
	{
		UpsellCards upsell = new UpsellCards(activity, "Backup", "Backup", "Enter your code", "b");

		settings.setFeatureState(FEATURE, ConfigFeatureState.DISABLED);
		assertNull(upsell.getCards(FEATURE));

		// Not registered: the register card, whose button asks to register
		settings.setFeatureState(FEATURE, ConfigFeatureState.AVAILABLE);
		List<ICardView> cards = upsell.getCards(FEATURE);
		assertEquals(1, cards.size());
		show(cards.get(0)).findViewById(R.id.upgradeButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(UpsellCards.class.getSimpleName()) instanceof RegisterCard.RegistrationDialogFragment);

		// Registered: the upsell card, its auth card waiting for the upgrade button
		settings.setRegistered(true).setActivated(true);
		cards = upsell.getCards(FEATURE);
		assertEquals(1, cards.size());
		assertEquals(UpsellState.CardView.UPSELL_VIEW, ((UpsellState) ((Card) cards.get(0)).getState()).cardView);

		// The PIN card of the common card set (the multi-device Home removes it) until the PIN is acknowledged
		UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.PIN_CARD, new PinCard());
		assertEquals(1, upsell.getPinUpsell(FEATURE).size());
		settings.setPinAcknowledged(true);
		assertNull(upsell.getPinUpsell(FEATURE));
	}

	@Test
	public void lockedFeatureTapOffersRegistrationThenUpsell()
	{
		Card card = new Card(activity, R.layout.upsell_card);
		show(card);

		settings.setFeatureState(FEATURE, ConfigFeatureState.DISABLED);
		assertFalse(UpsellRegisterUtils.launchRegOrUpsell(card, FEATURE));

		settings.setFeatureState(FEATURE, ConfigFeatureState.AVAILABLE);
		assertTrue(UpsellRegisterUtils.launchRegOrUpsell(card, FEATURE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("com.inhance.core.RegisterDialog") instanceof RegisterCard.RegistrationDialogFragment);

		settings.setRegistered(true);
		assertTrue(UpsellRegisterUtils.launchRegOrUpsell(card, FEATURE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("com.inhance.core.UpsellDialog") instanceof UpsellRegisterUtils.UpsellDialogFragment);
	}

	@Test
	public void summaryStripOffersRegisterOrUpsell()
	{
		assertEquals(SummaryCardState.NOT_REGISTERED, onlySummaryCard().getSummaryCardState());

		settings.setRegistered(true);
		settings.setFeatureState(FEATURE, ConfigFeatureState.AVAILABLE);
		assertEquals(SummaryCardState.NOT_CONFIGURED, onlySummaryCard().getSummaryCardState());

		settings.setFeatureState(FEATURE, ConfigFeatureState.ENABLED);
		assertEquals(0, summaryCards().size());
	}

	private SummaryCard onlySummaryCard()
	{
		List<ICardView> cards = summaryCards();
		assertEquals(1, cards.size());
		return (SummaryCard) cards.get(0);
	}

	private List<ICardView> summaryCards()
	{
		return new CardBuilder()
				.add(new SummaryUpsellCards("Backup", "Not registered", R.drawable.ic_cloud_card, activity).getRegisterSummaryCard(FEATURE))
				.add(new SummaryUpsellCards("Backup", "Not protected", R.drawable.ic_cloud_card, activity).getUpsellSummaryCard(FEATURE))
				.build();
	}

	private View show(ICardView card)
	{
		View view = card.getView(dashboard);
		dashboard.addView(view);
		((Card) card).bind();
		return view;
	}
}
