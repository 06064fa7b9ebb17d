/*
 * The contract for services that UploadService creates by class name and asks to send one
 * UploadItem.
 */
package com.fenvilix.features.metrics.ws;

import android.content.Context;

import com.fenvilix.features.metrics.database.model.UploadItem;

public interface IWebService {
    void exec(Context c, UploadItem ui);
    boolean wifiOnly();
}
