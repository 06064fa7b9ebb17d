/*
 * Runs the account part of registration over one process-wide event bus: a lazily created
 * singleton holds the bus, and the nested extension fills it with the account step handlers plus
 * UI reactions for the activity that hosts it. An authenticated user leads straight to a device
 * lookup for that user. A created user or a continue event closes the progress dialog and advances
 * the activity, a failure closes it and shows an alert, and success returns to the hub's home and
 * stops the activity. bind has to run before any handler fires, since every UI reaction reads the
 * activity reference it sets.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateGoogleUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.GetDevices;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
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
 * Wraps the application context, never an activity, so the static instance can outlive every
 * screen that uses it.
 */
public class AccountController extends ContextWrapper {
    private AccountController(Context base) {
        super(base);
    }

    // region AccountController

    private Events events = new Events(this);
    /**
     * The extension whose handlers are on the bus now; add claims it and remove only clears the
     * bus while the claim still matches.
     */
    private AccountServiceExt owner;
    /**
     * Volatile so a thread that reads a non-null value in the unlocked check also sees a fully
     * constructed controller.
     */
    static volatile AccountController instance;

    /**
     * Double-checked locking: the outer test keeps later calls lock-free, the inner one stops two
     * threads that both saw null from each building a controller. Any context may be passed,
     * because only its application context is kept.
     */
    public static AccountController instance(Context context) {
        if (instance == null) {
            synchronized (AccountController.class) {
                if (instance == null) {
                    instance = new AccountController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every caller gets the same bus whatever context it passes, since the bus belongs to the
     * single controller.
     */
    public static Events events(Context context) {
        return instance(context).events;
    }
    // endregion

    public static class AccountServiceExt implements IExtension {

        /**
         * Cached in add; remove only clears it when this extension is the owner, which only add
         * can make it.
         */
        private Events events;

        /**
         * Weak so the long-lived bus handlers do not keep a finished activity alive; each handler
         * checks for null before touching it.
         */
        private WeakReference<PlayerActivity> activityWeakReference;

        // region IExtension

        @Override
        public void add(PlayerActivity host, Instance data) {
            events = AccountController.events(host);

            // Handlers left on the bus by another activity's extension are cleared, so this
            // activity subscribes its own.
            AccountController controller = AccountController.instance(host);
            // Example: activity A adds and subscribes, then activity B adds while A's handlers
            // remain; CreateUser is present and the owner is A, so the bus is emptied and B
            // subscribes fresh handlers bound to its own reference.
            if (events.hasEvent(CreateUser.class) && controller.owner != this) {
                events.clear();
            }
            controller.owner = this;

            // CreateUser stands as a marker for the whole set, so a repeat add by the current
            // owner skips subscribing and no handler is registered twice.
            if (!events.hasEvent(CreateUser.class)) {
                events
                        .subscribe(new CreateUser(events))
                        .subscribe(new AuthenticateUser(events))
                        .subscribe(new GetDevices(events))
                        .subscribe(new LoginWithGoogle(events))
                        .subscribe(new CreateGoogleUser(events))
                        .subscribe(new IProgressEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    ProgressDialog.add(activity.getSupportFragmentManager());
                                }
                            }
                        })
                        .subscribe(new IContinueEvent() {
                            @Override
                            public void onEvent(Context context) {
                                // The dialog is removed before navigating so it is not left over
                                // the next scene.
                                dismissProgress();

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new IFailEvent() {
                            @Override
                            public void onEvent(Context context, String failMessage) {

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    dismissProgress();
                                    // An empty title is passed, so only the failure message is
                                    // shown.
                                    Alerts.alertDialog(activity, "", failMessage);
                                }
                            }
                        })
                        .subscribe(new AuthenticateUser.IUserAuthenticatedEvent() {
                            @Override
                            public void onEvent(Context context, UserDTO user) {
                                // Chains authentication into the device lookup, handing it the
                                // user returned by the service.
                                events.raiseEvent(GetDevices.class, user);
                            }
                        })
                        .subscribe(new CreateUser.IUserCreatedEvent() {
                            @Override
                            public void onEvent(Context context) {
                                dismissProgress();

                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    activity.goNext();
                                }
                            }
                        })
                        .subscribe(new ISuccessEvent() {
                            @Override
                            public void onEvent(Context context) {
                                PlayerActivity activity = activityWeakReference.get();
                                if (activity != null) {
                                    // The hub's home is started before this activity stops, so the
                                    // user lands there rather than on an earlier screen.
                                    Hub.getInstance(context).goHome();
                                    activity.stop();
                                }
                            }
                        });
            }
        }

        @Override
        public void remove(PlayerActivity host) {
            // This empties the shared bus, which also removes handlers other subscribers may have
            // added, unless a later activity has already subscribed its own handlers.
            // dismissProgress() then removes any dialog still showing on the activity.
            AccountController controller = AccountController.instance(host);
            // After a later activity has claimed the bus, this check fails and that activity's
            // handlers stay in place.
            if (controller.owner == this) {
                controller.owner = null;
                events.clear();
            }
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity host, Instance data) {
            // Replaces the reference each time, so handlers act on the most recently bound
            // activity.
            activityWeakReference = new WeakReference<>(host);
        }

        @Override
        public IHooks getHooks() {
            // The extension supplies no hooks.
            return null;
        }
        // endregion

        // region Private Methods
        private void dismissProgress() {
            // Does nothing once the activity has been collected, so it can be called from handlers
            // and from remove alike.
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressDialog.remove(activity.getSupportFragmentManager());
            }
        }
        // endregion

    }
}
