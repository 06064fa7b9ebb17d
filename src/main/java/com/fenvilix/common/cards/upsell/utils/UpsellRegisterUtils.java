/*
 * Decides, when a card is tapped, whether to show a registration dialog, an upsell dialog or
 * nothing, and then shows that dialog. launchRegOrUpsell reads the registration flag and the
 * feature's state from the settings of the card's parent context. It then calls
 * launchRegistrationDialog or launchUpsellDialog, and each of these shows a DialogFragment through
 * the activity's support fragment manager under a fixed tag. In the upsell dialog, the positive
 * button opens the phone-verification scene in the player, and the negative button logs an
 * analytics event and closes the dialog.
 */
package com.fenvilix.common.cards.upsell.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCards;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

public class UpsellRegisterUtils
{
    public static void launchRegistrationDialog(final AppCompatActivity activity,
                                                final ConfigFeature feature)
    {
        final FragmentManager fm = activity.getSupportFragmentManager();

        final RegisterCard.RegistrationDialogFragment rdf =
                new RegisterCard.RegistrationDialogFragment();

        final Bundle args = new Bundle();
        // The feature goes into the fragment's arguments bundle under the key CONFIG_FEATURE.
        // Arguments set before show() stay with the fragment when the framework recreates it,
        // which a plain field would not.
        args.putSerializable("CONFIG_FEATURE", feature);
        rdf.setArguments(args);
        rdf.show(fm, "com.inhance.core.RegisterDialog");
    }

    protected static void launchUpsellDialog(final AppCompatActivity activity)
    {
        final FragmentManager fm = activity.getSupportFragmentManager();
        final UpsellDialogFragment fragment = new UpsellDialogFragment();

        fragment.show(fm, "com.inhance.core.UpsellDialog");
    }


    public static boolean launchRegOrUpsell(final Card card, final ConfigFeature feature)
    {
        // With no parent view there is no context for a dialog, so the method returns false, the
        // same result as when no dialog is shown.
        if (card.getParent() == null)
            return false;

        final Context context = card.getParent().getContext();
        final ISettings settings = Hub.getSettings(context);

        // An unregistered user gets the registration dialog when the feature is AVAILABLE or needs
        // an account. A registered user gets the upsell dialog only when the feature is AVAILABLE.
        // Every other combination shows nothing and returns false.
        if (!settings.getRegistered())
        {
            if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE ||
                    UpsellCards.featureNeedsAccount(context, feature))
            {
                // The cast requires the parent view's context to be an AppCompatActivity; any
                // other context type throws ClassCastException here.
                launchRegistrationDialog((AppCompatActivity) context, feature);
                return true;
            }
        }
        else
        {
            if (settings.getFeatureState(feature) == ConfigFeatureState.AVAILABLE)
            {
                launchUpsellDialog((AppCompatActivity) context);
                return true;
            }
        }

        return false;
    }

    public static class UpsellDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // A retained instance keeps the same fragment object across configuration changes such
            // as rotation, instead of being destroyed and rebuilt.
            setRetainInstance(true);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            final View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.upsell_alertdialog, null);
            builder.setView(view)
                    .setPositiveButton(getContext().getString(R.string.common__reg_dialog_positive_btn), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The Registration/PHONEVERIFY scene is looked up from the hub on each
                            // press and then run in PlayerActivity with the fragment's context.
                            final Play verifyPhonePlay = Hub.getInstance(getContext())
                                    .getScene("Registration", "PHONEVERIFY");
                            PlayerActivity.run(getContext(), verifyPhonePlay);
                        }
                    })
                    .setNegativeButton(getContext().getString(R.string.common__reg_dialog_negative_btn), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            AnalyticsTracker.sendAnalyticsEvent(getContext(), AnalyticsTracker.EventAction.BUTTON_PRESS, "Not now clicked on Upsell dialog");
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        }
    }
}
