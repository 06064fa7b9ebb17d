/*
 * Restores contacts in the background. start packs a checksum and card data into an Intent, and
 * onHandleIntent unpacks them on the IntentService worker thread and hands them to
 * ContactRestorer.
 */
package com.fenvilix.core.datatransfer.lib.content.contacts;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ContactService extends IntentService {

    public ContactService() {
        super("ContactService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String data = intent.getStringExtra("CONTACT_DATA");
            // An intent without card data is ignored, while a missing checksum is passed on as
            // null.
            if (data == null)
                return;

            new ContactRestorer(getApplicationContext()).restore(data, intent.getStringExtra("CONTACT_MD5"));

        } catch (Exception ex) {
            Log.d("ContactService", "Add contact failed\n" + ex.getMessage());
        }
    }

    public static void start(Context context, String md5, String data) {
        Intent cs = new Intent(context, ContactService.class);
        cs.putExtra("CONTACT_MD5", md5).putExtra("CONTACT_DATA", data);
        context.startService(cs);
    }
}
