/*
 * An indicator extension for intro plays. When added, it places a continue button in the
 * activity's main content. On each page bind it shows the button only on the last page. Tapping
 * the button requests the permissions from the player's config, or finishes the player when there
 * are none. Its permission-result hook finishes the activity whatever was granted. The indicator
 * sits 67 dp from the bottom.
 */
package com.fenvilix.framework.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroPlugin extends IndicatorPlugin {
    /**
     * The click listener reads the activity through this weak reference, so a tap after the
     * activity is gone does nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;
    View continueView;

    @Override
    public void add(final PlayerActivity activity, final Instance instance) {
        // The parent indicator set-up runs before the button is added.
        super.add(activity, instance);

        playerActivityWeakReference = new WeakReference<>(activity);

        final ViewGroup mainContent = (ViewGroup) activity.findViewById(R.id.main_content);

        if (mainContent != null) {
            // Inflated without attaching so it takes layout params from main_content; it is added
            // explicitly at the end of this block.
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, mainContent, false);
            Button button = (Button) continueView.findViewById(R.id.continue_button);

            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerActivity playerActivity = playerActivityWeakReference.get();

                        if (playerActivity != null) {
                            // Permissions are read from the activity's config at tap time, not
                            // when the plugin was added.
                            UserPermission[] permissions = playerActivity.getConfig().getPermissions();

                            if (permissions != null && permissions.length > 0) {
                                // After this request, the onRequestPermissionsResult hook below
                                // finishes the activity when the result is delivered to it.
                                PermissionHelper.requestPermissions(activity, permissions);
                            } else {
                                playerActivity.finish(false);
                            }
                        }
                    }
                });
            }

            mainContent.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        ViewGroup mainContent = (ViewGroup) activity.findViewById(R.id.main_content);

        // continueView stays null when main_content was missing in add, so there is nothing to
        // remove.
        if (mainContent != null && continueView != null) {
            mainContent.removeView(continueView);
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        if (continueView != null) {
            // The button is visible only on the last page: with 4 pages it shows at position 3;
            // with 0 pages the target is -1, so it never shows.
            continueView.setVisibility((instance.position == instance.size() - 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onStart(PlayerActivity activity) {
            }

            @Override
            public void onStop(PlayerActivity activity) {
            }

            @Override
            public void onPause(PlayerActivity activity) {
            }

            @Override
            public void onResume(PlayerActivity activity) {
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle bundle) {
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                // Finishes regardless of which permissions were granted or denied.
                activity.finish();
            }
        };
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // The indicator offset is 67 dp converted to pixels.
        return DimensionUtils.toPx(context, 67);
    }
}
