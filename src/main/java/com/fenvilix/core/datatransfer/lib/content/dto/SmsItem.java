package com.fenvilix.core.datatransfer.lib.content.dto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

/**
 * One text message as XML: built from a row of the SMS provider, sent as text and saved into
 * the provider of the receiving phone.
 */
public class SmsItem extends DtoBase {

    // no field initializers: DtoBase(String) fills the fields before they would run
    private String address;
    private String body;
    private long date;
    private int type;
    private int read;

    public SmsItem(Cursor cursor) {
        this.address = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.ADDRESS));
        this.body = cursor.getString(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.BODY));
        this.date = cursor.getLong(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.DATE));
        this.type = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.TYPE));
        this.read = cursor.getInt(cursor.getColumnIndex(Telephony.TextBasedSmsColumns.READ));
    }

    public SmsItem(String xml) {
        super(xml);
    }

    @Override
    public void deserialize(String data) {
        this.address = unescape(getString("Address", data));
        this.body = unescape(getString("Body", data));
        this.date = getLong("Date", data);
        this.type = getInt("Type", data);
        this.read = getInt("Read", data);
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder("<Sms>");
        sb.append("<Address>").append(escape(address)).append("</Address>");
        sb.append("<Body>").append(escape(body)).append("</Body>");
        sb.append("<Date>").append(date).append("</Date>");
        sb.append("<Type>").append(type).append("</Type>");
        sb.append("<Read>").append(read).append("</Read>");
        sb.append("</Sms>");
        return wrap(sb.toString());
    }

    /**
     * What identifies the message on any phone: address, time, box and text (not the read flag,
     * which changes).
     */
    public String normalize() {
        return address + "|" + date + "|" + type + "|" + body;
    }

    /**
     * Inserts the message; the type column files it in the inbox, sent box and so on. Since
     * Android 4.4 only the default SMS app may write.
     */
    public void save(Context context) {
        ContentValues values = new ContentValues();
        values.put(Telephony.TextBasedSmsColumns.ADDRESS, address);
        values.put(Telephony.TextBasedSmsColumns.BODY, body);
        values.put(Telephony.TextBasedSmsColumns.DATE, date);
        values.put(Telephony.TextBasedSmsColumns.TYPE, type);
        values.put(Telephony.TextBasedSmsColumns.READ, read);
        context.getContentResolver().insert(Uri.parse("content://sms"), values);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
