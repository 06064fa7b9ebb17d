package com.fenvilix.framework.hub;

import android.content.Context;

import com.fenvilix.common.licensing.Activate;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.IEvents;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IHub;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.Arrays;

/**
 * The central class API class for the Hub.
 * Many of the methods are delegated to other classes.
 */
public class Hub implements IHub
{
	/**
	 * Guards the singletons' creation. getInstance always takes it, so no other thread gets the
	 * Hub before its setUp has run; getSettings uses double-checked locking.
	 */
	static Object lock = new Object();
	static volatile Hub instance = null;
	static volatile ISettings settings = null;

	/** The feature collection */
	FeatureCollection featureCollection;

	/** The context */
	Context context;

	/** The major events driving the hub */
	Events events;

	/** Get the Hub singleton */
	public static Hub getInstance(Context applicationContext)
	{
		synchronized(lock)
		{
			if (instance == null)
			{
				// setUp runs once, under the lock. It creates events, obtains the
				// FeatureCollection singleton and initialises features, which get this
				// instance when they ask for it on the same thread.
				instance = new Hub(applicationContext.getApplicationContext());
				instance.setUp();
			}
		}
		return instance;
	}

	/** Get the Settings singleton */
	public static ISettings getSettings(Context applicationContext)
	{
		// Created on the first call and reused afterwards, whatever context later callers pass.
		if (settings == null)
			synchronized(lock)
			{
				if (settings == null)
					settings = new SettingsAdapter(applicationContext);
			}
		return settings;
	}

	/** Constructor */
	private Hub(Context context)
	{
		this.context = context;
	}

	/** Event setup */
	private void setUp()
	{
		events = new Events(context);
		featureCollection = FeatureCollection.getInstance(context);
		initialise();
	}

	/** Get the major play events */
	@Override
	public IEvents events()
	{
		return events;
	}

	/** (re) initialse */
	@Override
	public IHub initialise()
	{
		featureCollection.initialise();
		return this;
	}

	/** Go home to initial page */
	@Override
	public void goHome() {
		launch("Home");
	}

	/** Launch a feature */
	@Override
	public boolean launch(String... args)
	{
		boolean handled = false;
		// args[0] is the feature id and must be present. Any further args are passed to the
		// feature as its options, so ("Home", "x") calls launch("x").
		final String library = args[0];
		// Only enabled features are found, matched ignoring case; an unknown or disabled id
		// returns false.
		final IFeature feature = featureCollection.getFeature(library);

		if(feature != null)
			handled = (args.length > 1) ? feature.launch(Arrays.copyOfRange(args, 1, args.length)) : feature.launch();

		return handled;
	}

	/** Execute a command on a feature with a parameter*/
	@Override
	public boolean exec(String library, String command, Object param)
	{
		final IFeature feature = featureCollection.getFeature(library);
		// Returns false when no enabled feature has this id.
		return feature != null ? feature.exec(command, param) : false;
	}

	@Override
	public Play getScene(String playBillRef, String scene)
	{
		final IFeature feature = featureCollection.getFeature(playBillRef);
		// Only enabled features are searched; setScene below also reaches disabled ones.
		return feature == null ? null : feature.getScene(scene);
	}

	@Override
	public IHub setScene(String playBillRef, String name, IPlay play)
	{
		featureCollection.setScene(playBillRef, name, play);
		return this;
	}

	/** Activate with the given key */
	@Override
	public void activate(String key)
	{
		// A new Activate is made on each call, so no activation state is held here.
		new Activate(context).activate(key);
	}

	@Override
	public boolean isActivated()
	{
		return new Activate(context).isActivated();
	}
}
