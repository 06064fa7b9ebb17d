/*
 * Requests trade-in quotes and estimations for this device from the diagnostics trade-in API. The
 * constructor builds one HMAC-signed client on "/api/v5/tradein/client" with an 8-second timeout
 * and reads the tag code once. Callers either pass their own callback or use the overloads that
 * push results into the TradeManager singleton. There a received TradeInfo is announced, and for
 * quotes only, a failure is announced too.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.CustomerKeys;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.TradeInfo;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class TradeWS
{
    private Context context;
    private ISettings settings;
    /**
     * Captured at construction; getQuote and getEstimation use this value even if settings change
     * later.
     */
    private String tagCode;

    private TradeInterface service;

    public TradeWS(Context context)
    {
        this.context = context;
        this.settings = new DiagnosticsSettingsAdapter(context);
        this.tagCode = settings.getTagCode();

        Class<TradeInterface> clazz = TradeInterface.class;
        String url = settings.getDiagnosticsUrl() + "/api/v5/tradein/client";
        ServiceConfig config = ServiceConfig.Create(context).hmac(new CustomerKeys(context)).timeout(8).endPoint(url);
        service = ServiceGenerator.createService(clazz, config);
    }

    public void getQuote(DeviceTradeInfo deviceTradeInfo, Callback<TradeInfo> cb)
    {
        // The caller's callback receives the raw outcome, and TradeManager is not notified on this
        // path.
        service.getQuote(tagCode, deviceTradeInfo, cb);
    }

    public void getQuote(final DeviceTradeInfo deviceTradeInfo)
    {
        service.getQuote(tagCode, deviceTradeInfo, new Callback<TradeInfo>()
        {
            @Override
            public void success(TradeInfo s, Response response)
            {
                onQuoteResult(s, response);
            }

            private void onQuoteResult(TradeInfo tradeInfo, Response response)
            {
                // A success without a body is dropped, so in that case TradeManager hears neither
                // a result nor a failure.
                if (tradeInfo != null)
                {
                    TradeManager tradeManager = TradeManager.getInstance(context);
                    tradeManager.notifyTradeInfoReceived(tradeInfo);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                Log.d("TradeWS", error.toString());
                TradeManager tradeManager = TradeManager.getInstance(context);
                tradeManager.notifyQuoteFailed(error);
            }
        });
    }

    public void getEstimation()
    {
        // The estimation request sends a newly constructed DeviceTradeInfo with no fields set by
        // this method.
        DeviceTradeInfo deviceTradeInfo = new DeviceTradeInfo();
        service.getEstimation(tagCode, deviceTradeInfo, new Callback<TradeInfo>()
        {
            @Override
            public void success(TradeInfo s, Response response)
            {
                onEstimationResult(s, response);
            }

            private void onEstimationResult(TradeInfo tradeInfo, Response response)
            {
                if (tradeInfo != null)
                {
                    // Quotes and estimations both reach notifyTradeInfoReceived, and this flag is
                    // the only mark set here that tells an estimation apart.
                    tradeInfo.isEstimate = true;
                    TradeManager tradeManager = TradeManager.getInstance(context);
                    tradeManager.notifyTradeInfoReceived(tradeInfo);
                }
            }

            @Override
            public void failure(RetrofitError error)
            {
                // Estimation failures are only logged; unlike getQuote, TradeManager is not told.
                Log.e("TradeWS", error.toString());
            }
        });
    }

    /**
     * The url argument fills the {tagcode} path segment of the quote endpoint rather than
     * replacing the base URL; for example "ABC" posts to the base URL plus
     * "/diagnosticsquote/ABC".
     */
    public void post(String url, DeviceTradeInfo deviceTradeInfo, Callback<TradeInfo> cb)
    {
        service.getQuote(url, deviceTradeInfo, cb);
    }

    public void postEstimation(String url, DeviceTradeInfo deviceTradeInfo, Callback<TradeInfo> cb)
    {
        // Works like post, but against the "/estimation/{tag_code}" path.
        service.getEstimation(url, deviceTradeInfo, cb);
    }

    interface TradeInterface
    {
        @POST("/diagnosticsquote/{tagcode}")
        void getQuote(@Path("tagcode") String tagCode,
                        @Body DeviceTradeInfo deviceTradeInfo,
                        Callback<TradeInfo> cb);

        @POST("/estimation/{tag_code}")
        void getEstimation(@Path("tag_code") String tagCode,
                      @Body DeviceTradeInfo deviceTradeInfo,
                      Callback<TradeInfo> cb);
    }
}
