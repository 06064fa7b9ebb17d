/*
 * Shows the end-of-transfer screen in one of two forms. The plain form has a link to the transfer
 * statistics. The trade-in form is used when the session holds a banner with a non-empty source
 * price. isCompleteWithTrade makes that choice, and getLayout, wireEvents and refresh each repeat
 * it, so they agree on which views exist. On selection the screen may show a blocking reminder
 * dialog, chosen from the old device's name. In the trade-in form the user can finish or accept
 * the trade; accepting also posts a metrics event in the background.
 */
package com.fenvilix.core.datatransfer.ui.shared;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.dto.Banner;
import com.fenvilix.core.datatransfer.lib.retrofit.MetricsApi;
import com.fenvilix.core.datatransfer.lib.retrofit.dto.MetricsDto;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.stats.ui.TransferStatsActivity;
import com.fenvilix.core.datatransfer.lib.ui.BannerUI;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import java.util.Currency;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class TransferCompleteFragment extends BaseFragment
{
    private static final String TAG = "TransferCompleteActivity";
    /**
     * Shared session from the Ioc container, fetched once when the fragment is constructed and
     * read by every handler below.
     */
    Session session = Ioc.getInstance().get(Session.class);


    @Override
    protected int getLayout()
    {
        // This is for Device Trade use. When complete, device should be able proceed with trade
        return (isCompleteWithTrade()) ? R.layout.fragment_datatransfer_with_trade_complete : R.layout.fragment_datatransfer_complete;
    }

    @Override
    public void selected()
    {
        super.selected();
        RemindUserPostTransfer();
    }

    public void RemindUserPostTransfer()
    {
        try {
            // A missing device pair or device name throws here and lands in the catch below, so
            // the screen simply shows no reminder.
            String oldDevice = session.getDevicePair().getOldDevice();
            // Lowercasing makes the match case-insensitive; either marker in the old device name
            // triggers the dialog.
            if (oldDevice.toLowerCase().contains("ios") || oldDevice.toLowerCase().contains("iphone")) {
                PostDataTransferDialogFragment dialogFragment = new PostDataTransferDialogFragment();
                dialogFragment.show(getActivity().getSupportFragmentManager(), TAG);
            }
        } catch (Exception ex) {
            Log.e(TransferCompleteFragment.class.getSimpleName(), ex.toString());
        }
    }


    @Override
    public void wireEvents()
    {
        super.wireEvents();
        if (isCompleteWithTrade()) {
            wireEventsForTrade();
        } else {
            // In the plain layout the statistics link is a Button. The trade layout uses a
            // TextView, wired separately in wireEventsForTrade.
            Button dt_details_link = (Button) view.findViewById(R.id.dt_see_transfer_details);
            dt_details_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.sendAnalyticsEvent(context,
                        AnalyticsTracker.EventAction.BUTTON_PRESS,
                        context.getString(R.string.hub__transfer_stats_btn_click));
                    Intent intent = new Intent(context, TransferStatsActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Any transfer type other than Wifi asks the statistics screen for cloud
                    // statistics; for Wifi the extra is left unset.
                    if (session.getTransferType() != TransferType.Wifi) {
                        intent.putExtra(TransferStatsActivity.STATS_TYPE_EXTRA, TransferResultsStats.StatsType.Cloud_Stats);
                    }
                    // The NEW_TASK flag allows this start even when context is not an activity.
                    context.startActivity(intent);
                }
            });
        }
    }

    private void wireEventsForTrade()
    {
        final TextView details_link_view = (TextView) view.findViewById(R.id.dt_details_link);
        final FlatButton button_done_view = (FlatButton) view.findViewById(R.id.transfer_complete_button_done);
        final FlatButton button_trade_view = (FlatButton) view.findViewById(R.id.transfer_complete_button_trade);

        details_link_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AnalyticsTracker.sendAnalyticsEvent(context,
                    AnalyticsTracker.EventAction.BUTTON_PRESS,
                    context.getString(R.string.hub__transfer_stats_btn_click));
                Intent intent = new Intent(context, TransferStatsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (session.getTransferType() != TransferType.Wifi) {
                    intent.putExtra(TransferStatsActivity.STATS_TYPE_EXTRA, TransferResultsStats.StatsType.Cloud_Stats);
                }
                startActivity(intent);
            }
        });

        button_done_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done records the Complete state on the session first and then ends the player
                // with true. The trade path below ends it with false and never sets this state.
                session.setState(Session.State.Complete);
                getPlayer().finish(true);
            }
        });

        button_trade_view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The metrics post runs on an AsyncTask and is not awaited, so the player finishes
                // and the trade-in feature launches right away.
                postTradeAcceptedFromCTX();
                getPlayer().finish(false);
                Hub.getInstance(context).launch(ConfigFeature.TradeIn.toString());
            }
        });
    }

    @Override
    protected void refresh()
    {
        // This is for Device Trade use. When complete, device should be able proceed with trade
        if (isCompleteWithTrade()) {
            Banner banner = session.getBanner();

            // The trade layout shows its own offer text, so the shared banner is hidden here
            // instead of being drawn by the base refresh.
            BannerUI.hideBanner((ViewGroup) view.findViewById(R.id.banner_container));

            TextView banner_message_view = (TextView) view.findViewById(R.id.transfer_complete_trade_message);
            TextView banner_price_view = (TextView) view.findViewById(R.id.transfer_complete_trade_price);
            TextView details_link_view = (TextView) view.findViewById(R.id.dt_details_link);
            FlatButton button_done_view = (FlatButton) view.findViewById(R.id.transfer_complete_button_done);
            FlatButton button_trade_view = (FlatButton) view.findViewById(R.id.transfer_complete_button_trade);

            // On the source device the trade button stays and the details link is hidden.
            // Otherwise the link is kept and underlined, and the trade button is hidden, which
            // leaves Done as the only action.
            if (session.getBanner().isSourceDevice()) {
                details_link_view.setVisibility(View.GONE);

                // The second format argument is an empty string, so whatever placeholder it fills
                // comes out blank.
                banner_message_view.setText(String.format(context.getString(R.string.ctx__tradein_this_device),
                    banner.getOldDeviceName(), ""));

                // Done button gets the card-back theme, trade button the customer theme
                button_done_view.setCustomerTheme(Theme.THEME_CARD_BACK);
                button_trade_view.setCustomerTheme(Theme.THEME_CUSTOMER);
            } else {

                // Set the underline for details_link_view to indicate to user that it is a link
                String details_text = details_link_view.getText().toString();
                SpannableString spanString = new SpannableString(details_text);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                details_link_view.setText(spanString);

                banner_message_view.setText(String.format(context.getString(R.string.ctx__tradein_your_old_device),
                    banner.getOldDeviceName(), ""));

                button_trade_view.setVisibility(View.GONE);
                button_done_view.setCustomerTheme(Theme.THEME_CUSTOMER);
            }

            // Currency.getInstance takes an ISO 4217 code and throws IllegalArgumentException for
            // an unknown one. For example, code USD with price 150 shows as $150 in a US locale,
            // since getSymbol uses the default locale.
            Currency curr = Currency.getInstance(banner.getSourceCurrencyCode());
            String currencySymbol = curr.getSymbol();
            banner_price_view.setText(currencySymbol + banner.getSourcePrice());
        } else {
            super.refresh();
        }
    }


    private boolean isCompleteWithTrade()
    {
        // True only when a banner exists and its source price is non-null and non-empty. An empty
        // price string falls back to the plain layout.
        return (session.getBanner() != null) &&
            (session.getBanner().getSourcePrice() != null) &&
            (!session.getBanner().getSourcePrice().isEmpty());
    }

    @Override
    public boolean goBack()
    {
        // Finished: end the player
        getPlayer().stop();
        return false;
    }

    private void postTradeAcceptedFromCTX()
    {
        // The request runs off the main thread. Its response, or the one carried by a
        // RetrofitError, is returned, but onPostExecute ignores it.
        new AsyncTask<Void, Void, Response>()
        {
            @Override
            protected Response doInBackground(Void... params)
            {
                Response response;
                MetricsDto metricsDto = new MetricsDto();
                metricsDto.setType("TRADE_ACCEPT_FROM_CTX");
                SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                MetricsApi service = ServiceGenerator.createService(context, MetricsApi.class);
                try {
                    // The metrics are posted under the tag code read from the settings.
                    response = service.postMetrics(settingsAdapter.getTagCode(), metricsDto);
                } catch (RetrofitError error) {
                    // For a network failure Retrofit carries no response, so this can be null.
                    response = error.getResponse();
                }
                return response;
            }


            @Override
            protected void onPostExecute(Response response)
            {
                // Do nothing at the moment
            }
        }.execute();
    }


    /**
     * Static nested class, so the framework can recreate it through the default constructor.
     */
    public static class PostDataTransferDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Retaining the instance keeps the dialog across configuration changes. With both
            // setCancelable calls, the back key and outside taps don't close it, so only OK
            // dismisses it.
            this.setRetainInstance(true);
            this.setCancelable(false);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.ctx__disable_find_my_iphone))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.common__ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });
            return builder.create();
        }
    }
}
