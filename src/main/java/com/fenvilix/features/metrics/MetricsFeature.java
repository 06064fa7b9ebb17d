package com.fenvilix.features.metrics;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.features.metrics.events.UploadEvent;
import com.fenvilix.features.metrics.upload.UploadService;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;

/**
 * Custom feature for Hub
 */

public class MetricsFeature extends FeatureBase {
    /**
     * The same instance is subscribed and unsubscribed, so shutDown removes exactly what
     * initialise added.
     */
    UploadEvent uploadEvent = new UploadEvent();

    public MetricsFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return "Metrics";
    }

    @Override
    public void initialise() {
        // subscribe upload event
        Hub.getInstance(context).events().subscribe(uploadEvent);

        // start upload service
        context.startService(new Intent(context, UploadService.class));
    }

    @Override
    public void shutDown() {
        // unsubscribe upload event
        Hub.getInstance(context).events().unSubscribe(uploadEvent);
    }
}
