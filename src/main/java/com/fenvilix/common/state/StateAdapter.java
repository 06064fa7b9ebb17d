/*
 * Stores one object of type T as JSON under a caller-given key in the private "state" preferences
 * file, and reads it back as stateClass. Gson is built on each call with GsonDateAdapter
 * registered for Date values, so saving and loading encode dates the same way.
 */
package com.fenvilix.common.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvilix.framework.state.GsonDateAdapter;

import java.util.Date;

public class StateAdapter<T> {
	
	Class<T> stateClass;
	
	private final String stateFileName = "state";
	
	private String stateKey;
	
	public StateAdapter(Context context, Class<T> clazz, String key) {
		stateClass = clazz;
		stateKey = key;
	}
	
	/**
	 * Synchronized on this instance, so saves and loads through the same adapter do not
	 * interleave; separate instances using the same key are not coordinated.
	 */
	public synchronized void saveState(Context context, T object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(stateFileName, Context.MODE_PRIVATE).edit();

		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new GsonDateAdapter()).create();
		editor.putString(stateKey, gson.toJson(object)).commit();

	}

	public synchronized T getState(Context context) {
		
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class,
				new GsonDateAdapter()).create();
		
		SharedPreferences settings = context.getSharedPreferences(stateFileName, Context.MODE_PRIVATE);

		String json = settings.getString(stateKey, null);

		// Returns null when nothing has been saved under the key.
		return (json != null) ? gson.fromJson(json, stateClass) : null;
		
	}

}
