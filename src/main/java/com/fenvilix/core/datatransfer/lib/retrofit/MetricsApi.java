/*
 * Declares a Retrofit endpoint that posts a MetricsDto as the body to a path holding the tag code;
 * returning Response with no callback makes the call blocking.
 */
package com.fenvilix.core.datatransfer.lib.retrofit;

import com.fenvilix.core.datatransfer.lib.retrofit.dto.MetricsDto;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface MetricsApi {

    @POST("/api/metrics/v4/{tagcode}")
    Response postMetrics(@Path("tagcode") final String tagCode, @Body MetricsDto metricsDto);
}
