/*
 * Builds the dashboard play as a row of card tabs drawn from FeatureCollection. getPlay takes the
 * builder from create, adds the title, drawer, tab strip and DashboardPlugin, and stores this
 * object's class under REFRESH_KEY so DashboardPlugin can recreate it on refresh. create decides
 * which tabs exist and keeps the Home feature's title out of the non-Home tabs. The static
 * factories return ICards objects that query FeatureCollection only when getCards(Context) runs,
 * so each build reflects the collection at that moment.
 */
package com.fenvilix.framework.hub.dashboard.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.extensions.controls.TabStripPlugin;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.List;

public class DashBoard implements IPlay {

    private static final String HOME_FEATURE = "Home";

    @Override
    public Play getPlay(Context context) {
        return create(context)
                .screenName("Dashboard")
                .title(context.getString(R.string.hub__app_name))
                .addExtension(DrawerPlugin.class)
                .addExtension(TabStripPlugin.class)
                .addExtension(DashboardPlugin.class)
                .addParam(DashboardPlugin.REFRESH_KEY, getClass())
                .padActionBar(true)
                .build();
    }

    public PlayBuilder create(Context c) {

        PlayBuilder playBuilder = PlayBuilder.Builder();

        // With a null or empty tag code none of the blocks below run and the play has no parts,
        // not even the fallback card.
        if (!TextUtils.isEmpty(Hub.getSettings(c).getTagCode())) {

            FeatureCollection pages = FeatureCollection.getInstance(c);

            IFeature homeFeature = pages.getFeature(HOME_FEATURE);

            // Home comes first when present and is the only tab given RefreshDashBoardPlugin, so
            // only it runs the config refresh on swipe.
            if (homeFeature != null) {
                CardFragment.Builder fragmentBuilder = CardFragment.Builder()
                        .cards(getCards(homeFeature.getPageTitle()))
                        .title(homeFeature.getPageTitle())
                        .swipeable(true)
                        .extension(RefreshDashBoardPlugin.class);

                playBuilder.addPart(fragmentBuilder.build());
            }

            // Ungrouped: one tab holding every titled non-Home page. Grouped: one grid tab per
            // title, skipping Home; with titles Home, Security and Energy and a Home feature
            // present, the tabs are Home, Security, Energy, with Home coming from the block above.
            if (!Hub.getSettings(c).isGroupedDashboard()) {
                CardFragment.Builder fragmentBuilder = CardFragment.Builder()
                        .cards(getAllCards())
                        .title(c.getString(R.string.common__this_device))
                        .swipeable(true);
                playBuilder.addPart(fragmentBuilder.build());
            } else {
                for (String title : pages.getTitles()) {
                    if (homeFeature == null || !title.equals(homeFeature.getPageTitle())) {
                        CardFragment.Builder fragmentBuilder = CardFragment.Builder()
                                .cards(getCards(title))
                                .gridType(CardFragment.GridType.GRID)
                                .title(title)
                                .swipeable(true);

                        playBuilder.addPart(fragmentBuilder.build());
                    }
                }
            }

            // The ungrouped branch always adds a part, so this fallback is reached only in grouped
            // mode with no Home feature and no titles.
            if (!playBuilder.hasParts()) {
                playBuilder.addPart(CardFragment.Builder().cards(noFeatures()).build());
            }
        }
        return playBuilder;
    }

