/*
 * Holds the settings one Retrofit service is built from: chained setters after Create, with
 * ServiceGenerator reading the package-private fields directly. HmacInterceptor keeps this same
 * instance and reads the keys and headers on every request, so changing them later also affects
 * services already built.
 */
package com.fenvilix.framework.webservices.retrofit;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.IHmac;

import java.util.HashMap;

import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;

public class ServiceConfig
{

	String endPointUrl;
	IHmac hmac;
	int timeoutSeconds;
	Converter converter;
	ErrorHandler errorHandler;
	RestAdapter.LogLevel logLevel;
	HashMap<String, String> headers;
	Context appContext;

	/**
	 * Do not instantiate this directly. Use Create method.
	 */
	public ServiceConfig(Context context)
	{
		// Defaults are the application context, DeviceKeys signing, a 30 second timeout and the
		// shared Gson converter. The log level starts null, so the global ServiceGenerator level
		// applies in debug mode.
		this.appContext = context.getApplicationContext();
		this.hmac = new DeviceKeys(context);
		this.timeoutSeconds = 30;
		this.converter = new GsonConverter(ServiceGenerator.getGson());
		this.headers = new HashMap<String, String>();
		this.logLevel = null;
	}

	public ServiceConfig endPoint(String endPoint)
	{
		this.endPointUrl = endPoint;
		return this;
	}

	public ServiceConfig hmac(IHmac hmac)
	{
		this.hmac = hmac;
		return this;
	}

	public ServiceConfig timeout(int timeoutSeconds)
	{
		this.timeoutSeconds = timeoutSeconds;
		return this;
	}

	public ServiceConfig converter(Converter converter)
	{
		this.converter = converter;
		return this;
	}

	public ServiceConfig errorHandler(ErrorHandler errorHandler)
	{
		this.errorHandler = errorHandler;
		return this;
	}

	public ServiceConfig logLevel(RestAdapter.LogLevel logLevel)
	{
		this.logLevel = logLevel;
		return this;
	}

	public ServiceConfig header(String key, String value)
	{
		// A repeated key replaces the earlier value; empty values are stored but skipped when the
		// headers are sent.
		this.headers.put(key, value);
		return this;
	}

	public IHmac getHmac()
	{
		return hmac;
	}

	public HashMap<String, String> getHeaders()
	{
		return headers;
	}

	public static ServiceConfig Create(Context context)
	{
		return new ServiceConfig(context);
	}



}
