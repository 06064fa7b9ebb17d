/*
 * Drives the skip-registration flow on one process-wide event bus. go reads the hub settings and
 * raises the first event still needed, and SkipRegExt, attached to a player activity, subscribes
 * the handlers that turn those events into work and UI. The chain runs from device creation to
 * IDeviceCreatedEvent, which raises CreateSubscription and stores the skipped flag, then to
 * subscription success, which raises ISuccessEvent to go home and stop the player. Handlers reach
 * the activity only through a weak reference set by bind, and the singleton's owner field records
 * whose handlers are on the bus.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public class SkipRegController extends ContextWrapper {
  /**
   * A single bus for the process, because the controller is a singleton built on the application
   * context; every SkipRegExt subscribes to this same object.
   */
  private Events events = new Events(this);
  /**
   * The extension whose handlers were last subscribed; remove compares against it so an older
   * activity does not clear a newer activity's handlers.
   */
  private SkipRegExt owner;
  static volatile SkipRegController instance;

  public static Events events(Context context) {
    return instance(context).events;
  }

  /**
   * Double-checked lazy creation: the volatile field keeps other threads from seeing a half-built
   * controller, and holding the application context keeps the singleton from retaining any
   * activity.
   */
  public static SkipRegController instance(Context context) {
    if (instance == null) {
      synchronized (SkipRegController.class) {
        if (instance == null) {
          instance = new SkipRegController(context.getApplicationContext());
        }
      }
    }

    return instance;
  }

  /**
   * Resumes at the first step the stored settings show as not done. For example, with a tag code
   * set but an empty subscription id, it raises progress and then IDeviceCreatedEvent directly, so
   * device creation is skipped; deviceName is used only when no tag code exists.
   */
  public static void go(Context context, String deviceName) {

    // Device record has not yet been registered.
    if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
      events(context)
          .raiseEvent(IProgressEvent.class)
          .raiseEvent(CreateDevice.class, deviceName);
    } else if (TextUtils.isEmpty(Hub.getSettings(context).getSubscriptionId())) {
      events(context)
          .raiseEvent(IProgressEvent.class)
          .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
    } else {
      // Everything is already set
      events(context)
          .raiseEvent(ISuccessEvent.class);
    }
  }

  private SkipRegController(Context context) {
    super(context);
  }

  public static class SkipRegExt implements IExtension {
    private Events events;
    private WeakReference<PlayerActivity> activityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {

      events = SkipRegController.events(playerActivity);
      // Claims ownership so that this extension's remove, and not an earlier activity's, is the
      // one that clears the bus.
      SkipRegController.instance(playerActivity).owner = this;

      // The bus is shared by every activity using this extension. If handlers are already
      // subscribed, subscribing again would run each event twice, so CreateDevice serves as the
      // marker and the earlier handlers are cleared first.
      if (events.hasEvent(CreateDevice.class)) {
        events.clear();
      }

      events
          .subscribe(new CreateDevice(events))
          .subscribe(new CreateSubscription(events))
          .subscribe(new CreateSubscription.ISubscriptionSuccessEvent() {
            @Override
            public void onEvent(Context context) {
              dismissProgress();
              events.raiseEvent(ISuccessEvent.class);
            }
          })
          .subscribe(new IProgressEvent() {
            @Override
            public void onEvent(Context context) {
              PlayerActivity player = activityWeakReference.get();
              if (player != null) {
                ProgressDialog.add(player.getSupportFragmentManager());
              }
            }
          })
          .subscribe(new IContinueEvent() {
            @Override
            public void onEvent(Context context) {
              dismissProgress();
              PlayerActivity player = activityWeakReference.get();
              if (player != null) {
                player.goNext();
              }
            }
          })
          .subscribe(new CreateDevice.IDeviceCreatedEvent() {
            @Override
            public void onEvent(Context context) {
              // This handler is reached both after a new device is created and straight from go
              // when only the subscription is missing, so both paths request a subscription and
              // store the skipped flag.
              events.raiseEvent(CreateSubscription.class);

              RegSettings regSettings = new RegSettings(context);
              regSettings.setSkipped(true);
            }
          })
          .subscribe(new IFailEvent() {
            @Override
            public void onEvent(Context context, String failText) {
              PlayerActivity player = activityWeakReference.get();
              if (player != null) {
                // Progress is dismissed only while the activity still exists, because dismissal
                // needs its fragment manager.
                dismissProgress();
                Alerts.alertDialog(player, "", failText);
              }
            }
          })
          .subscribe(new ISuccessEvent() {
            @Override
            public void onEvent(Context context) {
              PlayerActivity player = activityWeakReference.get();
              if (player != null) {
                // Returns to the hub home and ends this player activity; if the activity has been
                // collected, the success event has no effect.
                Hub.getInstance(context).goHome();
                player.stop();
              }
            }
          });
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
      // Clears the shared subscriptions unless a later activity has already subscribed its own
      // handlers.
      SkipRegController controller = SkipRegController.instance(playerActivity);
      if (controller.owner == this) {
        controller.owner = null;
        events.clear();
      }
      // Runs whether or not this extension owned the bus, so the departing activity's progress
      // dialog is removed.
      dismissProgress();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
      // Handlers and dismissProgress read this reference when events fire. It is weak so a
      // finished activity can be collected while the singleton bus still holds its handlers.
      activityWeakReference = new WeakReference<>(playerActivity);
    }

    @Override
    public IHooks getHooks() {
      return null;
    }

    private void dismissProgress() {
      PlayerActivity player = activityWeakReference.get();
      if (player != null) {
        ProgressDialog.remove(player.getSupportFragmentManager());
      }
    }
  }
}
