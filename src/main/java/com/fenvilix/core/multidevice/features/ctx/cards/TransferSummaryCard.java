/*
 * Builds a summary card from the stored Wi-Fi transfer result, or returns null. A card appears
 * only when a result exists and its timestamp differs from the last date saved under the "CTX"
 * reminder key. Acknowledging the card saves that timestamp, so the same result is not shown
 * again. A Success result lists the transferred counts and opens the stats activity. An Error
 * result offers retry, which launches the transfer feature, and dismiss, which saves the timestamp
 * and asks the hub to redraw.
 */
package com.fenvilix.core.multidevice.features.ctx.cards;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import com.fenvilix.R;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.stats.ui.TransferStatsActivity;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.DataTransferFeature;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.Date;

public class TransferSummaryCard {

	public static ICardView getCard(final Context context)
	{
		// Stays null when there are no stats, when the result was already acknowledged, or when
		// the status is neither Success nor Error.
		ICardView transferSummaryCard = null;

		// The state is keyed by the Wi_Stats type name, so only Wi-Fi transfer results are read
		// here.
		StateAdapter<TransferResultsStats> resultsStatsStateAdapter = new StateAdapter<>(context, TransferResultsStats.class, TransferResultsStats.StatsType.Wifi_Stats.toString());
		final TransferResultsStats resultsStats = resultsStatsStateAdapter.getState(context);

		if (resultsStats != null)
		{
			Reminders lastReminder = new Reminders(context);
			Date lastReminderDate = lastReminder.getLastReminder("CTX");

			// For example, if the saved reminder equals this result's timestamp the card is
			// suppressed, and a newer transfer with a different timestamp brings it back.
			if (lastReminderDate == null || !lastReminderDate.equals(resultsStats.timestamp))
			{
				// Only Success and Error build a card; any other status leaves the result null.
				switch (resultsStats.status)
				{
					case Success:

						String ctxSubtitle = context.getResources().getString(R.string.ctx__ctx_result_string);
						String ctxResultString = context.getResources().getString(R.string.ctx__ctx_result_formatted_string);

						// The format arguments go in the order images, SMS, videos, contacts, and
						// the placeholders in ctx__ctx_result_formatted_string must follow that
						// order.
						Spannable spannedResults = new SpannableString(ctxSubtitle + "<br/>" + String.format(ctxResultString,
								resultsStats.imageNum, resultsStats.smsNum, resultsStats.videoNum, resultsStats.contactNum));

						transferSummaryCard = new SummaryCard(context)
                                .summaryCardState(SummaryCardState.SETUPCOMPLETE)
								.image(com.fenvilix.core.diagnostics.R.drawable.ic_transfer_card)
								.notifColor(com.fenvilix.core.diagnostics.R.color.ordinary_notif_color)
								.body(spannedResults.toString())
								.buttonText(context.getString(R.string.ctx__dtx_view_transfer_details))
								.title(context.getString(R.string.ctx__dtx_card_title))
								.is(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED)
								.addClickEvent(com.fenvilix.core.diagnostics.R.id.card_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card card) {
                                        // Set the last reminder date.
                                        Reminders reminders = new Reminders(card.getContext());
                                        // The timestamp is saved before the activity starts, so
                                        // the next build of this card skips the result.
                                        reminders.setLastReminder("CTX", resultsStats.timestamp);

                                        // Start the stats activity.
                                        Intent intent = new Intent(view.getContext(), TransferStatsActivity.class);
                                        // NEW_TASK is required because the activity is started
                                        // from a Context that may not be an Activity.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                });
						break;
					case Error:
						transferSummaryCard = new SummaryCard(context, com.fenvilix.core.diagnostics.R.layout.transfer_error_summary_card)
                                .summaryCardState(SummaryCardState.ERROR)
								.image(com.fenvilix.core.diagnostics.R.drawable.ic_transfer_card)
								.notifColor(R.color.error_notif_color)
								.title(context.getString(R.string.ctx__dtx_card_title))
								.body(context.getString(R.string.ctx__ctx_result_failure_string))
								.buttonText(context.getString(R.string.common__close))
								.is(ConfigFeature.DataTransfer, ConfigFeatureState.ENABLED)
								.addClickEvent(com.fenvilix.core.diagnostics.R.id.retry_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card card) {
                                        // Retry saves no reminder, so the error card stays until
                                        // it is dismissed or a newer result replaces it.
                                        Hub.getInstance(context)
                                                .launch(DataTransferFeature.ID);
                                    }
                                })
								.addClickEvent(com.fenvilix.healthchecker.R.id.dismiss_button, new ICallback() {
                                    @Override
                                    public void callback(View view, Card card) {
                                        // Set the last reminder date.
                                        Reminders reminders = new Reminders(card.getContext());
                                        // Saving the timestamp first means the redraw below
                                        // rebuilds the home screen with getCard returning null for
                                        // this result.
                                        reminders.setLastReminder("CTX", resultsStats.timestamp);

                                        // Refresh the home screen.
                                        Hub.getInstance(context)
                                                .events()
                                                .raiseEvent(IRedrawEvent.class);
                                    }
                                });
						break;
				}
			}
		}

		return transferSummaryCard;
	}
}
