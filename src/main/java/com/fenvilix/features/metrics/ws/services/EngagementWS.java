/*
 * Posts a queued engagement event to the metrics endpoint. It builds a Retrofit client signed with
 * customer keys and puts the stored tag code in the URL path.
 */
package com.fenvilix.features.metrics.ws.services;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.data.EngagementEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class EngagementWS extends UploadWSBase<EngagementEvent> {
    @Override
    public void exec(Context c, UploadItem ui) {
        // getData comes from UploadWSBase and gives the typed event for this row.
        EngagementEvent data = getData(ui);

        EngagementInterface service = ServiceGenerator.createService(c, new CustomerKeys(c), EngagementInterface.class);
        // Because a Callback is the last parameter, this Retrofit call returns at once, and the
        // result goes to UploadWSBase.Callback, which holds the context and the row.
        service.sendStats(new SettingsAdapter(c).getTagCode(), data, new UploadWSBase.Callback<>(c, ui));
    }

    interface EngagementInterface {
        @POST("/services/rest/client/metrics/v2/engagementEvent/{tagcode}")
        void sendStats(@Path("tagcode") String tagCode, @Body EngagementEvent data, UploadWSBase.Callback<EngagementEvent> callback);
    }
}
