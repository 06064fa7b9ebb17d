/*
 * Carries a Message through the Hub event bus and routes it to the right display. raiseEvent
 * places the message in a Bundle and posts the dispatch to the main looper. The Hub then calls
 * onEvent, which reads the message back and either posts a notification or shows the message in
 * the app.
 */
package com.fenvilix.features.engagement.events;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.intefaces.IEngagementEvent;
import com.fenvilix.features.engagement.utils.MessageUtils;
import com.fenvilix.framework.hub.Hub;

/**
 * Event: Engagement Event
 */
public class EngagementEvent implements IEngagementEvent {
    public static final String MESSAGE_BUNDLE = "MESSAGE";

    @Override
    public void onEvent(final Context context, final Bundle extras) {
        // Reads the key written by raiseEvent. A Bundle without it yields null, and then nothing
        // is shown.
        Message message = (Message) extras.get(MESSAGE_BUNDLE);
        if (message != null) {
            // The match is exact and case-sensitive, so any other value, such as "noti" or LOCKED,
            // goes to MessageUtils.showMessage.
            if (message.displayType.equals(Message.MESSAGE_DISPLAY_TYPE_NOTIFICATION)) {
                Notification.notify(context, message);
            } else {
                MessageUtils.showMessage(context, message);
            }
        }
    }

    public static void raiseEvent(final Context context, final Message message) {
        final Bundle extras = new Bundle();
        extras.putSerializable(MESSAGE_BUNDLE, message);

        // The Handler runs the dispatch on the UI thread about 500 ms later, whichever thread
        // called raiseEvent. The Bundle is built beforehand and captured by the Runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Hub.getInstance(context).events().raiseEvent(IEngagementEvent.class, extras);
            }
        }, 500);
    }
}
