package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.datatransfer.lib.retrofit.MetricsApi;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.MetricsDto;

/**
 * Sends device-health analytics events to the metrics service on the diagnostics host, under the
 * device's tag code.
 */
public class AnalyticsWS
{
    private final ISettings settings;
    private final MetricsApi service;

    public AnalyticsWS(Context context)
    {
        settings = new DiagnosticsSettingsAdapter(context);
        service = ServiceGenerator.createService(context, settings.getDiagnosticsUrl(), MetricsApi.class);
    }

    /**
     * Blocks until the server answers; a failure throws RetrofitError.
     */
    public void uploadEvent(MetricsDto metricsDto)
    {
        service.postMetrics(settings.getTagCode(), metricsDto);
    }
}
