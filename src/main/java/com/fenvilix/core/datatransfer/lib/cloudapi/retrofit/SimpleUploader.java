/*
 * Uploads one item to the cloud API in a single PUT, with no session and no resuming. upload picks
 * the request body by content type: the file itself for images and videos, or the item's text data
 * for contacts and SMS. Any other type fails at once. Metadata travels in x-inhance headers, and
 * the response is mapped to Completed, Duplicate or Failed, while 401 and 507 surface as
 * exceptions.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.StorageFullException;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.MetaDataUtils;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body.TextRequestBody;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedOutput;

public class SimpleUploader{

    final Context context;
    final CtxSettingsAdapter settings;
    final ServiceConfig config ;

    public SimpleUploader(Context context){
        this.context = context;
        settings = new CtxSettingsAdapter(context);

        // Same endpoint source, timeout, converter and log level as the resumable uploader's
        // configuration.
        config = ServiceConfig.Create(context)
                .endPoint(settings.getCloudApiServer())
                .converter(null)
                .timeout(60)
                .logLevel(RestAdapter.LogLevel.BASIC);
    }

    public TransportStatus upload(ProgressUpdater progressUpdater, IMetaData metaData) throws InterruptedException, IOException {

        TransportStatus status = new TransportStatus();
        status.message = metaData.getMd5();

        File sourceFile = null;
        Integer orientation = null;
        String filePath = null;
        TypedOutput body = null;

        String displayName = null;

        switch (metaData.getContentType()) {
            case Images:
            case Videos:
                sourceFile = new File(metaData.getFilePath());
                // A missing file fails without an exception and without a reference message.
                if (!sourceFile.exists()){
                    status.status = TransportStatus.Status.Failed;
                    return status;
                }
                orientation = MetaDataUtils.getOrientation(sourceFile.getPath());
                // filePath here holds the parent folder and is sent as x-inhance-folder. It stays
                // null for text content, as orientation does.
                filePath = new File(metaData.getFilePath()).getParent();
                body = new TypedFile(metaData.getMimeType(), sourceFile);
                break;
            case Contacts:
                String content = metaData.getData();
                displayName = metaData.getDisplayName();
                body = new TextRequestBody(metaData.getMimeType(), content);
                break;
            case Sms:
                displayName = metaData.getDisplayName();
                // content was declared in the Contacts case and is reused here, since all cases
                // share the switch's scope.
                content = metaData.getData();
                body = new TextRequestBody(metaData.getMimeType(), content);
                break;
            /*Note: All Other types default are Failed*/
            default:
                status.status = TransportStatus.Status.Failed;
                return status;
        }
        // The tag receives the raw display name before URL encoding, and null for images and
        // videos.
        metaData.setTag(displayName);

        if(!TextUtils.isEmpty(displayName))
            try {
                // Encoding keeps the header value ASCII; for example, spaces become '+'. If
                // encoding throws, the raw name is sent.
                displayName = URLEncoder.encode(displayName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        Response response = null;

        try {
            response = ServiceGenerator.createService(PutUploadApi.class, config)
                    .putFile(metaData.getContentType().getStorageCategory(), metaData.getMd5(), metaData.getFileName(), filePath, orientation, MetaDataUtils.toServerFormat(metaData.getCreateDate()), MetaDataUtils.toServerFormat(metaData.getModifiedDate()), displayName, settings.getTagCode(), metaData.getMd5(), body);
        } catch (RetrofitError e){
            // No response, as on a network error, maps to -1 and so to Failed.
            switch (e.getResponse() != null ? e.getResponse().getStatus() : -1) {
                case 401:
                    throw new AuthenticationException();
                case 507:
                    throw new StorageFullException();
                case 409:
                    status.status = TransportStatus.Status.Duplicate;
                    return status;
                default:
                    status.reference = e.getMessage();
                    status.status = TransportStatus.Status.Failed;
                    return status;
            }
        }

        // Any status below 400 counts as success. Progress is reported once, as the whole file
        // size, only after the request has finished.
        if(response.getStatus() < 400){
            progressUpdater.transferred(metaData.getFileSize());
            status.status = TransportStatus.Status.Completed;
        }else{
            status.status = TransportStatus.Status.Failed;
            status.reference = response.getReason();
        }

        return status;
    }

    interface PutUploadApi {

        /**
         * The MD5 is sent both as the path segment and as x-inhance-id, and the title header
         * carries the encoded display name.
         */
        @PUT("/api/v1/{tagCode}/upload/{md5}")
        Response putFile(
                @Header("x-inhance-category") String contentCategory,
                @Header("x-inhance-id") String md5,
                @Header("x-inhance-filename") String filePath,
                @Header("x-inhance-folder") String folder,
                @Header("x-inhance-orientation") Integer orientation,
                @Header("x-inhance-created-date") String createdDate,
                @Header("x-inhance-last-modified") String modifiedDate,
                @Header("x-inhance-title") String title,

                @Path("tagCode") String tagCode,
                @Path("md5") String md5path,
                @Body TypedOutput file
        );
    }
}
