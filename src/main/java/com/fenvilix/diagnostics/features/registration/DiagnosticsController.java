package com.fenvilix.diagnostics.features.registration;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.account.GetDevices;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;

import java.lang.ref.WeakReference;

/**
 * Process-wide holder of the diagnostics registration bus: the device is created and subscribed,
 * attached to the stored email if there is one (whose devices are then fetched), and the play
 * completes.
 */
public class DiagnosticsController extends ContextWrapper {
    private Events events = new Events(this);
    private DeviceServiceExt owner;
    static volatile DiagnosticsController instance;

    private DiagnosticsController(Context base) {
        super(base);
    }

    public static DiagnosticsController instance(Context context) {
        if (instance == null) {
            synchronized (DiagnosticsController.class) {
                if (instance == null) {
                    instance = new DiagnosticsController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static Events events(Context context) {
        return instance(context).events;
    }

    public static void go(Context context, String message) {
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            events(context).raiseEvent(IProgressEvent.class).raiseEvent(CreateDevice.class, message);
        } else if (TextUtils.isEmpty(Hub.getSettings(context).getSubscriptionId())) {
            events(context).raiseEvent(IProgressEvent.class).raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        } else {
            events(context).raiseEvent(ISuccessEvent.class);
        }
    }

    public static class DeviceServiceExt implements IExtension {
        private Events events;
        private WeakReference<PlayerActivity> activityWeakReference;

        public DeviceServiceExt() {
        }

        @Override
        public void add(PlayerActivity host, Instance data) {
            events = DiagnosticsController.events(host);
            DiagnosticsController controller = DiagnosticsController.instance(host);
            // Handlers left on the bus by another activity's extension are cleared, so this
            // activity subscribes its own.
            if (events.hasEvent(CreateDevice.class)) {
                if (controller.owner == this) {
                    return;
                }
                events.clear();
            }
            controller.owner = this;

            events
                    .subscribe(new CreateDevice(events))
                    .subscribe(new CreateSubscription(events))
                    .subscribe(new AttachDeviceToUser(events))
                    .subscribe(new GetDevices(events))
                    .subscribe(new CreateDevice.IDeviceCreatedEvent() {
                        @Override
                        public void onEvent(Context context) {
                            events.raiseEvent(CreateSubscription.class);
                        }
                    })
                    .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
                        @Override
                        public void onEvent(Context context) {
                            if (TextUtils.isEmpty(Hub.getSettings(context).getEmail())) {
                                events.raiseEvent(ISuccessEvent.class);
                            } else {
                                events.raiseEvent(AttachDeviceToUser.class);
                            }
                        }
                    })
                    .subscribe(new AttachDeviceToUser.IDeviceAttachedToUserEvent() {
                        @Override
                        public void onEvent(Context context) {
                            UserDTO user = new UserDTO();
                            user.setEmail(Hub.getSettings(context).getEmail());
                            events.raiseEvent(GetDevices.class, user);
                        }
                    })
                    .subscribe(new IContinueEvent() {
                        @Override
                        public void onEvent(Context context) {
                            events.raiseEvent(ISuccessEvent.class);
                        }
                    })
                    .subscribe(new CreateSubscription.ISubscriptionExceededEvent() {
                        @Override
                        public void onEvent(Context context) {
                            fail(context.getString(R.string.registration__subscription_exceeded));
                        }
                    })
                    .subscribe(new CreateSubscription.ISubscriptionExpiredEvent() {
                        @Override
                        public void onEvent(Context context) {
                            fail(context.getString(R.string.registration__policy_expired));
                        }
                    })
                    .subscribe(new IProgressEvent() {
                        @Override
                        public void onEvent(Context context) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                ProgressDialog.add(activity.getSupportFragmentManager());
                            }
                        }
                    })
                    .subscribe(new IFailEvent() {
                        @Override
                        public void onEvent(Context context, String failMessage) {
                            fail(failMessage);
                        }
                    })
                    .subscribe(new ISuccessEvent() {
                        @Override
                        public void onEvent(Context context) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                dismissProgress();
                                activity.nav().complete();
                            }
                        }
                    });
        }

        @Override
        public void remove(PlayerActivity host) {
            // Only the extension whose handlers are on the bus clears them.
            DiagnosticsController controller = DiagnosticsController.instance(host);
            if (controller.owner == this) {
                controller.owner = null;
                events.clear();
            }
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity host, Instance data) {
            activityWeakReference = new WeakReference<>(host);
        }

        @Override
        public IHooks getHooks() {
            return null;
        }

        private void fail(String message) {
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                dismissProgress();
                Alerts.alertDialog(activity, "", message);
            }
        }

        private void dismissProgress() {
            PlayerActivity activity = activityWeakReference == null ? null : activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }
    }
}
