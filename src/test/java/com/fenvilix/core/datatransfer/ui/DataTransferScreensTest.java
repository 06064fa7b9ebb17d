package com.fenvilix.core.datatransfer.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chilkatsoft.CkSocket;
import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.dto.ContentStats;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.dialogs.ExceptionDialog;
import com.fenvilix.core.datatransfer.lib.progress.ProgressBuilder;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferService;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.stats.StatsItem;
import com.fenvilix.core.datatransfer.lib.stats.ui.TransferStatsActivity;
import com.fenvilix.core.datatransfer.lib.utils.TransferUtils;
import com.fenvilix.core.datatransfer.ui.p2p.backup.fragments.QRCodeFragment;
import com.fenvilix.core.datatransfer.ui.p2p.main.fragments.DeviceSelectorFragment;
import com.fenvilix.core.datatransfer.ui.p2p.restore.fragments.QRReaderFragment;
import com.fenvilix.core.datatransfer.ui.shared.TransferWaitFragment;
import com.fenvilix.core.multidevice.Phone;
import com.fenvilix.core.multidevice.features.ctx.cards.TransferSummaryCard;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Data Transfer's screens from the app's start: launched through the hub as the dashboard card does. */
@RunWith(RobolectricTestRunner.class)
public class DataTransferScreensTest
{
	private final Phone phone = new Phone();
	private TransferService transfers;
	private int startId;

