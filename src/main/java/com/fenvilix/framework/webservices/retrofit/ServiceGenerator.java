/*
 * Builds Retrofit service proxies backed by OkHttp clients that sign each request. The four
 * convenience overloads fill a ServiceConfig, defaulting the keys to CustomerKeys and the endpoint
 * to the server URL from Hub settings. All of them funnel into createService(Class,
 * ServiceConfig), which gets its client from getOkHttpClient and then builds the RestAdapter. The
 * static debug flag and log level are global and apply to every service built afterwards.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.state.GsonProvider;
import com.fenvilix.framework.webservices.retrofit.hmac.HmacInterceptor;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceGenerator
{

	/**
	 * Used only when debug is on and the config has no level of its own.
	 */
	static volatile RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.FULL;
	static volatile boolean debug = false;


	public static void setDebug(boolean turnDebugOn)
	{
		debug = turnDebugOn;
	}


	public static boolean getDebug()
	{
		return debug;
	}


	public static void setLogLevel(RestAdapter.LogLevel level)
	{
		logLevel = level;
	}


	public static RestAdapter.LogLevel getLogLevel()
	{
		return logLevel;
	}


	public static <S> S createService(Context context, Class<S> serviceClass)
	{
		return createService(serviceClass, ServiceConfig.Create(context)
				.hmac(new CustomerKeys(context))
				.endPoint(Hub.getSettings(context).getServerUrl()));
	}


	public static <S> S createService(Context context, String endPoint, Class<S> serviceClass)
	{
		return createService(serviceClass, ServiceConfig.Create(context)
				.hmac(new CustomerKeys(context))
				.endPoint(endPoint));
	}


	public static <S> S createService(Context context, IHmac hmac, Class<S> serviceClass)
	{
		return createService(serviceClass, ServiceConfig.Create(context)
				.hmac(hmac)
				.endPoint(Hub.getSettings(context).getServerUrl()));
	}


	public static <S> S createService(Context context, String endPoint, IHmac hmac, Class<S> serviceClass)
	{
		return createService(serviceClass, ServiceConfig.Create(context)
				.hmac(hmac)
				.endPoint(endPoint));
	}


	public static <S> S createService(Class<S> serviceClass, ServiceConfig config)
	{

		OkClient client = new OkClient(getOkHttpClient(config));
		// With debug off, logging is always NONE; otherwise the config's level wins over the
		// global one, so debug on with a null config level gives FULL by default.
		RestAdapter.Builder builder = new RestAdapter.Builder()
				.setClient(client)
				.setLogLevel(!debug ? RestAdapter.LogLevel.NONE : (config.logLevel != null ? config.logLevel : logLevel))
				.setEndpoint(config.endPointUrl);

		// A null converter or error handler leaves Retrofit's own default in place.
		if(config.converter != null)
		{
			builder.setConverter(config.converter);
		}

		if(config.errorHandler != null)
		{
			builder.setErrorHandler(config.errorHandler);
		}

		RestAdapter adapter = builder.build();
		return adapter.create(serviceClass);

	}


	public static OkHttpClient getOkHttpClient(ServiceConfig config)
	{
		OkHttpClient httpClient = new OkHttpClient();
		// One value covers connect, read and write, e.g. the default 30 seconds for each.
		httpClient.setConnectTimeout(config.timeoutSeconds, TimeUnit.SECONDS);
		httpClient.setReadTimeout(config.timeoutSeconds, TimeUnit.SECONDS);
		httpClient.setWriteTimeout(config.timeoutSeconds, TimeUnit.SECONDS);

		// Network interceptors run in list order, so Stetho, added after, sees requests already
		// carrying the signature headers.
		httpClient.networkInterceptors().add(new HmacInterceptor(config));

		addStethoInterceptor(httpClient);

		return httpClient;
	}


	public static Gson getGson()
	{
		return GsonProvider.getGson();
	}


	private static void addStethoInterceptor(OkHttpClient httpClient)
	{
		try
		{
			// Stetho is looked up by reflection so the app works without it on the classpath; a
			// missing class is ignored and other failures only print a stack trace.
			Class stethoClass = Class.forName("com.facebook.stetho.okhttp.StethoInterceptor");
			if(stethoClass != null)
			{
				Interceptor interceptor = (Interceptor) stethoClass.newInstance();
				httpClient.networkInterceptors().add(interceptor);
			}
		}
		catch(ClassNotFoundException noStetho)
		{
			//ignore
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
