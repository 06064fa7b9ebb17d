/*
 * Adds a continue button to the intro pages' indicator area. The button records terms acceptance
 * and, once both phone and location permissions are held, starts diagnostics through
 * DiagnosticsController.go. add inflates the button into main_content and keeps it in
 * continueView, bind shows it, and remove detaches it unless the activity's navigation is closing.
 * When a permission is missing, the tap shows an indefinite snackbar whose OK action requests
 * phone and location together. The hook's onRequestPermissionsResult then records the location
 * answer, sends analytics and starts diagnostics whatever was granted.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

public class DiagIntroPlugin extends IndicatorPlugin {
    /**
     * Held weakly so the button's click listener, which outlives add, does not keep the activity
     * reachable. Once the reference is cleared, the listener only accepts terms and does nothing
     * more.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);
        playerActivityWeakReference = new WeakReference<>(playerActivity);

        // Without a main_content container nothing is inflated, continueView stays null, and bind
        // and remove skip their view work.
        ViewGroup mainContent = playerActivity.findViewById(R.id.main_content);
        if (mainContent != null) {
            // Inflated with attachToRoot false so layout params come from main_content; the view
            // is added explicitly at the end of this branch.
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, mainContent, false);
            Button button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setText(button.getContext().getString(com.fenvilix.R.string.health_checker__get_started_upper));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ISettings settings = Hub.getSettings(view.getContext().getApplicationContext());
                        // Terms are saved as accepted on every tap, before any permission check,
                        // so they stay accepted even if permissions are later refused.
                        settings.setTermsAccepted(true);

                        PlayerActivity pa = playerActivityWeakReference.get();
                        if (pa != null) {
                            // The pair requested through the snackbar when either one is missing.
                            UserPermission[] permissions = UserPermission.builder()
                                    .add(UserPermission.PHONE)
                                    .add(UserPermission.LOCATION)
                                    .build();

                            // Location agreement is stored as soon as location is held, even when
                            // phone is still missing and diagnostics will not start yet.
                            if (PermissionHelper.hasPermission(pa.getApplicationContext(), UserPermission.LOCATION)) {
                                Hub.getSettings(pa.getApplicationContext()).setLocationAgreed(true);
                            }

                            // Both held: send the start and location-granted events and go
                            // straight to diagnostics. Otherwise explain why the permissions are
                            // needed and offer to request them.
                            if (PermissionHelper.hasPermission(pa.getApplicationContext(), UserPermission.PHONE)
                                    && PermissionHelper.hasPermission(pa.getApplicationContext(), UserPermission.LOCATION)) {
                                AnalyticsTracker.sendCustomEvent(pa.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                                AnalyticsTracker.sendAnalyticsEvent(pa.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                                DiagnosticsController.go(pa, "");
                            } else {
                                String permissionCaption = pa.getApplicationContext().getString(com.fenvilix.R.string.health_checker__identify_device_permission);
                                permissionSnackbar(pa, permissionCaption, permissions);
                            }
                        }
                    }

                });
            }

            mainContent.addView(continueView);
        }
    }

    /**
     * Shows an indefinite snackbar on the activity's content view with permissionCaption, allowing
     * up to five lines so a long explanation is not cut short. Its OK action requests every
     * permission in the array at once.
     */
    private void permissionSnackbar(final Activity activity, String permissionCaption, final UserPermission[] permissions) {
        Snackbar snackBar = SnackBarProvider.createSnackBar(activity.findViewById(android.R.id.content), permissionCaption, Snackbar.LENGTH_INDEFINITE);
        TextView snackBarTextView = snackBar.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        if (snackBarTextView != null) snackBarTextView.setMaxLines(5);
        snackBar.setAction(activity.getString(R.string.common__ok_upper), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionHelper.requestPermissions(
                        activity, permissions
                );
            }
        }).show();
    }

    /**
     * Runs after add and makes the continue button visible each time the plugin is bound. It does
     * nothing when add found no main_content.
     */
    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);

        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button is detached from main_content only while navigation is not closing; while it is
     * closing the view is left as it is.
     */
    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);
        if (!playerActivity.nav().isClosing()) {
            ViewGroup mainContent = playerActivity.findViewById(R.id.main_content);
            if (mainContent != null) {
                if (continueView != null) {
                    mainContent.removeView(continueView);
                }
            }
        }
    }

    /**
     * Set only by add, and null when main_content was absent.
     */
    View continueView;

    /**
     * The indicator's distance from the bottom is 70, converted to pixels for this context by
     * DimensionUtils.toPx.
     */
    @Override
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onResume(PlayerActivity playerActivity) {

            }

            @Override
            public void onPause(PlayerActivity playerActivity) {

            }

            @Override
            public void onStart(PlayerActivity playerActivity) {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {

            }

            // Returns true for every back press, whatever the plugin's state.
            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {

            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                return false;
            }

            // Matches each permission name case-insensitively with the result at the same index.
            // For location, locationAgreed is set to true only when granted, and a denied or
            // granted event is sent. For phone, the start event is sent only when granted. Other
            // names are ignored. Diagnostics start afterwards regardless of outcome, even for
            // empty arrays. Example: [READ_PHONE_STATE, ACCESS_FINE_LOCATION] with [GRANTED,
            // DENIED] sends the start event, stores locationAgreed false, sends the denied event
            // and calls go.
            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {
                for (int i = 0; i < permissions.length; ++i) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        ISettings settings = Hub.getSettings(playerActivity);
                        settings.setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                            AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                        } else {
                            AnalyticsTracker.sendAnalyticsEvent(playerActivity.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                        }
                    } else if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            AnalyticsTracker.sendCustomEvent(playerActivity.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                        }
                    }
                }
                DiagnosticsController.go(playerActivity, "");
            }
        };
    }
}
