package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Asks the diagnostics server to text an install link for the app to a phone number, so a second
 * phone can act as the buddy.
 */
public class InstallSmsWS
{
    private final ISettings settings;
    private final InstallSmsInterface service;

    public InstallSmsWS(Context context)
    {
        settings = new DiagnosticsSettingsAdapter(context);
        ServiceConfig config = ServiceConfig.Create(context)
                .endPoint(settings.getDiagnosticsUrl() + "/api/v4")
                .hmac(new CustomerKeys(context));
        service = ServiceGenerator.createService(InstallSmsInterface.class, config);
    }

    /**
     * The number must be in international form ("+447123456789").
     */
    public void send(String internationalNumber, Callback<String> callback)
    {
        Map<String, String> body = new HashMap<>();
        body.put("PhoneNumber", internationalNumber);
        service.send(settings.getTagCode(), body, callback);
    }

    interface InstallSmsInterface
    {
        @POST("/diagnostics/{tagcode}/installSms")
        void send(@Path("tagcode") String tagCode, @Body Map<String, String> body, Callback<String> cb);
    }
}
