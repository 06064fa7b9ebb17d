/*
 * Shows transfer progress as up to four rows (contacts, SMS, images and videos) plus an overall
 * percentage and time estimates. updateCategories resets every row and hides the rows the scan
 * summary reports as empty; it runs both when the view is created and each time the fragment is
 * selected. Each progress callback maps every reported category to its row, updates that row's bar
 * and count text, and has the formatter recompute the totals. The screen is kept on while the
 * fragment is attached.
 */
package com.fenvilix.core.datatransfer.ui.shared;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.dto.ScanSummary;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.progress.ProgressCollection;
import com.fenvilix.core.datatransfer.lib.progress.ProgressFormatter;
import com.fenvilix.core.datatransfer.lib.progress.ProgressItem;
import com.fenvilix.core.datatransfer.lib.state.session.Session;
import com.fenvilix.core.datatransfer.lib.state.session.enums.TransferMode;

public class TransferProgressFragment extends BaseFragment
{
    /**
     * Reused across progress calls; recalculate must run before getPercentage and getEstimates are
     * read.
     */
    private ProgressFormatter formatter = new ProgressFormatter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the super call, because updateCategories does nothing while view is null.
        updateCategories();
        return view;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_datatransfer_progress;
    }

    /*
     *  Enables the progress bar of the given row and clears its dt_overview and dt_detail texts.
     */
    private void initProgressBar(int layoutResId)
    {
        ViewGroup viewGroupResId = (ViewGroup) view.findViewById(layoutResId);
        ((ProgressBar) viewGroupResId.findViewById(R.id.dt_progressbar)).setEnabled(true);
        ((TextView) viewGroupResId.findViewById(R.id.dt_overview)).setText("");
        ((TextView) viewGroupResId.findViewById(R.id.dt_detail)).setText("");
    }

    private void updateProgressBar(ProgressCollection collection, int layoutResId, ContentType category)
    {
        // The key comes from the collection's own key set, so the lookup finds an entry. The
        // overview text set below reads the friendly name, the position, the of string and then
        // the total.
        ProgressItem progress = collection.getProgress().get(category);
        ViewGroup viewGroupResId = (ViewGroup) view.findViewById(layoutResId);
        ProgressBar bar = (ProgressBar) viewGroupResId.findViewById(R.id.dt_progressbar);

        if (category == ContentType.Contacts) {
            // Contacts progress is counted in items (position against total) rather than in bytes.
            bar.setMax(progress.getTotal());
            bar.setProgress(progress.getPosition());
        } else {
            // Large byte totals are scaled to 10000 steps so both values fit in int. For example,
            // 1,250,000 read of 5,000,000 total shows as 2500 of 10000.
            if (progress.getTotalBytes() > 10000) {
                bar.setMax(10000);
                // Integer division truncates, so the bar only reaches 10000 once every byte has
                // been read.
                bar.setProgress((int) (progress.getReadBytes() * 10000 / progress.getTotalBytes()));
            } else {
                // Totals of 10000 bytes or less fit in an int and are shown unscaled; a zero total
                // gives a bar whose max is zero.
                bar.setMax((int) progress.getTotalBytes());
                bar.setProgress((int) progress.getReadBytes());
            }
        }
        ((TextView) viewGroupResId.findViewById(R.id.dt_overview))
            .setText(String.format("%s: %d %s %d", category.getFriendlyName(context),
                progress.getPosition(), context.getString(R.string.ctx__dt_of),
                progress.getTotal()));
    }

    private void showProgressView(int layoutResId, boolean display)
    {
        ((ViewGroup) view.findViewById(layoutResId))
                 .setVisibility(display ? View.VISIBLE : View.GONE);
    }

    private void updateCategories()
    {
        if (view != null) {
            Session session = Ioc.getInstance().get(Session.class);
            TransferMode mode = session.getTransferMode();

            TextView transferTitle = (TextView) view.findViewById(R.id.dt_transfer_title);
            // Only Backup changes the title; other modes keep the layout's title text.
            if (mode == TransferMode.Backup) {
                transferTitle.setText(context.getString(R.string.ctx__dt_sending_data));
            }

            // Each row is enabled and its texts cleared before the summary decides which rows to
            // show.
            initProgressBar(R.id.transferring_contacts_data);
            initProgressBar(R.id.transferring_sms_data);
            initProgressBar(R.id.transferring_images_data);
            initProgressBar(R.id.transferring_videos_data);

            final ScanSummary summary = session.getScanSummary();
            // Without a scan summary, every row keeps its current visibility.
            if (summary != null) {
                showProgressView(R.id.transferring_contacts_data, summary.hasContent(ContentType.Contacts));
                showProgressView(R.id.transferring_sms_data, summary.hasContent(ContentType.Sms));
                showProgressView(R.id.transferring_images_data, summary.hasContent(ContentType.Images));
                showProgressView(R.id.transferring_videos_data, summary.hasContent(ContentType.Videos));
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Keeps the screen on for as long as the fragment is attached, so the display does not
        // sleep mid-transfer; onDetach clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void selected()
    {
        super.selected();
        updateCategories();
    }

    @Override
    protected void refresh()
    {
        // Select the viewSwitcher child: the second one while reconnecting, otherwise the first
        super.refresh();
        Session session = Ioc.getInstance().get(Session.class);
        Session.State state = session.getState();
        ViewSwitcher vs = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        switch (state) {
            case Reconnecting:
                vs.setDisplayedChild(1);
                break;
            default:
                vs.setDisplayedChild(0);
                break;
        }
    }

    @Override
    protected void progress(ProgressCollection collection)
    {
        super.progress(collection);
        for (ContentType category : collection.getProgress().keySet()) {
            // Zero means no row. It stays zero for any category other than the four listed, and
            // the check below skips it.
            int layoutResId = 0;
            switch (category) {
                case Contacts:
                    layoutResId = R.id.transferring_contacts_data;
                    break;
                case Sms:
                    layoutResId = R.id.transferring_sms_data;
                    break;
                case Images:
                    layoutResId = R.id.transferring_images_data;
                    break;
                case Videos:
                    layoutResId = R.id.transferring_videos_data;
                    break;
                default:
                    break;
            }
            if (layoutResId > 0) {
                updateProgressBar(collection, layoutResId, category);
            }
        }

        // Recalculate first, so the percentage and estimate texts reflect this collection rather
        // than the previous one.
        formatter.recalculate(collection);
        ((TextView) view.findViewById(R.id.dt_transfer_percentage)).setText(formatter.getPercentage());
        ((TextView) view.findViewById(R.id.dt_transfer_status)).setText(formatter.getEstimates());

    }
}
