/*
 * Drives device registration over one process-wide event bus: a lazily created singleton holds the
 * bus, and the nested extension subscribes the device step handlers plus UI reactions for the
 * hosting activity. go starts the chain, either by creating a device or, when a tag code is
 * already stored, by acting as if one had just been created. A created device is attached to the
 * user when needed and then given a subscription, whose success completes the activity, while
 * quota or expiry results and failures close the progress dialog and show alerts. A re-attached
 * device either sends the user to phone verification or is updated, after which its config is read
 * and the activity is completed.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReadDeviceConfig;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;

import java.lang.ref.WeakReference;

/**
 * Holds only the application context, so the static instance never pins an activity.
 */
public class DeviceController extends ContextWrapper {
    private DeviceController(Context base) {
        super(base);
    }

    // region DeviceController

    private Events events = new Events(this);
    /**
     * The extension whose handlers are on the bus; it lets remove tell whether a newer activity
     * has already taken over.
     */
    private DeviceServiceExt owner;
    static volatile DeviceController instance;

    /**
     * Double-checked locking on a volatile field: the unlocked test skips the lock once built, the
     * locked test stops a second construction by a racing thread.
     */
    public static DeviceController instance(Context context) {
        if (instance == null) {
            synchronized (DeviceController.class) {
                if (instance == null) {
                    instance = new DeviceController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every caller shares this one bus, whichever context it passes in.
     */
    public static Events events(Context context) {
        return instance(context).events;
    }

    /**
     * Shows the progress dialog first, then starts the flow; the message is passed on to
     * CreateDevice only when a device is to be created.
     */
    public static void go(Context context, String message) {
        final String tagCode = Hub.getSettings(context).getTagCode();
        // TextUtils.isEmpty treats both null and an empty code as having no device yet. With a
        // stored code, IDeviceCreatedEvent is raised directly, skipping device creation and
        // continuing at the attach-or-subscribe choice.
        if (TextUtils.isEmpty(tagCode)) {
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class, message);
        } else {
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        }
    }
    // endregion

    public static class DeviceServiceExt implements IExtension {

        /**
         * Set in add; remove only clears it when this extension still owns the bus.
         */
        private Events events;

        /**
         * Weak so handlers held by the static bus do not keep a closed activity in memory; each
         * reaction checks for null.
         */
        private WeakReference<PlayerActivity> activityWeakReference;

        // region IExtension

        @Override
        public void add(PlayerActivity host, Instance data) {
            events = DeviceController.events(host);

            // Handlers left on the bus by another activity's extension are cleared, so this
            // activity subscribes its own.
            DeviceController controller = DeviceController.instance(host);
            // Example: activity A subscribes, then activity B adds; CreateDevice is on the bus and
            // A is the owner, so the bus is cleared and B's handlers, tied to B's reference,
            // replace A's.
            if (events.hasEvent(CreateDevice.class) && controller.owner != this) {
                events.clear();
            }
            controller.owner = this;

            // CreateDevice marks that the whole set is present, so a repeat add by the owner does
            // not subscribe duplicates.
            if (!events.hasEvent(CreateDevice.class)) {
                events
                        .subscribe(new CreateDevice(events))
                        .subscribe(new CreateSubscription(events))
                        .subscribe(new AttachDeviceToUser(events))
                        .subscribe(new ReAttachDevice(events))
                        .subscribe(new UpdateDevice(events))
                        .subscribe(new ReadDeviceConfig(events))
                        .subscribe(new UpdatePhoneNumber(events))
                        .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // A successful subscription is turned into the flow-wide success
                                // event, which completes the activity further down.
                                events.raiseEvent(ISuccessEvent.class);
                            }
                        })
                        .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // The string is read before the activity check, from the context
                                // the event supplies.
                                String quotaExceeded =
                                        context.getString(R.string.registration__subscription_exceeded);

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // Progress is removed before the alert so the alert is not
                                    // left under the spinner.
                                    dismissProgress();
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
                                    dismissProgress();
                                    Alerts.subscriptionFailureAlert(activity, policyExpired);
                                }
                            }
                        })
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // Fired by go before the first step, so the dialog is up while
                                    // the chain runs.
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // The dialog goes first so it is not carried onto the next scene.
                                dismissProgress();

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                RegSettings settings = new RegSettings(context);
                                // Example: registered with no device user yet, so the device is
                                // attached first and the subscription follows from
                                // IDeviceAttachedToUserEvent. Registered with the device user
                                // already set, or not registered at all, goes straight to
                                // CreateSubscription.
                                if (settings.getRegistered() && !settings.isDeviceUserSet()) {
                                    events.raise(AttachDeviceToUser.class);
                                } else {
                                    events.raiseEvent(CreateSubscription.class);
                                }
                            }
                        })
                        .subscribe(new UpdatePhoneNumber.IPhoneNoUpdatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // A new phone number rejoins the flow at the same
                                // attach-or-subscribe choice as a newly created device.
                                events.raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
                            }
                        })
                        .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // Attaching is only an intermediate step; the subscription is
                                // requested next.
                                events.raiseEvent(CreateSubscription.class);
                            }
                        })
                        .subscribe(new ReAttachDevice.IDeviceReAttachedEvent() {
                            @Override
                            public void onEvent(Context context, Device device) {
                                DeviceDTO deviceDTO = device.getData();
                                // A null flag from the service counts as not verified, which also
                                // avoids unboxing null. Example: null with validation on leads to
                                // the Verify scene.
                                boolean phoneNumberVerified =
                                        deviceDTO.getPhoneNumberVerified() == null ? false : deviceDTO.getPhoneNumberVerified();

                                RegSettings settings = new RegSettings(context);
                                // Recorded before branching, so a later IDeviceCreatedEvent pass
                                // sees the user set and skips AttachDeviceToUser.
                                settings.setDeviceUserSet(true);

                                // Verification is only demanded when the settings enable it;
                                // otherwise an unverified number still proceeds to the update.
                                if (settings.isPhoneValidationOn() && !phoneNumberVerified) {
                                    PlayerActivity activity = activityWeakReference.get();
                                    if (activity != null) {
                                        dismissProgress();

                                        // The progress dialog is removed before the verification
                                        // scene starts, because the chain pauses there instead of
                                        // continuing.
                                        activity.launch(RegistrationFlow.get(context)
                                                .getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
                                    }
                                } else {
                                    // The DTO from the re-attached device is sent back to the
                                    // service as the update.
                                    events.raiseEvent(UpdateDevice.class, deviceDTO);
                                }
                            }
                        })
                        .subscribe(new UpdateDevice.IDeviceUpdatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // After the update, the device config is fetched before the
                                // activity may complete.
                                events.raiseEvent(ReadDeviceConfig.class);
                            }
                        })
                        .subscribe(new ReadDeviceConfig.IConfigReceivedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // Completion is raised on the activity's own bus with the
                                    // activity and true as arguments, not on this shared bus.
                                    activity.getEvents().raiseEvent(ICompleteEvent.class, activity, true);
                                }
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String failMessage) {

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // An empty title leaves the failure message as the whole
                                    // alert.
                                    Alerts.alertDialog(activity, "", failMessage);
                                }
                            }
                        })
                        .subscribe(new ISuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // The dialog is dismissed before completion is raised, so it
                                    // is gone before the activity moves on.
                                    dismissProgress();
                                    activity.getEvents().raiseEvent(ICompleteEvent.class, activity, true);
                                }
                            }
                        });
            }
        }

        @Override
        public void remove(PlayerActivity host) {
            // Only the extension whose handlers are on the bus clears them.
            DeviceController controller = DeviceController.instance(host);
            // When a newer activity owns the bus, this check fails and its handlers survive; the
            // dialog is still removed below.
            if (controller.owner == this) {
                controller.owner = null;
                events.clear();
            }
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity host, Instance data) {
            // Later binds replace the reference, so reactions always target the latest bound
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
            // Becomes a no-op once the activity is collected, so handlers and remove can both call
            // it.
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }
        // endregion

    }
}
