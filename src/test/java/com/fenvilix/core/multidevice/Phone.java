package com.fenvilix.core.multidevice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.lib.content.PhoneProviders;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.GatewayFragment;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.player.widgets.PlayerPager;
import com.fenvilix.framework.webservices.core.dto.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.CreateDeviceService;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;
import com.fenvilix.stubs.server.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for the registration, home and cloud tests: a server stand-in the app points at, the
 * activities and services the app starts, and waiting for the app's background work.
 */
public class Phone
{
	public final Application app = RuntimeEnvironment.getApplication();
	public final Server server = new Server();
	private final Map<String, Service> services = new HashMap<>();
	private int startId;

	/** The server stand-in, with ways to give it accounts and devices the app did not make. */
	public static class Server extends BackendServer
	{
		public synchronized String device(String name, String model)
		{
			String tagCode = "T" + (devices.size() + 1) + name.hashCode();
			devices.put(tagCode, JsonParser.parseString("{\"TagCode\": \"" + tagCode + "\", \"Name\": \"" + name
					+ "\", \"LastSeen\": \"2024-01-02T03:04:05.000Z\", \"Model\": {\"Manufacturer\": \"Maker\", \"ModelNumber\": \"" + model + "\"}}").getAsJsonObject());
			configs.put(tagCode, JsonParser.parseString("{\"Components\": []}").getAsJsonObject());
			return tagCode;
		}

		public synchronized void config(String tagCode, String config)
		{
			configs.put(tagCode, JsonParser.parseString(config).getAsJsonObject());
		}

		public synchronized void user(String email, String password, String... tagCodes)
		{
			JsonObject user = new JsonObject();
			user.addProperty("Email", email);
			if (password == null)
				user.addProperty("Google", true);
			else
				user.addProperty("Password", password);
			JsonArray attached = new JsonArray();
			for (String tagCode : tagCodes)
				attached.add(tagCode);
			user.add("Devices", attached);
			users.put(email, user);
		}

		public synchronized JsonObject getDevice(String tagCode)
		{
			return devices.get(tagCode);
		}

		public synchronized JsonObject getUser(String email)
		{
			return users.get(email);
		}

		public synchronized JsonObject getSubscription(String tagCode)
		{
			return subscriptions.get(tagCode);
		}
	}

	/** Starts the server with the app's customer (plain settings, the given registration flags). */
	public Phone start(String registration) throws Exception
	{
		Hub.getSettings(app).setServerUrl(server.start());
		server.putCustomer(Hub.getSettings(app).getBrandId(), "{\"CallCentreNo\": \"0800\", \"Registration\": " + registration + "}",
				"{\"Components\": [{\"Name\": \"DeviceGuide\", \"Enabled\": true, \"Properties\": {\"DeviceGuideUrl\": \"http://guides/{device_model}\"}}]}", null);
		return this;
	}

	/**
	 * A device the server has made, whose brand's config holds the given components and DataBackup on Google Drive
	 * at the server stand-in; on Wi-Fi, with the contacts and storage permissions and the phone's content providers.
	 */
	public void startCloud(String components) throws Exception
	{
		ISettings settings = Hub.getSettings(app);
		String url = server.start();
		settings.setServerUrl(url);
		server.putCustomer("brand", "{}", "{\"Components\": [" + components
				+ " {\"Name\": \"DataBackup\", \"Enabled\": true, \"Properties\": {\"CloudbackupUrl\": \"" + url + "\", \"BackupProviders\": [\"GoogleDrive\"]}}]}", null);
		DeviceDTO device = new DeviceDTO();
		device.setCustomer("brand");
		createDevice(app, device);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		PhoneProviders.install();
	}

