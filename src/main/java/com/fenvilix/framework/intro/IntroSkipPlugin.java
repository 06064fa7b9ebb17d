/*
 * An indicator extension for intro plays with two buttons: skip shows on every page but the last,
 * and continue shows only on the last. Both buttons finish the player. Its permission-result hook
 * stores whether location was granted in the hub settings and then finishes the activity. The
 * indicator sits 70 dp from the bottom.
 */
package com.fenvilix.framework.intro;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class IntroSkipPlugin extends IndicatorPlugin {
    /**
     * Both click listeners reach the activity only through this weak reference, so a tap after it
     * is collected does nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;
    View skipView;
    View continueView;

    @Override
    public void add(final PlayerActivity activity, final Instance instance) {
        super.add(activity, instance);

        playerActivityWeakReference = new WeakReference<>(activity);
        final ViewGroup mainContent = (ViewGroup) activity.findViewById(R.id.main_content);

        if (mainContent != null) {
            // Both views are inflated without attaching and added at the end of the block, skip
            // first, then continue; continue is the later child and draws above skip where they
            // overlap.
            skipView = LayoutInflater.from(activity).inflate(R.layout.intro_skip_button, mainContent, false);
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_intro_continue_button, mainContent, false);

            View button = skipView.findViewById(R.id.skip_button);

            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerActivity playerActivity = playerActivityWeakReference.get();

                        if (playerActivity != null) {
                            playerActivity.finish();
                        }
                    }
                });
            }

            // The same local is reused for the continue button.
            button = continueView.findViewById(R.id.continue_button);

            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PlayerActivity playerActivity = playerActivityWeakReference.get();

                        if (playerActivity != null) {
                            playerActivity.finish();
                        }
                    }
                });
            }

            mainContent.addView(skipView);
            mainContent.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        ViewGroup mainContent = (ViewGroup) activity.findViewById(R.id.main_content);

        // Each view is removed only if it was created, which needs main_content to have been found
        // in add.
        if (mainContent != null) {
            if (skipView != null) {
                mainContent.removeView(skipView);
            }

            if (continueView != null) {
                mainContent.removeView(continueView);
            }
        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        // Both views must exist. With 5 pages, position 4 shows continue and hides skip, and
        // positions 0 to 3 do the reverse.
        if (continueView != null && skipView != null) {
            continueView.setVisibility((instance.position == instance.size() - 1) ? View.VISIBLE : View.GONE);
            skipView.setVisibility((instance.position == instance.size() - 1) ? View.GONE : View.VISIBLE);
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
                // Stays false and is unused when no location entry is in the result.
                boolean requested = false;

                // Permissions and grantResults are parallel arrays. For [CAMERA,
                // ACCESS_FINE_LOCATION] with [GRANTED, DENIED], index 1 matches and false is
                // stored; the break means only the first location entry counts.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)
                            || permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        requested = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        // The setting is written only when a location entry is present; otherwise
                        // it is left unchanged.
                        Hub.getSettings(activity).setLocationAgreed(requested);
                        break;
                    }
                }

                // Finishes in every case, after any location setting has been stored.
                activity.finish();
            }
        };
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // The indicator offset is 70 dp converted to pixels.
        return DimensionUtils.toPx(context, 70);
    }
}
