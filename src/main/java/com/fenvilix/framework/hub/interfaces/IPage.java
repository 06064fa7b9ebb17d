package com.fenvilix.framework.hub.interfaces;

import android.view.Menu;

import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/** What a feature shows: its cards, drawer entries, help, settings and overflow menu items. */
public interface IPage
{
	String getName();

	String getDescription();

	int getImage();

	String getPageTitle();

	List<ICardView> getCards();

	List<ICardView> getSummaryCards();

	List<ListViewItem> getFeatureHelp();

	List<DrawerItem> getDrawerItems();

	ArrayList<Setting> getFeatureSettings();

	void setOverflowMenuItems(Menu menu);
}
