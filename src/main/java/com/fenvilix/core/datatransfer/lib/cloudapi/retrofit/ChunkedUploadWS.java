package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.body.ChunkRequestBody;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.UploadSession;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.StorageFullException;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.upload.UploadStrategy;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IMetaData;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.MetaDataUtils;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.HEAD;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedOutput;

/**
 * Uploads a file in 5242880-byte chunks. It resumes a session the server already holds for the
 * file's md5, or opens a new one.
 */
public class ChunkedUploadWS implements UploadStrategy {
    final CtxSettingsAdapter settings;
    final ServiceConfig service;
    final Context context;

    public ChunkedUploadWS(Context context) {
        this.context = context;
        this.settings = new CtxSettingsAdapter(this.context);
        this.service = ServiceConfig.Create(context)
                .endPoint(this.settings.getCloudApiServer())
                .converter(null)
                .timeout(60)
                .logLevel(RestAdapter.LogLevel.BASIC);

    }

    /**
     * Using the chunking upload mechanism, sends the item described by 'data' to the cloud.
     *
     * @param updater, handler object to manage transfer progress for callers
     * @param data,    will contain the location of the file to send and any meta data
     * @return TransportStatus stating success or failure
     * @throws InterruptedException
     * @throws IOException
     */
    @Override
    public TransportStatus upload(final ProgressUpdater updater, IMetaData data) throws InterruptedException, IOException {

        TransportStatus output = new TransportStatus();
        // The md5 goes on every outcome, so callers can match the status to its item.
        output.message = data.getMd5();

        try {
            UploadSession session = this.findSession(data);
            if (session == null) {
                session = this.createSession(data);
            }

            // Neither a found session nor a new one came back.
            if (session == null) {
                output.reference = "Invalid state";
                output.status = TransportStatus.Status.Failed;
            } else {
                //mark in progress at correct pos
                updater.transferred(computeStartChunk(session) * ChunkRequestBody.CHUNK_SIZE);

                //now upload the rest
                uploadChunks(session, updater, data);

                output.status = TransportStatus.Status.Completed;
            }
        } catch (RetrofitError err) {
            if (err.getResponse() != null) {
                switch (err.getResponse().getStatus()) {
                    case 401:
                        // Thrown from inside a catch clause, so the Exception handler below does
                        // not catch it.
                        throw new AuthenticationException();
                    case 409://already exists
                        // 409 means the server already has the file. It is reported as Duplicate,
                        // not Failed.
                        output.status = TransportStatus.Status.Duplicate;
                        return output;
                    case 507://storage full
                        throw new StorageFullException();
                }
            }

            // Any other status, or a network error with no response, becomes Failed with the error
            // message.
            output.reference = err.getMessage();
            output.status = TransportStatus.Status.Failed;

        } catch (Exception e) {
            // String.valueOf because the exception message may be null.
            Log.e("ChunkedUploadWS", String.valueOf(e.getMessage()));
            output.reference = e.getMessage();
            output.status = TransportStatus.Status.Failed;
        }

        return output;
    }

    /**
     * Queries the cloud for a previous session that has been uploading this file. If found, the session object contains the next chunk that needs to be uploaded
     * Error responses 403, 404, 410, 429, 500 and 507 mean no usable session; other errors are rethrown.
     *
     * @param data, IMetaData that describes the item
     * @return the previously created session if found, or null if none exists
     * @throws RetrofitError
     */
    private UploadSession findSession(IMetaData data) throws RetrofitError, StorageFullException {
        // A 200 counts as a session only when both the sessionId and range headers are present.
        // Any other success status yields null.
        UploadSession session = new UploadSession();

        ChunkUploadApi service = ServiceGenerator.createService(ChunkUploadApi.class, this.service);
        try {
            Response response = service.getUploadStatus(this.settings.getTagCode(), data.getMd5());
            if (response.getStatus() == 200) {
                for(int i =0;i<response.getHeaders().size();i++) {
                    Header h = response.getHeaders().get(i);
                    // Header names are compared case-insensitively, as HTTP treats them.
                    if (h.getName().equalsIgnoreCase("sessionId")) {
                        session.sessionId =Long.valueOf(h.getValue());
                    }
                    if (h.getName().equalsIgnoreCase("range")) {
                        session.range = h.getValue();
                    }
                }
                if (session.sessionId == null || TextUtils.isEmpty(session.range)) {
                    session = null;
                }
                return session;
            }
            return null;
        } catch (RetrofitError err) {
            // These statuses mean no usable session, and the caller then creates one. Other
            // statuses and failures with no response propagate.
            if (err.getResponse() != null) {
                switch (err.getResponse().getStatus()) {
                    case 403:
                    case 404:
                    case 410:
                    case 429://too many requests
                    case 500:
                    case 507://storage full
                        return null;
                }
            }
            throw err;
        }
    }

