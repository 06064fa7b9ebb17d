/*
 * Uploads an image or video file to the cloud API so an interrupted upload can resume. upload
 * first asks the server, by a HEAD request keyed on the file's MD5, whether a session already
 * exists and up to which byte it holds data. If none exists, a GET carrying the file's metadata in
 * headers opens one. The rest of the file, from the resume offset to its last byte, then goes out
 * in one PUT with a Content-Range header. HTTP errors are mapped to TransportStatus results or to
 * exceptions.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.UploadSession;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.StorageFullException;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.MetaDataUtils;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body.ProgressRequestBody;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.upload.UploadStrategy;
import com.fenvilix.framework.webservices.retrofit.RetroFitUtils;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.http.Header;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

public class ResumableUploader implements UploadStrategy {

    final Context context;
    final CtxSettingsAdapter settings;
    final ServiceConfig config;

    public ResumableUploader(Context context) {
        this.context = context;
        settings = new CtxSettingsAdapter(context);

        // Every request made by this instance uses this configuration. The endpoint is read from
        // the stored cloud API server setting once, so a changed setting only applies to a new
        // instance.
        config = ServiceConfig.Create(context)
                .endPoint(settings.getCloudApiServer())
                .converter(null)
                .timeout(60)
                .logLevel(RestAdapter.LogLevel.BASIC);

    }

    @Override
    public TransportStatus upload(ProgressUpdater progressUpdater, IMetaData metaData) throws InterruptedException, IOException {
        TransportStatus status = new TransportStatus();
        // The MD5 is set on every returned status so the caller can match the result to its file.
        status.message = metaData.getMd5();
        try {

            // A session found by the HEAD check is reused. createSession runs only when there is
            // none, for example on a 404 or when the sessionId or range header is absent.
            UploadSession session = querySession(metaData);
            if (session == null) {
                session = createSession(metaData);
            }
            // createSession can still return null from the server call, and that case fails with a
            // fixed reference instead of an exception.
            if (session == null) {
                status.reference = "Invalid state";
                status.status = TransportStatus.Status.Failed;
            } else {

                // Reports the bytes the server already holds before sending, so progress starts
                // from the resume point. For example, range "0-399" reports 400.
                progressUpdater.transferred(getRangeOffset(session));
                sendFile(session, progressUpdater, metaData);

                status.status = TransportStatus.Status.Completed;
            }
        } catch (RetrofitError e) {
            String body = RetroFitUtils.getErrorBodyAsString(e);

            if(ServiceGenerator.getDebug())
                Log.d("ResumableUploadWS", "Retrofit:ResponseBody: " + body);

            // -1 stands for a failure that has no HTTP response, such as a network error, and
            // falls through to the default branch.
            int status_code = (e.getResponse() != null ? e.getResponse().getStatus() : -1);
            switch (status_code) {
                // These exceptions leave the method directly, because a throw from a catch block
                // is not caught by the catch (Exception) clause below.
                case 401:
                    throw new AuthenticationException();
                case 507:
                    throw new StorageFullException();
                // A 409 conflict is reported as Duplicate instead of Failed.
                case 409:
                    status.status = TransportStatus.Status.Duplicate;
                    return status;
                default:
                    status.reference = e.getMessage();
                    status.status = TransportStatus.Status.Failed;
            }
        }
        catch (Exception e)
        {
            // Any other failure becomes a Failed status carrying the exception message, which may
            // be null. Examples are a missing file, an unsupported content type, or an unparsable
            // sessionId or range header.
            Log.e("ResumableUploadWS", String.valueOf(e.getMessage()));
            status.reference = e.getMessage();
            status.status = TransportStatus.Status.Failed;
        }

        return status;
    }

    interface ChunkUploadApi {
        /**
         * Sends bytes to an existing session, addressed by its numeric id.
         */
        @PUT("/api/v1/{tagCode}/upload/resumable/{sessionId}")
        UploadSession uploadChunk(
                @Header("Content-Range") String contentRange,
                @Path("tagCode") String tagCode,
                @Path("sessionId") long sessionId,
                @Body TypedOutput file);

        /**
         * Checks for an existing session by MD5. The result comes back only through the sessionId
         * and range response headers.
         */
        @HEAD("/api/v1/{tagCode}/upload/resumable/{md5}")
        Response checkSession(
                @Path("tagCode") String tagCode,
                @Path("md5") String md5);
    }

    interface SessionApi {

        /**
         * Opens a session. The MD5 goes both in the path and in the x-inhance-id header, and the
         * byte count goes in a plain size header.
         */
        @GET("/api/v1/{tagCode}/upload/resumable/{md5}")
        UploadSession requestSession(
                @Header("content-type") String contentType,
                @Header("x-inhance-category") String contentCategory,
                @Header("x-inhance-id") String md5,
                @Header("x-inhance-filename") String filePath,
                @Header("x-inhance-folder") String folder,
                @Header("x-inhance-orientation") Integer orientation,
                @Header("x-inhance-created-date") String createdDate,
                @Header("x-inhance-last-modified") String modifiedDate,
                @Header("size") long fileSize,
                @Path("tagCode") String tagCode,
                @Path("md5") String md5path
        );
    }

    /**
     * Returns null whenever no usable session exists, so the caller creates one. Only errors
     * outside the listed statuses, or errors with no response, propagate.
     */
    private UploadSession querySession(IMetaData metaData) throws RetrofitError, StorageFullException {

        UploadSession session = new UploadSession();
        ChunkUploadApi client = ServiceGenerator.createService(ChunkUploadApi.class, config);
        try {
            Response response = client.checkSession(settings.getTagCode(), metaData.getMd5());
            // Any status other than 200, even another 2xx, counts as no session.
            if (response.getStatus() == 200) {
                for (int i = 0; i < response.getHeaders().size(); i++) {
                    retrofit.client.Header header = response.getHeaders().get(i);

                    // Header names are matched case-insensitively. A non-numeric sessionId throws
                    // NumberFormatException, which upload turns into Failed.
                    if (header.getName().equalsIgnoreCase("sessionId"))
                        session.sessionId = Long.valueOf(header.getValue());
                    if (header.getName().equalsIgnoreCase("range"))
                        session.range = header.getValue();
                }

            } else {
                return null;
            }
            // Both headers are required, and a session with only one of them is treated as absent.
            if (session.sessionId == null || TextUtils.isEmpty(session.range))
                return null;
        }
        catch (RetrofitError e) {

            if (e.getResponse() != null) {
                // These statuses fall back to creating a new session. Because 507 is swallowed
                // here, StorageFullException can only come from the create or send requests.
                switch (e.getResponse().getStatus()) {
                    case 403:
                    case 404:
                    case 410:
                    case 429:
                    case 500:
                    case 507:
                        return null;
                }
            }
            throw e;
        }
        return session;
    }

    private UploadSession createSession(IMetaData metaData) throws IOException, RetrofitError {
        UploadSession session = null;
        SessionApi client = ServiceGenerator.createService(SessionApi.class, config);
        Integer orientation;
        // Only images and videos are accepted. Other types throw IOException, which upload records
        // as Failed.
        switch (metaData.getContentType()) {
            case Images:
            case Videos:
                File sourceFile = new File(metaData.getFilePath());
                if (!sourceFile.exists())
                    throw new FileNotFoundException();

                orientation = MetaDataUtils.getOrientation(sourceFile.getPath());

                // The folder header is the parent directory of the file path, and may be null for
                // a path with no parent.
                String folder = new File(metaData.getFilePath()).getParent();
                long fileSize = metaData.getFileSize();
                session = client.requestSession(metaData.getMimeType(), metaData.getContentType().getStorageCategory(), metaData.getMd5(),
                        metaData.getFileName(), folder, orientation,
                        MetaDataUtils.toServerFormat(metaData.getCreateDate()), MetaDataUtils.toServerFormat(metaData.getModifiedDate()),
                        fileSize, settings.getTagCode(), metaData.getMd5());
                break;
            default:
                throw new IOException();
        }
        return session;
    }

    /**
     * Sends everything from the resume offset to the last byte in a single PUT. The Content-Range
     * is built before the content type or file existence is checked.
     */
    private void sendFile(UploadSession session, ProgressUpdater progressUpdater, IMetaData metaData) throws RetrofitError, IOException {

        ChunkUploadApi client = ServiceGenerator.createService(ChunkUploadApi.class, config);
        String range = buildContentRange(metaData, session);
        switch (metaData.getContentType()) {
            case Images:
            case Videos:
                File sourceFile = new File(metaData.getFilePath());

                if (!sourceFile.exists()) throw new FileNotFoundException();

                // The body gets the same offset that the Content-Range header declares, so the two
                // describe the same starting byte.
                ProgressRequestBody stream = new ProgressRequestBody(progressUpdater, metaData.getMimeType(), sourceFile, getRangeOffset(session));
                client.uploadChunk(range, settings.getTagCode(), session.sessionId, stream);

                break;
            default:
                throw new IOException();
        }
    }

    /**
     * Example: a 1000-byte file with server range "0-399" gives "bytes 400-999/1000", and a new
     * session with no range gives "bytes 0-999/1000". Locale.US keeps the digits ASCII.
     */
    private String buildContentRange(IMetaData metaData, UploadSession session) {

        long fileLength = metaData.getFileSize();
        long rangeOffset = getRangeOffset(session);

        long newOffset = fileLength - 1;
        return String.format(Locale.US, "bytes %d-%d/%d", rangeOffset, newOffset, fileLength);
    }

    /**
     * Reads the end of the server's "start-end" range and returns the byte after it. A null range
     * gives 0, and an end of 0 also gives 0, not 1. A range without '-' throws
     * ArrayIndexOutOfBoundsException.
     */
    private Long getRangeOffset(UploadSession session) {
        long rangeOffset = 0;
        if (session.range != null) {
            String offEnd[] = session.range.split("-");
            rangeOffset = Long.valueOf(offEnd[1]);
            if (rangeOffset > 0) rangeOffset += 1; // resume after the last reported byte
        }
        return rangeOffset;
    }

    @Override
    public boolean needsChunking(Long fileSize) {
        // True only above 5 MiB (5,242,880 bytes), so a file of exactly that size is not chunked.
        // A null size throws NullPointerException on unboxing.
        return fileSize > (5 * 1024 * 1024);
    }
}
