/*
 * Adds a continue button to the intro screen. When tapped it records that the terms are accepted
 * and moves on to the terms step, but only once the phone and location permissions are settled. If
 * both permissions are already granted it goes ahead at once. Otherwise it shows an indefinite
 * snackbar whose OK action requests them, and the onRequestPermissionsResult hook records whether
 * location was granted and then continues. The player's add, bind and remove lifecycle calls
 * insert, show and remove the button in the activity's main_content container.
 */
package com.fenvilix.core.multidevice.features.registration.plays;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

import java.lang.ref.WeakReference;

/**
 * One plugin instance keeps one continueView, which add creates and remove takes out of the
 * container.
 */
public class IntroDonePlugin extends IndicatorPlugin {

    View continueView;
    /**
     * Weak so the click listener does not keep a finished activity alive; the click does nothing
     * once the activity has been collected.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);
        // The reference is set before the listener is attached, because the listener reads it on
        // click.
        playerActivityWeakReference = new WeakReference<>(playerActivity);
        ViewGroup rootView = (ViewGroup) playerActivity.findViewById(R.id.main_content);
        if(rootView != null) {
            // Inflated with attachToRoot false and added explicitly at the end, so the view is
            // added only when main_content exists.
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, rootView, false);
            Button btn = (Button) continueView.findViewById(R.id.continue_button);
            if(btn != null) {

                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Terms are marked accepted before the permission check, so they stay
                        // recorded even if the user never answers the permission prompt.
                        ISettings settings = Hub.getSettings(view.getContext().getApplicationContext());
                        settings.setTermsAccepted(true);
                        // The permission check and the next screen both need a live activity, so
                        // nothing further happens once it has been collected.
                        PlayerActivity retainedActivity = playerActivityWeakReference.get();
                        if(retainedActivity != null) {
                            UserPermission[] permissions = UserPermission.builder()
                                    .add(UserPermission.PHONE)
                                    .add(UserPermission.LOCATION).build();
                            // Both PHONE and LOCATION must be granted to skip the prompt; if
                            // either is missing, both are requested together.
                            boolean hasPermission = PermissionHelper.hasPermission(retainedActivity.getApplicationContext(), UserPermission.PHONE);
                            if(hasPermission && PermissionHelper.hasPermission(retainedActivity.getApplicationContext(), UserPermission.LOCATION)) {
                                //we already have all permissions
                                Hub.getSettings(retainedActivity.getApplicationContext()).setLocationAgreed(true).setTermsAccepted(true);
                                TermsController.go(retainedActivity);
                            } else {
                                String locationRationaleTitle = retainedActivity.getString(com.fenvilix.healthchecker.R.string.common__location);
                                String phoneRationaleTitle = retainedActivity.getString(com.fenvilix.healthchecker.R.string.common__phone_permission);

                                // Builds the text as the explanation, a space, the location title,
                                // a comma and then the phone title.
                                String rationale = retainedActivity.getString(com.fenvilix.healthchecker.R.string.common__permissions_explanation_1) + " " + locationRationaleTitle + ", " + phoneRationaleTitle;
                                permissionSnackbar(retainedActivity, rationale, permissions);
                            }
                        }
                    }
                });
            }
            rootView.addView(continueView);
        }
    }

    /**
     * The snackbar stays up until dismissed or acted on; its OK action sends the permission
     * request, whose answer arrives in the onRequestPermissionsResult hook.
     */
    private void permissionSnackbar(final Activity from, String message, final UserPermission[] permissions) {
        Snackbar snack = SnackBarProvider.createSnackBar(from.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        // The text view is allowed up to five lines so the long rationale is not cut off at the
        // default line limit.
        TextView textView = (TextView) snack.getView().findViewById(com.fenvilix.R.id.snackbar_text);
        if(textView != null) {
            textView.setMaxLines(5);
        }

        snack.setActionTextColor(Color.WHITE)
                .setAction(from.getString(R.string.common__ok_upper), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionHelper.requestPermissions(from, permissions);
                    }
                })
                .show();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);
        if(continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);
        // While the activity is closing the view is left in place, since the whole hierarchy is
        // going away anyway.
        if(!playerActivity.nav().isClosing()) {
            ViewGroup rootView = (ViewGroup) playerActivity.findViewById(R.id.main_content);
            if (rootView != null && continueView != null) {
                rootView.removeView(continueView);
            }
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // Converts 70 dp to pixels for the current display density, so the indicator keeps the
        // same physical height on screens of any density.
        return DimensionUtils.toPx(context, 70);
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {

            @Override
            public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem item) {
                return false;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, String[] permissions, int[] grantResults) {
                // Only the first location-related entry counts, whether it is fine, coarse or the
                // location group; its grant result sets location agreement, and the break ignores
                // any later one.
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) ||
                            permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION) ||
                            permissions[i].equalsIgnoreCase(Manifest.permission_group.LOCATION)) {
                        Hub.getSettings(playerActivity).setLocationAgreed(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                        break;
                    }
                }
                // Runs whatever the result was, so denying the permissions still leads on to the
                // terms screen.
                Hub.getSettings(playerActivity).setTermsAccepted(true);
                // Finished requesting permission - set the terms screen and move on.
                TermsController.go(playerActivity);
            }

            @Override
            public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onStart(PlayerActivity playerActivity) {

            }

            @Override
            public void onPause(PlayerActivity playerActivity) {

            }

            @Override
            public void onStop(PlayerActivity playerActivity) {

            }

            @Override
            public void onResume(PlayerActivity playerActivity) {

            }

            @Override
            public boolean onBackPressed(PlayerActivity playerActivity) {
                return true;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity playerActivity, Bundle outState) {
            }
        };
    }
}
