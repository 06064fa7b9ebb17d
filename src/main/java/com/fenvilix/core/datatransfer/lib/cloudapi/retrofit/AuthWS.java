/*
 * Enrolls the device with the cloud API by posting the tag code, the stored cloud auth code, the
 * device key and the server URL in one request. When the call succeeds, the stored auth code is
 * cleared and the sent flag is set. The Retrofit proxy is built once in the constructor from the
 * cloud API server setting read at that moment, so a later change to that setting does not reach
 * an existing instance.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.EnrollDTO;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.KeysAdapter;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public class AuthWS {
    final CtxSettingsAdapter settings;
    final EnrollApi enrollApi;
    final Context context;

    public AuthWS(Context context) {
        this.context = context;
        this.settings = new CtxSettingsAdapter(this.context);
        this.enrollApi = ServiceGenerator.createService(EnrollApi.class, ServiceConfig.Create(context).endPoint(this.settings.getCloudApiServer()).timeout(60));
    }

    public boolean enroll() throws AuthenticationException {
        try {
            EnrollDTO info = new EnrollDTO();
            info.tagCode = this.settings.getTagCode();
            info.authCode = this.settings.getCloudServerAuthCode();
            info.apiKey = new KeysAdapter(this.context).getDeviceKey();
            info.server = this.settings.getServerUrl();

            // The returned Response is ignored because Retrofit 1.x turns a non-2xx status into a
            // RetrofitError, so reaching the next statement means the server accepted the
            // enrollment.
            this.enrollApi.postEnroll(info);

            //remove auth info
            this.settings.setCloudServerAuthCode(null).setCloudAuthCodeSent(true);

            return true;
        } catch (RetrofitError err) {
            // Only a 401 becomes an AuthenticationException. Any other HTTP or network failure
            // falls through to return false and is not reported to analytics.
            if (err.getResponse() != null) {
                switch (err.getResponse().getStatus()) {
                    case 401:
                        throw new AuthenticationException();
                }
            }
        } catch (Exception e) {
            // Failures that are not Retrofit errors are reported under the current tag code and
            // also end in false.
            AnalyticsTracker.sendException(this.context, "AuthWS", this.settings.getTagCode(), e);
        }
        return false;
    }

    interface EnrollApi {
        @POST("/api/v1/enroll")
        public
        Response postEnroll(@Body EnrollDTO info);
    }
}