    /**
     * Collects the cards of every page under pageName, skipping pages whose card list is null, in
     * page order.
     */
    public static ICards getCards(final String pageName) {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {

                CardBuilder cards = new CardBuilder();
                FeatureCollection pageCollection = FeatureCollection.getInstance(c);

                for (IPage page : pageCollection.getAllPages(pageName)) {
                    if (page.getCards() != null) {
                        for (ICardView card : page.getCards()) {
                            cards.add(card);

                        }
                    }
                }
                return cards.build();
            }
        };
    }

    /**
     * Same as getCards(String) but draws only from getEnabledPages.
     */
    public static ICards getEnabledCards(final String pageName) {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {

                CardBuilder cards = new CardBuilder();
                FeatureCollection pageCollection = FeatureCollection.getInstance(c);

                for (IPage page : pageCollection.getEnabledPages(pageName)) {
                    if (page.getCards() != null) {
                        for (ICardView card : page.getCards()) {
                            cards.add(card);
                        }
                    }
                }
                return cards.build();
            }
        };
    }

    /**
     * Pages with an empty or null title are skipped before the Home comparison, so the equals call
     * never runs on a null title.
     */
    public static ICards getAllCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {

                FeatureCollection pageCollection = FeatureCollection.getInstance(c);
                IFeature homeFeature = pageCollection.getFeature(HOME_FEATURE);

                CardBuilder cards = new CardBuilder();
                for (IPage page : pageCollection.getAllPages(null)) {
                    if (!TextUtils.isEmpty(page.getPageTitle())) {
                        if (homeFeature == null || !page.getPageTitle().equals(homeFeature.getPageTitle())) {
                            cards.add(page.getCards());
                        }
                    }
                }
                return cards.build();
            }
        };
    }

    /**
     * Summary cards are gathered into a plain list rather than a CardBuilder. Each Registration
     * page's cards are inserted at index 0, so with two such pages the later page's cards end up
     * ahead of the earlier one's.
     */
    public static ICards getAllSummaryCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {
                List<ICardView> summaryCards = new ArrayList<>();

                FeatureCollection pages = FeatureCollection.getInstance(c);
                for (IPage page : pages.getAllPages(null)) {
                    List<ICardView> pageCards = page.getSummaryCards();
                    if (pageCards != null) {
                        // Registration summaries are always shown first
                        if ("Registration".equals(page.getPageTitle())) {
                            summaryCards.addAll(0, pageCards);
                        } else {
                            summaryCards.addAll(pageCards);
                        }
                    }
                }
                // When no page has summary cards, a single placeholder card with the app name and
                // a no-activity message is returned instead of an empty list.
                if (summaryCards.size() == 0) {
                    summaryCards.add(new SummaryCard(c)
                            .title(c.getString(R.string.app_name))
                            .body(c.getString(R.string.common__no_activity))
                            .notifColor(R.color.ordinary_notif_color)
                            .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                            .image(R.drawable.ic_launcher));
                }
                return summaryCards;
            }
        };
    }

    public static ICards getEnabledCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {

                FeatureCollection pageCollection = FeatureCollection.getInstance(c);
                IFeature homeFeature = pageCollection.getFeature(HOME_FEATURE);

                CardBuilder cards = new CardBuilder();
                for (IPage page : pageCollection.getEnabledPages(null)) {
                    // TextUtils.equals accepts null titles, so pages without a title are kept here
                    // rather than skipped as in getAllCards.
                    if (homeFeature == null || !TextUtils.equals(page.getPageTitle(), homeFeature.getPageTitle())) {
                        cards.add(page.getCards());
                    }
                }
                return cards.build();
            }
        };
    }

    public static ICards getAvailableCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context c) {
                CardBuilder cards = new CardBuilder();
                FeatureCollection pageCollection = FeatureCollection.getInstance(c);

                // Unlike the other all-page factories, this keeps Home pages and filters nothing.
                for (IPage page : pageCollection.getAvailablePages(null)) {
                    cards.add(page.getCards());
                }
                return cards.build();
            }
        };
    }

    public static ICards noFeatures() {
        return new ICards() {

            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder builder = new CardBuilder();
                // The fallback is one card built from the subscription_failed_card layout with no
                // aspect, insets of 2 on each side and no theme.
                builder.add(new Card(context, R.layout.subscription_failed_card).aspect(ICardView.Aspect.None)
                        .inset(2, 2, 2, 2)
                        .theme(Theme.THEME_NONE)
                        .singleRow(true));
                return builder.build();
            }
        };
    }
}
