/*
 * Player extension that adds a continue button to the player's main content. A tap on it starts a
 * runtime permission request; when the result comes in, the extension records the location outcome
 * and closes the player. add inflates and attaches the button and remove detaches it. getHooks
 * returns the lifecycle callbacks, and of these only onRequestPermissionsResult does real work.
 * The permissions come from the activity's config; if none are configured, the tap finishes the
 * player directly.
 */
package com.fenvilix.framework.permissions;

import android.Manifest;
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
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.services.LocationPrefService;

import java.lang.ref.WeakReference;

public class PermissionsPlugin extends IndicatorPlugin {

    /**
     * Keeps the inflated view so remove can detach that same instance.
     */
    View continueView;
    /**
     * get returns null once the activity has been collected, and the click handler then does
     * nothing.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;


    @Override
    public void add(final PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);

        playerActivityWeakReference = new WeakReference<>(playerActivity);

        ViewGroup parent = (ViewGroup) playerActivity.findViewById(R.id.main_content);
        // Without a main_content container nothing is added, continueView stays null and remove
        // has nothing to detach.
        if (parent != null) {

            // Inflated with attachToRoot false so the layout parameters come from parent, then
            // attached explicitly by addView below.
            continueView = LayoutInflater.from(playerActivity).inflate(R.layout.card_permission_continue_button, parent, false);
            View button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PlayerActivity activity = playerActivityWeakReference.get();
                        if (activity != null) {

                            UserPermission[] permissions = activity.getConfig().getPermissions();
                            if (permissions != null && permissions.length > 0) {

                                // Uses the overload without a request code, so the result arrives
                                // with requestCode 0.
                                PermissionHelper.requestPermissions(playerActivity, permissions);

                            } else {

                                // With no permissions configured there is nothing to ask for, so
                                // the player is finished with false.
                                activity.finish(false);
                            }
                        }
                    }
                });
            }
            parent.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);

        ViewGroup viewGroup = (ViewGroup) playerActivity.findViewById(R.id.main_content);
        if (viewGroup != null && continueView != null) {
            viewGroup.removeView(continueView);
        }
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {

            @Override public void onStart(PlayerActivity playerActivity) {}
            @Override public void onStop(PlayerActivity playerActivity) {}
            @Override public void onResume(PlayerActivity playerActivity) {}
            @Override public void onPause(PlayerActivity playerActivity) {}
            @Override public boolean onBackPressed(PlayerActivity playerActivity) { return true; }
            @Override public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {}
            @Override public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {}
            @Override public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) { return false; }
            @Override public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {}

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {
                // The first entry that matches the fine-location permission or the location group
                // name (case-insensitive) decides the saved flag, using the grant result at the
                // same index. Example: permissions [camera, fine location] with results [granted,
                // denied] saves false. The location preference service is then started to pick up
                // the new setting, and the loop breaks so later entries are ignored. After the
                // loop the player is finished whatever the outcome or request code.
                for (int i = 0; i < permissions.length; i++) {

                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) ||
                        permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {

                        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);

                        // Start the location preference service with the updated setting.
                        playerActivity.getApplicationContext().startService(new Intent(playerActivity.getApplicationContext(), LocationPrefService.class));

                        break;
                    }
                }

                // Close the player once permissions have been handled.
                playerActivity.finish();
            }
        };
    }
}
