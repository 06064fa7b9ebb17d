package com.fenvilix.features.push.gcm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Delivers a push as GCM does: the RECEIVE broadcast to the app, whose receiver starts the intent
 * service, which then handles the intent.
 */
public class GcmDelivery
{
	public static void deliver(Application app, Bundle extras)
	{
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtras(extras));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		do
			started = shadowOf(app).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(GcmIntentService.class.getName()));
		assertNotNull("the receiver started no GcmIntentService", started);
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
	}
}
