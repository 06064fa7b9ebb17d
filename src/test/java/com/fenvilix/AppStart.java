package com.fenvilix;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.stubs.relay.RelayServer;
import com.fenvilix.stubs.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app as the phone does (see README). Robolectric loads the manifest
 * and the Application; this starts the LAUNCHER activity, follows every activity the app starts,
 * prints each screen's visible texts (and a dialog's) and saves a PNG of it under target/screens/. The system
 * property "taps" (items separated by "|") taps views by their visible text, in order; "Allow" and "Deny" answer
 * a pending permission request as the system dialog would, and "label=text" types text into the field whose hint
 * or visible label is label, and "Swipe" drags the pager on screen to its next page with a finger's touches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = com.fenvilix.core.Application.class)
public class AppStart
{
	private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
	private int screens;
	private ShadowActivity.PermissionsRequest answered;

	@Test
	public void start() throws Exception
	{
		BackendServer server = new BackendServer();
		server.start();
		Application app = RuntimeEnvironment.getApplication();
		Hub.getSettings(app).setServerUrl(server.getUrl());
		RelayServer relay = RelayServer.open();
		Hub.getSettings(app).setAttribute(RemoteControlPlugin.PARAM_RELAY_URL, relay.getUrl());
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(telephony).setImei("356938035643809");
		shadowOf(telephony).setSimCountryIso("us");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8000000, 3000000, 3000000);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 3000000, 3000000);

		follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		String taps = System.getProperty("taps", "");
		for (String text : taps.split("\\|"))
		{
			if (text.isEmpty())
				continue;
			Activity top = top();
			View root = root(top);
			ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
			if ((text.equals("Allow") || text.equals("Deny")) && request != null && request != answered)
			{
				answered = request;
				System.out.println("== tap \"" + text + "\": " + TextUtils.join(", ", request.requestedPermissions));
				int[] results = new int[request.requestedPermissions.length];
				Arrays.fill(results, text.equals("Allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
				if (text.equals("Allow"))
					shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
				else
					shadowOf(top.getApplication()).denyPermissions(request.requestedPermissions);
				top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			}
			else if (text.equals("Swipe"))
			{
				ViewPager pager = root == null ? null : pager(root);
				System.out.println("== swipe" + (pager == null ? ": no pager on screen to swipe" : ""));
				if (pager == null)
					continue;
				swipe(root, pager);
			}
			else if (text.contains("="))
			{
				String label = text.substring(0, text.indexOf('='));
				EditText field = root == null ? null : field(root, label);
				System.out.println("== type \"" + text.substring(label.length() + 1) + "\" into \"" + label + "\"" + (field == null ? ": not on screen" : ""));
				if (field != null)
					field.setText(text.substring(label.length() + 1));
				continue;
			}
			else
			{
				View view = root == null ? null : find(root, text);
				System.out.println("== tap \"" + text + "\"" + (view == null ? ": not on screen" : ""));
				if (view == null)
					continue;
				view.performClick();
			}
			settle();
			if (!followStarted())
				show(top());
		}
		relay.stop(2000);
		server.stop();
	}

	private void follow(Intent intent) throws Exception
	{
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		running.add(controller);
		settle();
		show(controller.get());
		followStarted();
	}

	/** Follows the activities the app has started; false when there were none. */
	private boolean followStarted() throws Exception
	{
		boolean followed = false;
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			if (next.getComponent() != null)
			{
				follow(next);
				followed = true;
			}
			else
				System.out.println("== the app asks another app for " + next.getAction());
		return followed;
	}

	/** Lets the app's background work and posted UI work run, the phone's clock go on and the screen draw its frames. */
	private void settle() throws InterruptedException
	{
		for (int i = 0; i < 10; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			frame(top());
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity top()
	{
		for (int i = running.size() - 1; i >= 0; i--)
			if (!running.get(i).get().isFinishing())
				return running.get(i).get();
		return null;
	}

	private void show(Activity activity) throws Exception
	{
		if (activity == null)
			return;
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + (++screens) + ": " + name + (activity.isFinishing() ? " (finished)" : ""));
		if (activity.isFinishing())
			return;
		View root = activity.getWindow().getDecorView();
		print(root);
		if (dialog() != null)
		{
			System.out.println("== dialog");
			print(dialog().getWindow().getDecorView());
		}
		Bitmap bitmap = frame(activity);
		if (bitmap != null)
		{
			File dir = new File("target/screens");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screens, name))))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Draws the activity's window as the screen does (which also moves scrolls and animations on); Robolectric draws none itself. */
	private Bitmap frame(Activity activity)
	{
		View root = activity == null ? null : activity.getWindow().getDecorView();
		if (root == null || root.getWidth() == 0 || root.getHeight() == 0)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void print(View view)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()))
		{
			CharSequence text = ((TextView) view).getText();
			if (TextUtils.isEmpty(text) && view instanceof EditText)
				text = "[" + hint((EditText) view) + "]";
			if (!TextUtils.isEmpty(text))
				System.out.println("  " + text.toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/** The dialog on screen, or null. */
	private Dialog dialog()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Where taps go: the dialog on screen, else the top activity. */
	private View root(Activity top)
	{
		if (dialog() != null)
			return dialog().getWindow().getDecorView();
		return top == null ? null : top.getWindow().getDecorView();
	}

	/** The field's hint, or that of the TextInputLayout that holds it. */
	private CharSequence hint(EditText field)
	{
		for (View v = field; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v instanceof TextInputLayout && !TextUtils.isEmpty(((TextInputLayout) v).getHint()))
				return ((TextInputLayout) v).getHint();
		return field.getHint();
	}

	/** The shown field whose hint is the label, or the first after a shown text that is the label. */
	private EditText field(View view, String label)
	{
		List<View> shown = new ArrayList<>();
		collect(view, shown);
		boolean labelled = false;
		for (View v : shown)
			if (v instanceof EditText && (labelled || label.contentEquals(String.valueOf(hint((EditText) v)))))
				return (EditText) v;
			else if (v instanceof TextView && label.contentEquals(((TextView) v).getText()))
				labelled = true;
		return null;
	}

	/** The shown views under this one, in the order they are laid out. */
	private void collect(View view, List<View> shown)
	{
		if (!view.isShown())
			return;
		shown.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), shown);
	}

	/** The first shown pager that has a next page. */
	private ViewPager pager(View view)
	{
		List<View> shown = new ArrayList<>();
		collect(view, shown);
		for (View v : shown)
			if (v instanceof ViewPager && v.canScrollHorizontally(1))
				return (ViewPager) v;
		return null;
	}

	/** A finger's drag from right to left across the pager, through its window (the dialog or activity) as the screen delivers it. */
	private void swipe(View window, ViewPager pager)
	{
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		float y = at[1] + pager.getHeight() / 2f;
		float from = at[0] + pager.getWidth() * 0.8f;
		float to = at[0] + pager.getWidth() * 0.2f;
		long down = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		for (int i = 1; i <= 10; i++)
			window.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
	}

	private View find(View view, String text)
	{
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return clickable(view);
		if (text.contentEquals(String.valueOf(view.getContentDescription())))
			return clickable(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The view itself, or the nearest clickable parent that holds it. */
	private View clickable(View view)
	{
		View v = view;
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		return v.isClickable() ? v : view;
	}
}
