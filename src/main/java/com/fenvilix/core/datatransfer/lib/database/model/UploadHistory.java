/*
 * Holds one upload history record: an id, a timestamp and text data.
 */
package com.fenvilix.core.datatransfer.lib.database.model;

import java.io.Serializable;
import java.util.Date;

public class UploadHistory implements Serializable {

    public long id;

    public Date timeStamp;

    public String data;

}
