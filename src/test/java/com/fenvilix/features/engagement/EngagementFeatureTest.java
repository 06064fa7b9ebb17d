package com.fenvilix.features.engagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.metrics.events.data.EngagementEvent;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.features.push.gcm.GcmDelivery;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngagementFeatureTest
{
	private Application app;
	private ISettings settings;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		settings = Hub.getSettings(app);
	}

	@Test
	public void aPushedMessageIsStoredAndShownAsANotification() throws Exception
	{
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		GcmDelivery.deliver(app, push("E1", "NOTI"));

		await(() -> shadowOf(notifications).size() == 1);
		assertEquals("Trade in", shadowOf(notifications).getAllNotifications().get(0).extras.getString(android.app.Notification.EXTRA_TITLE));
		assertEquals("E1", new MessageDao(app).getMessages(0).get(0).serverId);
	}

	@Test
	public void aMessageOfAnotherDisplayTypeOpensOnItsOwnScreen() throws Exception
	{
		GcmDelivery.deliver(app, push("E2", "FULL"));

		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Get 150 now", ((TextView) player.findViewById(R.id.body)).getText().toString());
		assertTrue(new MessageDao(app).getMessages(0).get(0).read);
	}

	@Test
	public void storedMessagesAreCardsOnHomeUntilDismissedWhichTheServerIsTold() throws Exception
	{
		BackendServer server = new BackendServer();
		settings.setServerUrl(server.start());
		settings.setTagCode("TAG1");
		settings.setGroupedDashboard(false);
		MessageDao messages = new MessageDao(app);
		GcmDelivery.deliver(app, push("E3", "NOTI"));
		await(() -> messages.count() == 1);

		Hub.getInstance(app).goHome();
		DashBoardPlayer player = Robolectric.buildActivity(DashBoardPlayer.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
		RecyclerView cards = (RecyclerView) ((PlayerPagerAdapter) pager.getAdapter()).getFragment(0).getView().findViewById(R.id.recyclerView);
		assertEquals("Get 150 now", ((TextView) cards.findViewById(R.id.body)).getText().toString());

		cards.findViewById(R.id.dismiss_button).performClick();
		assertEquals(0, messages.count());

		// the dismissal is queued as an engagement metric, and the metrics upload sends it
		final boolean[] uploading = new boolean[1];
		await(() -> {
			for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
				uploading[0] |= started.getComponent().getClassName().equals(UploadService.class.getName());
			return uploading[0];
		});
		Robolectric.buildIntentService(UploadService.class).create().handleIntent();
		await(() -> server.getEngagementEvents("TAG1") != null);
		JsonObject event = server.getEngagementEvents("TAG1").get(0).getAsJsonObject();
		assertEquals("E3", event.get("ServerId").getAsString());
		assertEquals(EngagementEvent.ACTION_DELETED, event.get("Action").getAsString());
		assertTrue(event.has("Timestamp"));
		server.stop();
	}

	@Test
	public void marketingConsentIsSavedOnlyOnceTheServerHasIt() throws Exception
	{
		BackendServer server = new BackendServer();
		settings.setServerUrl(server.start());
		Phone.createDevice(app, new DeviceDTO());
		SettingItem consent = FeatureCollection.getInstance(app).getFeature(EngagementFeature.ID).getFeatureSettings().get(0).getSettingItems().iterator().next();
		IPreferenceChangeBinder binder = (IPreferenceChangeBinder) consent.getBinder();
		CheckBoxPreference preference = new CheckBoxPreference(app);

		assertTrue(binder.onPreferenceChange(consent, preference, true));
		assertTrue(settings.getMarketingConsent());

		server.stop();
		assertFalse(binder.onPreferenceChange(consent, preference, false));
		assertTrue(settings.getMarketingConsent());
	}

	/** A trade-in offer as the server pushes it. */
	private static Bundle push(String engagementId, String displayType)
	{
		Bundle push = new Bundle();
		push.putString("type", "TRADEIN");
		push.putString("engagementId", engagementId);
		push.putString("msgTitle", "Trade in");
		push.putString("msgBody", "Get 150 now");
		push.putString("value", "150");
		push.putString("displayType", displayType);
		return push;
	}

	private static void await(Callable<Boolean> done) throws Exception
	{
		for (int i = 0; i < 250 && !done.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(done.call());
	}
}
