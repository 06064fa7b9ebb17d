/*
 * Runs the end-of-transfer reporting and picks the cloud transport for the configured provider.
 * transferComplete reads the shared Session from Ioc and stamps the progress end time. It then
 * stores an outcome metric and collects result stats. For some transfer types and modes it also
 * raises an upload event carrying the DTO built by getTransferStatsDto. Last, it broadcasts the
 * stats in an intent. getTransferType maps the stored provider setting to a TransferType, and
 * getTransport uses that choice to select and fetch a CloudTransport.
 */
package com.fenvilix.core.datatransfer.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ContentTransferProvider;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.datatransfer.feature.DataTransferFeature;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressItem;
import com.fenvilix.core.datatransfer.lib.retrofit.dto.TransferStatsDto;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.stats.StatsCollector;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.CloudTransport;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.transport.TransportFactory;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.framework.hub.Hub;

import java.util.Date;

public class TransferUtils {
    /**
     * Action of the broadcast sent when a transfer ends; receivers find the collected
     * TransferResultsStats under TRANSFER_COMPLETE_STATS.
     */
    public static final String TRANSFER_COMPLETE_INTENT = "com.fenvilix.core.datatransfer.COMPLETE";
    public static final String TRANSFER_COMPLETE_STATS = "STATS";

    /**
     * Upload outcome and stats
     *
     * @param context Context
     */
    public void transferComplete(Context context) {
        // The Session comes from the Ioc container, so this method and getTransferStatsDto read
        // the same instance and its progress collection.
        Session session = Ioc.getInstance().get(Session.class);
        Session.State result = session.getState();

        // metrics - outcome
        Outcome summary = new Outcome();
        summary.feature = DataTransferFeature.ID;
        // Only the Complete state counts as success here; Cancelled and every other state are
        // recorded as FAIL.
        summary.state = result == Session.State.Complete ? Outcome.State.SUCCESS : Outcome.State.FAIL;
        // Stores the mode name in upper case, for example Backup becomes "BACKUP".
        summary.setValue("TYPE", session.getTransferMode().toString().toUpperCase());

        ProgressCollection progress = session.getProgressCollection();
        // Stamps the end time before the DTO is built at the upload step, because
        // getTransferStatsDto computes the duration from this end date.
        Date endDate = new Date();
        progress.setEnd(endDate);
        session.setProgressCollection(progress);

        // Records the count of items actually transferred for each of the four content types,
        // turned into strings.
        summary.setValue("CONTACTS", "" + progress.getProgress(ContentType.Contacts).getActual());
        summary.setValue("IMAGES", "" + progress.getProgress(ContentType.Images).getActual());
        summary.setValue("VIDEOS", "" + progress.getProgress(ContentType.Videos).getActual());
        summary.setValue("SMS", "" + progress.getProgress(ContentType.Sms).getActual());

        OutcomeEvent.storeOutcome(context, summary);

        // stats
        TransferResultsStats statsResults;
        // The stats status has three outcomes: Complete maps to Success, Cancelled to Cancelled,
        // and any other state to Error, unlike the two-way outcome metric above.
        switch (result) {
            case Complete:
                statsResults = StatsCollector.collectStats(context, TransferResultsStats.Status.Success);
                break;
            case Cancelled:
                statsResults = StatsCollector.collectStats(context, TransferResultsStats.Status.Cancelled);
                break;
            default:
                statsResults = StatsCollector.collectStats(context, TransferResultsStats.Status.Error);
                break;
        }

        if (uploadTransferStats(session)) {
            TransferStatsDto transferStatsDto = getTransferStatsDto(context);
            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, transferStatsDto);
        }

