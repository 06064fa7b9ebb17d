package com.fenvilix.framework.webservices.retrofit;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Logs each request line and the status and time of its response.
 */
public class OkHttpLoggerInterceptor implements Interceptor
{
	private static final String TAG = "OkHttp";

	@Override
	public Response intercept(Chain chain) throws IOException
	{
		Request request = chain.request();
		long start = System.nanoTime();
		Log.d(TAG, "--> " + request.method() + " " + request.urlString());

		Response response = chain.proceed(request);

		long millis = (System.nanoTime() - start) / 1000000;
		Log.d(TAG, "<-- " + response.code() + " " + request.urlString() + " (" + millis + "ms)");
		return response;
	}
}
