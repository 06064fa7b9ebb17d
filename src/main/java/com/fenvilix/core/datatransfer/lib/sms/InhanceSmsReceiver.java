package com.fenvilix.core.datatransfer.lib.sms;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Stores the delivered message in the inbox (as the default SMS app, nobody else does) and opens
 * the activity. NEW_TASK is required to start an activity from a non-activity context.
 */
public class InhanceSmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Context ctx = context.getApplicationContext();

        // the parts of a long message arrive together and are stored as one
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts != null && parts.length > 0) {
            StringBuilder body = new StringBuilder();
            for (SmsMessage part : parts) body.append(part.getMessageBody());
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.ADDRESS, parts[0].getOriginatingAddress());
            values.put(Telephony.Sms.BODY, body.toString());
            values.put(Telephony.Sms.DATE, System.currentTimeMillis());
            values.put(Telephony.Sms.DATE_SENT, parts[0].getTimestampMillis());
            values.put(Telephony.Sms.READ, 0);
            ctx.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        }

        Intent activity = new Intent(ctx, InhanceCreateSmsActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(activity);
    }
}
