/*
 * Models one cloud content item, or one title group from ViewDao's group queries, and is extended
 * by the cloud and download item models. Status holds the restore state as numeric codes stored in
 * the database, and lookup turns a code back into a constant. For Sms items the refresh and
 * replace events carry the title's group statistics instead of the item itself. These are looked
 * up first in the restore queue and then in the cloud table.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.utils.MeasurementUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;

import java.io.Serializable;
import java.util.Date;

public class ViewData implements Serializable {

    @SerializedName("Id")
    public long id;

    @SerializedName("Type")
    public ContentType type;

    @SerializedName("TagCode")
    public String tagCode;

    @SerializedName("MD5")
    public String md5;

    /**
     * Defaults to Completed, code 0, the same value ViewDao gives rows read from the cloud table.
     */
    @SerializedName("Status")
    public Status status = Status.Completed;

    @SerializedName("Name")
    public String name;

    /**
     * Byte size for single items, but the item count for groups built by ViewDao.
     */
    @SerializedName("Size")
    public Long size;

    @SerializedName("Title")
    public String title;

    @SerializedName("CreateDate")
    public Date createDate;

    public enum Status implements Serializable {
        Completed(0),
        Queued(1),
        Downloading(2),
        Paused(100),
        Failed(101),
        InsufficientStorage(102),
        Unknown(-1);

        final int id;

        Status(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /*
         * Find status by ID
         */
        public static Status lookup(int value) {
            // Scans the constants in order, e.g. 102 gives InsufficientStorage and 7 gives
            // Unknown, so it never returns null.
            Status status = null;
            for (Status item : values()) {
                if (item.getId() == value) {
                    status = item;
                    break;
                }
            }
            return status != null ? status : Status.Unknown;
        }
    }

    /**
     * Builds the date's default text and a newline, when a date is present, followed by the
     * formatted size.
     */
    public String info() {
        String info = "";
        if (createDate != null) {
            info += createDate.toString() + "\n";
        }
        // size is unboxed here, so it must not be null.
        info += MeasurementUtils.formatSize(size.longValue());
        return info;
    }

    @Override
    public String toString() {
        return "ViewData{" +
                "id=" + id +
                ", type=" + type +
                ", tagCode='" + tagCode + '\'' +
                ", md5='" + md5 + '\'' +
                ", status='" + status + '\'' +
                ", name='" + name + '\'' +
                ", size=" + size +
                ", title='" + title + '\'' +
                ", createDate=" + createDate +
                '}';
    }

    public void raiseReplaceEvent(Context context, ViewData replaceItem) {
        if (type == ContentType.Sms)
        {
            ViewDao viewDao = new ViewDao(context);
            // The restore group is looked up by the replacement item's title.
            ViewData replaceData = viewDao.getGroupStats(ContentType.Sms, ViewDao.ViewType.Restore, tagCode, replaceItem.title);
            if(replaceData==null){
                // The fallback cloud lookup uses this item's own title, not the replacement's.
                replaceData = viewDao.getGroupStats(ContentType.Sms, ViewDao.ViewType.Cloud, tagCode, title);
            }
            // The same group is passed as both arguments, and it is null when neither lookup found
            // a match.
            ViewerEvents.getInstance(context).raiseRefreshEvent(replaceData, replaceData);
        }else{
            ViewerEvents.getInstance(context).raiseRefreshEvent(this, replaceItem);
        }
    }

    public void raiseRefreshEvent(Context context) {
        if (type == ContentType.Sms)
        {
            ViewDao viewDao = new ViewDao(context);
            // Queue statistics take priority, and the cloud table is used only when the title has
            // no queue group.
            ViewData refreshItem = viewDao.getGroupStats(ContentType.Sms, ViewDao.ViewType.Restore, tagCode, title);
            if(refreshItem==null){
                refreshItem = viewDao.getGroupStats(ContentType.Sms, ViewDao.ViewType.Cloud, tagCode, title);
            }
            ViewerEvents.getInstance(context).raiseRefreshEvent(refreshItem, refreshItem);
        }else{
            ViewerEvents.getInstance(context).raiseRefreshEvent(this, this);
        }
    }

    /**
     * Copies each field. createDate ends up pointing to the same Date object, so a later change to
     * that Date shows in both items.
     */
    public void set(ViewData object) {
        id = object.id;
        status = object.status;
        type = object.type;
        tagCode = object.tagCode;
        md5 = object.md5;
        name = object.name;
        size = object.size;
        title = object.title;
        createDate = object.createDate;
    }
}
