/*
 * Runs phone-number registration over one process-wide event bus held by a lazily created
 * singleton; the nested extension subscribes the device, attach, SMS code and subscription
 * handlers plus UI reactions for the hosting activity. A created or updated device of a registered
 * user is attached, and attaching sends a code request for the stored phone number, which ends
 * with an SMS notice. A validated code can copy the phone number into the auth code and then
 * requests a subscription, whose success advances the activity. Quota and expiry results, failures
 * and overall success show alerts, advance, or return to the hub's home.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidateCode;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ValidatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ICustomProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

/**
 * Holds the application context only, so the static instance does not pin an activity.
 */
public class PhoneFlowController extends ContextWrapper {
    private PhoneFlowController(Context base) {
        super(base);
    }

    // region PhoneFlowController

    private Events events = new Events(this);
    /**
     * The extension whose handlers are on the bus, checked by remove before clearing it.
     */
    private PhoneServiceExt owner;
    static volatile PhoneFlowController instance;

    /**
     * Double-checked locking: the unlocked null test avoids the lock once built, the locked test
     * stops a racing thread from creating a second controller.
     */
    public static PhoneFlowController instance(Context context) {
        if (instance == null) {
            synchronized (PhoneFlowController.class) {
                if (instance == null) {
                    instance = new PhoneFlowController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * All callers share this bus whatever context they pass.
     */
    public static Events events(Context context) {
        return instance(context).events;
    }
    // endregion

    public static class PhoneServiceExt implements IExtension {

        /**
         * Set in add; remove clears it only while this extension is still the owner.
         */
        private Events events;

        /**
         * Weak so the static bus's handlers do not keep a closed activity alive; reactions check
         * it for null.
         */
        private WeakReference<PlayerActivity> activityWeakReference;

        // region IExtension

        @Override
        public void add(PlayerActivity host, Instance data) {
            events = PhoneFlowController.events(host);

            // Handlers left on the bus by another activity's extension are cleared, so this
            // activity subscribes its own.
            PhoneFlowController controller = PhoneFlowController.instance(host);
            // Example: activity A has subscribed and activity B adds; CreateDevice is present with
            // A as owner, so the bus is cleared and B subscribes its own handlers.
            if (events.hasEvent(CreateDevice.class) && controller.owner != this) {
                events.clear();
            }
            controller.owner = this;

            // CreateDevice marks the full set, so a repeated add by the owner does not subscribe
            // duplicates.
            if (!events.hasEvent(CreateDevice.class)) {
                events
                        .subscribe(new CreateDevice(events))
                        .subscribe(new CreateSubscription(events))
                        .subscribe(new AttachDeviceToUser(events))
                        .subscribe(new ValidateCode(events))
                        .subscribe(new ValidatePhoneNumber(events))
                        .subscribe(new UpdateDevice(events))
                        .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Unlike the device flow, a successful subscription here moves to
                                // the next scene directly.
                                dismissProgress();

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // The message is read from the event's context before checking
                                // that the activity is alive.
                                String quotaExceeded =
                                        context.getString(R.string.registration__subscription_exceeded);

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    Alerts.subscriptionFailureAlert(activity, quotaExceeded);
                                }
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExpiredEvent() {
                            @Override
                            public void onEvent(Context context) {
                                String policyExpired =
                                        context.getString(R.string.registration__policy_expired);

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    Alerts.subscriptionFailureAlert(activity, policyExpired);
                                }
                            }
                        })
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // The plain variant shows the default dialog with no custom
                                // message.
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        .subscribe(new ICustomProgressEvent() {
                            @Override
                            public void onEvent(Context context, String message) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // Example: an empty or null message shows no dialog at all,
                                    // while a non-empty one shows the dialog with that text.
                                    if (!TextUtils.isEmpty(message)) {
                                        ProgressDialog.add(activity.getSupportFragmentManager(), message);
                                    }
                                }
                            }
                        })
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Dismissed first so the dialog does not stay over the next scene.
                                dismissProgress();

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // The code request goes to the phone number already stored in the
                                // settings.
                                events.raiseEvent(ValidatePhoneNumber.class, regSettings.getDevicePhoneNo());
                            }
                        })
                        .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // An unregistered user stops the chain at this point; nothing
                                // further is raised.
                                if (regSettings.getRegistered()) {
                                    events.raiseEvent(AttachDeviceToUser.class);
                                }
                            }
                        })
                        .subscribe(new UpdateDevice.IDeviceUpdatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                // An updated device follows the same rule as a created one: attach
                                // only when registered.
                                if (regSettings.getRegistered()) {
                                    events.raiseEvent(AttachDeviceToUser.class);
                                }
                            }
                        })
                        .subscribe(new ValidatePhoneNumber.ICodeRequestedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // Analytics is sent only while the activity is alive, before
                                    // the dialog is swapped for the SMS notice.
                                    AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Code_Requested, "");
                                    dismissProgress();
                                    Alerts.alertDialog(activity,
                                            context.getString(R.string.registration__sms_dialog_title),
                                            context.getString(R.string.registration__sms_dialog_body));
                                }
                            }
                        })
                        .subscribe(new ValidateCode.ICodeValidated() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings regSettings = new RegSettings(context);
                                if (regSettings.usePhoneAsAuthCode()) {
                                    // When the setting asks for it, the stored phone number
                                    // becomes the auth code before the subscription request.
                                    regSettings.setAuthCode(regSettings.getDevicePhoneNo());
                                }

                                // Raised in both cases, so a validated code always moves on to the
                                // subscription.
                                events.raiseEvent(CreateSubscription.class);
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String failMessage) {

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // The failure message alone is shown, under an empty title.
                                    dismissProgress();
                                    Alerts.alertDialog(activity, "", failMessage);
                                }
                            }
                        })
                        .subscribe(new ISuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // The hub's home starts before this activity stops, so the
                                    // user lands there.
                                    Hub.getInstance(context).goHome();
                                    activity.stop();
                                }
                            }
                        });
            }
        }

        @Override
        public void remove(PlayerActivity host) {
            // Clears every subscription on the shared bus, unless a later activity has already
            // subscribed its own handlers, and removes any progress dialog still showing.
            PhoneFlowController controller = PhoneFlowController.instance(host);
            // Only the owner clears the bus, so a newer activity's handlers survive this remove;
            // the dialog is still removed below.
            if (controller.owner == this) {
                controller.owner = null;
                events.clear();
            }
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity host, Instance data) {
            // Later binds replace the reference, so reactions always act on the latest bound
            // activity.
            activityWeakReference = new WeakReference<>(host);
        }

        @Override
        public IHooks getHooks() {
            // The extension provides no hooks.
            return null;
        }
        // endregion

        // region Private Methods
        private void dismissProgress() {
            // Does nothing once the activity is collected, so both handlers and remove can call
            // it.
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }
        // endregion

    }
}
