package com.fenvilix.framework.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * The one Gson the web services and stored DTOs share: dates go through GsonDateAdapter.
 */
public class GsonProvider
{
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new GsonDateAdapter())
			.create();

	public static Gson getGson()
	{
		return gson;
	}
}
