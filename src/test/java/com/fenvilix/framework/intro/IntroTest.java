package com.fenvilix.framework.intro;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The intro plays are built by later areas' launchers and scenes; here they run in the player as
 * those callers run them.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroTest
{
	private Application app;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
	}

	private PlayerActivity run(Play play)
	{
		PlayerActivity.run(app, play);
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	@Test
	public void thePermissionCardComesLastAndItsContinueAsksForThePermissions()
	{
		PlayerActivity player = run(Intro.Builder(app)
				.add(IntroCard.Builder(app).title("Welcome").body("Hello").build())
				.permissions(new UserPermission[]{UserPermission.CAMERA, UserPermission.CONTACTS})
				.build());
		ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
		View next = player.findViewById(R.id.continue_button);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, player.findViewById(R.id.indicator).getVisibility());
		assertEquals(View.GONE, next.getVisibility());

		player.goNext();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
		assertArrayEquals(asked, shadowOf(player).getLastRequestedPermission().requestedPermissions);

		player.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertTrue(player.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void anImageHeightGivenInPixelsStaysInPixels()
	{
		PlayerActivity player = run(Intro.Builder(app)
				.add(IntroCard.Builder(app).title("Welcome").image(R.drawable.ic_launcher).imageHeightPx(300).build())
				.build());
		assertEquals(300, ((ImageView) player.findViewById(R.id.image)).getMaxHeight());
	}

	@Test
	public void theTermsLinkOpensTheTermsOfUsePage()
	{
		Hub.getSettings(app).setServerUrl("https://server.test");
		PlayerActivity player = run(Intro.Builder(app)
				.add(IntroView.Builder(app).body("Hello").showTAndCsText(true).tAndCsText("Terms").build())
				.build());

		player.findViewById(R.id.tcsText).performClick();
		Play terms = (Play) shadowOf(app).getNextStartedActivity().getSerializableExtra(PlayerActivity.PLAYER_PLAY);
		assertEquals("https://server.test/legal/en/terms-of-use", terms.getParts().get(0).getParams().get("URL"));
	}
}
