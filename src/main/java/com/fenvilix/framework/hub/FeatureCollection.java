package com.fenvilix.framework.hub;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents the features of the app.
 * This provides a central repository where features can be looked up.

 * 1) The FeatureCollection is a singleton and lives for the entire life of the app.
 * 2) It is constructed from a list of IFeature classes which represent the capabilities of the app.
 * 3) The collection will only initialise enabled features, however, the features will not be removed from the collection.
 *
 * API users should reinitialise the collection after reconfiguring the features.
 **/
public final class FeatureCollection extends ContextWrapper
{
	/**
	 * Double-checked locking: the volatile instance lets threads skip the lock once the collection
	 * exists.
	 */
	private static Object lock = new Object();
	private static volatile FeatureCollection instance = null;
	public static final String TAG = "FeatureCollection";

	private List<FeatureEntry> entries = new ArrayList<>();
	private HashMap<String, String> featureOrder = new HashMap<>();

	/**
	 * Get the (single) features collection.
	 */
	public static FeatureCollection getInstance(Context applicationContext)
	{
		if (instance == null)
		{
			synchronized(lock)
			{
				// Only the first caller builds the collection and loads features, while holding
				// the lock.
				if (instance == null)
				{
					FeatureCollection collection = new FeatureCollection(applicationContext.getApplicationContext());
					collection.loadFeatures();
					instance = collection;
				}
			}
		}
		return instance;
	}

	/** Constructor */
	private FeatureCollection(Context context)
	{
		super(context);
	}

