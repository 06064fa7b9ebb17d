package com.fenvilix.framework.player.data;

import com.fenvilix.R;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.extensions.IExtension;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Play-wide settings. Colours are resource ids; 0 leaves the background unset.
 */
public class Config implements Serializable {

	public List<MenuEntry> menuItems;
	public int appBarLayout;
	public ArrayList<Class<? extends Events.IEventType>> events = new ArrayList<>();
	public ArrayList<UserPermission> permissions = new ArrayList<>();
	public String title;
	public String startAt;
	public GoogleMaterial.Icon closeIcon = GoogleMaterial.Icon.gmd_close;
	public int iconColor = R.color.action_bar_icon_color;
	public int offScreenPages = 1;
	public int actionBarColor = R.color.action_bar_background;
	public int backgroundColor;
	public boolean hasActionBarIcon;
	public boolean cancelOnBackPressed;
	public boolean padActionBar = true;
	public HashMap<String, Object> params = new HashMap<>();
	public ArrayList<Class<? extends IExtension>> extensions = new ArrayList<>();

	public void clearEvents() {
		events.clear();
	}

	public String getStartAt() {
		return startAt;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public int getIconColor() {
		return iconColor;
	}

	public String getTitle() {
		return title;
	}

	public UserPermission[] getPermissions() {
		return permissions.toArray(new UserPermission[permissions.size()]);
	}

	public List<Class<? extends IExtension>> getExtensions() {
		return extensions;
	}

	public GoogleMaterial.Icon getCloseIcon() {
		return closeIcon;
	}

	public Config setActionBarColor(int resId) {
		actionBarColor = resId;
		return this;
	}

	public Config setIconColor(int resId) {
		iconColor = resId;
		return this;
	}
}
