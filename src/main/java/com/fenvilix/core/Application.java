/*
 * At process start, this sets up a shared Picasso instance and turns on Retrofit full logging,
 * debug mode and Stetho only for hockey or debuggable builds. Hub is created last, with the
 * application context.
 */
package com.fenvilix.core;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

import retrofit.RestAdapter;

public class Application extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		
		Picasso.Builder builder = new Picasso.Builder(this);
		// The second argument is the maximum disk cache size in bytes, so the cache is capped only
		// at Integer.MAX_VALUE.
		builder.downloader(new OkHttpDownloader(this, Integer.MAX_VALUE));
		Picasso picasso = builder.build();
		Picasso.setSingletonInstance(picasso);
		
		if(HockeyAppUtils.isHockeyOrDebugBuild(getApplicationContext())){
		    ServiceGenerator.setLogLevel(RestAdapter.LogLevel.FULL);
            ServiceGenerator.setDebug(true);
			addStetho();
		}
		
		Hub.getInstance(getApplicationContext());
	}

	private void addStetho() {
		// Stetho is reached by reflection so this code compiles and runs without that library. If
		// it is absent, the lookup throws and the exception is only printed, so startup continues.
		try {
			// Get the Stetho class
			Class<?> stetho = Class.forName("com.facebook.stetho.Stetho"); 
			
			if (stetho != null) {
				// Get the initializeWithDefaults method
				Method method = stetho.getMethod("initializeWithDefaults", Context.class);
				
				// Invoke the method passing in this application context
				method.invoke(stetho, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
