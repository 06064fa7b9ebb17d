/*
 * Builds the About screen and the two ways to open it. getListViewItems puts together a list of
 * legal links and the version line, and adds a tag-code row on debuggable or hockey builds.
 * getContent sends that list and a title as extras to ListViewActivity. The screen opens from the
 * overflow menu item added by setOverflowMenuItems, which also logs an analytics event, or from
 * the drawer item returned by getAbout. getWebView is a separate factory for a command that opens
 * a URL in the player's web view.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class AboutContent extends ContentBase
{
    public AboutContent(final Context context)
    {
        super(context);
    }

    public void getContent()
    {
        final ArrayList<ListViewItem> listViewItems = getListViewItems();
        final Intent intent = new Intent(context, ListViewActivity.class);

        // The context here may not be an activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle bundle = new Bundle();
        // The list goes in as a Serializable ArrayList under listItems and the title under
        // listTitle, so the receiving activity must use these same keys.
        bundle.putSerializable("listItems", listViewItems);
        bundle.putString("listTitle", context.getString(R.string.hub__about_about));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    protected ArrayList<ListViewItem> getListViewItems()
    {
        final SettingsAdapter settings = new SettingsAdapter(context);

        // The localized version format string has the app's version name placed into its format
        // specifier.
        final String version = String.format(res(R.string.common__version_number), settings.getAppVersionName());
        final String debugVersion = "Tagcode: " + settings.getTagCode();

        final ListViewItem.Builder builder = new ListViewItem.Builder()
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_legal)).header(true))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_terms_service)).url(getTranslation(R.string.common__path_terms_of_use)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_privacy)).url(getTranslation(R.string.common__path_privacy_policy)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_eula)).url(getTranslation(R.string.common__path_eula)))
                .add(ListViewItem.Builder.listViewItem(res(R.string.hub__about_about)).header(true))
                .add(ListViewItem.Builder.listViewItem(version).text(true));

        // The tag-code row is added only on debuggable or hockey builds, so other builds show just
        // the legal links and the version.
        if(isDebugBuild() || isHockeyBuild())
        {
            builder.add(ListViewItem.Builder.listViewItem(debugVersion).text(true));
        }

        return builder.build();
    }

    public boolean isDebugBuild()
    {
        // The AND keeps only the FLAG_DEBUGGABLE bit of the application flags, so the result is
        // non-zero only when the app is marked debuggable.
        return (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Check Hockey Version
     */
    public boolean isHockeyBuild()
    {
        try {
            // The string form of the PackageInfo object is split on dots, and only the last piece
            // is tested for "hockey". If the package is not found, the exception is swallowed and
            // the method returns false.
            String packageName = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).toString();
            String[] buildType = packageName.split("\\.");
            return buildType[buildType.length-1].contains("hockey");
        } catch (PackageManager.NameNotFoundException e) { }
        return false;
    }

    public void setOverflowMenuItems(Menu menu)
    {
        // The item has the fixed id 2. The listener returns true, so the menu treats the click as
        // handled.
        menu.add(Menu.NONE, 2, Menu.NONE, context.getString(R.string.hub__about_about))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        AnalyticsTracker.sendAnalyticsEvent(context,
                                AnalyticsTracker.EventAction.BUTTON_PRESS, item.getTitle() +
                                                                           " " + context.getString(R.string.hub__overflow_item_clicked));
                        getContent();
                        return true;
                    }
                });
    }

    public static List<DrawerItem> getAbout(final Context context)
    {
        // One AboutContent is created per call and captured by the command, so the screen opens
        // with the context given here and ignores the one passed to execute.
        final AboutContent content = new AboutContent(context);
        return  new DrawerItem.Builder().add(
                DrawerItem.Builder.drawerItem(content.res(R.string.common__about), GoogleMaterial.Icon.gmd_info)
                .run(new ICommand()
                {
                    @Override
                    public void execute(Context context)
                    {
                        content.getContent();
                    }
                })).build();
    }
    
    public static ICommand getWebView(final String url, final String title)
    {
        // title and url are captured, and a new web-view play is built on each execute and started
        // with the context given at that time.
        return new ICommand(){
            @Override
            public void execute(Context context) {
                final Play webViewPlay = WebView.getPlay(title, url);
                PlayerActivity.run(context, webViewPlay);
            }
        };
    }
}
