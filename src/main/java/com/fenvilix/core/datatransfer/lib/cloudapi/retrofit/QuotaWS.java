/*
 * Reads the storage quota for the current tag code with one GET. A 401 is raised as
 * AuthenticationException, other Retrofit failures return null silently, and any remaining
 * exception is reported to analytics before null is returned. The endpoint is fixed when the
 * instance is constructed.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.QuotaDTO;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;

public class QuotaWS {
    final CtxSettingsAdapter settings;
    final QuotaApi quotaApi;
    final Context context;

    public QuotaWS(Context context) {
        this.context = context;
        this.settings = new CtxSettingsAdapter(this.context);
        this.quotaApi = ServiceGenerator.createService(QuotaApi.class, ServiceConfig.Create(context).endPoint(this.settings.getCloudApiServer()).timeout(60));
    }

    public QuotaDTO fetchQuota() throws AuthenticationException {
        try {
            // The tag code is read from settings on each call, although the server endpoint is
            // not.
            return this.quotaApi.getQuota(this.settings.getTagCode());
        } catch (RetrofitError err) {
            // Statuses other than 401 and responseless network errors fall through to return null
            // without being reported.
            if (err.getResponse() != null) {
                switch (err.getResponse().getStatus()) {
                    case 401:
                        throw new AuthenticationException();
                }
            }
        } catch (Exception e) {
            AnalyticsTracker.sendException(this.context, "QuotaWS", this.settings.getTagCode(), e);
        }
        return null;
    }

    interface QuotaApi {
        @GET("/api/v1/{tagCode}/quota")
        public
        QuotaDTO getQuota(@Path("tagCode") String tagCode);
    }
}
