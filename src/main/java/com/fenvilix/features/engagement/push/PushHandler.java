/*
 * Turns an engagement push payload into a stored Message and triggers its display. Fields are
 * copied from the extras, and expiry and trade-in values are parsed. Against MessageDao, a new
 * serverId replaces every stored message of the same type, while a known one is re-shown only if
 * it was read. A redraw is then raised, an outcome is recorded, and a lock or unlock command is
 * sent according to display type and message type.
 */
package com.fenvilix.features.engagement.push;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.features.engagement.Notification;
import com.fenvilix.features.engagement.database.dao.MessageDao;
import com.fenvilix.features.engagement.database.model.Message;
import com.fenvilix.features.engagement.events.EngagementEvent;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.push.FakePush;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IPushEvent;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Push: Engagement
 */
public class PushHandler implements IPushEvent {

    @Override
    public void onEvent(final Context context, final Bundle extras) {
        String type = extras.getString("type");
        // Payloads with no type, and DIAGNOSTIC payloads (matched case-sensitively), are ignored
        // entirely.
        if (!TextUtils.isEmpty(type) && !type.equals(Message.MESSAGE_TYPE_DIAGNOSTICS)) {
            Message message = new Message();
            message.type = type;
            message.datetime = new Date();
            message.serverId = extras.getString("engagementId");
            // The push type doubles as the action.
            message.action = type;
            message.title = extras.getString("msgTitle");
            message.body = extras.getString("msgBody");
            // displayType is replaced only when the key is present, so otherwise it keeps the NOTI
            // default.
            if (extras.containsKey("displayType")) {
                message.displayType = extras.getString("displayType");
            }
            if (extras.containsKey("priority")) {
                // A non-numeric priority is logged, and the default of 0 stays.
                try {
                    message.priority = Integer.valueOf(extras.getString("priority"));
                } catch (NumberFormatException nfe) {
                    Log.e("EngagementPush", nfe.toString());
                }
            }

            String expiry = extras.getString("expiryDate");
            if (!TextUtils.isEmpty(expiry)) {
                // Expects an ISO-style timestamp with a numeric zone offset such as +0000.
                // Anything unparseable leaves the message with no expiry, so it never expires on
                // the dashboard.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                try {
                    message.expiry = df.parse(expiry);
                } catch (ParseException pe) {
                    message.expiry = null;
                    Log.e("Engagement", pe.toString());
                }
            }
            // Trade-in values: for valueCurrency "USD" and value "100", the symbol comes from
            // Currency in the default locale ("$" in a US locale). buttonText becomes "$100", and
            // each "$100" in the body is wrapped in <b> tags. An unknown currency code throws
            // IllegalArgumentException, and the raw code is used as the symbol.
            if (type.equalsIgnoreCase(Message.MESSAGE_TYPE_TRADE)) {
                String currencySymbol = "";
                String value = "";
                if (extras.containsKey("valueCurrency")) {
                    try {
                        currencySymbol = Currency.getInstance(extras.getString("valueCurrency")).getSymbol();
                    } catch (IllegalArgumentException iae) {
                        currencySymbol = extras.getString("valueCurrency");
                    }
                }
                if (extras.containsKey("value")) {
                    value = extras.getString("value");
                }
                message.buttonText = currencySymbol + value;
                if (!TextUtils.isEmpty(message.body)) {
                    message.body = message.body.replace(currencySymbol + value, "<b>" + currencySymbol + value + "</b>");
                }
            }

            final MessageDao messageDao = new MessageDao(context);
            // -1 means no stored message has this serverId.
            long messageId = messageDao.messageByServerId(message.serverId);
            if (messageId == -1) {
                // Before a new message is inserted, the notifications of all stored messages of
                // the same type are removed and those rows deleted, leaving this message as the
                // only one of its type.
                List<Message> messages = messageDao.getMessagesByType(message.type, 0);
                if (messages != null) {
                    for (Message messageToDelete : messages) {
                        Notification.removeNotification(context, (int) messageToDelete.id);
                    }
                    messageDao.deleteAllByType(message.type);
                }
                message.id = messageDao.insert(message);
                EngagementEvent.raiseEvent(context, message);
            } else {
                // For a known serverId the stored copy replaces the parsed one, so new payload
                // fields are discarded. Only a read message is marked unread and shown again, and
                // an unread one triggers no display.
                message = messageDao.getMessage(messageId);
                if (message.read) {
                    message.read = false;
                    messageDao.update(message);
                    EngagementEvent.raiseEvent(context, message);
                }
            }

            // A redraw is raised for new and repeated pushes alike, so the dashboard cards are
            // rebuilt.
            Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);

            // An outcome is stored on every accepted push, duplicates included, tagged with the
            // type and serverId.
            Outcome outcome = new Outcome();
            outcome.feature = "Engagement_" + message.type;
            outcome.state = Outcome.State.SUCCESS;
            outcome.setValue("ENGAGEMENT_ID", message.serverId);
            OutcomeEvent.storeOutcome(context, outcome);

            // displayType is upper-cased here. LOCKED sends the lock command; any other display
            // type sends the unlock command only for LEASE messages.
            switch (message.displayType.toUpperCase()) {
                case Message.MESSAGE_DISPLAY_TYPE_LOCK:
                    FakePush.sendCommand(context, FakePush.Command.Lock);
                    break;
                case Message.MESSAGE_DISPLAY_TYPE_NOTIFICATION:
                default:
                    if (message.type.toUpperCase().equals(Message.MESSAGE_TYPE_LEASE)) {
                        FakePush.sendCommand(context, FakePush.Command.Unlock);
                    }
                    break;
            }
        }
    }
}
