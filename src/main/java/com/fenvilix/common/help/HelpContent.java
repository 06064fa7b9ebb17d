/*
 * Provides help entries for the navigation drawer and the screens they open. getContent collects
 * each feature's help item from FeatureCollection into a list and shows it in ListViewActivity,
 * and getModuleHelp wraps that in a drawer item. The getSupportHelp overloads instead return a
 * drawer item whose command plays a single web-view part at the translated support URL. The
 * icon-taking overload uses the caller's icon and a URL with the tag code, and falls back to the
 * plain overload when the icon is 0.
 */
package com.fenvilix.common.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvilix.R;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public final class HelpContent extends ContentBase
{
    public HelpContent(Context context)
    {
        super(context);
    }

    public void getContent()
    {
        final ListViewItem.Builder builder = new ListViewItem.Builder();
        // Items keep the order in which FeatureCollection returns its features, and each feature
        // adds whatever its getFeatureHelp returns.
        for (final IFeature feature: FeatureCollection.getInstance(context).getFeatures())
            builder.add(feature.getFeatureHelp());

        Intent intent = new Intent(context, ListViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putSerializable("listItems", builder.build());
        bundle.putString("listTitle", context.getString(R.string.hub__nav_drawer_help));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static List<DrawerItem> getModuleHelp(final Context context)
    {

        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_help))
                        .run(new ICommand()
                        {
                            @Override
                            public void execute(Context context)
                            {
                                // This content is built from the context passed to execute, not
                                // from the one given to getModuleHelp.
                                final HelpContent content = new HelpContent(context);
                                content.getContent();
                            }
                        })).build();
    }

    public static List<DrawerItem> getSupportHelp(final Context c)
    {
        final HelpContent content = new HelpContent(c);
        final ICommand command = new ICommand()
        {
            @Override
            public void execute(final Context context)
            {
                // The play has one part: a WebViewFragment with the support URL as its URL param,
                // a close button in the action bar and no pager transition.
                final Play supportPlay = PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder().add(WebViewFragment.class)
                                .param("URL", content.getTranslation(R.string.hub__support_url))
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build()).build();
                // The player starts with content.context, captured when the drawer item was built,
                // rather than with the context passed to execute.
                PlayerActivity.run(content.context, supportPlay);
            }
        };

        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(content.context.getString(R.string.hub__nav_drawer_help),
                        GoogleMaterial.Icon.gmd_help).run(command)).build();
    }

    public static List<DrawerItem> getSupportHelp(final Context c, final int drawerIcon)
    {
        // An icon of 0 means no custom icon, so getSupportHelp(c, 0) returns the same item as
        // getSupportHelp(c) with the default help icon.
        if (drawerIcon == 0)
            return getSupportHelp(c);
        final HelpContent content = new HelpContent(c);
        final ICommand command = new ICommand()
        {
            @Override
            public void execute(final Context context)
            {
                final Play supportPlay = PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder().fragment(WebViewFragment.class, "HelpContent")
                                .param("URL", content.getTranslationWithTagcode(R.string.hub__support_url))
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build()).build();
                PlayerActivity.run(content.context, supportPlay);
            }
        };

        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(content.context.getString(R.string.hub__nav_drawer_help),
                        drawerIcon).run(command)).build();
    }
}
