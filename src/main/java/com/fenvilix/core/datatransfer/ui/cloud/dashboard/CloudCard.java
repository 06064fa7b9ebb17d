/*
 * Builds the dashboard card for the cloud backup feature. The card stays enabled unless the
 * DataBackup feature is DISABLED. A click goes first to registration or upsell, and otherwise
 * opens the cloud transfer feature. getStatus builds a status text: it sums the sent, queued and
 * failed counts from the stored state of every content type, then adds one message chosen from a
 * fixed order of conditions.
 */
package com.fenvilix.core.datatransfer.ui.cloud.dashboard;

import android.content.Context;
import android.view.View;

import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;

import java.util.Locale;

public class CloudCard {

    public ICardView getCard(final Context context) {
        return new Card(context, R.layout.card_cloudtransfer)
                .aspect(ICardView.Aspect.None)
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        return Hub.getSettings(context).getFeatureState(ConfigFeature.DataBackup) != ConfigFeatureState.DISABLED;
                    }
                })
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // The feature is launched directly only when launchRegOrUpsell returns
                        // false; a true result means the click was handled there and nothing else
                        // runs.
                        if (!UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.DataBackup))
                            Hub.getInstance(view.getContext()).launch(CloudTransferFeature.ID);
                    }
                });
    }

    private String getStatus(Context context) {
        CloudStateDao dao = new CloudStateDao(context);
        boolean enabledContent = false;
        int sent = 0;
        int queued = 0;
        int failed = 0;
        // Content types with no stored state (null) add nothing. For example, two stored types
        // with sent 3 and 5 give sent 8.
        for (ContentType type : ContentType.values()) {
            CloudState state = dao.getState(type);
            if (state != null) {
                // One enabled type is enough to set enabledContent, and the counts of disabled
                // types are still added to the totals.
                if (state.enabled)
                    enabledContent = true;
                sent += state.sent;
                queued += state.queued;
                failed += state.failed;
            }
        }
        String info = "";
        // The backed-up line appears only when at least one item was sent; sent + "" passes the
        // count to the format string as text.
        if (sent > 0) {
            String text = context.getString(R.string.ctx__items_backed_up);
            info = String.format(Locale.getDefault(), text, sent + "") + "\n";
        }
        CtxSettingsAdapter settings = new CtxSettingsAdapter(context);
        // Only the first true condition in this chain adds text, so, for example, backup being off
        // hides every later state. The Wi-Fi check applies only when items are queued or failed:
        // with queued 0, failed 2 and no Wi-Fi the text is the no-Wi-Fi message, and with Wi-Fi it
        // is the in-progress message.
        if (!settings.isBackupOn())
            info += context.getString(R.string.ctx__no_backup);
        else if (!enabledContent)
            info += context.getString(R.string.ctx__cloud_no_content_selected);
        else if (!settings.isConfigured())
            info += context.getString(R.string.common__get_config_failed);
        else if (CloudAuth.needsAuthCode(context))
            info += context.getText(R.string.ctx__auth_required);
        else if (settings.isCloudStorageFull())
            info += "\n" + settings.getCloudCardSpaceString();
        else if ((queued > 0 || failed > 0) && !PermissionHelper.isWifiAvailable(context))
            info += context.getString(R.string.ctx__backup_no_wifi);
        else if (queued > 0 || failed > 0)
            info += context.getString(R.string.ctx__backup_in_progress);
        else {
            // This is reached only when backup is on, some content is enabled, settings are
            // configured, no auth code is needed, storage is not full, and both queued and failed
            // are zero.
            info += context.getString(R.string.ctx__backup_complete);
        }
        return info;
    }
}
