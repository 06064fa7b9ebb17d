/*
 * Runs the terms step on its own process-wide event bus. go shows progress and raises
 * GetCustomerSettings, whose handler TermsExt subscribes together with handlers for progress,
 * continue and failure. On continue, the progress dialog closes and the activity's navigator
 * completes the step; on failure, an alert shows the message. TermsExt keeps one set of handlers
 * on the bus at a time, recorded in the controller's owner field, and reaches the activity only
 * through a weak reference set by bind.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.dialogs.ProgressDialog;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public class TermsController extends ContextWrapper {
  private Events events = new Events(this);
  /**
   * The extension whose handlers are currently subscribed; add and remove compare against it to
   * decide whether to keep, replace or clear the handlers.
   */
  private TermsExt owner;
  static volatile TermsController instance;

  public static Events events(Context context) {
    return instance(context).events;
  }

  /**
   * Lazy singleton built on the application context, double-checked under the class lock with a
   * volatile field so the process keeps exactly one bus.
   */
  public static TermsController instance(Context context) {
    if (instance == null) {
      synchronized (TermsController.class) {
        if (instance == null) {
          instance = new TermsController(context.getApplicationContext());
        }
      }
    }

    return instance;
  }

  private TermsController(Context context) {
    super(context);
  }

  /**
   * Shows the progress dialog before requesting customer settings; the subscribed continue and
   * fail handlers are the ones that close it again.
   */
  public static void go(Context context) {
    events(context)
        .raiseEvent(IProgressEvent.class)
        .raiseEvent(GetCustomerSettings.class);
  }

  public static class TermsExt implements IExtension {
    private Events events;
    private WeakReference<PlayerActivity> activityWeakReference;

    @Override
    public void add(PlayerActivity playerActivity, Instance instance) {

      events = TermsController.events(playerActivity);
      TermsController controller = TermsController.instance(playerActivity);

      // The bus is shared across activities, so GetCustomerSettings marks handlers as already
      // subscribed. A second subscription would handle each event twice. Handlers left by another
      // activity are cleared so this activity subscribes its own.
      if (events.hasEvent(GetCustomerSettings.class)) {
        // A repeated add by the same extension keeps its existing handlers instead of clearing and
        // subscribing them again.
        if (controller.owner == this) {
          return;
        }
        events.clear();
      }
      // Set before subscribing so that remove on this extension later clears these handlers.
      controller.owner = this;

      events
          .subscribe(new GetCustomerSettings(events))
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
                // Completing through the activity's navigator ends the terms step once the
                // settings request has continued.
                player.nav().complete();
              }
            }
          })
          .subscribe(new IFailEvent() {
            @Override
            public void onEvent(Context context, String failText) {
              PlayerActivity player = activityWeakReference.get();
              if (player != null) {
                dismissProgress();
                Alerts.alertDialog(player, "", failText);
              }
            }
          });
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
      // Clearing the subscriptions lets the next add subscribe handlers again for the new
      // activity. Only the extension whose handlers are on the bus clears them.
      TermsController controller = TermsController.instance(playerActivity);
      if (controller.owner == this) {
        events.clear();
        controller.owner = null;
      }
      // Runs even when another extension owns the bus, so the departing activity never keeps its
      // spinner.
      dismissProgress();
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
      // Weak so the singleton bus, through these handlers, does not keep a finished activity
      // alive; handlers skip UI work once it is collected.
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
