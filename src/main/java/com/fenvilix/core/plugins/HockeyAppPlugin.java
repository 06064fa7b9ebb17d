/*
 * Player extension that registers HockeyApp crash reporting and update checks when a hosting
 * PlayerActivity resumes. Every other extension and lifecycle hook is a no-op apart from the fixed
 * back-press and menu return values. The app identifier comes from a string resource, and an empty
 * identifier skips both registrations. A static flag shared by all instances limits update
 * registration to the first qualifying resume in the process, while crash registration repeats on
 * every resume.
 */
package com.fenvilix.core.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppPlugin implements IExtension {

    /**
     * Process-wide and volatile so a write on one thread is seen by others. It is set only right
     * after the first update registration.
     */
    private static volatile boolean haveRegistered = false;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        // Empty
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        // Empty
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        // Empty
    }

    @Override
    public IHooks getHooks() {
        // Each call builds a fresh hooks object, but the registration state lives in the static
        // flag, so it is not reset.
        return new IHooks() {
            @Override
            public void onStop(PlayerActivity playerActivity) {
                // Empty
            }

            @Override
            public void onStart(PlayerActivity playerActivity) {
                // Empty
            }

            @Override
            public void onResume(PlayerActivity context) {
                // Register during resume flow
                final String appIdentifier = context.getResources().getString(R.string.hub__app_identifier);
                if (!TextUtils.isEmpty(appIdentifier)) {
                    // Runs on every resume that has a non-empty identifier, unlike the update
                    // registration below.
                    CrashManager.register(context, appIdentifier);

                    // Later resumes see the flag already set and skip UpdateManager, even from a
                    // different activity instance.
                    if (!haveRegistered) {
                        UpdateManager.register(context, appIdentifier);
                        haveRegistered = true;
                    }
                }
            }

            @Override
            public void onPause(PlayerActivity playerActivity) {
                // Empty
            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {
                // Empty
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data ) {
                // Empty
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {
                // Empty
            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {
                // Empty
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                // Empty
                return false;
            }
        };
    }
}
