package com.fenvilix.core.datatransfer.lib.content.contacts;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A contact as a vCard 2.1: read from the contacts provider, written as text, read back from the
 * text of another phone (2.1 or 3.0, quoted-printable or base64 values) and saved as a new contact.
 */
public class ContactCard {

    private static final String CRLF = "\r\n";

    private static final int[] PHONE_TYPES = {Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK,
            Phone.TYPE_FAX_WORK, Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_MAIN};
    private static final String[] PHONE_NAMES = {"CELL", "HOME", "WORK", "WORK;FAX", "HOME;FAX", "PAGER", "MAIN"};
    private static final int[] EMAIL_TYPES = {Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_MOBILE};
    private static final String[] EMAIL_NAMES = {"HOME", "WORK", "CELL"};
    private static final int[] POSTAL_TYPES = {StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK};
    private static final String[] POSTAL_NAMES = {"HOME", "WORK"};

    /**
     * One vCard property: its name, its type parameters and its value split into components.
     */
    private static class Property {
        String name;
        List<String> types = new ArrayList<String>();
        String[] values;
        byte[] binary;

        Property(String name, String... values) {
            this.name = name;
            this.values = values;
        }

        String value(int i) {
            return i < values.length && values[i] != null ? values[i] : "";
        }

        boolean isEmpty() {
            for (int i = 0; i < values.length; i++) {
                if (value(i).length() > 0) return false;
            }
            return true;
        }
    }

    private List<Property> properties = new ArrayList<Property>();

    public ContactCard() {
    }