	@Before
	public void setUp() throws Exception
	{
		phone.start("{}");
		// as the server's config enables it (ConfigParser)
		Hub.getSettings(phone.app).setFeatureState(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED);
		Hub.getInstance(phone.app).initialise();
		shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown()
	{
		phone.stop();
	}

	private void wifi() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf((WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** Waits until the condition holds, delivering the app's TransferService starts to one running service as Android does. */
	private void until(Callable<Boolean> condition) throws Exception
	{
		phone.until(() -> {
			Intent start;
			while ((start = shadowOf(phone.app).getNextStartedService()) != null)
				if (TransferService.class.getName().equals(start.getComponent().getClassName()))
				{
					if (transfers == null)
						transfers = Robolectric.buildService(TransferService.class).create().get();
					transfers.onStartCommand(start, 0, ++startId);
				}
				else if (UploadService.class.getName().equals(start.getComponent().getClassName()))
					Robolectric.buildIntentService(UploadService.class, start).create().handleIntent();
			return condition.call();
		});
	}

	@Test
	public void theIntroComesFirstThenTheSelectorNeedsWifiAndComesBackFromTheQrCode() throws Exception
	{
		Hub.getInstance(phone.app).launch("DataTransfer");
		PlayerActivity intro = phone.next(PlayerActivity.class);
		assertTrue(new CtxSettingsAdapter(phone.app).isDataTransferIntro());
		intro.goNext();
		phone.settle();
		assertFalse(new CtxSettingsAdapter(phone.app).isDataTransferIntro());

		PlayerActivity selector = phone.next(PlayerActivity.class);
		DeviceSelectorFragment roles = phone.waitForPart(selector, DeviceSelectorFragment.class);
		Phone.click(roles, R.id.olddevice_btn);
		phone.next(ExceptionDialog.ExceptionActivity.class);

		wifi();
		Phone.click(roles, R.id.olddevice_btn);
		phone.waitForPart(selector, QRCodeFragment.class);
		selector.goBack();
		phone.waitForPart(selector, DeviceSelectorFragment.class);
	}

	@Test
	public void launchedWithBackupItShowsTheQrCodeAndWithRestoreAndACodeItSkipsTheReaderAndDialsTheCode() throws Exception
	{
		wifi();
		try (ServerSocket oldPhone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			Future<Socket> dialled = Executors.newSingleThreadExecutor().submit(oldPhone::accept);
			assertTrue(Hub.getInstance(phone.app).launch("DataTransfer", "RESTORE", "127.0.0.1:" + oldPhone.getLocalPort() + ":secret"));
			PlayerActivity restore = phone.next(PlayerActivity.class);
			for (Part part : ((Play) restore.getIntent().getSerializableExtra(PlayerActivity.PLAYER_PLAY)).getParts())
				assertFalse(part.getFragmentClass() == QRReaderFragment.class);
			phone.waitForPart(restore, TransferWaitFragment.class);
			until(dialled::isDone);
			assertEquals("secret", Ioc.getInstance().get(Session.class).getPassword());
			dialled.get().close();
		}

		assertTrue(Hub.getInstance(phone.app).launch("DataTransfer", "BACKUP"));
		phone.waitForPart(phone.next(PlayerActivity.class), QRCodeFragment.class);
	}

	/** Ends a restore of two contacts as the new phone's restore task does: the session's result goes to the stats and the server. */
	private void finishRestore(Session.State result)
	{
		Hub.getInstance(phone.app).getScene("DataTransfer", "NEW_DEVICE");
		Session session = Ioc.getInstance().get(Session.class);
		ContentStats contacts = new ContentStats(ContentType.Contacts);
		contacts.setCount(2);
		ProgressCollection progress = new ProgressBuilder().add(contacts).update(ContentType.Contacts, 2, 300L, false).build();
		progress.setStart(new Date(System.currentTimeMillis() - 5000));
		session.setProgressCollection(progress);
		session.setState(result);
		new TransferUtils().transferComplete(phone.app);
	}

	@Test
	public void aFinishedRestoreSendsItsStatsToTheServer() throws Exception
	{
		Hub.getSettings(phone.app).setTagCode("TAG4");
		wifi();
		finishRestore(Session.State.Complete);

		until(() -> phone.server.getMetrics("TAG4") != null);
		JsonObject report = phone.server.getMetrics("TAG4").get(0).getAsJsonObject();
		assertEquals("complete", report.get("transferStatus").getAsString());
		assertEquals(2, report.get("contacts").getAsInt());
		assertEquals(300, report.get("contactBytes").getAsInt());
	}

	/** The home dashboard, which shows when the config enables more than one feature. */
	private DashBoardPlayer openHome() throws Exception
	{
		Hub.getSettings(phone.app).setFeatureState(ConfigFeature.DataBackup, ConfigFeatureState.ENABLED);
		Hub.getInstance(phone.app).initialise();
		Hub.getInstance(phone.app).goHome();
		return phone.next(DashBoardPlayer.class);
	}

	/** The home's row of activity cards (a horizontal list inside the dashboard's card list). */
	private static RecyclerView activityCards(View view)
	{
		if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof LinearLayoutManager
				&& ((LinearLayoutManager) ((RecyclerView) view).getLayoutManager()).getOrientation() == LinearLayoutManager.HORIZONTAL)
			return (RecyclerView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			RecyclerView found = activityCards(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}

	/** Waits for the text, swiping through the home's activity cards as the user does. */
	private View waitFor(final Activity activity, final String text) throws Exception
	{
		final int[] shown = {0};
		until(() -> {
			View root = activity.getWindow().getDecorView();
			RecyclerView cards = activityCards(root);
			if (Phone.find(root, text) == null && cards != null && cards.getAdapter().getItemCount() > 0)
			{
				cards.scrollToPosition(shown[0] = (shown[0] + 1) % cards.getAdapter().getItemCount());
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			return Phone.find(root, text) != null;
		});
		return Phone.find(activity.getWindow().getDecorView(), text);
	}

	private String row(ListView list, int title)
	{
		for (int i = 0; i < list.getCount(); i++)
		{
			StatsItem item = (StatsItem) list.getItemAtPosition(i);
			if (phone.app.getString(title).equals(item.getTitle()))
				return item.getValue();
		}
		return null;
	}

	@Test
	public void theHomesCardOfASuccessfulTransferOpensItsStatsAndThatOfAFailedOneRetriesOrGoesAway() throws Exception
	{
		finishRestore(Session.State.Complete);
		DashBoardPlayer home = openHome();
		waitFor(home, phone.app.getString(R.string.ctx__dtx_view_transfer_details)).performClick();
		TransferStatsActivity stats = phone.next(TransferStatsActivity.class);
		ListView list = (ListView) stats.findViewById(R.id.dt_stats_list);
		assertEquals("2", row(list, R.string.ctx__dt_stats_contact_num_title));
		assertEquals(DeviceAndPasswordDto.getLocalDeviceString(), row(list, R.string.ctx__dt_stats_target_device_title));

		finishRestore(Session.State.Error);
		home = openHome();
		waitFor(home, phone.app.getString(R.string.common__retry)).performClick();
		phone.next(PlayerActivity.class);
		waitFor(home, phone.app.getString(R.string.common__dismiss)).performClick();
		until(() -> TransferSummaryCard.getCard(phone.app) == null);
	}

	@Test
	public void theDrawerOfADebugBuildShowsTheSocketLibrarysVersion() throws Exception
	{
		phone.app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		Menu menu = ((NavigationView) openHome().findViewById(com.fenvilix.R.id.drawer_control)).getMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		assertTrue(titles.toString(), titles.contains("Chilkat: " + new CkSocket().version()));
	}
}