    /**
     * Contacts the cloud to establish a new upload session, and returns it.
     *
     * @param data, IMetaData that describes the item
     * @return an object that describes the upload session, including start and next chunk indicators
     * @throws IOException
     * @throws RetrofitError
     */
    private UploadSession createSession(IMetaData data) throws IOException, RetrofitError {
        // Only Images and Videos can open a session. The md5 is sent both as the x-inhance-id
        // header and as the path segment.
        ResumableUploadApi service = ServiceGenerator.createService(ResumableUploadApi.class, this.service);

        switch (data.getContentType()) {
            case Images:
            case Videos: {
                File fileToSend = new File(data.getFilePath());
                if (!fileToSend.exists()) {
                    throw new FileNotFoundException();
                }

                Integer orientation = MetaDataUtils.getOrientation(fileToSend.getPath());
                String folder = new File(data.getFilePath()).getParent();
                // The declared size comes from the metadata, not from the file on disk.
                long size =  data.getFileSize();

                UploadSession session = service.getSession(data.getMimeType(),
                        data.getContentType().getStorageCategory(),
                        data.getMd5(),
                        data.getFileName(),
                        folder,
                        orientation,
                        MetaDataUtils.toServerFormat(data.getCreateDate()),
                        MetaDataUtils.toServerFormat(data.getModifiedDate()),
                        size,
                        this.settings.getTagCode(),
                        data.getMd5());
                return session;
            }
            default:
                throw new IOException();
        }

    }

    /**
     * Starting at the correct chunk, uploads chunks to the cloud, moving on to the next chunk each time the server answers 308
     *
     * @param session,      an object containing references to the upload session
     * @param updater,      used to update progress listeners
     * @param metaDataItem, object describing the item's meta data
     * @throws RetrofitError
     * @throws IOException
     */
    private void uploadChunks(UploadSession session, final ProgressUpdater updater, final IMetaData metaDataItem) throws RetrofitError, IOException {
        // Each PUT sends one chunk. A 308 means the server wants the next chunk, so the loop
        // advances. Any other error propagates, and a 2xx ends the upload.
        ChunkUploadApi service = ServiceGenerator.createService(ChunkUploadApi.class, this.service);

        switch (metaDataItem.getContentType()) {
            case Images:
            case Videos: {
                File fileToSend = new File(metaDataItem.getFilePath());
                if (!fileToSend.exists()) {
                    throw new FileNotFoundException();
                }

                int chunk = computeStartChunk(session);
                while (true) {
                    final int currentChunk = chunk;
                    // This body holds chunk currentChunk of the file. Its length sets the end of
                    // the Content-Range.
                    TypedOutput body = new ChunkRequestBody(updater, metaDataItem.getMimeType(), fileToSend, currentChunk);

                    // Despite its name, endPos is the chunk's first byte offset. For chunk 2 it is
                    // 10485760.
                    long endPos = currentChunk * ChunkRequestBody.CHUNK_SIZE;
                    // For a full chunk 2 of a 20000000-byte file: "bytes
                    // 10485760-15728639/20000000". Locale.US keeps the digits ASCII on any device
                    // locale.
                    String contentRange = String.format(Locale.US, "bytes %d-%d/%d", endPos, endPos + body.length() - 1, fileToSend.length());
                    try {
                        service.uploadChunk(contentRange, this.settings.getTagCode(), session.sessionId, body);
                        break;
                    } catch (RetrofitError err) {
                        if (err.getResponse() != null && err.getResponse().getStatus() == 308) {
                            ++chunk;
                            continue;
                        }
                        throw err;
                    }
                }
                return;
            }
            default:
                throw new IOException();
        }

    }

    // chunks are 5242880 bytes (5 MB)
    private int computeStartChunk(UploadSession session) {
        int multiple = 0;
        if (session.range != null) {
            // The range must look like "start-end" with a numeric end, or split/valueOf throw.
            String[] pieces = session.range.split("-");
            Long endRange = Long.valueOf(pieces[1]);
            if (endRange > 0) {
                // Dividing rounds down, so a partly received chunk is sent again. For example,
                // "0-10485759" gives (10485759+1)/5242880 = 2, and upload resumes at chunk 2. An
                // end of 0 stays at chunk 0.
                multiple = (int)((endRange+1)/ ChunkRequestBody.CHUNK_SIZE);
            }
        }
        return multiple;
    }

    @Override
    public boolean needsChunking(Long size) {
        // A file of exactly 5242880 bytes is not chunked. A null size throws when it is unboxed.
        return size > ChunkRequestBody.CHUNK_SIZE;
    }

    interface ResumableUploadApi {
        @GET("/api/v1/{tagCode}/upload/resumable/{md5}")
        public
        UploadSession getSession(@retrofit.http.Header("content-type") String content, @retrofit.http.Header("x-inhance-category") String category, @retrofit.http.Header("x-inhance-id") String fileId, @retrofit.http.Header("x-inhance-filename") String fileName, @retrofit.http.Header("x-inhance-folder") String folder, @retrofit.http.Header("x-inhance-orientation") Integer orientation, @retrofit.http.Header("x-inhance-created-date") String created, @retrofit.http.Header("x-inhance-last-modified") String lastModified, @retrofit.http.Header("size") long size, @Path("tagCode") String tagCode, @Path("md5") String md5);
    }

    interface ChunkUploadApi {
        @HEAD("/api/v1/{tagCode}/upload/resumable/{md5}")
        public
        Response getUploadStatus(@Path("tagCode") String tagCode, @Path("md5") String md5);

        /**
         * The returned UploadSession is ignored; only success or a 308 matters.
         */
        @PUT("/api/v1/{tagCode}/upload/resumable/{sessionId}")
        public
        UploadSession uploadChunk(@retrofit.http.Header("Content-Range") String contentRange, @Path("tagCode") String tagCode, @Path("sessionId") long sessionId, @Body TypedOutput file);
    }

}
