/*
 * Turns an event's data into a queued upload by storing its web service name and its JSON form as
 * an UploadDao row, then starts UploadService to send the due rows.
 */
package com.fenvilix.features.metrics.events;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.upload.UploadService;

public class UploadEvent implements IUploadEvent {
    @Override
    public void onEvent(Context context, IData data) {
        UploadItem item = new UploadItem();
        // UploadService loads this name with Class.forName, so it must be the full class name of
        // an IWebService implementation.
        item.clazz = data.getWebService();
        item.data = new Gson().toJson(data);

        new UploadDao(context).insert(item);
        context.startService(new Intent(context, UploadService.class));
    }
}
