/*
 * Restores a contact from serialized card data and skips cards whose checksum is already known.
 * ContactService calls restore on its worker thread, while readCard builds a card from a contacts
 * cursor instead.
 */
package com.fenvilix.core.datatransfer.lib.content.contacts;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.ContentValidator;
import com.fenvilix.core.datatransfer.lib.utils.Md5;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.io.IOException;

public class ContactRestorer  {

    private Context context = null;
    private Md5 md5;


    public ContactRestorer(Context ctx) {
        // Keeps the application context rather than the caller's, so the restorer does not keep an
        // activity or service alive.
        this.context = ctx.getApplicationContext();
        this.md5 = new Md5();
    }

    public void restore(String data, String md5String) throws IOException {
        try {
            ContactCard contactCard = new ContactCard();

            if (contactCard.isRestorable(this.context, data)) {
                ContentCollection coll = Ioc.getInstance().get(ContentCollection.class);
                ContentValidator validator = new ContentValidator();

                // When a checksum is supplied, the card is saved with it at once and the duplicate
                // check below is skipped.
                if (!TextUtils.isEmpty(md5String)) {
                    contactCard.save(this.context, md5String);
                    return;
                }

                // Without a supplied checksum, the card's own data is hashed, and only a hash not
                // yet in the collection leads to a save and is then recorded through the
                // validator.
                String localMd5 = this.md5.createChecksum(contactCard.getData(this.context));
                if (!coll.exists(localMd5)) {
                    contactCard.save(this.context, md5String);
                    validator.addMd5(localMd5);
                }
            }

        } catch (Exception ex) {
            AnalyticsTracker.sendException(context, "", Hub.getSettings(context).getTagCode(), ex);
            Log.e("Contact restore failed", ex.getMessage());
        }
    }

    public ContactCard readCard(Cursor cursor) {


        return new ContactCard(cursor, this.context);
    }
}
