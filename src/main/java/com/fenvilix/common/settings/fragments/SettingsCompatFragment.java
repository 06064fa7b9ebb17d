/*
 * Builds one preference tree from the settings of a single feature, chosen by the FEATURE_KEY
 * argument, or of every feature, and shows it inside a player. On first view creation it copies
 * stored values into the default preferences. It then inflates each setting's XML and regroups the
 * entries of its icon screens by top-level title and category. Finally it builds one nested screen
 * per top-level item, drops hidden items and attaches binders. Nested screens open as dialogs that
 * updateDialog styles and gives back handling; with only one top-level item that screen opens at
 * once and closing it finishes the player.
 */
package com.fenvilix.common.settings.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.fenvilix.R;
import com.fenvilix.common.settings.IPreferenceClose;
import com.fenvilix.common.settings.converter.PreferenceConverter;
import com.fenvilix.common.settings.customwidgets.IconCompatPreferenceScreen;
import com.fenvilix.common.settings.interfaces.IPreferenceChangeBinder;
import com.fenvilix.common.settings.interfaces.IPreferenceClickBinder;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.settings.model.TopLevelPreferenceItem;
import com.fenvilix.common.settings.utils.PreferenceUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SettingsCompatFragment extends PreferenceFragment implements IPlayFragment {

	IFeature feature;
	List<IFeature> features = new ArrayList<>();
	/**
	 * Maps each top-level item, keyed by TopLevelPreferenceItem equality, to category key and then
	 * to the screen collecting that group's preferences. Loose entries use the key "_general_".
	 * Several places switch to single-item mode when this map has exactly one key.
	 */
	HashMap<TopLevelPreferenceItem, HashMap<String, PreferenceScreen>> screensByItem = new HashMap<>();
	/**
	 * attachPlayer must have run before the back-key or dismiss handlers fire, because they call
	 * playerRef.get() directly.
	 */
	WeakReference<IPlayer> playerRef;
	PreferenceConverter converter = new PreferenceConverter();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A retained instance may already hold a built screen, and onCreateView then skips the
		// rebuild.
		setRetainInstance(true);
	}

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_settings_compat, container, false);

		// getArguments must not be null. An empty or missing key, or one for which getFeature
		// returns null, falls back to all features.
		String key = getArguments().getString("FEATURE_KEY");

		if (!TextUtils.isEmpty(key))
		{
			FeatureCollection featureCollection = FeatureCollection.getInstance(getContext());
			feature = featureCollection.getFeature(key);

		}

		if (feature != null)
		{
			features.add(feature);
		}
		else
		{
			FeatureCollection featureCollection = FeatureCollection.getInstance(getContext());
			// This replaces the list rather than adding to it.
			features = featureCollection.getFeatures();
		}

		// applyStoredValues runs first so the default preferences already hold converted values
		// when the XML preferences are inflated. addAllSettingScreens must fill screensByItem
		// before buildPreferenceTree reads it.
		if (getPreferenceScreen() == null)
		{
			applyStoredValues();
			addAllSettingScreens();
			buildPreferenceTree();
		}

		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Because the receiver is registered only while resumed, binder messages sent while paused
		// are not shown.
		LocalBroadcastManager.getInstance(getContext()).
				unregisterReceiver(settingsReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		LocalBroadcastManager.getInstance(getContext()).
				registerReceiver(settingsReceiver, new IntentFilter("crouton-preference-broadcast"));
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		// Re-applies the dialog styling and handlers to the first nested screen that still has a
		// dialog after state restore.
		updateDialog(findDialog(getPreferenceScreen()));
	}

	public Dialog findDialog(PreferenceScreen root)
	{
		PreferenceScreen p = findPreferenceWithDialog(root);
		if (p != null)
		{
			return p.getDialog();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Searches depth first through nested PreferenceScreens only, starting with root itself, and
	 * returns the first screen whose getDialog is not null. Screens inside categories are not
	 * reached.
	 */
	public PreferenceScreen findPreferenceWithDialog(PreferenceScreen root)
	{
		if (root.getDialog() == null)
		{
			for (int i = 0; i < root.getPreferenceCount(); i++)
			{
				if (root.getPreference(i) instanceof PreferenceScreen)
				{
					PreferenceScreen searchResult = findPreferenceWithDialog((PreferenceScreen) root.getPreference(i));
					if (searchResult != null)
					{
						return searchResult;
					}
				}
			}
			return null;
		}
		else
		{
			return root;
		}
	}

	/**
	 * Unlike findPreferenceWithDialog, this descends through every PreferenceGroup, including
	 * categories, and matches the dialog by identity.
	 */
	private PreferenceScreen findScreenForDialog(PreferenceGroup root, DialogInterface dialog)
	{
		if (root instanceof PreferenceScreen && ((PreferenceScreen) root).getDialog() == dialog)
		{
			return (PreferenceScreen) root;
		}
		for (int i = 0; i < root.getPreferenceCount(); i++)
		{
			if (root.getPreference(i) instanceof PreferenceGroup)
			{
				PreferenceScreen found = findScreenForDialog((PreferenceGroup) root.getPreference(i), dialog);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference)
	{
		super.onPreferenceTreeClick(preferenceScreen, preference);

		if (preference instanceof PreferenceScreen)
			updateDialog(((PreferenceScreen) preference).getDialog());

		return false;
	}

	public void updateDialog(final Dialog dialog)
	{
		if (dialog != null)
		{
			ListView listView = (ListView) dialog.findViewById(android.R.id.list);

			if (listView != null)
			{
				listView.setPadding(0, 0, 0, 0);
			}

			// A one-element array lets the anonymous listeners share a mutable flag. It tells the
			// dismiss listener that the back handler already finished the player, so finish is not
			// called a second time.
			final boolean[] finishedByBack = {false};

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(final DialogInterface dialogInterface, int keyCode,
				                     KeyEvent event)
				{
					// Every key event is consumed, since both branches return true, but only a
					// back press on key-down acts.
					if ((keyCode == KeyEvent.KEYCODE_BACK) &&
							(event.getAction() == KeyEvent.ACTION_DOWN))
					{
						// A nested IPreferenceClose may handle back itself. The dialog is
						// dismissed only when none reports that it closed.
						if (!handleGroupClose(findPreferenceWithDialog(getPreferenceScreen())))
						{
							// In single-item mode, closing the only screen leaves the settings, so
							// the player is finished here.
							if (screensByItem.keySet().size() == 1)
							{
								IPlayer player = playerRef.get();
								{
									if (player != null)
									{
										player.finish(false);
									}
								}
								finishedByBack[0] = true;
							}

							rootView.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									dialogInterface.dismiss();
								}
							}, 500);
						}
						return true;
					}
					else
						return true;
				}
			});

			// Only in single-item mode does any dismissal, not just a back press, finish the
			// player.
			if (screensByItem.keySet().size() == 1)
			{
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						PreferenceScreen owner = findScreenForDialog(getPreferenceScreen(), dialog);
						if (owner != null)
						{
							// Setting a dismiss listener replaces the one PreferenceScreen
							// installs on its dialog, so the owning screen's onDismiss is
							// forwarded by hand.
							owner.onDismiss(dialog);
						}
						if (finishedByBack[0])
						{
							return;
						}
						IPlayer player = playerRef.get();
						{
							if (player != null)
							{
								player.finish(false);
							}
						}
					}
				});
			}
			// Gives the dialog the activity window's background. The activity and its decor
			// background must not be null here.
			dialog.getWindow().getDecorView().setBackgroundDrawable(getActivity().getWindow().getDecorView().getBackground().getConstantState().newDrawable());
		}
	}

	private BroadcastReceiver settingsReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String message = intent.getStringExtra("text");
			showMessage(message);
		}
	};

	private void showMessage(String message)
	{
		// Shows the snackbar on the open dialog's content when a dialog exists, so it appears in
		// the window in front rather than on the view behind it.
		Dialog dialog = findDialog(getPreferenceScreen());

		View parent = rootView;

		if (dialog != null)
		{
			parent = dialog.findViewById(android.R.id.content);
		}

		SnackBarProvider.showSnackBar(parent, message);
	}

	@Override
	public void selected()
	{

	}

	@Override
	public void unSelected()
	{

	}

	@Override
	public void attachPlayer(IPlayer player)
	{
		playerRef = new WeakReference<>(player);
	}

	@Override
	public boolean goBack()
	{
		return true;
	}

	private void addAllSettingScreens()
	{
		for (Setting setting : collectSettings())
		{
			addSettingScreen(setting);
		}
	}

	private void addSettingScreen(Setting setting)
	{
		// Clearing the screen first makes addPreferencesFromResource inflate into a fresh root
		// instead of merging into the previous setting's root, so rootPS holds only this setting's
		// preferences.
		setPreferenceScreen(null);

		addPreferencesFromResource(setting.getPreferenceFile());

		PreferenceScreen rootPS = getPreferenceScreen();

		for (int i = 0; i < rootPS.getPreferenceCount(); i++)
		{
			if (rootPS.getPreference(i) instanceof IconCompatPreferenceScreen)
			{
				rootPS.getPreference(i).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
				{
					@Override
					public boolean onPreferenceClick(Preference preference)
					{
						return false;
					}
				});

				IconCompatPreferenceScreen iconScreen = (IconCompatPreferenceScreen) rootPS.getPreference(i);

				for (int k = 0; k < iconScreen.getPreferenceCount(); k++)
				{
					String key;
					Preference originalPref;

					// Loose preferences share the key "_general_", and a category is grouped under
					// its title. Same-titled categories from different settings therefore land in
					// one grouped screen.
					if (!(iconScreen.getPreference(k) instanceof PreferenceCategory))
					{
						originalPref = iconScreen.getPreference(k);
						key = "_general_";
					}
					else
					{
						originalPref = iconScreen.getPreference(k);
						key = originalPref.getTitle().toString();
					}

					TopLevelPreferenceItem preferenceItem = new TopLevelPreferenceItem();
					preferenceItem.name = iconScreen.getTitle().toString();
					HashMap<String, PreferenceScreen> groupedPreferences = new HashMap<>();

					// When an equal item is already a key, this reuses its map and its stored
					// instance. The icon set below then lands on the map's real key, and an
					// earlier icon stays unless this screen supplies one.
					if (screensByItem.containsKey(preferenceItem))
					{
						groupedPreferences = screensByItem.get(preferenceItem);
						for (TopLevelPreferenceItem item : screensByItem.keySet())
						{
							if (item.equals(preferenceItem))
							{
								preferenceItem = item;
								break;
							}
						}
					}

					if (iconScreen.getIcon() != null)
					{
						preferenceItem.icon = iconScreen.getIcon();
					}

					PreferenceScreen groupedScreen;

					if (groupedPreferences.containsKey(key))
					{
						groupedScreen = groupedPreferences.get(key);
					}
					else
					{
						groupedScreen = getPreferenceManager().createPreferenceScreen(getContext());
					}

					groupedScreen.addPreference(originalPref);

					groupedPreferences.put(key, groupedScreen);

					screensByItem.put(preferenceItem, groupedPreferences);
				}
			}
		}
	}

	/**
	 * The TreeSet relies on Setting's ordering to spot duplicates. floor returns the equal element
	 * already held, its items absorb the newcomer's items, and the following add leaves the set
	 * unchanged.
	 */
	private Set<Setting> collectSettings()
	{
		TreeSet<Setting> settings = new TreeSet<>();

		for (IFeature feature : features)
		{
			if (feature.getFeatureSettings() != null)
			{
				List<Setting> featureSettings = feature.getFeatureSettings();

				for (Setting setting : featureSettings)
				{
					if (settings.contains(setting))
					{
						Setting foundSetting = settings.floor(setting);
						foundSetting.addItems(setting.getSettingItems());
						settings.add(foundSetting);
					}
					else
					{
						settings.add(setting);
					}
				}
			}
		}

		return settings;
	}

	/**
	 * Calls collectSettings afresh on each call, and SettingItem equality drops duplicates across
	 * settings.
	 */
	private Set<SettingItem> collectSettingItems()
	{
		Set<SettingItem> items = new HashSet<>();

		for (Setting setting : collectSettings())
		{
			if (setting.getSettingItems() != null)
			{
				items.addAll(setting.getSettingItems());
			}
		}

		return items;
	}

	private void buildPreferenceTree()
	{
		// With ordering-as-added off, the root sorts the top-level screens by title instead of
		// following the HashMap's unordered key set.
		setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getContext()));
		getPreferenceScreen().setKey("root");

		getPreferenceScreen().setOrderingAsAdded(false);

		for (TopLevelPreferenceItem item : screensByItem.keySet())
		{
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());
			screen.setTitle(item.name);
			screen.setKey(item.name);
			if (Build.VERSION.SDK_INT >= 11)
			{
				screen.setIcon(item.icon);
			}
			screen.setOrderingAsAdded(true);

			ToolbarPreference toolbarPreference = null;

			// In single-item mode the toolbar shows the action bar title, which must be a String
			// for the cast.
			if (screensByItem.keySet().size() == 1)
			{
				final AppCompatActivity activity = (AppCompatActivity) getActivity();
				if (activity != null && activity.getSupportActionBar() != null)
				{
					String title = (String) activity.getSupportActionBar().getTitle();
					toolbarPreference = new ToolbarPreference(getContext(), screen.getKey(), title);
				}
			}

			if (toolbarPreference == null)
			{
				toolbarPreference = new ToolbarPreference(getContext(), screen.getKey(), screen.getTitle());
			}

			// The "_holder" suffix keeps the toolbar's key apart from the screen's key, which is
			// the item name.
			toolbarPreference.setKey(screen.getKey() + "_holder");

			screen.addPreference(toolbarPreference);

			// Grouped preferences go into the toolbar preference, itself a group, rather than
			// straight into the screen.
			addGroupedPreferences(item, toolbarPreference);

			getPreferenceScreen().addPreference(screen);
		}

		// Removing hidden items before binding means findPreference no longer finds them in
		// bindSettingBinders, so they get no listeners.
		removeHiddenPreferences();

		bindSettingBinders();
	}

	private void addGroupedPreferences(TopLevelPreferenceItem item, PreferenceGroup preferences)
	{
		// The order counts up from -100 across every group of the item, so loose preferences keep
		// their collection order. The groups themselves come from HashMap values in no fixed
		// order.
		int startIndex = -100;

		for (PreferenceScreen ps : screensByItem.get(item).values())
		{
			for (int i = 0; i < ps.getPreferenceCount(); i++)
			{
				if (!(ps.getPreference(i) instanceof PreferenceCategory))
				{
					Preference p = ps.getPreference(i);
					p.setOrder(startIndex++);
					if (p instanceof CheckBoxPreference)
					{
						p.setWidgetLayoutResource(R.layout.preference_switch);
					}
					preferences.addPreference(p);
				}
				else
				{
					PreferenceCategory cat = (PreferenceCategory) ps.getPreference(i);
					for (int k = 0; k < cat.getPreferenceCount(); k++)
					{
						Preference catP = cat.getPreference(k);
						if (catP instanceof CheckBoxPreference)
						{
							catP.setWidgetLayoutResource(R.layout.preference_switch);
						}
					}
					// The key is "cat" plus the index within its own group, so categories at the
					// same index in different groups share a key.
					cat.setKey("cat" + i);
					cat.setLayoutResource(R.layout.preference_category);
					preferences.addPreference(cat);
				}
			}
		}
	}

	private void removeHiddenPreferences()
	{
		// The parent map is built once, before any removal, so parents of already-removed groups
		// can still be looked up.
		Map<Preference, PreferenceGroup> tree = PreferenceUtils.buildPreferenceParentTree(this);

		for (SettingItem item : collectSettingItems())
		{
			Preference p = findPreference(item.getKey());
			if (p != null)
			{
				if (!item.isVisible())
				{
					PreferenceGroup parent = tree.get(p);

					parent.removePreference(p);

					// Climbs the parent chain and removes each group left empty. The topmost
					// group, which has no parent in the map, is kept even when empty. For example,
					// hiding the only item of a category removes that category and then any
					// ancestor group that became empty.
					while (parent != null && parent.getPreferenceCount() == 0)
					{
						PreferenceGroup temp = tree.get(parent);

						// if there's no grand-parent, don't remove
						if (temp != null)
						{
							temp.removePreference(parent);
						}

						parent = temp;
					}
				}
			}
		}
	}

	private void applyStoredValues()
	{
		SharedPreferences.Editor defaultEditor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();

		for (SettingItem settingItem : collectSettingItems())
		{
			// Each item is read from its own named preferences file. A non-null converter value
			// from the binder wins over the stored entry.
			SharedPreferences storedPrefs = getContext().getSharedPreferences(settingItem.getPreferenceFileName(), Context.MODE_PRIVATE);

			Map<String, ?> entries = storedPrefs.getAll();
			Object preferenceValue = null;
			try
			{
				if (settingItem.getBinder() instanceof IPreferenceChangeBinder)
				{
					preferenceValue = ((IPreferenceChangeBinder) settingItem.getBinder()).converter(getContext());
				}

				// An item with neither a converter value nor a stored entry is not written to the
				// default preferences.
				if (preferenceValue == null && entries.containsKey(settingItem.getKey()))
				{
					preferenceValue = entries.get(settingItem.getKey());
				}

				if (preferenceValue != null)
				{
					// With usePrefType true the value is converted to getPreferenceType, the type
					// the on-screen preference reads. A failure for one item is printed and the
					// loop continues.
					converter.savePref(defaultEditor, settingItem, preferenceValue, true);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void bindSettingBinders()
	{
		for (final SettingItem settingItem : collectSettingItems())
		{

			if (settingItem.getBinder() != null)
			{
				Preference p = findPreference(settingItem.getKey());
				if (p != null)
				{
					// Disabling is applied only to items that have a binder, since this check sits
					// inside the binder test.
					if (!settingItem.isEnabled())
					{
						p.setEnabled(false);
					}

					if (settingItem.getBinder() instanceof IPreferenceChangeBinder)
					{
						p.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
						{
							@Override
							public boolean onPreferenceChange(final Preference preference, final Object newValue)
							{
								return ((IPreferenceChangeBinder) settingItem.getBinder()).onPreferenceChange(settingItem, preference, newValue);
							}
						});
					}

					if (settingItem.getBinder() instanceof IPreferenceClickBinder)
					{
						final IPreferenceClickBinder clickBinder = (IPreferenceClickBinder) settingItem.getBinder();
						// init runs before the click listener is attached.
						clickBinder.init(p);
						p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
						{
							@Override
							public boolean onPreferenceClick(final Preference preference)
							{
								return clickBinder.onPreferenceClick(preference);
							}
						});
					}
				}
			}
		}

		// Single-item mode hides the list and simulates a click on position 0, which opens the one
		// top-level screen at once. rootView must already be inflated.
		if (screensByItem.keySet().size() == 1)
		{
			ListView view = (ListView) rootView.findViewById(android.R.id.list);
			view.setVisibility(View.INVISIBLE);
			getPreferenceScreen().onItemClick(null, null, 0, 0);
		}
	}

	/**
	 * Allow all windows a chance to close themselves out.
	 */
	private boolean handleGroupClose(PreferenceGroup group)
	{
		// Stops at the first IPreferenceClose, or at a nested group that closed; later siblings
		// are checked otherwise.
		boolean closed = false;
		for (int i = 0; i < group.getPreferenceCount(); i++)
		{
			Preference preference = group.getPreference(i);
			if (preference instanceof IPreferenceClose)
			{
				// close receives the dialog of the first nested screen found from the root that
				// has one. That search must find a dialog.
				PreferenceScreen dialog = findPreferenceWithDialog(getPreferenceScreen());

				closed = ((IPreferenceClose) preference).close(dialog.getDialog());
				break;
			}

			if (preference instanceof PreferenceGroup)
			{
				closed = handleGroupClose((PreferenceGroup) preference);
				if (closed)
				{
					break;
				}
			}
		}
		return closed;
	}
}
