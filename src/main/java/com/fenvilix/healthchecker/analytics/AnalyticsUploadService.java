/*
 * Background worker that turns an intent's "Event" string extra into a timestamped metrics record
 * and uploads it through the analytics web service. Intents are handled one at a time off the main
 * thread, and an intent without that extra does nothing. A Retrofit failure is logged and the
 * event is dropped, with no retry.
 */
package com.fenvilix.healthchecker.analytics;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.healthchecker.upload.dto.MetricsDto;
import com.fenvilix.healthchecker.upload.retrofit.AnalyticsWS;

import java.util.Date;

import retrofit.RetrofitError;

public class AnalyticsUploadService extends IntentService {

    public AnalyticsUploadService() {
        super("HCMetricsUpload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if(intent.hasExtra("Event")) {
                String event = intent.getStringExtra("Event");
                MetricsDto metricsDto = new MetricsDto();
                metricsDto.setType(event);
                // The timestamp records when the service handles the intent.
                metricsDto.setTimeStamp(new Date());

                try {
                    AnalyticsWS analyticsWS = new AnalyticsWS(getApplicationContext());
                    analyticsWS.uploadEvent(metricsDto);
                } catch (RetrofitError e) {
                    Log.e("HCMetricsUpload", e.toString());
                }
            }
        }
    }
}
