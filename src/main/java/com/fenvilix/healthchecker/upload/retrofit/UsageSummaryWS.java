/*
 * Builds usage summaries from locally stored metrics, queues them for upload and trims the stored
 * data they cover. Both upload and uploadNow create a summary with UsageSummaryManager, raise it
 * as an upload event and write its text to history. After that they delete battery, data usage,
 * event and process records older than the summary's time stamp; upload always does this, and
 * uploadNow only when asked. The queue later hands the item to exec, which posts it synchronously
 * to the daily summary endpoint and reports the result to the queue callback.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.database.dao.BatteryDao;
import com.fenvilix.healthchecker.database.dao.DataUsageDao;
import com.fenvilix.healthchecker.database.dao.EventDao;
import com.fenvilix.healthchecker.database.dao.HistoryDao;
import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.database.model.History;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public class UsageSummaryWS extends UploadWSBase<UsageSummary>
{

    @Override
    public boolean wifiOnly()
    {
        // Any network may carry the upload.
        return false;
    }

    @Override
    public void exec(final Context context, UploadItem item)
    {
        ISettings settings = new SettingsAdapter(context);

        UsageSummary summary = getData(item);

        UploadSummaryInterface service = ServiceGenerator.createService(context, settings.getDiagnosticsUrl() + "/api/device/v4", UploadSummaryInterface.class);

        final Callback<String> callback = new Callback<>(context, item);
        try
        {
            // This is a blocking call; success is reported with an empty string body and the
            // server Response.
            Response result = service.sendStats(settings.getTagCode(), summary);
            callback.success("", result);
        }
        catch (RetrofitError e)
        {
            callback.failure(e);
        }
    }

    public static void upload(Context context)
    {
        UsageSummary usageSummary = null;

        // Process and create summary
        UsageSummaryManager summaryManager = new UsageSummaryManager();
        // This create call takes no end time, unlike uploadNow, which passes the current Date.
        usageSummary = summaryManager.create(context);

        // Add to the upload queue
        upload(context, usageSummary);

        // Add to history
        HistoryDao historyDao = new HistoryDao(context);
        // Purging comes after queuing and the history entry and uses the summary's own time stamp.
        // Local records up to that time are therefore removed once the summary is queued, while
        // the upload itself may still be pending.
        historyDao.addHistory(History.Type.SUMMARY, usageSummary.toString());

        // Purge records older than the summary time stamp
        purgeData(context, usageSummary.getTimeStamp());
    }

    /**
     * Create summary report up to the current time
     * @param purge - Purge old items after uploading
     */
    public static void uploadNow(Context context, boolean purge)
    {
        UsageSummary usageSummary = null;

        // Process and create summary
        UsageSummaryManager summaryManager = new UsageSummaryManager();
        // Passing the current time makes the summary cover data up to the moment of the call.
        usageSummary = summaryManager.create(context, new Date());

        // Add to the upload queue
        upload(context, usageSummary);

        // Add to history
        HistoryDao historyDao = new HistoryDao(context);
        historyDao.addHistory(History.Type.SUMMARY, usageSummary.toString());

        // Purge records older than the summary time stamp
        if(purge)
        {
            // With purge false the raw records stay, so a later summary can cover them again.
            purgeData(context, usageSummary.getTimeStamp());
        }
    }

    public static void upload(Context context, UsageSummary usageSummary)
    {
        // Add to upload queue
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, usageSummary);
    }

    /**
     * Remove data older than date/time passed in
     */
    private static void purgeData(Context context, Date maxDate)
    {
        // battery data usage
        BatteryDao batteryDao = new BatteryDao(context);
        // Each of the four DAOs is given the same cutoff, so all stores are trimmed to one point
        // in time.
        batteryDao.delete(maxDate);

        // mobile data usage
        DataUsageDao dataUsageDao = new DataUsageDao(context);
        dataUsageDao.delete(maxDate);

        // system events
        EventDao eventDao = new EventDao(context);
        eventDao.delete(maxDate);

        // process data usage
        ProcessDao processDao = new ProcessDao(context);
        processDao.delete(maxDate);
    }

    /**
     * Retrofit service interfaces
     */
    interface UploadSummaryInterface
    {
        @POST("/{tagcode}/diagnostics/dailySummary")
        Response sendStats(@Path("tagcode") String tagCode, @Body UsageSummary deviceInfo);
    }
}
