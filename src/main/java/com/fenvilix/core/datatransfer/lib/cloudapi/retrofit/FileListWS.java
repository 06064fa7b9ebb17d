/*
 * Fetches the list of cloud items for a tag code, optionally limited to one storage category sent
 * in the categories header, and parses a non-empty JSON body with the shared Gson instance. A 202
 * status is signalled as a SyncingException that carries whatever list was parsed. Retrofit
 * failures become a SyncingException with only a message, and any other failure is reported to
 * analytics and yields null.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.dto.CloudItemDTO;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

public class FileListWS {
    final CtxSettingsAdapter settings;
    final ServiceConfig service;
    final Context context;

    public FileListWS(Context context) {
        this.context = context;
        this.settings = new CtxSettingsAdapter(this.context);
        this.service = ServiceConfig.Create(context).endPoint(this.settings.getCloudApiServer()).timeout(60);

    }

    public List<CloudItemDTO> listFiles(String tagCode) throws SyncingException {
        // Passes a null category, so the list is not restricted to one storage category.
        return this.listFiles(tagCode, null);
    }

    public List<CloudItemDTO> listFiles(String tagCode, ContentType storage) throws SyncingException {
        try {
            String category = storage != null ? storage.getStorageCategory() : null;
            Response response = ServiceGenerator.createService(FileListApi.class, service).fetchFiles(tagCode, category);


            List<CloudItemDTO> results = null;
            TypedInput body = response.getBody();
            // An empty body leaves results null. For example, a 202 with no body throws a
            // SyncingException whose getData returns null.
            if (body.length() != 0) {
                GsonConverter converter = new GsonConverter(ServiceGenerator.getGson());
                results = (List<CloudItemDTO>) converter.fromBody(body, new TypeToken<List<CloudItemDTO>>() {
                }.getType());
            }

            // a 202 status is reported as an exception that still carries the list parsed so far
            if (response.getStatus() == 202) {
                // The parsed list travels inside the exception, so callers must read getData to
                // use a 202 result.
                throw new SyncingException("202", results);
            }
            return results;
        } catch (RetrofitError error) {
            // Network errors and non-2xx statuses lose their status code here and carry only the
            // Retrofit message, with no data.
            throw new SyncingException(error.getMessage());
        } catch (SyncingException error) {
            // The 202 exception is rethrown explicitly so the generic catch below does not swallow
            // it.
            throw error;
        } catch (Exception e) {
            // Other failures, such as a JSON conversion error, are reported under the current tag
            // code, and the method returns null.
            AnalyticsTracker.sendException(this.context, "FileListWS", this.settings.getTagCode(), e);
        }
        return null;
    }

    public static class SyncingException extends Exception {
        List<CloudItemDTO> data = null;

        public SyncingException(String detailMessage) {
            super(detailMessage);
        }

        public SyncingException(String detailMessage, List<CloudItemDTO> aData) {
            super(detailMessage);
            this.data = aData;
        }

        public List<CloudItemDTO> getData() {
            return data;
        }

        public void setData(List<CloudItemDTO> data) {
            this.data = data;
        }
    }

    interface FileListApi {
        @GET("/api/v1/{tagCode}/files")
        public
        Response fetchFiles(@Path("tagCode") String tagCode, @Header("categories") String category);
    }
}
