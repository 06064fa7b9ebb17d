/*
 * Holds the file count and byte size for one content type, exchanged as an element named after
 * that type. Unlike the other messages, serialize writes no XML declaration or Comm envelope.
 * deserialize recovers the type from the root element name.
 */
package com.fenvilix.core.datatransfer.lib.content.dto;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContentStats;

public class ContentStats extends DtoBase implements IContentStats {

    private ContentType type;
    private int count;
    private long size;

    public ContentStats() {
    }

    public ContentStats(String data) {
        super(data);
    }

    public ContentStats(ContentType type) {
        this.setType(type);
    }

    @Override
    public ContentType getType() {
        return type;
    }

    public void setType(ContentType type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getFormattedSize() {
        long bytes = this.getSize();

        // Units are powers of 1024 and the division truncates, so 1536 bytes shows as '1 KB' and
        // 1048575 as '1023 KB'.
        if (bytes < 1024)
            return bytes + " B";
        else if (bytes < 1048576)
            return (bytes / 1024) + " KB";
        else if (bytes < 1073741824)
            return (bytes / 1048576) + " MB";
        else
            return (bytes / 1073741824) + " GB";
    }

    @Override
    public void deserialize(String data) {
        // The root name must match a ContentType constant exactly; otherwise Enum.valueOf throws
        // IllegalArgumentException.
        this.setType(ContentType.valueOf(getRoot(data)));
        // Missing NumFiles or FileSize elements read as 0.
        this.setCount(getInt("NumFiles", data));
        this.setSize(getLong("FileSize", data));
    }

    @Override
    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append("<").append(this.getType()).append(">");
        sb.append("<FileSize>").append(this.getSize()).append("</FileSize>");
        sb.append("<NumFiles>").append(this.getCount()).append("</NumFiles>");
        sb.append("</").append(this.getType()).append(">");
        return sb.toString();
    }

}
