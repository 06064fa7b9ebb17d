/*
 * Exposes the device's contacts as a transferable content category. ContentBase.open queries the
 * Contacts provider with the projection below, and getMetaData turns one cursor row into a vCard
 * payload through ContactRestorer.readCard and ContactCard. Each contact travels inline as text
 * inside its metadata rather than as a stream, so getData is unsupported. The projection and
 * getCreateDate share the same SDK check, so the timestamp column is read only when it was
 * queried.
 */
package com.fenvilix.core.datatransfer.lib.content.categories;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;

import com.fenvilix.core.datatransfer.lib.content.categories.base.ContentBase;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactCard;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactRestorer;
import com.fenvilix.core.datatransfer.lib.content.dto.MetaData;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class ContactContent extends ContentBase {

    /**
     * Reads a contact's full card from the current cursor row; it is created once per instance and
     * reused for every row.
     */
    ContactRestorer contactUtils;

    public ContactContent(Context context) {

        super(context);
        contentType = ContentType.Contacts;
        contactUtils = new ContactRestorer(context);
    }

    @Override
    protected String[] getProjection() {
        // On SDK 19 and above the last-updated timestamp is projected; getCreateDate must keep the
        // same condition, because looking up an unprojected column yields index -1.
        if (Build.VERSION.SDK_INT > 18) {
            return new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME
                    , ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP
            };
        }
        else return new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
    }

    @Override
    protected Uri getUri() {
        return ContactsContract.Contacts.CONTENT_URI;
    }


    @Override
    protected long getFileSize(Cursor cursor) {
        // Fixed per-contact figure summed by getStats, so 50 contacts report 10,000 bytes whatever
        // their real card length.
        return 200;
    }

    @Override
    public InputStream getData(Cursor cursor, int position) {
        throw new UnsupportedOperationException("getData is not defined for Contacts");
    }

    @Override
    public IMetaData getMetaData(Cursor cursor, int position) {
        // Returns null when the position is outside the cursor, for example when getMetaData(long)
        // finds no contact with that id.
        if (!cursor.moveToPosition(position))
            return null;

        MetaData metaData = new MetaData();
        try {
            ContactCard card = contactUtils.readCard(cursor);
            metaData.setData(card.serialize(context));
            // The checksum is taken over the normalized card, not over the serialized text stored
            // as data.
            metaData.setMd5(md5.createChecksum(card.normalize(context)));
            // The size is in UTF-8 bytes, as the receiver reads exactly that many bytes.
            metaData.setFileSize(metaData.getData().getBytes("UTF-8").length);
            metaData.setDisplayName(getDisplayName(cursor));
        } catch (IOException e) {
            e.printStackTrace();
        }

        metaData.setFilePath(getFilePath(cursor));
        metaData.setMimeType("text/v-card");
        metaData.setCreateDate(getCreateDate(cursor));

        return metaData;
    }

    @Override
    public String getFilePath(Cursor cursor) {
        // Names the payload after the row id, so id 42 gives "42.vcf".
        return getKey(cursor) + ".vcf";
    }

    @Override
    public Date getCreateDate(Cursor cursor) {
        if (Build.VERSION.SDK_INT > 18) { // CONTACT_LAST_UPDATED_TIMESTAMP
            return new Date(cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)));
        }

        // Below SDK 19 no timestamp column is projected, so there is no create date to return.
        return null;
    }

    @Override
    public String getDisplayName(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
    }
}
