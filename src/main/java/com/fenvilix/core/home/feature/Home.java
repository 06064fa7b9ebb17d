/*
 * Supplies the multi-device home feature's help links and drawer entries. The help list is a
 * "SUPPORT" header followed by a tech support link. The drawer list places a Home tab first and
 * appends the entries from the parent class after it.
 */
package com.fenvilix.core.home.feature;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.features.MultiDeviceHomeFeature;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.healthchecker.R;

import java.util.List;

public class Home extends MultiDeviceHomeFeature
{
	public Home(Context context)
	{
		super(context);
	}

	@Override
	public List<ListViewItem> getFeatureHelp()
	{
		ISettings settings = Hub.getSettings(context);

		ListViewItem.Builder support_urls = new ListViewItem.Builder()
			.add(ListViewItem.Builder.listViewItem("SUPPORT").header(true))
			.add(ListViewItem.Builder.listViewItem("Get Tech Support").url(settings.getServerUrl() + context.getString(R.string.hub__support_url)));
		return support_urls.build();
	}

	@Override
	public List<DrawerItem> getDrawerItems()
	{
		DrawerItem.Builder drawerBuild = new DrawerItem.Builder();
		// The Home tab's command is a no-op; choosing it leaves the current screen unchanged.
		drawerBuild.add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__home_tab), com.fenvilix.core.diagnostics.R.drawable.home_icon).run(new ICommand() {
            @Override
            public void execute(Context context)
            {
                // intentionally does nothing
            }
        }));
		// Inherited drawer items are added after the Home tab, so Home is always the first entry.
		drawerBuild.add(super.getDrawerItems());

		return drawerBuild.build();
	}
}
