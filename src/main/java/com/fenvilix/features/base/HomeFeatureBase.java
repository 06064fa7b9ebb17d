/*
 * Supplies the Home feature's shared behaviour to the hub: a fixed feature id and page title, a
 * launch that runs the dashboard player, a single welcome card and the navigation drawer entries.
 * Subclasses inherit these along with empty initialise and shutDown hooks. Cards and drawer items
 * are built fresh on every call from the feature's context, while each drawer command acts on the
 * context handed to it when it runs.
 */
package com.fenvilix.features.base;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvilix.R;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class HomeFeatureBase extends FeatureBase {

    /**
     * This is not final, so assigning it elsewhere changes what getFeatureId reports for every
     * Home feature.
     */
    public static String ID = "Home";

    @Override
    public String getFeatureId() {
        return ID;
    }

    public HomeFeatureBase(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
    }

    @Override
    public void shutDown() {

    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.hub__home_tab);
    }

    @Override
    public boolean launch(String... args) {

        // Hands off to the dashboard player and reports success unconditionally; the arguments are
        // ignored.
        DashBoardPlayer.run(context);

        return true;
    }

    @Override
    public List<ICardView> getCards() {

        return new CardBuilder()
                .add(new Card(context, R.layout.welcome_card)
                        .theme(Theme.THEME_NONE)
                        .aspect(ICardView.Aspect.Square)
                        .addInit(new ICallback() {
                            @Override
                            public void callback(View view, Card card) {

                                // The lookup yields null when the layout has no welcome_image
                                // view, and then the logo load is skipped instead of failing the
                                // card.
                                ImageView logo = (ImageView) view.findViewById(R.id.welcome_image);

                                if (logo != null) {

                                    // Picasso's fit() waits until the ImageView has been measured,
                                    // then scales the logo to fit inside it. noFade and
                                    // noPlaceholder make it appear directly, without a transition.
                                    Picasso.with(view.getContext())
                                            .load(R.drawable.ic_logo)
                                            .noFade()
                                            .noPlaceholder()
                                            .fit()
                                            .centerInside()
                                            .into(logo);
                                }
                            }
                        }))
                .build();
    }

    @Override
    public List<DrawerItem> getDrawerItems() {

        // Entries are added in drawer order: Home, Settings, the support help entry from
        // HelpContent, then About.
        return new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_home), GoogleMaterial.Icon.gmd_home)
                        .run(new ICommand() {
                            @Override
                            public void execute(Context c) {

                                // When the drawer is hosted by a player, that player is stopped
                                // before the hub returns home.
                                if (c instanceof IPlayer) {

                                    ((IPlayer) c).stop();
                                }
                                Hub.getInstance(c).goHome();
                            }
                        }))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__settings), GoogleMaterial.Icon.gmd_settings)
                        .run(new ICommand() {
                            @Override
                            public void execute(Context c) {

                                new SettingsHelper().launch(c);
                            }
                        }))
                .add(HelpContent.getSupportHelp(context))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_about), GoogleMaterial.Icon.gmd_info)
                        .run(new ICommand() {
                            @Override
                            public void execute(Context c) {

                                // Built from the context given to the command, not from the
                                // feature's own context.
                                AboutContent content = new AboutContent(c);
                                content.getContent();
                            }
                        }))
                .build();
    }
}
