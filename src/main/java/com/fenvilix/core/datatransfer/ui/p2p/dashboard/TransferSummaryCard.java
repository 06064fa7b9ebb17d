/*
 * Builds a one-off dashboard summary card from the last saved Wi-Fi transfer result. It loads
 * TransferResultsStats through StateAdapter and compares the result's timestamp with the last
 * reminder date kept by TransferStateReminders. A card is built only when no reminder is stored or
 * the dates differ, with a success or error layout chosen by status. Viewing details or dismissing
 * stores the result's timestamp as the last reminder, which keeps that same result from producing
 * a card again. Callers receive null when there is nothing to show.
 */
package com.fenvilix.core.datatransfer.ui.p2p.dashboard;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.View;

import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.stats.ui.TransferStatsActivity;
import com.fenvilix.core.datatransfer.ui.p2p.dashboard.state.TransferStateReminders;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.Date;

public class TransferSummaryCard {
    public static ICardView getCard(final Context context) {
        StateAdapter<TransferResultsStats> stateProvider = new StateAdapter<>(context, TransferResultsStats.class, TransferResultsStats.StatsType.Wifi_Stats.toString());
        final TransferResultsStats resultsStats = (TransferResultsStats) stateProvider.getState(context);
        ICardView summaryCard = null;
        // No stored stats, an already-acknowledged result, or a status other than Success and
        // Error all leave summaryCard null.
        if(resultsStats != null) {
            TransferStateReminders stateReminders = new TransferStateReminders(context);
            Date d = stateReminders.getLastReminder();
            // Date.equals compares millisecond values, so only the exact result already
            // acknowledged is skipped; a later transfer with a new timestamp shows a card again.
            if(d == null || !d.equals(resultsStats.timestamp)) {
                switch (resultsStats.status) {
                    case Success:
                        String successLabel = context.getResources().getString(R.string.ctx__ctx_result_string);
                        String successDetails = context.getResources().getString(R.string.ctx__ctx_result_formatted_string);
                        // The body is the label, an HTML line break, then counts in the order
                        // images, SMS, videos and contacts, which must match the placeholder order
                        // of the format string. Wrapping the text in SpannableString and calling
                        // toString yields the same plain text.
                        SpannableString successBody = new SpannableString(successLabel + "<br/>" +
                                String.format(successDetails, resultsStats.imageNum, resultsStats.smsNum, resultsStats.videoNum, resultsStats.contactNum));
                        summaryCard = new SummaryCard(context).summaryCardState(SummaryCardState.SETUPCOMPLETE)
                                .image(R.drawable.ic_transfer_card)
                                .notifColor(R.color.ordinary_notif_color)
                                .body(successBody.toString())
                                .buttonText(context.getString(R.string.ctx__dtx_view_transfer_details))
                                .title(context.getString(R.string.ctx__dtx_card_title))
                                .is(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED)
                                .addClickEvent(R.id.card_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card currentCard) {
                                        TransferStateReminders transferStateReminders = new TransferStateReminders(currentCard.getContext());
                                        // The timestamp is stored before the stats screen opens,
                                        // so this result no longer yields a card on later builds.
                                        transferStateReminders.setLastReminder(resultsStats.timestamp);
                                        Intent intent = new Intent(view.getContext(), TransferStatsActivity.class);
                                        // NEW_TASK is set because the intent is started from the
                                        // context given to getCard, so the launch also works when
                                        // that context is not an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
                        break;
                    case Error:
                        summaryCard = new SummaryCard(context, R.layout.transfer_error_summary_card)
                                .summaryCardState(SummaryCardState.ERROR)
                                .image(R.drawable.ic_transfer_card)
                                .notifColor(R.color.error_notif_color)
                                .title(context.getString(R.string.ctx__dtx_card_title))
                                .body(context.getString(R.string.ctx__ctx_result_failure_string))
                                .buttonText(context.getString(R.string.common__close))
                                .is(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED)
                                .addClickEvent(R.id.retry_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card currentCard) {
                                        // Retry relaunches the feature without storing the
                                        // reminder, so the error card can appear again until it is
                                        // dismissed.
                                        Hub.getInstance(context).launch(DataTransferFeature.ID);
                                    }
                                })
                                .addClickEvent(R.id.dismiss_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card currentCard) {
                                        TransferStateReminders transferStateReminders = new TransferStateReminders(currentCard.getContext());
                                        // After the reminder is stored, a redraw event is raised
                                        // so cards are rebuilt, and this result, now matching the
                                        // reminder, yields no card.
                                        transferStateReminders.setLastReminder(resultsStats.timestamp);
                                        Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
                                    }
                                });
                        break;
                }
            }
        }
        return summaryCard;
    }
}
