package com.fenvilix.framework.player.data;

import android.support.v4.app.Fragment;

import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.extensions.IExtension;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a play: the fragment class with its arguments and how the player shows it.
 */
public class Part implements Serializable {

	Class<? extends Fragment> fragmentClass;
	HashMap<String, Object> params = new HashMap<>();
	int menuIcon;
	String title;
	String screenName;
	String name = "";
	ArrayList<Class<? extends IExtension>> extensions = new ArrayList<>();
	Orientation orientation;
	ArrayList<MenuEntry> menuItems = new ArrayList<>();
	PagerTransition transition = PagerTransition.Standard;
	boolean swipeable;
	boolean actionBarBack;
	boolean actionBarClose;
	boolean padActionBar = true;
	/**
	 * When set, moving on from this part records it, so back returns here.
	 */
	boolean backStack = true;

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public int getMenuIcon() {
		return menuIcon;
	}

	public String getTitle() {
		return title;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getName() {
		return name;
	}

	public List<Class<? extends IExtension>> getExtensions() {
		return extensions;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	public List<MenuEntry> getMenuItems() {
		return menuItems;
	}

	public PagerTransition getTransition() {
		return transition;
	}

	public boolean isSwipeable() {
		return swipeable;
	}

	public boolean isActionBarBack() {
		return actionBarBack;
	}

	public boolean isActionBarClose() {
		return actionBarClose;
	}

	public boolean isPadActionBar() {
		return padActionBar;
	}

	public boolean isBackStack() {
		return backStack;
	}

	public Part backStack(boolean backStack) {
		this.backStack = backStack;
		return this;
	}

	public Part title(String title) {
		this.title = title;
		return this;
	}

	public Part actionBarBack(boolean actionBarBack) {
		this.actionBarBack = actionBarBack;
		return this;
	}

	public Part padActionBar(boolean padActionBar) {
		this.padActionBar = padActionBar;
		return this;
	}
}
