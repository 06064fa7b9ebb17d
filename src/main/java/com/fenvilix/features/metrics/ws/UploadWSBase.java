package com.fenvilix.features.metrics.ws;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the queued uploaders. T is the DTO type that UploadEvent stored as JSON.
 */
public abstract class UploadWSBase<T> implements IWebService {

    @Override
    public abstract void exec(Context c, UploadItem ui);

    @Override
    public boolean wifiOnly() {
        return false;
    }

    /**
     * Reads the stored JSON back as T, with the same plain Gson that UploadEvent wrote it with.
     */
    protected T getData(UploadItem item) {
        Class<?> clazz = getClass();
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)) {
            clazz = clazz.getSuperclass();
        }
        Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(item.data, type);
    }

    /**
     * Removes the queued item when the upload succeeds; counts a retry when it fails, and the item
     * stays queued.
     */
    public static class Callback<T> implements retrofit.Callback<T> {
        protected Context context;
        protected UploadItem item;

        public Callback(Context context, UploadItem item) {
            this.context = context;
            this.item = item;
        }

        @Override
        public void success(T t, Response response) {
            new UploadDao(context).delete(item.id);
        }

        @Override
        public void failure(RetrofitError error) {
            item.retries++;
            new UploadDao(context).update(item);
        }
    }
}
