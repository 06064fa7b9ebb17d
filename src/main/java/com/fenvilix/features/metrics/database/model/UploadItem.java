package com.fenvilix.features.metrics.database.model;

import java.util.Date;

/**
 * One row of the upload queue: clazz names the IWebService, data is the DTO as JSON.
 */
public class UploadItem {
    public long id;
    public String clazz;
    public String data;
    public int retries;
    public Date datetime;
}
