/*
 * Calls a remote BYOD insurance API that first reports which flow applies to a device, identified
 * by tag code and IMEI, and then takes the device's usage summary for validation. Each wrapper
 * builds a fresh Retrofit service through ServiceGenerator with DeviceKeys made from the stored
 * context, then makes the asynchronous call so results arrive on the caller's Callback.
 */
package com.fenvilix.healthchecker.insurance.retrofit;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceFlowDTO;
import com.fenvilix.healthchecker.insurance.retrofit.dto.InsuranceValidationDTO;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;

public class ByodWS {

    /**
     * In Retrofit 1.x a method that returns a DTO runs synchronously on the calling thread, while
     * the void variant taking a Callback runs in the background; each pair shares one path.
     */
    public interface ByodService {
        @GET("/api/v5/byod/client/checktype/{tag_code}/{imei}")
        @Headers("content-type:application/json")
        public InsuranceFlowDTO checkFlowType(@Path("tag_code") String tagCode, @Path("imei") String imei);

        @GET("/api/v5/byod/client/checktype/{tag_code}/{imei}")
        @Headers("content-type:application/json")
        public void checkFlowType(@Path("tag_code") String tagCode, @Path("imei") String imei, Callback<InsuranceFlowDTO> cb);

        @POST("/api/v5/byod/client/validateInsuarance/{tag_code}")
        public InsuranceValidationDTO uploadTestResults(@Path("tag_code") String tagCode, @Body UsageSummary results);

        @POST("/api/v5/byod/client/validateInsuarance/{tag_code}")
        public void uploadTestResults(@Path("tag_code") String tagCode, @Body UsageSummary results, Callback<InsuranceValidationDTO> cb);
    }

    private Context context;

    public ByodWS(Context context) {
        this.context = context;
    }

    public void checkFlowType2(String tagCode, String imei, Callback<InsuranceFlowDTO> cb) {
        ServiceGenerator.createService(context, new DeviceKeys(context), ByodService.class).checkFlowType(tagCode, imei, cb);
    }

    public void uploadTestResults2(String tagCode, Callback<InsuranceValidationDTO> cb) {
        ByodService service = ServiceGenerator.createService(context, new DeviceKeys(context), ByodService.class);
        // Getting the session may create it on first use, which restores or builds the summary
        // before it is read here.
        UsageSummary results = DiagnosticsSession.get(context).getUsageResults();
        // With no summary the upload is skipped after logging, and cb is never called, so callers
        // must not wait on it in this case.
        if(results == null) {
            Log.e("HealthChecker", "Usage summary is null, aborting upload");
        } else {
            service.uploadTestResults(tagCode, results, cb);
        }
    }
}