    /**
     * Reads the contact at the cursor's row (a ContactsContract.Contacts row) with all its data.
     */
    public ContactCard(Cursor contact, Context context) {
        String id = contact.getString(contact.getColumnIndex(ContactsContract.Contacts._ID));
        String displayName = contact.getString(contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        Cursor data = context.getContentResolver().query(Data.CONTENT_URI, null,
                Data.CONTACT_ID + " = ?", new String[]{id}, Data._ID);
        List<Property> names = new ArrayList<Property>();
        if (data != null) {
            try {
                while (data.moveToNext()) {
                    readRow(data, names);
                }
            } finally {
                data.close();
            }
        }
        if (names.isEmpty() && !TextUtils.isEmpty(displayName)) {
            names.add(new Property("FN", displayName));
        }
        properties.addAll(0, names);
    }

    private void readRow(Cursor c, List<Property> names) {
        String mime = get(c, Data.MIMETYPE);
        Property p = null;
        if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            names.add(new Property("N", get(c, StructuredName.FAMILY_NAME), get(c, StructuredName.GIVEN_NAME),
                    get(c, StructuredName.MIDDLE_NAME), get(c, StructuredName.PREFIX), get(c, StructuredName.SUFFIX)));
            if (!TextUtils.isEmpty(get(c, StructuredName.DISPLAY_NAME))) {
                names.add(new Property("FN", get(c, StructuredName.DISPLAY_NAME)));
            }
        } else if (Nickname.CONTENT_ITEM_TYPE.equals(mime)) {
            p = new Property("NICKNAME", get(c, Nickname.NAME));
        } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            p = typed(new Property("TEL", get(c, Phone.NUMBER)), c, Phone.TYPE, Phone.LABEL, PHONE_TYPES, PHONE_NAMES, "VOICE");
        } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
            p = typed(new Property("EMAIL", get(c, Email.ADDRESS)), c, Email.TYPE, Email.LABEL, EMAIL_TYPES, EMAIL_NAMES, "INTERNET");
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            p = typed(new Property("ADR", get(c, StructuredPostal.POBOX), get(c, StructuredPostal.NEIGHBORHOOD),
                    get(c, StructuredPostal.STREET), get(c, StructuredPostal.CITY), get(c, StructuredPostal.REGION),
                    get(c, StructuredPostal.POSTCODE), get(c, StructuredPostal.COUNTRY)),
                    c, StructuredPostal.TYPE, StructuredPostal.LABEL, POSTAL_TYPES, POSTAL_NAMES, null);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            if (!TextUtils.isEmpty(get(c, Organization.COMPANY))) properties.add(new Property("ORG", get(c, Organization.COMPANY)));
            if (!TextUtils.isEmpty(get(c, Organization.TITLE))) properties.add(new Property("TITLE", get(c, Organization.TITLE)));
        } else if (Website.CONTENT_ITEM_TYPE.equals(mime)) {
            p = new Property("URL", get(c, Website.URL));
        } else if (Event.CONTENT_ITEM_TYPE.equals(mime)) {
            if (c.getInt(c.getColumnIndex(Event.TYPE)) == Event.TYPE_BIRTHDAY) p = new Property("BDAY", get(c, Event.START_DATE));
        } else if (Note.CONTENT_ITEM_TYPE.equals(mime)) {
            p = new Property("NOTE", get(c, Note.NOTE));
        } else if (Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            byte[] photo = c.getBlob(c.getColumnIndex(Photo.PHOTO));
            if (photo != null && photo.length > 0) {
                p = new Property("PHOTO");
                p.binary = photo;
            }
        }
        if (p != null && (p.binary != null || !p.isEmpty())) properties.add(p);
    }

    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static Property typed(Property p, Cursor c, String typeColumn, String labelColumn, int[] types, String[] names, String other) {
        int type = c.getInt(c.getColumnIndex(typeColumn));
        String label = get(c, labelColumn);
        if (type == ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM && !TextUtils.isEmpty(label)) {
            p.types.add("X-" + label);
            return p;
        }
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                p.types.addAll(Arrays.asList(StringUtils.split(names[i], ";")));
                return p;
            }
        }
        if (other != null) p.types.add(other);
        return p;
    }

    /**
     * The vCard text, lines ending in CRLF. Non-ASCII values carry CHARSET=UTF-8; the photo is
     * base64, folded at 76 columns.
     */
    public String serialize(Context context) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VCARD").append(CRLF).append("VERSION:2.1").append(CRLF);
        for (Property p : properties) {
            StringBuilder head = new StringBuilder(p.name);
            for (String type : p.types) head.append(';').append(type);
            if (p.binary != null) {
                head.append(";ENCODING=BASE64;JPEG:");
                sb.append(head);
                Base642.encodeLinesWithOffset(sb, p.binary, head.length(), 76, CRLF + " ");
                sb.append(CRLF).append(CRLF);
                continue;
            }
            String value = joinValues(p);
            if (!StringUtils.isAscii(value)) head.append(";CHARSET=UTF-8");
            sb.append(head).append(':').append(value).append(CRLF);
        }
        sb.append("END:VCARD").append(CRLF);
        return sb.toString();
    }

    /**
     * The card's content in a form that is the same on any phone: no photo (the provider
     * re-encodes it), phone numbers as digits, e-mail addresses in lower case, lines sorted. The
     * checksum of a contact is taken from this.
     */
    public String normalize(Context context) {
        List<String> lines = new ArrayList<String>();
        for (Property p : properties) {
            if (p.binary != null || p.name.equals("FN")) continue;
            String value = joinValues(p);
            if (p.name.equals("TEL")) value = value.replaceAll("[^0-9+*#]", "");
            if (p.name.equals("EMAIL")) value = value.toLowerCase();
            lines.add(p.name + ";" + TextUtils.join(";", p.types).toUpperCase() + ":" + value);
        }
        Collections.sort(lines);
        return TextUtils.join("\n", lines);
    }

    public String getData(Context context) {
        return normalize(context);
    }

    /**
     * Reads the vCard text into this card. True when it holds a name, a phone number or an
     * e-mail address to save.
     */
    public boolean isRestorable(Context context, String data) {
        properties.clear();
        if (data == null || !data.toUpperCase().contains("BEGIN:VCARD")) return false;
        for (String line : unfold(data)) {
            Property p = parseLine(line);
            if (p != null) properties.add(p);
        }
        for (Property p : properties) {
            if ((p.name.equals("N") || p.name.equals("FN") || p.name.equals("TEL") || p.name.equals("EMAIL")) && !p.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins folded lines: a line that starts with a space or tab continues the one before, and a
     * quoted-printable line ending in '=' continues on the next.
     */
    private static List<String> unfold(String data) {
        List<String> lines = new ArrayList<String>();
        for (String raw : data.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
            int last = lines.size() - 1;
            if (last >= 0 && (raw.startsWith(" ") || raw.startsWith("\t"))) {
                lines.set(last, lines.get(last) + raw.substring(1));
            } else if (last >= 0 && lines.get(last).endsWith("=") && isQuotedPrintable(lines.get(last))) {
                lines.set(last, lines.get(last) + "\r\n" + raw);
            } else if (raw.length() > 0) {
                lines.add(raw);
            }
        }
        return lines;
    }

    private static boolean isQuotedPrintable(String line) {
        int colon = line.indexOf(':');
        return colon > 0 && line.substring(0, colon).toUpperCase().contains("QUOTED-PRINTABLE");
    }

    private static Property parseLine(String line) {
        int colon = line.indexOf(':');
        if (colon <= 0) return null;
        String[] head = StringUtils.split(line.substring(0, colon), ";");
        String name = head[0].substring(head[0].indexOf('.') + 1).toUpperCase();
        String value = line.substring(colon + 1);

        Property p = new Property(name);
        String encoding = "";
        String charset = "UTF-8";
        for (int i = 1; i < head.length; i++) {
            String param = head[i].trim();
            int eq = param.indexOf('=');
            String key = eq < 0 ? "TYPE" : param.substring(0, eq).toUpperCase();
            String paramValue = eq < 0 ? param : param.substring(eq + 1);
            if (key.equals("ENCODING") || paramValue.equalsIgnoreCase("QUOTED-PRINTABLE") || paramValue.equalsIgnoreCase("BASE64")) {
                encoding = paramValue.toUpperCase();
            } else if (key.equals("CHARSET")) {
                charset = paramValue;
            } else if (key.equals("TYPE")) {
                for (String type : StringUtils.split(paramValue, ",")) {
                    p.types.add(type.toUpperCase().startsWith("X-") ? "X-" + type.substring(2) : type.toUpperCase());
                }
            }
        }

        if (encoding.equals("BASE64") || encoding.equals("B")) {
            p.binary = Base64.decode(value.replaceAll("\\s", ""), Base64.DEFAULT);
            p.values = new String[0];
            return p;
        }
        if (encoding.equals("QUOTED-PRINTABLE")) {
            value = QuotedPrintable.decodeToString(value.getBytes(Charset.forName("ISO-8859-1")), charset);
        }
        p.values = splitValue(value);
        return p;
    }

    /**
     * Splits a value at the ';' that are not escaped and unescapes each component.
     */
    private static String[] splitValue(String value) {
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (ch == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(ch);
            }
        }
        parts.add(part.toString());
        return parts.toArray(new String[parts.size()]);
    }

    private static String joinValues(Property p) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.values.length; i++) {
            if (i > 0) sb.append(';');
            sb.append(p.value(i).replace("\\", "\\\\").replace(";", "\\;").replace("\n", "\\n"));
        }
        return sb.toString();
    }

    /**
     * Saves the card read by isRestorable as a new local contact. md5 is the checksum the card
     * was sent under; the duplicate check against it is the caller's.
     */
    public void save(Context context, String md5) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, null)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .build());

        Property name = find("N");
        Property fullName = find("FN");
        if (name != null || fullName != null) {
            ContentProviderOperation.Builder b = insert(StructuredName.CONTENT_ITEM_TYPE);
            if (fullName != null) b.withValue(StructuredName.DISPLAY_NAME, fullName.value(0));
            if (name != null) {
                b.withValue(StructuredName.FAMILY_NAME, name.value(0)).withValue(StructuredName.GIVEN_NAME, name.value(1))
                        .withValue(StructuredName.MIDDLE_NAME, name.value(2)).withValue(StructuredName.PREFIX, name.value(3))
                        .withValue(StructuredName.SUFFIX, name.value(4));
            }
            ops.add(b.build());
        }

        Property org = find("ORG");
        Property title = find("TITLE");
        if (org != null || title != null) {
            ops.add(insert(Organization.CONTENT_ITEM_TYPE)
                    .withValue(Organization.COMPANY, org == null ? null : org.value(0))
                    .withValue(Organization.TITLE, title == null ? null : title.value(0))
                    .withValue(Organization.TYPE, Organization.TYPE_WORK).build());
        }

        for (Property p : properties) {
            if (p.name.equals("NICKNAME")) {
                ops.add(insert(Nickname.CONTENT_ITEM_TYPE).withValue(Nickname.NAME, p.value(0)).build());
            } else if (p.name.equals("TEL")) {
                ops.add(withType(insert(Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, p.value(0)), p,
                        Phone.TYPE, Phone.LABEL, PHONE_TYPES, PHONE_NAMES, Phone.TYPE_OTHER).build());
            } else if (p.name.equals("EMAIL")) {
                ops.add(withType(insert(Email.CONTENT_ITEM_TYPE).withValue(Email.ADDRESS, p.value(0)), p,
                        Email.TYPE, Email.LABEL, EMAIL_TYPES, EMAIL_NAMES, Email.TYPE_OTHER).build());
            } else if (p.name.equals("ADR")) {
                ops.add(withType(insert(StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(StructuredPostal.POBOX, p.value(0)).withValue(StructuredPostal.NEIGHBORHOOD, p.value(1))
                        .withValue(StructuredPostal.STREET, p.value(2)).withValue(StructuredPostal.CITY, p.value(3))
                        .withValue(StructuredPostal.REGION, p.value(4)).withValue(StructuredPostal.POSTCODE, p.value(5))
                        .withValue(StructuredPostal.COUNTRY, p.value(6)), p,
                        StructuredPostal.TYPE, StructuredPostal.LABEL, POSTAL_TYPES, POSTAL_NAMES, StructuredPostal.TYPE_OTHER).build());
            } else if (p.name.equals("URL")) {
                ops.add(insert(Website.CONTENT_ITEM_TYPE).withValue(Website.URL, p.value(0))
                        .withValue(Website.TYPE, Website.TYPE_OTHER).build());
            } else if (p.name.equals("BDAY")) {
                ops.add(insert(Event.CONTENT_ITEM_TYPE).withValue(Event.START_DATE, p.value(0))
                        .withValue(Event.TYPE, Event.TYPE_BIRTHDAY).build());
            } else if (p.name.equals("NOTE")) {
                ops.add(insert(Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, p.value(0)).build());
            } else if (p.name.equals("PHOTO") && p.binary != null) {
                ops.add(insert(Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, p.binary).build());
            }
        }

        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    private Property find(String name) {
        for (Property p : properties) {
            if (p.name.equals(name)) return p;
        }
        return null;
    }

    private static ContentProviderOperation.Builder insert(String mimeType) {
        return ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, mimeType);
    }

    /**
     * The provider type whose vCard types are all present, the most specific first ("HOME;FAX"
     * before "HOME"); an "X-" type is a custom label.
     */
    private static ContentProviderOperation.Builder withType(ContentProviderOperation.Builder b, Property p, String typeColumn,
                                                             String labelColumn, int[] types, String[] names, int other) {
        int best = -1;
        int bestCount = 0;
        for (int i = 0; i < names.length; i++) {
            List<String> need = Arrays.asList(StringUtils.split(names[i], ";"));
            if (p.types.containsAll(need) && need.size() > bestCount) {
                best = i;
                bestCount = need.size();
            }
        }
        if (best >= 0) return b.withValue(typeColumn, types[best]);
        for (String type : p.types) {
            if (type.startsWith("X-")) {
                return b.withValue(typeColumn, ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM).withValue(labelColumn, type.substring(2));
            }
        }
        return b.withValue(typeColumn, other);
    }
}
