/*
 * Downloads one cloud item by tag code and md5 as a streamed response, then handles it by content
 * type. Images and videos are written to a local file and handed to the FileExecutor, while
 * contacts and SMS text is read fully into memory and imported. A 401 is raised as
 * AuthenticationException, and every other outcome is returned as a TransportStatus whose message
 * is the md5. Progress is reported through the ProgressUpdater, and writeToFile reports its own
 * progress, including on failure.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.exceptions.AuthenticationException;
import com.fenvilix.core.datatransfer.lib.content.contacts.ContactService;
import com.fenvilix.core.datatransfer.lib.content.dto.SmsItem;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.progress.ProgressUpdater;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportStatus;
import com.fenvilix.core.datatransfer.lib.utils.FileExecutor;
import com.fenvilix.core.datatransfer.lib.utils.FileUtils;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Streaming;

public class FileDownloadWS {
    final CtxSettingsAdapter settings;
    final ServiceConfig service;
    final Context context;

    public FileDownloadWS(Context context) {
        this.context = context;
        this.settings = new CtxSettingsAdapter(context);
        this.service = ServiceConfig.Create(context)
                .endPoint(this.settings.getCloudApiServer())
                .converter(null)
                .logLevel(RestAdapter.LogLevel.BASIC)
                .timeout(60);
    }


    /**
     * Downloads a file from the cloud, and depending on file's purpose stores it locally.
     *
     * @param progressUpdater, progress monitor
     * @param dto,             object describing item to download
     * @return TransportStatus describing success or failure
     * @throws IOException
     * @throws InterruptedException
     */
    public TransportStatus download(final ProgressUpdater progressUpdater, CloudDownloadItem dto) throws IOException, InterruptedException {
        TransportStatus output = new TransportStatus();
        output.message = dto.md5;


        Response response;
        try {
            // A new proxy is created for each download from the ServiceConfig built in the
            // constructor.
            response = ServiceGenerator.createService(FileDownloadApi.class, this.service).fetchFile(dto.tagCode, dto.md5);
        } catch (RetrofitError err) {

            if (err.getResponse() != null) {
                switch (err.getResponse().getStatus()) {
                    case 401:
                        throw new AuthenticationException();
                }
            }

            // Non-401 failures return Failed with the Retrofit message as the reference, and the
            // updater is not called on this path.
            output.reference = err.getMessage();
            output.status = TransportStatus.Status.Failed;

            return output;
        }

        //check for bad server response
        if (response.getStatus() > 400) {
            // The item's full size is reported as finished with the error flag set, and the HTTP
            // reason becomes the reference.
            progressUpdater.complete(dto.size, true);

            output.status = TransportStatus.Status.Failed;
            output.reference = response.getReason();
        } else {

            // Types other than Images, Videos, Contacts and Sms do no work here and still reach
            // the Completed status below.
            switch (dto.type) {
                case Images:
                    // Only the last path component of the cloud name is kept. For example,
                    // "a/b/photo.jpg" becomes "photo.jpg", while a null name, an empty name, "."
                    // or ".." yields null and fails the item.
                    String localName = localFileName(dto.name);
                    if (localName == null) {
                        progressUpdater.complete(dto.size, true);
                        output.status = TransportStatus.Status.Failed;
                        return output;
                    }
                    File saved = FileUtils.getFile(dto.type, localName);

                    // On a false result writeToFile has already reported the item as finished with
                    // the error flag, so the status is simply set to Failed here.
                    if (!this.writeToFile(progressUpdater, saved, response)) {
                        output.status = TransportStatus.Status.Failed;
                        return output;
                    } else {
                        //let the executor take care of the rest.
                        FileExecutor.getInstance(this.context).submit(saved.getPath());
                    }
                    break;
                // Videos follow the same steps as Images: reduce the name, resolve the file
                // through FileUtils, write it, then submit its path.
                case Videos:
                    //here we have to save the file

                    localName = localFileName(dto.name);
                    if (localName == null) {
                        progressUpdater.complete(dto.size, true);
                        output.status = TransportStatus.Status.Failed;
                        return output;
                    }
                    saved = FileUtils.getFile(dto.type, localName);

                    if (!this.writeToFile(progressUpdater, saved, response)) {
                        output.status = TransportStatus.Status.Failed;
                        return output;
                    } else {
                        //let the executor take care of the rest.
                        FileExecutor.getInstance(this.context).submit(saved.getPath());
                    }

                    break;
                case Contacts:
                case Sms:
                    // The whole body is read into memory and decoded as UTF-8.
                    java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
                    InputStream txt = null;
                    try {
                        txt = response.getBody().in();
                        // The stream is copied one byte at a time into the in-memory buffer until
                        // read returns -1.
                        for (int ch = 0; (ch = txt.read()) != -1; ) {
                            body.write(ch);
                        }
                        // An empty body imports nothing, but the item is still reported complete
                        // and marked Completed.
                        if (body.size() > 0) {
                            if (dto.type == ContentType.Contacts) {
                                // Contacts text goes to ContactService together with the md5,
                                // while SMS text is parsed into an SmsItem and saved.
                                ContactService.start(this.context, dto.md5, body.toString("UTF-8"));
                            } else {
                                new SmsItem(body.toString("UTF-8")).save(this.context);
                            }
                        }
                        progressUpdater.complete(dto.size);
                    } catch (IOException e) {
                        // A read or import IOException reports the size as failed and returns
                        // Failed. The finally block still closes the stream, and an error from
                        // that close propagates out of download as IOException.
                        progressUpdater.complete(dto.size, true);
                        output.status = TransportStatus.Status.Failed;
                        return output;
                    } finally {
                        if (txt != null) {
                            txt.close();
                        }
                    }
                    break;
            }
            output.status = TransportStatus.Status.Completed;
        }

        return output;
    }

    /**
     * Reduces a file name to its last path component.
     *
     * @param name file name as listed by the cloud
     * @return the plain file name, or null if it does not name a file
     */
    private static String localFileName(String name) {
        // For example, a name of "dir/" gives "dir", and an empty string gives "" and so returns
        // null.
        if (name == null) {
            return null;
        }
        String plain = new File(name).getName();
        if (plain.length() == 0 || ".".equals(plain) || "..".equals(plain)) {
            return null;
        }
        return plain;
    }

    /**
     * Writes a buffered file stream to the specified downloadFile.
     *
     * @param updater        progress monitor
     * @param downloadedFile filehandle to write to
     */
    private boolean writeToFile(final ProgressUpdater updater, final File downloadedFile, final Response response) throws InterruptedException {

        final int bufferSize = 4096;
        InputStream input = null;
        OutputStream output = null;
        boolean success = false;
        long counter = 0;
        // make sure the parent directory exists before writing
        File parent = new File(downloadedFile.getParent());
        if (!parent.exists()) {
            // The mkdirs result is not checked, so a directory that cannot be created shows up as
            // a failure when the FileOutputStream is opened.
            parent.mkdirs();
        }

        boolean interrupted = false;
        try {
            byte[] buffer = new byte[bufferSize];
            input = response.getBody().in();
            output = new FileOutputStream(downloadedFile);

            int bytesRead = 0;
            int transferBuffer = 0;
            while ((bytesRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
                counter += bytesRead;

                //update the progress once more than 5 buffers have been read
                transferBuffer += bytesRead;
                // Progress is batched. With full 4096-byte reads, five reads total 20480 bytes,
                // which is not above the 20480 threshold, so the sixth read reports 24576 and
                // resets the count.
                if (transferBuffer > (bufferSize * 5)) {
                    updater.transferred(transferBuffer);
                    transferBuffer = 0;
                }
            }
            // Bytes still held below the threshold are passed with the completion call rather than
            // with transferred.
            updater.complete(transferBuffer, false);
            success = true;

        } catch (InterruptedIOException e) {
            // An interrupted read is rethrown as InterruptedException without a completion call,
            // and the finally block deletes the partial file.
            interrupted = true;
            throw new InterruptedException();
        } catch (Exception e2) {
            interrupted = true;
            // The bytes not yet written, which is the body length minus the counter, are reported
            // as finished with the error flag.
            updater.complete(response.getBody().length() - counter, true);
            // Returning from the catch still runs the finally block, so the partial file is
            // deleted before false reaches the caller.
            return success = false;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                //eat the error
            }

            //remove the file if we had an issue
            if (interrupted) {
                // Deletion happens only after one of the two catches, so a fully written file is
                // kept.
                downloadedFile.delete();
            }
        }

        return success;
    }

    interface FileDownloadApi {
        @GET("/api/v1/{tagCode}/download/{key}")
        @Streaming
        public
        Response fetchFile(@Path("tagCode") String tagCode, @Path("key") String key);
    }

}
