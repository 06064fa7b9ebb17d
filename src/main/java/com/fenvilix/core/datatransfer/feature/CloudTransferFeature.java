/*
 * Plugs the cloud backup feature into the app's feature framework, all keyed to
 * ConfigFeature.DataBackup. initialise wires it up: it subscribes CloudConfigHandler to hub
 * events, runs the shared DataTransferSetup, registers the START and SYNC_AUTH scenes, broadcasts
 * a cloud sync intent, then schedules the sync job and stats uploads. shutDown reverses the
 * subscription and both schedules. launch plays the START scene registered in initialise, so
 * initialise must run first; the other methods supply permissions, cards, a debug drawer entry and
 * settings.
 */
package com.fenvilix.core.datatransfer.feature;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.listview.ui.ListViewActivity;
import com.fenvilix.common.settings.model.Setting;
import com.fenvilix.common.settings.model.SettingBuilder;
import com.fenvilix.common.settings.model.SettingItem;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.state.config.CloudConfigHandler;
import com.fenvilix.core.datatransfer.lib.stats.cloud.CloudStatsAlarmScheduler;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.jobs.CloudJobs;
import com.fenvilix.core.datatransfer.ui.cloud.auth.Authenticate;
import com.fenvilix.core.datatransfer.ui.cloud.dashboard.CloudCard;
import com.fenvilix.core.datatransfer.ui.cloud.dashboard.CloudSummaryCard;
import com.fenvilix.core.datatransfer.ui.cloud.main.CloudTransfer;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.ArrayList;
import java.util.List;

public class CloudTransferFeature extends ConfigFeatureBase {
    /**
     * Equals ConfigFeature.DataBackup.toString(), so the id matches the enum that getConfigFeature
     * returns.
     */
    public static String ID = ConfigFeature.DataBackup.toString();
    /**
     * Scene keys registered in initialise and looked up through getScene in launch.
     */
    public static final String SCENE_START = "START";
    public static final String SCENE_SYNC_AUTH = "SYNC_AUTH";

    public CloudTransferFeature(Context context) {
        super(context);
    }

    @Override
    protected ConfigFeature getConfigFeature() {
        return ConfigFeature.DataBackup;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[]{Attribute.ACCOUNT};
    }

    /**
     * SMS is requested only when PermissionHelper.hasTelephony reports telephony; otherwise null
     * is passed to the builder in its place.
     */
    @Override
    public UserPermission[] getUserPermissions() {
        return UserPermission.builder()
                .add(UserPermission.STORAGE)
                .add(UserPermission.CONTACTS)
                .add(PermissionHelper.hasTelephony(context) ? UserPermission.SMS : null)
                .build();
    }

    @Override
    public String getPageTitle() {
        return context.getString(R.string.ctx__dt_tab_title);
    }

    @Override
    public void initialise() {
        // Subscribed by instance here but removed by class in shutDown.
        Hub.getInstance(context).events().subscribe(new CloudConfigHandler());
        // Shared with DataTransferFeature; its own static flag makes the work run at most once,
        // whichever feature initialises first.
        DataTransferSetup.initialise(context);
        setSceneIfNotPresent(SCENE_START, new CloudTransfer());
        setSceneIfNotPresent(SCENE_SYNC_AUTH, new Authenticate());
        // Sent on every initialise call, before the recurring sync job and the upload alarms are
        // scheduled.
        context.sendBroadcast(new Intent("com.fenvilix.CLOUD_SYNC"));
        CloudJobs.scheduleCloudSync(context);
        new CloudStatsAlarmScheduler(context).scheduleUploads();
    }

    @Override
    public void shutDown() {
        // Undoes the subscription and schedules only; the registered scenes and
        // DataTransferSetup's one-time work stay in place.
        Hub.getInstance(context).events().unSubscribe(CloudConfigHandler.class);
        CloudJobs.cancelCloudSync(context);
        new CloudStatsAlarmScheduler(context).cancelUploads();
    }

    @Override
    public boolean launch(String... parameters) {
        boolean result = false;
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.play(getScene(SCENE_START));

        if(playBuilder.hasParts()){
            PlayerActivity.run(context, playBuilder.build());
            result = true;
        }
        return result;
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new CloudCard().getCard(context))
                .build();
    }

    @Override
    public List<ICardView> getSummaryCards() {

        CardBuilder cardBuilder = new CardBuilder();

        String title = context.getString(R.string.ctx__cloud_card_title);
        String registerText = context.getString(R.string.ctx__cloud_not_registered);
        String upsellText = context.getString(R.string.ctx__cloud_not_protected);

        cardBuilder.add(new SummaryUpsellCards(title, registerText, R.drawable.ic_cloud_card, context).
                getRegisterSummaryCard(ConfigFeature.DataBackup))

                .add(new SummaryUpsellCards(title, upsellText, R.drawable.ic_cloud_card, context).
                        getUpsellSummaryCard(ConfigFeature.DataBackup))

                .add(CloudSummaryCard.getCard(context));

        return cardBuilder.build();
    }

    @Override
    public List<DrawerItem> getDrawerItems() {

        boolean isDebugMode = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return !isDebugMode ? null : new DrawerItem.Builder()
                .add(DrawerItem.Builder.drawerItem("Testing", GoogleMaterial.Icon.gmd_developer_mode)
                    .run(new ICommand() {
                        @Override
                        public void execute(Context context) {
                            ListViewItem.Builder builder = new ListViewItem.Builder()
                                    .add(ListViewItem.Builder.listViewItem("Upload cloud stats")
                                            .execute(new UploadCommand()));

                            Intent intent = new Intent(context, ListViewActivity.class);
                            // Needed because this context may not be an Activity, and Android
                            // requires a new task to start an activity from one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            Bundle b = new Bundle();
                            // ListViewActivity receives the items as a Serializable under
                            // "listItems" and its title under "listTitle".
                            b.putSerializable("listItems", builder.build());
                            b.putString("listTitle", "Testing");
                            intent.putExtras(b);

                            context.startActivity(intent);

                        }
                    }))
                .build();
    }

    /**
     * Backs the debug "Upload cloud stats" entry: fires the upload intent at once instead of
     * waiting for the alarm set in initialise, and the toast confirms only that the broadcast went
     * out.
     */
    static class UploadCommand implements ICommand {

        @Override
        public void execute(Context context) {
            context.sendBroadcast(CloudStatsAlarmScheduler.UPLOAD_CLOUD_STATS_INTENT);
            Toast.makeText(context, "Upload issued", Toast.LENGTH_SHORT).show();
        }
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
