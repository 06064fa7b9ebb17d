/*
 * Builds, saves and reloads the results of a finished transfer. collect resolves its dependencies
 * from Ioc and reads the session's stored progress. It then fills one TransferResultsStats through
 * helpers that share the collector's fields, and saves the result through StateAdapter under the
 * stats type's name. buildItems reads a saved result back and turns it into ordered title and
 * value rows for display. Within collect, computeTiming must run before applyTransferBytes,
 * because it sets totalBytes.
 */
package com.fenvilix.core.datatransfer.lib.stats;

import android.content.Context;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.StateAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.dto.DeviceAndPasswordDto;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressItem;
import com.fenvilix.core.datatransfer.lib.service.transfer.TransferContext;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferType;
import com.fenvilix.core.datatransfer.lib.utils.MeasurementUtils;
import com.fenvilix.core.datatransfer.lib.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StatsCollector {

    ProgressCollection progress;
    List<StatsItem> items;
    TransferResultsStats stats;

    Context context;
    ISettings settings;
    Session session;

    /**
     * Set only when progress has an end time. Otherwise it stays 0, so both byte totals are
     * recorded as 0.
     */
    float totalBytes;
    float durationSeconds;
    float speed = 0;


    /**
     * A new stats object is made on each call, but totalBytes and speed keep earlier values on a
     * reused collector.
     */
    private void loadDependencies() {

        context = (Context) Ioc.getInstance().get(TransferContext.class);
        session = Ioc.getInstance().get(Session.class);
        // This is a snapshot deserialized from storage, so later session updates are not seen.
        progress = session.getProgressCollection();
        stats = new TransferResultsStats();
        settings = new SettingsAdapter(context);
    }


    public TransferResultsStats collect(TransferResultsStats.Status status) {

        loadDependencies();

        computeTiming();
        applyTransferBytes();
        copyProgress(progress);
        applySourceAndTarget();

        // Replaces the lastError that copyProgress copied with the status name.
        if (status == TransferResultsStats.Status.Cancelled) {
            stats.lastError = TransferResultsStats.Status.Cancelled.toString();
        }

        stats.timestamp = new Date();
        stats.status = status;


        stats.tagID = settings.getTagCode();
        stats.imei = DeviceUtils.getDeviceId(context);
        stats.ssid = new NetworkUtils(context).getSsid();
        stats.transactionId = settings.getTransactionId();

        if (session.getBanner() != null) {
            stats.sourceTagCode = session.getBanner().getSourceTagCode();
        }

        // The stats default to Cloud. Only a Wifi transfer type switches them, so a null type also
        // saves as Cloud.
        TransferResultsStats.StatsType statsType = TransferResultsStats.StatsType.Cloud_Stats;
        if (session.getTransferType() == TransferType.Wifi) statsType = TransferResultsStats.StatsType.Wifi_Stats;

        // Saving under the type name overwrites the previous result of that type. buildItems with
        // the same type reads it back.
        StateAdapter<TransferResultsStats> statsAdapter = new StateAdapter<TransferResultsStats>(context, TransferResultsStats.class, statsType.toString());
        statsAdapter.saveState(context, stats);
        return stats;
    }


    /**
     * Builds the display rows from the stored stats of the given type.
     */
    public List<StatsItem> buildItems(TransferResultsStats.StatsType statsType) {

        // A new list is created on each call. If nothing is saved for the type, the list comes
        // back empty.
        items = new ArrayList<>();

        context = (Context) Ioc.getInstance().get(TransferContext.class);
        StateAdapter<TransferResultsStats> statsAdapter = new StateAdapter<TransferResultsStats>(context, TransferResultsStats.class, statsType.toString());
        TransferResultsStats stats = statsAdapter.getState(context);

        if (stats == null) {
            return items;
        }

        if (stats.timestamp != null) {
            // Uses the device's default locale: day without leading zero, abbreviated month, and
            // 24-hour time.
            SimpleDateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm:ss");
            String dateStr = df.format(stats.timestamp);
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_date), dateStr));
        }

        items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_transfer_duration_title), stats.duration));
        items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_transfer_speed_title), stats.speed));

        if (stats.totalBytesSent > 0) {
            // Inserted at index 1, after the date. With a timestamp, the rows go date, size,
            // duration, speed; without one, they go duration, size, speed.
            items.add(1, new StatsItem(context.getString(R.string.ctx__dt_stats_sent_total_size_title), "" + MeasurementUtils.formatSize(stats.totalBytesSent)));
        } else {
            items.add(1, new StatsItem(context.getString(R.string.ctx__dt_stats_received_total_size_title), "" + MeasurementUtils.formatSize(stats.totalBytesReceived)));
        }

        if (stats.reconnects > 0) {
            // Also inserted at index 1, which pushes the size row down: date, reconnects, size,
            // duration, speed.
            items.add(1, new StatsItem(context.getString(R.string.ctx__dt_stats_reconnect_count_title), "" + stats.reconnects));
        }

        addCountItems(items, stats);

        items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_source_device_title), stats.source));
        items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_target_device_title), stats.target));

        return items;
    }

    /**
     * With no end time, duration and speed are left at whatever TransferResultsStats starts with.
     */
    private void computeTiming() {

        if (progress.getEnd() != null) {

            totalBytes = sumBytes(progress);
            // The long division truncates before the float conversion. For example, 2500 ms gives
            // 2 s, and 999 ms gives 0, which takes the zero branch.
            durationSeconds = (progress.getEnd().getTime() - progress.getStart().getTime()) / 1000;

            if (durationSeconds > 0) {
                // Bytes per second. For example, 10,000,000 bytes over 4 s gives 2,500,000.
                speed = totalBytes / durationSeconds;
                stats.duration = MeasurementUtils.durationToHMS(durationSeconds);
                stats.speed = MeasurementUtils.formatSpeed(speed);
            } else {
                stats.duration = MeasurementUtils.durationToHMS(0f);
                stats.speed = MeasurementUtils.formatSpeed(0f);
            }
        }
    }

    private void applyTransferBytes() {

        // Get total bytes, dependent on if we have sent, or received data
        if (session.getTransferMode() == TransferMode.Backup) {
            stats.totalBytesSent = totalBytes;
        } else {
            stats.totalBytesReceived = totalBytes;
        }
    }

    private void applySourceAndTarget() {

        // Backup reports the local device as the source. Any other mode takes the old device from
        // the stored pair, so the pair must have been stored.
        if (session.getTransferMode() == TransferMode.Backup) {
            stats.source = DeviceAndPasswordDto.getLocalDeviceString();
        } else {
            stats.source = session.getDevicePair().getOldDevice();
        }

        stats.target = session.getDevicePair().getNewDevice();
    }

    /**
     * Each type's count and size rows appear only when its count is positive, while skipped rows
     * are checked separately. For example, 0 images transferred with 3 skipped shows only the
     * skipped-images row.
     */
    private void addCountItems(List<StatsItem> items, TransferResultsStats stats) {
        // Counts
        if (stats.imageNum > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_receive_image_num_title), "" + stats.imageNum));
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_size_images_title), "" + MeasurementUtils.formatSize(stats.imageBytes)));
        }

        if (stats.imagesSkipped > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_skipped_image_title), "" + stats.imagesSkipped));
        }

        if (stats.videoNum > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_receive_video_num_title), "" + stats.videoNum));
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_size_videos_title), "" + MeasurementUtils.formatSize(stats.videoBytes)));
        }
        if (stats.videosSkipped > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_skipped_video_title), "" + stats.videosSkipped));
        }

        if (stats.contactNum > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_contact_num_title), "" + stats.contactNum));
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_size_contacts_title), "" + MeasurementUtils.formatSize(stats.contactBytes)));
        }
        if (stats.contactsSkipped > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_skipped_contact_title), "" + stats.contactsSkipped));
        }

        if (stats.smsNum > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_receive_sms_num_title), "" + stats.smsNum));
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_size_sms_title), "" + MeasurementUtils.formatSize(stats.smsBytes)));
        }

        if (stats.smsSkipped > 0) {
            items.add(new StatsItem(context.getString(R.string.ctx__dt_stats_skipped_sms_title), "" + stats.smsSkipped));
        }

    }

    private void copyProgress(ProgressCollection progress) {

        // Copied before collect's Cancelled check, which may overwrite lastError.
        stats.reconnects = progress.getReconnects();
        stats.lastError = progress.getLastError();

        // Bytes
        for (ContentType type : progress.getProgress().keySet()) {
            ProgressItem item = progress.getProgress().get(type);

            // Only these four content types fill per-type fields. Other types still count toward
            // sumBytes.
            switch (type) {
                case Images:
                    stats.imageBytes = item.getActualBytes();
                    stats.imageNum = item.getActual();
                    stats.imagesSkipped = item.getSkip();
                    break;
                case Videos:
                    stats.videoBytes = item.getActualBytes();
                    stats.videoNum = item.getActual();
                    stats.videosSkipped = item.getSkip();
                    break;
                case Contacts:
                    stats.contactBytes = item.getActualBytes();
                    stats.contactNum = item.getActual();
                    stats.contactsSkipped = item.getSkip();
                    break;
                case Sms:
                    stats.smsBytes = item.getActualBytes();
                    stats.smsNum = item.getActual();
                    stats.smsSkipped = item.getSkip();
                    break;
            }
        }
    }

    /**
     * Sums actual bytes over every content type in the collection, not just the four that
     * copyProgress records.
     */
    private float sumBytes(ProgressCollection progress) {
        float bytes = 0;
        for (ContentType type : progress.getProgress().keySet()) {
            ProgressItem item = progress.getProgress().get(type);
            bytes += item.getActualBytes();
        }
        return bytes;
    }


    /**
     * A fresh collector per call means totals and speed start at 0. The collector takes its
     * Context from Ioc inside collect.
     */
    public static TransferResultsStats collectStats(Context context, TransferResultsStats.Status status) {
        StatsCollector sc = new StatsCollector();
        return sc.collect(status);
    }


}