	public void stop()
	{
		server.stop();
		try
		{
			endBackgroundWork();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The app's background work dies with its process on a phone; here the next test's app shares the JVM
	 * (and Robolectric's pending intents and the singletons), so this test's work is interrupted and waited for (20 s at most).
	 */
	private void endBackgroundWork() throws InterruptedException
	{
		for (int i = 0; i < 400; i++)
		{
			boolean busy = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
				if (thread.getKey() != Thread.currentThread() && runsTheApp(thread.getValue()))
				{
					thread.getKey().interrupt();
					busy = true;
				}
			if (!busy)
				return;
			settle();
			Thread.sleep(30);
		}
	}

	private static boolean runsTheApp(StackTraceElement[] stack)
	{
		for (StackTraceElement frame : stack)
			if (frame.getClassName().startsWith("com.fenvilix.") && !frame.getClassName().startsWith("com.fenvilix.stubs."))
				return true;
		return false;
	}

	/** Opens registration past the intro, on the gateway. */
	public PlayerActivity openGateway() throws Exception
	{
		new Reminders(app).setReminder(FeatureScene.FEATURE_KEY, false);
		Hub.getInstance(app).launch("Registration");
		PlayerActivity gateway = next(PlayerActivity.class);
		waitForPart(gateway, GatewayFragment.class);
		return gateway;
	}

	/** Waits for the app to start an activity and starts it as the phone does. */
	public <T extends Activity> T next(Class<T> type) throws Exception
	{
		Intent intent = null;
		for (int i = 0; i < 500 && intent == null; i++)
		{
			settle();
			intent = shadowOf(app).getNextStartedActivity();
			// the Google sign-in request names no activity of the app
			if (intent != null && intent.getComponent() == null)
				intent = null;
		}
		if (intent == null)
			throw new AssertionError("no activity was started");
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Lets posted UI work run, then waits a little for background work. */
	public void settle() throws InterruptedException
	{
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (10 s at most) until the condition holds. */
	public void until(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 500; i++)
		{
			settle();
			if (condition.call())
				return;
		}
		throw new AssertionError("the app never got there");
	}

	/** Fetches the device's config from the server, as the dashboard's refresh does, and waits for its cloud part, which the hub raises as an event after the fetch has ended. */
	public void fetchConfig() throws Exception
	{
		final AtomicBoolean done = new AtomicBoolean();
		new GetConfigTask(app).execute(new ITaskHandler()
		{
			@Override
			public void succeed()
			{
				done.set(true);
			}

			@Override
			public void fail()
			{
			}
		});
		until(done::get);
		until(new CtxSettingsAdapter(app)::isConfigured);
	}

	/** Robolectric only records started services: this starts the data-transfer ones and the metrics upload (others are dropped) until the condition holds. */
	@SuppressWarnings("unchecked")
	public void runServicesUntil(Callable<Boolean> condition) throws Exception
	{
		for (int i = 0; i < 4000; i++)
		{
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null)
			{
				String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
				if (name.startsWith("com.fenvilix.core.datatransfer.") || name.equals("com.fenvilix.features.metrics.upload.UploadService"))
				{
					// one instance a service, as on the phone, that takes each start command in turn
					if (!services.containsKey(name))
						services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create().get());
					services.get(name).onStartCommand(next, 0, ++startId);
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** A picture in the media store, its file in the app's cache. */
	public void addImage(String name, byte[] photo) throws Exception
	{
		File image = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(image))
		{
			out.write(photo);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		row.put(MediaStore.MediaColumns.DATA, image.getPath());
		row.put(MediaStore.MediaColumns.DATE_ADDED, 1500000000L);
		row.put(MediaStore.MediaColumns.DATE_MODIFIED, 1500000000L);
		row.put(MediaStore.MediaColumns.SIZE, photo.length);
		row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
	}

	/** Creates this device at the server stand-in and stores its tag code and keys, as the app's registration does. */
	public static DeviceAccessDTO createDevice(Context context, DeviceDTO device)
	{
		DeviceAccessDTO access = new CreateDeviceService(context).post(device);
		Hub.getSettings(context).setTagCode(access.getTagCode());
		new KeysAdapter(context).setDeviceKey(access.getAccessTokenDTO().getKey());
		new KeysAdapter(context).setDeviceSecret(access.getAccessTokenDTO().getSecret());
		return access;
	}

	/** Reads the QR code that this view shows, as a camera pointed at the screen would (a screen's code is a pure barcode:
	 * zxing's finder search alone misses about one clean code in fifteen). */
	public static String readQrCode(ImageView view) throws Exception
	{
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	/** The view shown under this one with this text. */
	public static View find(View view, String text)
	{
		if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The fragment of the part on screen. */
	public static Fragment part(PlayerActivity activity)
	{
		PlayerPager pager = (PlayerPager) activity.findViewById(com.fenvilix.R.id.pager);
		return ((PlayerPagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem());
	}

	/** Waits until the part on screen shows the given fragment type. */
	public <T extends Fragment> T waitForPart(final PlayerActivity activity, final Class<T> type) throws Exception
	{
		until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Fragment fragment = part(activity);
				return type.isInstance(fragment) && fragment.getView() != null;
			}
		});
		return type.cast(part(activity));
	}

	public static void type(Fragment fragment, int id, String text)
	{
		((EditText) fragment.getView().findViewById(id)).setText(text);
	}

	public static void click(Fragment fragment, int id)
	{
		fragment.getView().findViewById(id).performClick();
	}

	/** Answers the Google sign-in the activity asked for with an account, as the sign-in stand-in does. */
	public void signInWithGoogle(Activity activity, String email) throws Exception
	{
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"email\": \"" + email + "\"}").getBytes(StandardCharsets.UTF_8));
		Intent account = new Intent().putExtra("email", email).putExtra("idToken", "e30." + claims + ".signature");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account);
		settle();
	}

	/** Waits for an alert (not the progress dialog), closes it and gives its message. */
	public String alert() throws Exception
	{
		until(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog instanceof AlertDialog && dialog.isShowing();
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		dialog.dismiss();
		return message;
	}
}
