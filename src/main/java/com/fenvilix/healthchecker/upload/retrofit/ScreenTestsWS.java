/*
 * Uploads screen-test results to the diagnostics service and routes the answers to the test result
 * bus or the log. The constructor builds two Retrofit clients over one interface. The first is
 * HMAC-signed, uses "/api/v4" with a 120-second timeout and carries the image uploads. The second
 * is a plain client on "/api/device/v4" used only for the LCD result post. The tag code is read
 * once at construction for the selfie uploads, while the LCD post reads it again on each call. All
 * calls are asynchronous and report through callbacks.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.DeviceInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public class ScreenTestsWS
{
    private Context context;
    private ISettings settings;
    /**
     * Captured at construction and reused by uploadSelfie and uploadSelfiesInSingleBatch, so later
     * settings changes are not seen by them.
     */
    private String tagCode;

    /**
     * Only the image methods of the interface are called on this client; sendLcdResult goes
     * through serviceLcd.
     */
    private ScreenTestUploadInterface serviceSelfie;
    private ScreenTestUploadInterface serviceLcd;

    public ScreenTestsWS(Context context)
    {
        this.context = context;
        this.settings = new DiagnosticsSettingsAdapter(context);
        this.tagCode = settings.getTagCode();

        // hmac WS
        ServiceConfig config = ServiceConfig.Create(context)
                .endPoint(settings.getDiagnosticsUrl() + "/api/v4")
                .hmac(new CustomerKeys(context))
                .logLevel(RestAdapter.LogLevel.BASIC)
                .timeout(120);

        serviceSelfie = ServiceGenerator.createService(ScreenTestUploadInterface.class, config);
        // This client is built from the context and base URL alone; the config above, with its
        // HMAC keys, log level and timeout, is not passed to it.
        serviceLcd = ServiceGenerator.createService(context, settings.getDiagnosticsUrl() + "/api/device/v4", ScreenTestUploadInterface.class);
    }

    public void uploadSelfie(File file)
    {
        // Each image is sent as a multipart part named "image".
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        serviceSelfie.uploadFile(tagCode, typedFile, new Callback<ImageInfo>()
        {
            @Override
            public void success(ImageInfo imageInfo, Response response)
            {
                onSelfieResult(imageInfo, response);
            }

            private void onSelfieResult(ImageInfo imageInfo, Response response)
            {
                // Any success is forwarded to the bus even if imageInfo is null, and any failure
                // signals the bus without passing the error on.
                TestResultBus.onScreenResult(imageInfo);
            }

            @Override
            public void failure(RetrofitError error)
            {
                TestResultBus.onScreenTestResultFailed();
            }
        });
    }

    /**
     * Unlike uploadSelfie, this uses the caller's tag code and callback, so results reach
     * TestResultBus only if the caller sends them there.
     */
    public void uploadImage(String tagcode, File file, Callback<ImageInfo> callback){
        TypedFile typedFile = new TypedFile("multipart/form-data", file);
        serviceSelfie.uploadFile(tagcode, typedFile, callback);
    }

    public void uploadSelfiesInSingleBatch(ArrayList<File> files) {

        // A single file uses the single-image endpoint. Any other count sends the first three
        // files in one request, so such lists need at least three entries, and entries past the
        // third are not sent.
        if (files.size() == 1) {
            uploadSelfie(files.get(0));
        } else {
            TypedFile typedFile1 = new TypedFile("multipart/form-data", files.get(0));
            TypedFile typedFile2 = new TypedFile("multipart/form-data", files.get(1));
            TypedFile typedFile3 = new TypedFile("multipart/form-data", files.get(2));
            serviceSelfie.uploadFiles(tagCode, typedFile1, typedFile2, typedFile3, new Callback<ImageInfo>() {
                @Override
                public void success(ImageInfo imageInfo, Response response)
                {
                    onBatchResult(imageInfo, response);
                }

                private void onBatchResult(ImageInfo imageInfo, Response response)
                {
                    // The batch endpoint answers with one ImageInfo covering all three images,
                    // which goes to the same bus method as a single upload.
                    TestResultBus.onScreenResult(imageInfo);
                }

                @Override
                public void failure(RetrofitError error)
                {
                    TestResultBus.onScreenTestResultFailed();
                }
            });


        }
    }

    /**
     * Posts to the same config path as the device-info upload but reads the reply as a String; the
     * outcome is only logged and nothing else is notified.
     */
    public void postLcdTestResult(DeviceInfo deviceInfo)
    {
        serviceLcd.sendLcdResult(settings.getTagCode(), deviceInfo, new Callback<String>()
        {

            @Override
            public void success(String s, Response response)
            {
                onLcdResult(s, response);
            }

            private void onLcdResult(String s, Response response)
            {
                if (s != null) {
                    Log.d("LCDRESULT", s);
                }
                Log.d("LCDRESULT", String.valueOf(response.getStatus()));
            }

            @Override
            public void failure(RetrofitError error)
            {
                Log.d("LCDRESULT", error.toString());
            }
        });
    }

    interface ScreenTestUploadInterface
    {
        @Multipart
        @POST("/diagnostics/{tagcode}/screenTestImage")
        void uploadFile(@Path("tagcode") String tagCode,
                        @Part("image") TypedFile imageInfo,
                        Callback<ImageInfo> cb);

        @Multipart
        @POST("/diagnostics/{tagcode}/multiScreenTestImage")
        void uploadFiles(@Path("tagcode") String tagCode,
                        @Part("image") TypedFile imageInfo,
                        @Part("image") TypedFile imageInfo2,
                        @Part("image") TypedFile imageInfo3,
                        Callback<ImageInfo> cb);

        @POST("/{tagcode}/diagnostics/config")
        void sendLcdResult(
                @Path("tagcode") String tagCode,
                @Body DeviceInfo deviceInfo,
                Callback<String> cb);
    }
}
