/*
 * Posts a transfer-statistics record for one queued upload item. exec extracts the
 * TransferStatsDto from the UploadItem through the base class, builds the nested TransferStatsApi
 * with ServiceGenerator and sends the DTO, leaving the reply to a Callback built from the context
 * and item.
 */
package com.fenvilix.core.datatransfer.lib.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.retrofit.dto.TransferStatsDto;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.http.Body;
import retrofit.http.POST;

public class TransferStatsUpload extends UploadWSBase<TransferStatsDto> {

    @Override
    public void exec(final Context context, final UploadItem uploadItem) {
        TransferStatsDto stats = getData(uploadItem);
        TransferStatsApi api = ServiceGenerator.createService(context, TransferStatsApi.class);
        api.postTransferStats(stats, new Callback<TransferStatsDto>(context, uploadItem));
    }

    /**
     * Interface to allow Retrofit to auto-generate HTTP calls.
     */
    interface TransferStatsApi {
        /**
         * The path has no device segment, so the tag code reaches the server only inside the body,
         * in the DTO's tagCode field.
         */
        @POST("/services/rest/report/record/dataTransfer")
        void postTransferStats(@Body TransferStatsDto dto, Callback<TransferStatsDto> callback);
    }

    /**
     * This upload is not restricted to Wi-Fi.
     */
    @Override
    public boolean wifiOnly() {
        return false;
    }
}
