/*
 * Supplies default IFeature behaviour so that a subclass overrides only what it needs. Plays are
 * stored by upper-cased name and resolved against the application context on request. Most other
 * methods return true, false, null, an empty array or the launcher icon. getName and
 * getDescription both return getPageTitle.
 */
package com.fenvilix.framework.hub;

import android.content.Context;
import android.view.Menu;

import com.fenvilix.R;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class FeatureBase implements IFeature
{
	protected Context context;
	protected ISettings settingsAdapter;
	/**
	 * Keys are upper-cased on every put and lookup, so "home" and "Home" share one entry.
	 */
	private HashMap<String, IPlay> plays;

	public FeatureBase(Context context)
	{
		// Only the application context is kept, but SettingsAdapter receives the context exactly
		// as passed in.
		this.context = context.getApplicationContext();
		settingsAdapter = new SettingsAdapter(context);
		plays = new HashMap<>();
	}

	@Override
	public boolean enabled()
	{
		return true;
	}

	@Override
	public boolean launch(String... options)
	{
		return false;
	}

	@Override
	public boolean exec(String command, Object options)
	{
		return false;
	}

	public void setSceneIfNotPresent(String name, IPlay scene)
	{
		// The first registration wins here, whereas setScene overwrites an existing entry.
		if(!plays.containsKey(name.toUpperCase()))
			plays.put(name.toUpperCase(), scene);
	}

	@Override
	public Play getScene(String name)
	{
		// An unknown name returns null. A null name throws a NullPointerException at toUpperCase.
		return plays.containsKey(name.toUpperCase()) ? (plays.get(name.toUpperCase()).getPlay(context)) : null;
	}

	@Override
	public void setScene(String playbillName, IPlay play)
	{
		plays.put(playbillName.toUpperCase(), play);
	}

	@Override
	public String getName()
	{
		return getPageTitle();
	}

	@Override
	public String getDescription()
	{
		return getPageTitle();
	}

	@Override
	public int getImage()
	{
		return R.drawable.ic_launcher;
	}


	@Override
	public void setOverflowMenuItems(Menu menu)
	{
	}

	@Override
	public String getPageTitle()
	{
		// A null title also makes getName and getDescription null, and FeatureCollection.addPage
		// skips features whose title is null.
		return null;
	}

	@Override
	public List<ICardView> getCards()
	{
		return null;
	}

	@Override
	public List<ICardView> getSummaryCards()
	{
		return null;
	}

	@Override
	public List<ListViewItem> getFeatureHelp()
	{
		return null;
	}

	@Override
	public List<DrawerItem> getDrawerItems()
	{
		return null;
	}

	@Override
	public ArrayList<Setting> getFeatureSettings()
	{
		return null;
	}
	
	@Override
	public UserPermission[] getUserPermissions()
	{
		return new UserPermission[0];
	}

	@Override
	public Attribute[] getAttributes()
	{
		return new Attribute[0];
	}


}