	/** Load the features named in the application meta-data */
	private void loadFeatures()
	{
		try
		{
			PackageManager packageManager = getPackageManager();
			// GET_META_DATA is required; without it metaData is not filled in.
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();

			// A TreeSet fixes an alphabetical key order, because Bundle key order is unspecified.
			// Collections.sort is stable, so features with equal sort keys keep this key order.
			Set<String> ks = new TreeSet<String>(bundle.keySet());
			for (String key : ks)
			{
				// Matches any key beginning with "feature" in any case, such as "Feature1" or
				// "featureHome".
				if (key.toLowerCase().startsWith("feature"))
				{
					String className = bundle.getString(key);

					// getString yields null for missing or non-string values; those and empty
					// names are skipped.
					if (!TextUtils.isEmpty(className))
						try
						{
							Log.d(TAG, className + " (found)");
							//Get the feature
							Class<?> c = Class.forName(className);
							// Each listed class needs a public constructor taking a single Context
							// and must implement IFeature.
							Constructor<?> constructor = c.getConstructor(Context.class);
							IFeature feature = (IFeature)constructor.newInstance(getApplicationContext());
							entries.add(new FeatureEntry(feature));
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
				}
			}

			sortFeatures();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/** Sort the features by their position in the configured order, otherwise by feature id */
	private void sortFeatures()
	{
		// The order map is filled only once, from the featureOrder string array. Each title maps
		// to its position as a decimal string, for example "Home" at index 0 becomes "0".
		if (featureOrder.isEmpty())
		{
			int i = 0;
			for (String featureTitle : getResources().getStringArray(R.array.featureOrder))
				featureOrder.put(featureTitle, ("" + i++));
		}

		Collections.sort(entries, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return compareEntries((FeatureEntry)a, (FeatureEntry)b);
			}

			public int compareEntries(FeatureEntry a, FeatureEntry b)
			{
				// Keys are compared as text. With eleven or more titles, "10" sorts before "2".
				// Unlisted features use their own id, which usually sorts after the digit keys.
				return orderKey(a.feature.getFeatureId()).compareTo(orderKey(b.feature.getFeatureId()));
			}

			private String orderKey(String featureTitle)
			{
				// The lookup uses the feature id with its exact case.
				return (featureOrder.containsKey(featureTitle) ? featureOrder.get(featureTitle) : featureTitle);
			}
		});
	}

	/**
	 * Get all enabled features.
	 */
	public final List<IFeature> getFeatures()
	{
		// Builds a new list on each call, so it reflects enabled() at call time, in sorted order.
		List<IFeature> e = new ArrayList<>();
		for (FeatureEntry entry : entries)
			if (entry.feature.enabled())
				e.add(entry.feature);
		return e;
	}

	/** Set the named scene on the feature with the specified id */
	public void setScene(String featureId, String playbillName, IPlay play)
	{
		// Matches ids ignoring case and sets the scene on the first match only, including disabled
		// features.
		for (FeatureEntry entry : entries)
			if (entry.feature.getFeatureId().equalsIgnoreCase(featureId))
			{
				entry.feature.setScene(playbillName, play);
				break;
			}
	}

	/**
	 * Get all available and enabled configurable features.
	 */
	public final List<IFeature> getAllConfigFeatures()
	{
		List<IFeature> e = new ArrayList<>();
		for (FeatureEntry entry : entries)
		{
			IFeature feature = entry.feature;
			// Features with an empty page title are never returned.
			if (feature instanceof ConfigFeatureBase && !(TextUtils.isEmpty(feature.getPageTitle())))
			{
				ConfigFeatureBase configFeature = (ConfigFeatureBase)feature;
				if (configFeature.hasState(ConfigFeatureState.AVAILABLE))
					e.add(feature);
				else if (configFeature.hasState(ConfigFeatureState.ENABLED))
					e.add(feature);
			}
		}
		return e;
	}

	/**
	 * Lookup an enabled feature by name
	 *
	 * @param featureId the name of the feature.
	 * @return the feature, or null if not found.
	 */
	public final IFeature getFeature(String featureId)
	{
		// Only enabled features are searched, so a disabled feature with this id gives null.
		for (IFeature entry : getFeatures())
			if (entry.getFeatureId().equalsIgnoreCase(featureId))
				return entry;
		return null;
	}

	/**
	 * Lookup a feature by name and state
	 *
	 * @param featureId   the name of the feature.
	 * @param featureStates list of the states of the feature.
     *
	 * @return the feature, or null if not found.
	 */
	public final IFeature getFeatureInState(String featureId, Set<ConfigFeatureState> featureStates)
	{
		// An empty state set or an empty id returns null without scanning.
		if (featureStates.isEmpty() || TextUtils.isEmpty(featureId))
			return null;

		for (FeatureEntry entry : entries)
			if (entry.feature.getFeatureId().equalsIgnoreCase(featureId))
			{
				IFeature feature = entry.feature;
				// Checks run in this order, and the first condition that holds returns the
				// feature.
				if (feature.enabled() && featureStates.contains(ConfigFeatureState.ENABLED))
					return feature;
				if (!feature.enabled() && featureStates.contains(ConfigFeatureState.DISABLED))
					return feature;
				if (feature instanceof ConfigFeatureBase)
					if (((ConfigFeatureBase)feature).hasState(ConfigFeatureState.AVAILABLE) && featureStates.contains(ConfigFeatureState.AVAILABLE))
						return feature;
			}
		return null;
	}

	/**
	 * Lookup a library by name
	 *
	 * @param name the name of the library to find.
	 * @return true if a library was found.
	 */
	public boolean libraryExists(String name)
	{
		// Disabled features count as well, unlike getFeature.
		for (FeatureEntry entry : entries)
			if (entry.feature.getFeatureId().equalsIgnoreCase(name))
				return true;
		return false;
	}

	/**
	 * Initialize the features collection. This can be called more than once; it initializes enabled features and shuts down disabled ones.
	 */
	public synchronized void initialise()
	{
		// Synchronized, so concurrent calls cannot initialise or shut down the same feature twice.
		for (FeatureEntry entry : entries)
			if (!entry.feature.enabled())
			{
				// shutDown runs only on the change from Initialised; a feature never initialised
				// is not shut down.
				if (entry.state != FeatureEntry.FeatureState.Shutdown)
				{
					Log.d(TAG, String.format("%s (shutDown)", entry.feature.getFeatureId()));
					entry.feature.shutDown();
					entry.state = FeatureEntry.FeatureState.Shutdown;
				}
			}
			else if (entry.state != FeatureEntry.FeatureState.Initialised)
			{
				// The state is set before initialise(), so if initialise() throws, the entry stays
				// Initialised and is not retried.
				entry.state = FeatureEntry.FeatureState.Initialised;
				Log.d(TAG, String.format("%s (initialise)", entry.feature.getFeatureId()));
				entry.feature.initialise();
			}
	}

	/** Get all pages to display */
	public final List<IPage> getAllPages(String pageTitle)
	{
		ArrayList<IPage> pages = new ArrayList<>();
		for (FeatureEntry entry : entries)
			if (entry.feature instanceof ConfigFeatureBase && ((ConfigFeatureBase)entry.feature).hasState(ConfigFeatureState.AVAILABLE))
			{
				addPage(pages, entry.feature, pageTitle, false);
			}
			else if (entry.feature.enabled())
				addPage(pages, entry.feature, pageTitle, true);
		return pages;
	}

	/** Get all enabled pages to display */
	public final List<IPage> getEnabledPages(String pageTitle)
	{
		ArrayList<IPage> pages = new ArrayList<>();
		for (FeatureEntry entry : entries)
			if (entry.feature.enabled())
				addPage(pages, entry.feature, pageTitle, true);
		return pages;
	}

	/** Get all available pages to display */
	public final List<IPage> getAvailablePages(String pageTitle)
	{
		ArrayList<IPage> pages = new ArrayList<>();
		for (FeatureEntry entry : entries)
			if (entry.feature instanceof ConfigFeatureBase && ((ConfigFeatureBase)entry.feature).hasState(ConfigFeatureState.AVAILABLE))
				addPage(pages, entry.feature, pageTitle, false);
		return pages;
	}

	/** Helper method to filter and wrap pages */
	private void addPage(List<IPage> pages, IPage page, String findTitle, boolean enabled)
	{
		final String pageTitle = page.getPageTitle();
		// Pages with no title are skipped. A null findTitle keeps every titled page, and otherwise
		// the title must match exactly.
		if (pageTitle != null)
			if (findTitle == null || pageTitle.equals(findTitle))
				pages.add(new Page(page, enabled));
	}

	/** Get all the page titles */
	public HashSet<String> getTitles()
	{
		// A LinkedHashSet keeps titles in the sorted feature order, drops duplicates and still
		// satisfies the HashSet return type.
		HashSet<String> titles = new LinkedHashSet<>();
		for (IPage p : getAllPages(null))
			if (!TextUtils.isEmpty(p.getPageTitle()))
				titles.add(p.getPageTitle());
		return titles;
	}

	/** Get all the enabled page titles */
	public HashSet<String> getEnabledTitles()
	{
		HashSet<String> titles = new LinkedHashSet<>();
		for (IPage p : getEnabledPages(null))
			if (!TextUtils.isEmpty(p.getPageTitle()))
				titles.add(p.getPageTitle());
		return titles;
	}

	/** Wrap features to page */
	public static class Page implements IPage
	{
		final IPage delegate;
		final boolean enabled;

		public Page(IPage delegate, boolean enabled)
		{
			this.delegate = delegate;
			this.enabled = enabled;
		}

		@Override
		public String getName()
		{
			return delegate.getName();
		}

		@Override
		public String getDescription()
		{
			return delegate.getDescription();
		}

		@Override
		public int getImage()
		{
			return delegate.getImage();
		}

		@Override
		public String getPageTitle()
		{
			return delegate.getPageTitle();
		}

		@Override
		public List<ICardView> getCards()
		{
			return delegate.getCards();
		}

		@Override
		public List<ICardView> getSummaryCards()
		{
			return delegate.getSummaryCards();
		}

		@Override
		public List<ListViewItem> getFeatureHelp()
		{
			return (enabled ? delegate.getFeatureHelp() : null);
		}

		@Override
		public List<DrawerItem> getDrawerItems() {
			return (enabled ? delegate.getDrawerItems() : null);
		}

		@Override
		public ArrayList<Setting> getFeatureSettings()
		{
			return (enabled ? delegate.getFeatureSettings() : null);
		}

		@Override
		public void setOverflowMenuItems(Menu menu)
		{
			if (enabled)
				delegate.setOverflowMenuItems(menu);
		}
	}

	/** Wrap the features to give them state */
	private static class FeatureEntry
	{
		IFeature feature;
		FeatureState state;

		public FeatureEntry(IFeature feature)
		{
			this.feature = feature;
			// Starting as Shutdown means the first initialise() initialises enabled features and
			// does not shut down disabled ones.
			state = FeatureState.Shutdown;
		}

		enum FeatureState
		{
			Initialised, Shutdown
		}
	}
}
