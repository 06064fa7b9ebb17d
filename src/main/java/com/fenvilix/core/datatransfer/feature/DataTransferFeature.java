/*
 * Runs the peer-to-peer data transfer feature over Wi-Fi, keyed to ConfigFeature.DataTransfer.
 * initialise runs the shared DataTransferSetup and registers three scenes: a device selector,
 * backup for the old device and restore for the new one. launch chooses a scene from its first
 * parameter, and the overridden getScene calls P2pSessionSetup.initialiseSession in Backup or
 * Restore mode before returning the stored scene, so each backup or restore launch re-initialises
 * the session. The other methods supply permissions, cards, a debug drawer entry and settings.
 */
package com.fenvilix.core.datatransfer.feature;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingBuilder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session2.SocketBase;
import com.fenvilix.core.datatransfer.lib.transfer.p2p.session.P2pSessionSetup;
import com.fenvilix.core.datatransfer.lib.utils.NetworkUtils;
import com.fenvilix.core.datatransfer.ui.p2p.backup.Backup;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.DataTransferCard;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.TransferSummaryCard;
import com.fenvilix.core.datatransfer.ui.p2p.main.DeviceSelector;
import com.fenvilix.core.datatransfer.ui.p2p.restore.Restore;
import com.fenvilix.core.datatransfer.ui.p2p.restore.fragments.QRReaderFragment;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class DataTransferFeature extends ConfigFeatureBase {

    /**
     * Equals ConfigFeature.DataTransfer.toString(), matching getConfigFeature.
     */
    public static String ID = ConfigFeature.DataTransfer.toString();
    public static final String SCENE_START = "START";
    public static final String SCENE_OLD_DEVICE = "OLD_DEVICE";
    public static final String SCENE_NEW_DEVICE = "NEW_DEVICE";

    public DataTransferFeature(Context context) {
        super(context);
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.DataTransfer;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    /**
     * Unlike the cloud feature this also requests CAMERA; SMS again depends on
     * PermissionHelper.hasTelephony, with null passed otherwise.
     */
    @Override
    public UserPermission[] getUserPermissions() {
        return UserPermission.builder()
                .add(UserPermission.STORAGE)
                .add(UserPermission.CONTACTS)
                .add(UserPermission.CAMERA)
                .add(PermissionHelper.hasTelephony(context) ? UserPermission.SMS : null)
                .build();
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.ctx__dt_tab_title);
    }

    @Override
    public void initialise() {
        DataTransferSetup.initialise(context);
        setSceneIfNotPresent(SCENE_START, new DeviceSelector());
        setSceneIfNotPresent(SCENE_OLD_DEVICE, new Backup());
        setSceneIfNotPresent(SCENE_NEW_DEVICE, new Restore());
    }

    @Override
    public void shutDown() {

    }

    @Override
    public boolean launch(String... parameters) {
        boolean result = false;
        if(settingsAdapter.getFeatureState(getConfigFeature()).equals(ConfigFeatureState.ENABLED)) {
            PlayBuilder playBuilder = new PlayBuilder();
            if (parameters == null || parameters.length == 0) {
                playBuilder.play(getScene(SCENE_START));
            } else {
                switch (parameters[0].toUpperCase()) {
                    case "BACKUP":
                        // If the Wi-Fi check fails nothing is played and launch returns false.
                        if (NetworkUtils.wifiCheck(context))
                            playBuilder.play(getScene(SCENE_OLD_DEVICE));
                        break;
                    case "RESTORE":
                        if (NetworkUtils.wifiCheck(context)) {
                            // This getScene call has already run initialiseSession in Restore
                            // mode, so the connection string below is applied after that
                            // initialisation.
                            playBuilder.play(getScene(SCENE_NEW_DEVICE));
                            // If we have been passed a QR code, then inject the connection string into our session
                            // (P2pSessionSetup), and then manually remove the QR Reader component.
                            if (parameters.length > 1) {
                                P2pSessionSetup p2pSession = new P2pSessionSetup();
                                // The second parameter is taken as the QR connection string; this
                                // P2pSessionSetup instance is created just for the call and not
                                // kept.
                                p2pSession.applyConnectionString(parameters[1]);
                                // Removes the part by the fragment's simple class name, so the
                                // user is not asked to scan a code already supplied.
                                playBuilder.remove(QRReaderFragment.class.getSimpleName());
                            }
                        }
                        break;
                }
            }

            if (playBuilder.hasParts()) {
                PlayerActivity.run(context, playBuilder.build());
                result = true;
            }
        }

        return result;
    }

    @Override
    public List<ICardView> getCards() {
        // The dashboard list holds a single DataTransferCard.
        return new CardBuilder()
            .add(new DataTransferCard().getCard(context))
            .build();
    }

    @Override
    public List<ICardView> getSummaryCards() {

        CardBuilder cardBuilder = new CardBuilder();

        String title = context.getString(R.string.ctx__dtx_card_title);
        String registerText = context.getString(R.string.ctx__transfer_not_registered);
        String upsellText = context.getString(R.string.ctx__transfer_not_protected);

        cardBuilder.add(new SummaryUpsellCards(title, registerText, R.drawable.ic_transfer_card, context)
                        .getRegisterSummaryCard(ConfigFeature.DataTransfer))

                .add(new SummaryUpsellCards(title, upsellText, R.drawable.ic_transfer_card, context)
                        .getUpsellSummaryCard(ConfigFeature.DataTransfer))

                .add(TransferSummaryCard.getCard(context));

        return cardBuilder.build();
    }

    @Override
    public List<DrawerItem> getDrawerItems() {
        // Null in non-debuggable builds; debuggable builds get one entry labelled with the library
        // version from SocketBase and no command attached.
        boolean isDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return !isDebugMode ? null : new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem("Chilkat: " + SocketBase.getLibraryVersion(), GoogleMaterial.Icon.gmd_developer_mode))
                .build();
    }

    @Override
    public Play getScene(String name) {
        P2pSessionSetup p2pSessionSetup = new P2pSessionSetup();

        switch (name) {
            case SCENE_OLD_DEVICE:
                p2pSessionSetup.initialiseSession(TransferType.Wifi, TransferMode.Backup);
                break;

            case SCENE_NEW_DEVICE:
                p2pSessionSetup.initialiseSession(TransferType.Wifi, TransferMode.Restore);
                break;
        }

        return super.getScene(name);
    }


    @Override
    public ArrayList<Setting> getFeatureSettings() {
        Setting settings = new Setting(R.xml.pref_ctx);
        boolean premiumService = settingsAdapter.isFullyRegistered();

        settings.addItem(
                new SettingItem()
                        .key("voiceSetting")
                        .preferenceType(Boolean.class)
                        .keyType(Boolean.class)
                        .visible(premiumService)
                        .localBinder());

        return (new SettingBuilder())
                .add(settings)
                .build();
    }
}
