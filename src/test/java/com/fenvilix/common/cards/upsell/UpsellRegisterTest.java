package com.fenvilix.common.cards.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.stubs.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpsellRegisterTest
{
	BackendServer server = new BackendServer();
	AppCompatActivity activity;
	SettingsAdapter settings;
	View card;
	String snackbar;

	@Before
	public void setUp() throws Exception
	{
		server.start();
		activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		settings = new SettingsAdapter(activity);
		settings.setServerUrl(server.getUrl());
		settings.setTagCode("TAG42");
		settings.setRegistered(true).setActivated(true);
		settings.setFeatureState(ConfigFeature.Core, ConfigFeatureState.AVAILABLE);
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				snackbar = intent.getStringExtra("text");
			}
		}, new IntentFilter("snackbar-broadcast"));

		// The upgrade button of the upsell card has switched the pair to the auth card
		UpsellState state = new UpsellState();
		state.cardView = UpsellState.CardView.AUTH_VIEW;
		new StateAdapter<>(activity, UpsellState.class, "UPSELL_" + ConfigFeature.Core).saveState(activity, state);
		Card auth = (Card) new UpsellCards(activity, "Backup", "Backup", "Enter your code", "b").getCards(ConfigFeature.Core).get(0);
		FrameLayout dashboard = new FrameLayout(activity);
		activity.setContentView(dashboard);
		card = auth.getView(dashboard);
		dashboard.addView(card);
		auth.bind();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	@Test
	public void refusedAuthCodeIsClearedAndReported() throws Exception
	{
		submit("AB12-CD34");

		for (int i = 0; i < 250 && snackbar == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(activity.getString(R.string.common__upsell_fail), snackbar);
		assertEquals("", settings.getAuthCode());
		assertEquals(0, ((ViewSwitcher) card.findViewById(R.id.profileSwitcher)).getDisplayedChild());
	}

	@Test
	public void emptyAuthCodeIsOnlyAskedFor()
	{
		submit("");

		assertEquals(activity.getString(R.string.common__upsell_empty), snackbar);
		assertEquals(0, ((ViewSwitcher) card.findViewById(R.id.profileSwitcher)).getDisplayedChild());
		assertNull(activity.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).getString("authcode", null));
	}

	private void submit(String code)
	{
		((EditText) card.findViewById(R.id.authText)).setText(code);
		card.findViewById(R.id.submitButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
