package com.fenvilix.framework.cardbuilder;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.ICards;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardTest
{
	private Application app;

	public static class Note
	{
		public String text;

		Note(String text)
		{
			this.text = text;
		}
	}

	/** One card whose task names the thread it computed on and shows that name. */
	public static class TaskCards implements ICards
	{
		@Override
		public List<ICardView> getCards(Context context)
		{
			return new CardBuilder().add(new Card(context, R.layout.summary_card_layout).task(new ICardTask<String>()
			{
				@Override
				public String compute(Context context)
				{
					return Thread.currentThread().getName();
				}

				@Override
				public void refresh(Context context, View view, String result)
				{
					((TextView) view.findViewById(R.id.card_title)).setText(result);
				}
			}, 0)).build();
		}
	}

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void theBuilderKeepsOnlyCardsThatPassTheirFilters()
	{
		Hub.getSettings(app).setFeatureState(ConfigFeature.DeviceHealth, ConfigFeatureState.AVAILABLE);
		Card upsell = new Card(app, R.layout.welcome_card).is(ConfigFeature.DeviceHealth, ConfigFeatureState.AVAILABLE);
		Card open = new Card(app, R.layout.welcome_card).is(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED);
		Card hidden = new Card(app, R.layout.welcome_card).enabled(new IEvaluate()
		{
			@Override
			public boolean evaluate(Card card)
			{
				return false;
			}
		});

		List<ICardView> cards = new CardBuilder().add(upsell).add(open).add(hidden).build();
		assertEquals(1, cards.size());
		assertSame(upsell, cards.get(0));
	}

	@Test
	public void stateIsStoredUnderItsIdAndAFirstStateNeverOverwritesIt()
	{
		new Card<Note>(app, R.layout.welcome_card).state(Note.class, "note", new Note("first")).setState(new Note("changed"));

		Card<Note> again = new Card<Note>(app, R.layout.welcome_card).state(Note.class, "note", new Note("first"));
		assertEquals("changed", again.getState().text);
	}

	@Test
	public void aCardTaskComputesInTheBackgroundAndRefreshesTheShownCard() throws Exception
	{
		PlayerActivity.run(app, PlayBuilder.Builder().addPart(CardFragment.Builder().cards(new TaskCards()).build()).build());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		TextView title = null;
		for (int i = 0; i < 100 && (title == null || title.getText().length() == 0); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			title = (TextView) player.findViewById(R.id.card_title);
			Thread.sleep(20);
		}

		assertTrue(title.getText().toString().startsWith("TaskExecutor #"));
	}
}
