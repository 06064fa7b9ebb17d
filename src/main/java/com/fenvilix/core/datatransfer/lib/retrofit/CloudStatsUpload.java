/*
 * Posts cloud-sync statistics for one queued upload item. exec pulls the CloudStatsDto out of the
 * UploadItem through the base class, has ServiceGenerator build the nested CloudStatsApi, and
 * posts the DTO under the device tag code read from the hub settings. The outcome goes to a
 * Callback built from the same context and item.
 */
package com.fenvilix.core.datatransfer.lib.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.retrofit.dto.CloudStatsDto;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class CloudStatsUpload extends UploadWSBase<CloudStatsDto> {

    @Override
    public void exec(final Context context, final UploadItem uploadItem) {
        CloudStatsDto cloudStatsDto = getData(uploadItem);
        CloudStatsApi api = ServiceGenerator.createService(context, CloudStatsApi.class);
        api.postCloudStats(Hub.getSettings(context).getTagCode(), cloudStatsDto, new Callback<CloudStatsDto>(context, uploadItem));
    }

    /**
     * Interface to allow Retrofit to auto-generate HTTP calls.
     */
    interface CloudStatsApi {
        /**
         * The tag code argument fills the {tagCode} path segment, so each device posts to its own
         * URL, and the DTO is sent as the request body.
         */
        @POST("/api/v5/device/{tagCode}/cloudTransferStats")
        void postCloudStats(@Path("tagCode") String tagCode, @Body CloudStatsDto cloudStatsDto, Callback<CloudStatsDto> callback);
    }
}
