/*
 * Assembles the home dashboard play. Its first part is non-swipeable and holds cards from every
 * feature page that has a title. When the multidevice_device_list resource flag is set, a second,
 * swipeable part lists the other devices. That list comes from DeviceDao with the user's own
 * device removed by tag code, and a placeholder card appears when no devices remain. It also
 * supplies summary cards with the Registration page's cards first, plus a refresh play that sets
 * the registration checkpoint, updates reminders and rebuilds the dashboard.
 */
package com.fenvilix.core.multidevice.player.plays;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.common.cards.MyDevicesEmptyCard;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.player.cards.DeviceCard;
import com.fenvilix.core.multidevice.player.plugins.RefreshDevicesPlugin;
import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.dashboard.extensions.RefreshDashBoardPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.components.CardFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.ICards;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.util.ArrayList;
import java.util.List;

public class MyDashBoard implements IPlay {

    @Override
    public Play getPlay(Context context) {

        // Read from resources, so its value can differ by resource configuration.
        final boolean multiDevice = context.getResources().getBoolean(R.bool.multidevice_device_list);

        PlayBuilder playBuilder = new PlayBuilder();

        playBuilder.addPart(
               CardFragment.Builder()
                        .cards(getAllCards())
                        .title(context.getString(R.string.hub__app_name))
                        .swipeable(false)
                        .extension(RefreshDashBoardPlugin.class)
                        .build()
        );

        // Without the flag, only the feature-card part is built.
        if (multiDevice) {
            playBuilder.addPart(
                    CardFragment.Builder()
                            .cards(getDeviceCards())
                            .title(context.getString(com.fenvilix.R.string.common__my_devices))
                            .padActionBar(false)
                            .swipeable(true)
                            .extension(RefreshDevicesPlugin.class)
                            .build()
            );

        }
        // The HockeyApp plugin is added only when HockeyAppUtils.isHockey reports true for this
        // context.
        if (HockeyAppUtils.isHockey(context))
            playBuilder.addExtension(HockeyAppPlugin.class);

        return playBuilder
                .screenName("MyDashboard")
                .title(context.getString(R.string.hub__app_name))
                .actionBarColorRes(com.fenvilix.healthchecker.R.color.action_bar_background)
                .addExtension(DrawerPlugin.class)
                .addExtension(DashboardPlugin.class)
                .addParam("REFRESH_KEY",RefreshDashboardSetCheckPoint.class)
                .padActionBar(true)
                .build();
    }




    private ICards getDeviceCards() {
        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                List<ICardView> cards = new ArrayList<>();
                // The cards are rebuilt on every getCards call, so each call reflects the current
                // device table.
                for (final Device device : getDevices(context)) {
                    cards.add(new DeviceCard().getCard(context, device));
                }
                // An empty device list gets a single placeholder card instead.
                if (cards.isEmpty())
                    cards.add(new MyDevicesEmptyCard().getEmptyCard(context));
                return cards;
            }
        };
    }

    private ICards getAllCards() {

        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                CardBuilder cardBuilder = new CardBuilder();
                // Pages whose title is null or empty add no cards here.
                for (IPage page : FeatureCollection.getInstance(context).getAllPages(null)) {
                    if (!TextUtils.isEmpty(page.getPageTitle())) {
                        cardBuilder.add(page.getCards());
                    }
                }

                return cardBuilder.build();
            }
        };
    }

    public static ICards getAllSummaryCards() {

        return new ICards() {
            @Override
            public List<ICardView> getCards(Context context) {
                List<ICardView> summaryCards = new ArrayList<>();
                for (IPage page : FeatureCollection.getInstance(context).getAllPages(null)) {
                    List<ICardView> cards = page.getSummaryCards();

                    if (cards != null) {
                        // Registration cards go in at index 0, ahead of cards from pages earlier
                        // in the list. contentEquals needs an exact, case-sensitive match.
                        if (page.getPageTitle().contentEquals("Registration")) {
                            summaryCards.addAll(0, cards);
                        } else {
                            summaryCards.addAll(cards);
                        }
                    }
                }
                // With no summary cards from any page, a single generic "no activity" card is
                // shown.
                if (summaryCards.size() == 0) {
                    summaryCards.add(new SummaryCard(context)
                            .title(context.getString(com.fenvilix.R.string.app_name))
                            .body(context.getString(com.fenvilix.healthchecker.R.string.common__no_activity))
                            .notifColor(com.fenvilix.core.diagnostics.R.color.ordinary_notif_color)
                            .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                            .image(com.fenvilix.healthchecker.R.drawable.ic_launcher)
                    );
                }

                return summaryCards;
            }
        };
    }

    private List<Device> getDevices(Context context) {

        List<Device> devices = new DeviceDao(context).getDevices(0);

        String myTagCode = Hub.getSettings(context).getTagCode();

        // pos tracks the current index so the matching device can be removed by position. The loop
        // breaks right after the removal, so only the first match goes. Devices with an empty tag
        // code are skipped but still counted: tags ["", "A", "B"] with myTagCode "B" remove index
        // 2.
        int pos = 0;
        //Remove my Device
        for (Device tmp : devices) {
            if (TextUtils.isEmpty(tmp.tagCode)) {
                pos++;
                continue;
            }

            if (tmp.tagCode.equals(myTagCode)) {
                devices.remove(pos);
                break;
            }
            pos++;
        }
        return devices;
    }


    /**
     * Returns a new instance on each call; the class keeps no state.
     */
    public static IPlay get() {
        return new MyDashBoard();
    }

    /**
     * Used as the dashboard refresh. It sets the registration checkpoint to Home and calls
     * setReminder with false for "MARKETING" when marketing consent is set. It does the same for
     * "LOCATION" when location is agreed, then returns a newly built dashboard play.
     */
    public static class RefreshDashboardSetCheckPoint implements IPlay {
        @Override
        public Play getPlay(Context context) {
            RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);

            if (Hub.getSettings(context).getMarketingConsent())
                new Reminders(context).setReminder("MARKETING", false);

            if (Hub.getSettings(context).getLocationAgreed())
                new Reminders(context).setReminder("LOCATION", false);

            return MyDashBoard.get().getPlay(context);
        }
    }

}
