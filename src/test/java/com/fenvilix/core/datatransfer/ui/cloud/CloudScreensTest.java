package com.fenvilix.core.datatransfer.ui.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.QuotaWS;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.Schema;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncService;
import com.fenvilix.core.datatransfer.ui.cloud.auth.fragments.GoogleAuthFragment;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.CardFragment;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

/** The cloud backup screens, opened through the hub as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest
{
	private final Phone phone = new Phone();
	private Application app;
	private ISettings settings;

	/** A device the server knows, whose config enables DataBackup on Google Drive at the server stand-in. */
	@Before
	public void setUp() throws Exception
	{
		app = phone.app;
		settings = Hub.getSettings(app);
		phone.startCloud("{\"Name\": \"Core\", \"Enabled\": true}, {\"Name\": \"DataTransfer\", \"Enabled\": true},");
		phone.fetchConfig();
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	@Test
	public void theFirstOpenShowsTheIntroThenGoogleSignInThenThePanel() throws Exception
	{
		Hub.getInstance(app).launch(CloudTransferFeature.ID);
		PlayerActivity intro = phone.next(PlayerActivity.class);
		assertTrue(texts(intro).contains(app.getString(R.string.ctx__cloud_intro1_header)));
		intro.goNext();
		phone.settle();
		assertTrue(texts(intro).contains(app.getString(R.string.ctx__cloud_intro2_header)));
		intro.findViewById(com.fenvilix.R.id.continue_button).performClick();

		// Google Drive needs the server auth code: the sign-in comes next, and its code enrolls this device
		phone.waitForPart(intro, GoogleAuthFragment.class);
		phone.until(() -> shadowOf(intro).peekNextStartedActivityForResult() != null);
		assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn(intro, "server-auth-code"));
		PlayerActivity panel = phone.next(PlayerActivity.class);
		assertTrue(new CtxSettingsAdapter(app).isCloudAuthCodeSent());
		assertEquals(100L * 1024 * 1024, (long) new QuotaWS(app).fetchQuota().quota);
		assertTrue(syncStarted(ContentType.Images));

		phone.waitForPart(panel, CardFragment.class);
		String shown = texts(panel);
		assertTrue(shown, shown.contains(app.getString(R.string.ctx__prompt_cloud_backup_start_droid)));
		assertTrue(shown.contains(app.getString(R.string.ctx__backup_all)));
		assertTrue(shown.contains(ContentType.Images.getFriendlyName(app)) && shown.contains(ContentType.Contacts.getFriendlyName(app)));
	}

	@Test
	public void aRefusedEnrolmentOffersARetryAndWarnsOnceADay() throws Exception
	{
		new CtxSettingsAdapter(app).setCloudIntro(false);
		Hub.getInstance(app).launch(CloudTransferFeature.ID);
		PlayerActivity panel = phone.next(PlayerActivity.class);
		phone.waitForPart(panel, CardFragment.class);
		assertTrue(texts(panel).contains(app.getString(R.string.common__authenticate_now)));
		panel.findViewById(R.id.command_button).performClick();
		PlayerActivity auth = phone.next(PlayerActivity.class);
		phone.waitForPart(auth, GoogleAuthFragment.class);
		phone.until(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);

		// an account that gave no server auth code: the server refuses the enrolment
		signIn(auth, null);
		View retry = snackbarAction(auth, null);
		assertFalse(new CtxSettingsAdapter(app).isCloudAuthCodeSent());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(notifications).getNotification(12322));
		notifications.cancel(12322);

		// the retry asks the server again, which refuses again
		retry.performClick();
		snackbarAction(auth, retry);
		assertFalse(new CtxSettingsAdapter(app).isCloudAuthCodeSent());
		assertNull(shadowOf(notifications).getNotification(12322));
	}

	@Test
	public void thePanelSwitchesCategoriesOnAndOffAndEachStartsItsSync() throws Exception
	{
		PlayerActivity panel = openPanelSignedIn();
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);

		// "Back up all" switches on every category whose permission is held
		panel.findViewById(R.id.command_button).performClick();
		phone.settle();
		assertTrue(cloud.isCloudCategoryEnabled(ContentType.Images) && cloud.isCloudCategoryEnabled(ContentType.Contacts));
		assertTrue(syncStarted(ContentType.Contacts));
		phone.until(() -> texts(panel).contains(app.getString(R.string.ctx__turn_off_all_backups)));

		// "Turn off all backups"
		panel.findViewById(R.id.command_button).performClick();
		phone.settle();
		assertFalse(cloud.isBackupOn());
		assertFalse(new CloudStateDao(app).getState(ContentType.Images).enabled);

		// one category's switch
		phone.until(() -> !((CompoundButton) switchOf(panel, ContentType.Images)).isChecked());
		while (shadowOf(app).getNextStartedService() != null);
		switchOf(panel, ContentType.Images).performClick();
		assertTrue(cloud.isCloudCategoryEnabled(ContentType.Images));
		assertFalse(cloud.isCloudCategoryEnabled(ContentType.Contacts));
		assertTrue(new CloudStateDao(app).getState(ContentType.Images).enabled);
		assertTrue(syncStarted(ContentType.Images));
	}

	@Test
	public void aDatabaseFromBeforeTheCategorySwitchesOpensWithEachSwitchTakenFromTheSettings() throws Exception
	{
		// the cloud state table of schema 12 had no ENABLED column: the backup switches were settings only
		new CtxSettingsAdapter(app).setImagesBackupOn(true);
		new CloudStateDao(app).getState(ContentType.Images);
		Schema.getInstance(app).close();
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath(Schema.SCHEMA_NAME).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.execSQL("DROP TABLE " + CloudStateDao.TABLE_NAME);
		old.execSQL("CREATE TABLE " + CloudStateDao.TABLE_NAME + "(ID integer primary key autoincrement, TYPE text, LAST_SYNC datetime, SENT int, QUEUED int, CREATED datetime)");
		old.execSQL("INSERT INTO " + CloudStateDao.TABLE_NAME + "(TYPE) VALUES ('Images'), ('Contacts')");
		old.setVersion(12);
		old.close();

		assertTrue(new CloudStateDao(app).getState(ContentType.Images).enabled);
		assertFalse(new CloudStateDao(app).getState(ContentType.Contacts).enabled);
	}

	@Test
	public void aBackupThatNeedsSignInNotifiesAndTheNotificationOpensTheSignIn() throws Exception
	{
		new CtxSettingsAdapter(app).setCloudCategoryEnabled(ContentType.Images, true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.runServicesUntil(() -> shadowOf(notifications).getNotification(12322) != null);

		shadowOf(notifications).getNotification(12322).contentIntent.send();
		PlayerActivity auth = phone.next(PlayerActivity.class);
		phone.waitForPart(auth, GoogleAuthFragment.class);
		assertNull(shadowOf(notifications).getNotification(12322));
		phone.until(() -> shadowOf(auth).peekNextStartedActivityForResult() != null);
		signIn(auth, "server-auth-code");
		phone.until(() -> new CtxSettingsAdapter(app).isCloudAuthCodeSent() && auth.isFinishing());
	}

	@Test
	public void aFullCloudIsNotifiedOnceADay() throws Exception
	{
		phone.addImage("beach.jpg", new byte[64]);
		phone.server.setCloudQuota(settings.getTagCode(), 10);
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudServerAuthCode("server-auth-code");
		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		phone.runServicesUntil(() -> shadowOf(notifications).getNotification(32131) != null);
		notifications.cancel(32131);

		// the retry alarm finds the cloud still full (the upload sets the next alarm, then would notify): the same day, no second notification
		final PendingIntent fired = uploadAlarm();
		fired.send();
		phone.runServicesUntil(() -> uploadAlarm() != null && uploadAlarm() != fired);
		Thread.sleep(200);
		assertTrue(cloud.isCloudStorageFull());
		assertNull(shadowOf(notifications).getNotification(32131));
	}

	private PendingIntent uploadAlarm()
	{
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			if (alarm.operation != null && !shadowOf(alarm.operation).isCanceled()
					&& "com.fenvilix.CLOUD_UPLOAD".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
				return alarm.operation;
		return null;
	}

	@Test
	public void theDashboardSummaryCardTellsTheBackupStateAndOpensCloudBackup() throws Exception
	{
		settings.setRegistered(true).setActivated(true);
		summaryButton(R.string.ctx__cloud_backup_reminder).performClick();
		PlayerActivity cloudBackup = phone.next(PlayerActivity.class);
		assertTrue(texts(cloudBackup).contains(app.getString(R.string.ctx__cloud_intro1_header)));

		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudServerAuthCode("server-auth-code");
		assertTrue(CloudAuth.checkCloudAuth(app, false));
		cloud.setCloudCategoryEnabled(ContentType.Images, true);
		summaryButton(R.string.ctx__cloud_protected).performClick();
		phone.next(PlayerActivity.class);

		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		summaryButton(R.string.ctx__backup_no_wifi);

		// as the upload worker leaves it when the cloud refuses an upload for space
		cloud.setCloudStorageFull(true);
		summaryButton(R.string.ctx__cloud_insufficient_space_card);
	}

	/** Opens the dashboard and gives the button of the summary card whose text begins as the string does. */
	private View summaryButton(final int text) throws Exception
	{
		Hub.getInstance(app).goHome();
		final DashBoardPlayer home = phone.next(DashBoardPlayer.class);
		final String start = app.getString(text).split("%")[0];
		final View[] button = new View[1];
		phone.until(() -> (button[0] = summaryButton(home.getWindow().getDecorView(), start)) != null);
		return button[0];
	}

	private static View summaryButton(View view, String start)
	{
		if (view instanceof TextView && view.getId() == com.fenvilix.R.id.card_text && ((TextView) view).getText().toString().startsWith(start))
		{
			for (View card = view; card.getParent() instanceof View; card = (View) card.getParent())
				if (card.findViewById(com.fenvilix.R.id.card_button) != null)
					return card.findViewById(com.fenvilix.R.id.card_button);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = summaryButton(((ViewGroup) view).getChildAt(i), start);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Opens the panel of an account that signed in before (its auth code already sent). */
	private PlayerActivity openPanelSignedIn() throws Exception
	{
		CtxSettingsAdapter cloud = new CtxSettingsAdapter(app);
		cloud.setCloudIntro(false);
		cloud.setCloudServerAuthCode("server-auth-code");
		assertTrue(CloudAuth.checkCloudAuth(app, false));
		Hub.getInstance(app).launch(CloudTransferFeature.ID);
		PlayerActivity panel = phone.next(PlayerActivity.class);
		phone.waitForPart(panel, CardFragment.class);
		return panel;
	}

	/** The on/off switch of the category's card. */
	private View switchOf(PlayerActivity panel, ContentType type)
	{
		RecyclerView cards = (RecyclerView) Phone.part(panel).getView().findViewById(com.fenvilix.R.id.recyclerView);
		for (int i = 0; i < cards.getChildCount(); i++)
		{
			TextView title = (TextView) cards.getChildAt(i).findViewById(R.id.card_title);
			if (title != null && type.getFriendlyName(app).contentEquals(title.getText()))
				return cards.getChildAt(i).findViewById(R.id.enabled);
		}
		throw new AssertionError("no card for " + type);
	}

	/** Answers the Google sign-in the activity asked for, as the sign-in stand-in's caller does. */
	private String signIn(Activity activity, String serverAuthCode) throws Exception
	{
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Intent account = new Intent().putExtra("email", "ann@example.com").putExtra("serverAuthCode", serverAuthCode);
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account);
		phone.settle();
		return request.intent.getAction();
	}

	/** Whether the app asked for a sync of the type (the sync service itself is run by the feature test). */
	private boolean syncStarted(ContentType type)
	{
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null)
			if (next.getComponent().getClassName().equals(CloudSyncService.class.getName()) && type.equals(next.getSerializableExtra("Type")))
				return true;
		return false;
	}

	/** Waits for a snackbar (not the given one) and gives its action button. */
	private View snackbarAction(final Activity activity, final View previous) throws Exception
	{
		final View[] action = new View[1];
		phone.until(() -> (action[0] = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action)) != null
				&& action[0] != previous && action[0].getVisibility() == View.VISIBLE);
		TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
		assertEquals(app.getString(R.string.ctx__cloud_auth_sync_failed), text.getText().toString());
		return action[0];
	}

	private static String texts(Activity activity)
	{
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}

}
