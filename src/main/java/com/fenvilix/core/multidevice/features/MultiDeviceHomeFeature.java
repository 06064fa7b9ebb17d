/*
 * Home feature for the multi-device app. initialise installs custom upsell and register cards,
 * clears the PIN card, registers the dashboard scene and applies defaults. launch either jumps
 * straight into the only configured feature or shows that dashboard scene. The feature also
 * supplies the home card list and the navigation drawer entries.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.cards.upsell.UpsellCardProvider;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.deviceguides.DeviceGuideConfigEvent;
import com.fenvilix.core.deviceguides.DeviceGuideContent;
import com.fenvilix.core.deviceguides.DeviceGuideSettings;
import com.fenvilix.core.multidevice.common.cards.ActivityCards;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.upsell.RegisterCard;
import com.fenvilix.core.multidevice.features.upsell.UpsellCard;
import com.fenvilix.core.multidevice.player.plays.MyDashBoard;
import com.fenvilix.features.base.HomeFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

import net.hockeyapp.android.CrashManager;

public class MultiDeviceHomeFeature extends HomeFeatureBase {


    /**
     * Scene key under which initialise stores the dashboard and from which launch retrieves it.
     */
    public static final String SCENE_DASHBOARD = "DASHBOARD";

    /**
     * Feature constructor
     *
     * @param context - the context
     */
    public MultiDeviceHomeFeature(Context context) {
        super(context);
    }


    /**
     * Initialise the feature.
     */
    @Override
    public void initialise() {
        // Base setup runs first. The provider entries below are then set for the upsell, register
        // and PIN card types, with the PIN type mapped to null.
        super.initialise();

        //add custom upsell card impl
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.UPSELL_CARD, new UpsellCard());
        //add custom register card impl
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.REGISTER_CARD, new RegisterCard());
        //remove pin card completely
        UpsellCardProvider.put(UpsellCardProvider.UpsellCardType.PIN_CARD, null);


        setScene(SCENE_DASHBOARD, MyDashBoard.get());

        // The grouped dashboard default of false is written only when this preferences file has no
        // grouped_dashboard entry yet, so a stored value is not overwritten here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        if (!sharedPreferences.contains("grouped_dashboard"))
            settingsAdapter.setGroupedDashboard(false);

        // Debug mode on the service generator is switched on only for hockey or debug builds.
        if (HockeyAppUtils.isHockeyOrDebugBuild(context)) ServiceGenerator.setDebug(true);

        Hub.getInstance(context).events().subscribe(new DeviceGuideConfigEvent());
    }

    /**
     * Launch the feature.
     */
    @Override
    public boolean launch(String... args) {
        // The registration flow is put at its Home checkpoint on every launch, before either
        // branch runs.
        RegistrationFlow.get(context).setState(RegistrationFlow.CheckPoint.Home);

        // With exactly one configured feature the dashboard is skipped. For example, a one-item
        // list launches that feature by id, while zero items or two or more show the dashboard.
        // Crash registration happens only in this single-feature branch, and only when the
        // identifier string is not empty.
        boolean hide = FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1;
        if (hide) {
            IFeature feature = FeatureCollection.getInstance(context).getAllConfigFeatures().get(0);
            Hub.getInstance(context).launch(feature.getFeatureId());

            //register for crash tracking if hockey only
            if (HockeyAppUtils.isHockey(context)) {
                String hockeyID = context.getResources().getString(R.string.hub__app_identifier);
                if (!TextUtils.isEmpty(hockeyID)) CrashManager.register(context, hockeyID);
            }
        } else {
            DashBoardPlayer.run(context, getScene(SCENE_DASHBOARD));
        }
        return true;
    }

    @Override
    public List<ICardView> getCards() {
        // The builder output is copied into a fresh ArrayList before it is returned.
        List<ICardView> iCardViews = new ArrayList<>();
        List<ICardView> cardViews = new CardBuilder()
                .add(ActivityCards.getCard(context))
                .build();
        iCardViews.addAll(cardViews);
        return iCardViews;
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        DrawerItem.Builder drawerItemBuilder = new DrawerItem.Builder();
        // getDeviceGuidesItem is evaluated twice, building new guide settings each time. The entry
        // is left out when it returns null.
        if (getDeviceGuidesItem() != null)
            drawerItemBuilder.add(getDeviceGuidesItem());

        DrawerItem settings = DrawerItem.Builder.drawerItem(context.getString(com.fenvilix.healthchecker.R.string.common__settings), GoogleMaterial.Icon.gmd_settings);
        settings.run(new ICommand() {
            @Override
            public void execute(Context context) {
                new SettingsHelper().launch(context);
            }
        });

        // Drawer order is the device guides entry if shown, then about, settings, help, the
        // version line with a fixed 1.0 suffix, and finally the stored tag code formatted into its
        // string resource.
        return drawerItemBuilder
                .add(AboutContent.getAbout(context))
                .add(settings)
                .add(HelpContent.getSupportHelp(context))
                .add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__app_version) + " 1.0"))
                .add(DrawerItem.Builder.drawerItem(String.format(context.getString(R.string.common__tagcode), Hub.getSettings(context).getTagCode())))
                .build();
    }

    /**
     * Returns null unless device guides are enabled and a non-empty guides URL is configured.
     */
    protected DrawerItem getDeviceGuidesItem() {
        DeviceGuideSettings deviceGuideSettings = new DeviceGuideSettings(context);
        return deviceGuideSettings.isDeviceGuidesEnabled() && (!TextUtils.isEmpty(deviceGuideSettings.getGuidesUrl()))
                ? DeviceGuideContent.getDeviceGuide(context) : null;
    }


}
