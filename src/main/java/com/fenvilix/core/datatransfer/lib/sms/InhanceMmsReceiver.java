/*
 * Receiver that, for any broadcast it gets, starts InhanceCreateSmsActivity from the application
 * context.
 */
package com.fenvilix.core.datatransfer.lib.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InhanceMmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Context ctx = context.getApplicationContext();

        Intent activity = new Intent(ctx, InhanceCreateSmsActivity.class);
        // Starting an activity from a non-activity context requires NEW_TASK.
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(activity);
    }
}
