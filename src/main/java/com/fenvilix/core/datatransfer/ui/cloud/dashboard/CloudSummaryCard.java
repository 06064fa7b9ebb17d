/*
 * Chooses which cloud backup summary card the dashboard shows, or returns no card at all. getCard
 * needs the user to be fully registered and DataBackup to be exactly ENABLED. If backup is off,
 * getCard builds a get-started reminder; otherwise getStateCard uses the stored state of each
 * content type and the settings to pick one of four cards. Every card's button launches the cloud
 * transfer feature; the cards differ in text, colour and SummaryCardState.
 */
package com.fenvilix.core.datatransfer.ui.cloud.dashboard;

import android.content.Context;
import android.view.View;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;

public class CloudSummaryCard {

    /**
     * Returns null when the registration or feature check fails, so callers must handle a missing
     * card.
     */
    public static ICardView getCard(Context context) {
        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
        ICardView card = null;
        // This needs ENABLED exactly, which is stricter than CloudCard's enabled check, where any
        // state except DISABLED is enough.
        if (settings.isFullyRegistered()
                && (settings.getFeatureState(ConfigFeature.DataBackup) == ConfigFeatureState.ENABLED)) {
            // With backup off, the reminder card uses the NOT_CONFIGURED state and the ordinary
            // colour, and its button is labelled to get started.
            if (!settings.isBackupOn()) {
                card = new SummaryCard(context)
                        .title(context.getString(R.string.ctx__cloud_card_title))
                        .body(context.getString(R.string.ctx__cloud_backup_reminder))
                        .notifColor(R.color.ordinary_notif_color)
                        .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                        .image(R.drawable.ic_cloud_card)
                        .buttonText(context.getString(R.string.common__get_started))
                        .addClickEvent(R.id.card_button, new ICallback() {
                            @Override
                            public void callback(View view, Card card) {
                                // The launch uses the context of the clicked card, not the context
                                // captured when the card was built.
                                Hub.getInstance(card.getContext()).launch(CloudTransferFeature.ID);
                            }
                        });
            } else {
                card = getStateCard(context);
            }
        }
        return card;
    }

    /**
     * getCard calls this only after it has confirmed that backup is on, so the method has no
     * branch for backup being off.
     */
    private static Card getStateCard(Context context) {
        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
        CloudStateDao dao = new CloudStateDao(context);
        boolean enabledContent = false;
        int queued = 0;
        int failed = 0;
        // Content types with no stored state are skipped; a single enabled type is enough for the
        // panel to count as having content selected.
        for (ContentType type : ContentType.values()) {
            CloudState state = dao.getState(type);
            if (state != null) {
                if (state.enabled)
                    enabledContent = true;
                queued += state.queued;
                failed += state.failed;
            }
        }
        Card stateCard = null;
        // The cards are checked in order of priority: no content selected, then storage full, then
        // no Wi-Fi, then protected. Unlike CloudCard's status text, the Wi-Fi check here does not
        // depend on pending items, so with nothing queued or failed and no Wi-Fi the error card is
        // still chosen.
        if (!enabledContent) {
            stateCard = new SummaryCard(context)
                    .title(context.getString(R.string.ctx__cloud_backup))
                    .body(context.getString(R.string.ctx__cloud_no_content_selected))
                    .summaryCardState(SummaryCardState.NOT_CONFIGURED)
                    .notifColor(R.color.ordinary_notif_color)
                    .image(R.drawable.ic_cloud_card)
                    .buttonText(context.getString(R.string.ctx__configure))
                    .addClickEvent(R.id.card_button, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            Hub.getInstance(card.getContext()).launch(CloudTransferFeature.ID);
                        }
                    });
        } else if (settings.isCloudStorageFull()) {
            stateCard = new SummaryCard(context)
                    .title(context.getString(R.string.ctx__cloud_backup))
                    .body(settings.getCloudCardSpaceString())
                    .image(R.drawable.ic_cloud_card)
                    .summaryCardState(SummaryCardState.ERROR)
                    .notifColor(R.color.error_notif_color)
                    .buttonText(context.getString(R.string.common__launch))
                    .addClickEvent(R.id.card_button, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            Hub.getInstance(card.getContext()).launch(CloudTransferFeature.ID);
                        }
                    });
        } else if (!PermissionHelper.isWifiAvailable(context)) {
            stateCard = new SummaryCard(context)
                    .title(context.getString(R.string.ctx__cloud_backup))
                    .body(context.getString(R.string.ctx__backup_no_wifi))
                    .image(R.drawable.ic_cloud_card)
                    .summaryCardState(SummaryCardState.ERROR)
                    .notifColor(R.color.error_notif_color)
                    .buttonText(context.getString(R.string.common__launch))
                    .addClickEvent(R.id.card_button, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            Hub.getInstance(card.getContext()).launch(CloudTransferFeature.ID);
                        }
                    });
        } else {
            stateCard = new SummaryCard(context)
                    .title(context.getString(R.string.ctx__cloud_backup))
                    .body(context.getString(R.string.ctx__cloud_protected))
                    .notifColor(R.color.ordinary_notif_color)
                    .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                    .image(R.drawable.ic_cloud_card)
                    .buttonText(context.getString(R.string.ctx__view_backup))
                    .addClickEvent(R.id.card_button, new ICallback() {
                        @Override
                        public void callback(View view, Card card) {
                            Hub.getInstance(card.getContext()).launch(CloudTransferFeature.ID);
                        }
                    });
        }
        // Each branch assigns a card, so the method never returns null.
        return stateCard;
    }
}