        // internal broadcast
        Intent intent = new Intent(TransferUtils.TRANSFER_COMPLETE_INTENT);
        intent.putExtra(TransferUtils.TRANSFER_COMPLETE_STATS, statsResults);
        context.sendBroadcast(intent);
    }

    /**
     * Uploads unless the transfer is Wifi in a mode other than Restore: Wifi with Backup gives
     * false, Wifi with Restore gives true, and GoogleDrive or Aws with any mode gives true.
     */
    private boolean uploadTransferStats(Session session) {
        return (session.getTransferType() != TransferType.Wifi) || (session.getTransferMode() == TransferMode.Restore);
    }

    public TransferStatsDto getTransferStatsDto(Context context) {
        Session session = Ioc.getInstance().get(Session.class);
        ProgressCollection progressCollection = session.getProgressCollection();
        NetworkUtils networkUtils = new NetworkUtils(context);
        // Zero in both coordinates stands for no location; it is replaced only when a location is
        // agreed and found.
        double latitude = 0;
        double longitude = 0;
        Session.State result = session.getState();

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        // The device location is only looked up when the location setting has been agreed to.
        if (settingsAdapter.getLocationAgreed()) {
            Location location = getLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        // The duration is in whole seconds through long division: a start at 10,000 ms and an end
        // at 75,500 ms give 65. The target is the pair's new device.
        TransferStatsDto.Builder builder = new TransferStatsDto.Builder(settingsAdapter.getTagCode())
                .setImei(DeviceUtils.getDeviceId(context))
                .setSsid(networkUtils.getSsid())
                .setTimestamp(new Date())
                .setDuration(String.valueOf((progressCollection.getEnd().getTime() - progressCollection.getStart().getTime()) / 1000))
                .setTarget(session.getDevicePair().getNewDevice())
                .setTransactionId(settingsAdapter.getTransactionId())
                .setTransferStatus((result == Session.State.Complete) ? "complete" : "failed")
                .setReconnects(progressCollection.getReconnects());

        // The store coordinates are only sent when at least one is non-zero, so a fix at exactly
        // 0,0 is left out just like a missing one.
        if ((latitude != 0) || (longitude != 0)) {
            builder.setStoreLatitude(Double.toString(latitude));
            builder.setStoreLongitude(Double.toString(longitude));
        }

        if (session.getBanner() != null) {
            builder.setSourceTagCode(session.getBanner().getSourceTagCode());
        }

        // In Backup the source is the local device string; in every other mode it is the old
        // device of the session's pair.
        if (session.getTransferMode() == TransferMode.Backup) {
            builder.setSource(DeviceAndPasswordDto.getLocalDeviceString());
        } else {
            builder.setSource(session.getDevicePair().getOldDevice());
        }

        // Only content types present in the progress map set builder fields, and types other than
        // these four are ignored.
        for (ContentType type : progressCollection.getProgress().keySet()) {
            ProgressItem progressItem = progressCollection.getProgress().get(type);
            switch (type) {
                case Contacts:
                    builder.setContactBytes(progressItem.getActualBytes())
                            .setContactNum(progressItem.getActual())
                            .setContactSkips(progressItem.getSkip());
                    break;
                case Images:
                    builder.setImageBytes(progressItem.getActualBytes())
                            .setImageNum(progressItem.getActual())
                            .setImageSkips(progressItem.getSkip());
                    break;
                case Videos:
                    builder.setVideoBytes(progressItem.getActualBytes())
                            .setVideoNum(progressItem.getActual())
                            .setVideoSkips(progressItem.getSkip());
                    break;
                case Sms:
                    builder.setSmsBytes(progressItem.getActualBytes())
                            .setSmsNum(progressItem.getActual())
                            .setSmsSkips(progressItem.getSkip());
                    break;
                default:
                    break;
            }
        }

        String errorMsg;
        // Cancelled gives the reason "cancelled". Every other state, including Complete, passes on
        // the last error the progress collection recorded.
        switch (result) {
            case Cancelled:
                errorMsg = result.toString().toLowerCase();
                break;
            default:
                errorMsg = progressCollection.getLastError();
                break;
        }

        return builder.setIncompleteReason(errorMsg).build();
    }


    /**
     * Uses the TransferContext from Ioc rather than a caller's context. It returns the provider's
     * last known fix, not a fresh one, or null when none can be read.
     */
    private Location getLocation() {
        Context context = Ioc.getInstance().get(TransferContext.class);

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS takes precedence. When GPS is enabled but fine-location permission is missing, the
        // method returns null without trying the network provider.
        if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } else if (mLocationManager != null && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
        return null;
    }

    /**
     * Get TransferType based on CtxSettingsAdapter configured value
     *
     * @param context Context
     * @return transfer type
     */
    public TransferType getTransferType(Context context) {
        TransferType target;
        // The provider comes from the stored default-provider setting, so this result changes only
        // when that setting changes.
        ContentTransferProvider type = new CtxSettingsAdapter(context).getDefaultContentTransferProvider();

        switch (type) {
            case GOOGLE_DRIVE:
                target = TransferType.GoogleDrive;
                break;
            case AWS:
                target = TransferType.Aws;
                break;
            // Any provider other than AWS, including GOOGLE_DRIVE, yields GoogleDrive.
            default:
                target = TransferType.GoogleDrive;
                break;
        }
        return target;
    }

    public CloudTransport getTransport(Context context) {
        TransferUtils transferUtils = new TransferUtils();
        // The factory implementation must be selected before the lookup, because Ioc returns
        // whichever CloudTransport the selection registered.
        TransportFactory.selectImplementation(transferUtils.getTransferType(context));
        return Ioc.getInstance().get(CloudTransport.class);
    }
}
