/*
 * Base for the XML-like messages: wrap adds a declaration and a Comm root, and the getters find
 * values by plain text search for open and close tags rather than by parsing.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import android.text.TextUtils;

public abstract class DtoBase implements IDto {
    protected DtoBase() {
    }

    protected DtoBase(String data) {
        // deserialize runs before the subclass's field initializers and constructor body, so a
        // subclass field with an initializer would overwrite what deserialize set.
        this.deserialize(data);
    }

    protected String wrap(String msg) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?>" + "<Comm>" + msg + "</Comm>";
    }

    public String getString(String typeName, String data) {
        String value = "";

        String open = "<" + typeName + ">";
        String close = "</" + typeName + ">";

        // Only the first open tag and first close tag are used; a missing or empty element gives
        // an empty string, and the text is returned without entity decoding.
        if (!data.contains(open))
            return value;

        int old = data.indexOf(open) + open.length();
        int end = data.indexOf(close);

        if (end > old)
            value = data.substring(old, end);

        return value;
    }

    public int getInt(String typeName, String data) {
        // Empty text gives 0, while non-numeric text throws NumberFormatException.
        return TextUtils.isEmpty(getString(typeName, data)) ? 0 : Integer.parseInt(getString(typeName, data));
    }

    public long getLong(String typeName, String data) {
        return TextUtils.isEmpty(getString(typeName, data)) ? 0 : Long.parseLong(getString(typeName, data));
    }

    public String getElement(String typeName, String data) {
        String open = "<" + typeName + ">";
        String close = "</" + typeName + ">";
        int start = data.indexOf(open);
        int end = data.indexOf(close) + close.length();
        // Returns the whole first element including its tags, or null when it is absent.
        return start > -1 && end > start ? data.substring(start, end) : null;
    }

    public String getRoot(String data) {
        data = data.replace("<?xml version=\"1.0\" encoding=\"utf-8\" ?>", "");
        // After the declaration that wrap writes is removed, the text from index 1 up to the first
        // '>' is the root name, so a wrapped message gives 'Comm'.
        return data.substring(1, data.indexOf(">"));
    }

    @Override
    public abstract void deserialize(String data);

    @Override
    public abstract String serialize();
}
