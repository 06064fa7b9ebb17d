/*
 * Supplies the card list for one content type of a cloud backup viewer and reacts to viewer events
 * for that list. init must run first: it holds the player weakly, reads the tag code from the
 * player's scratch pad, builds the data set, fills it from the subclass's getData and then
 * subscribes to viewer events. The event handlers and the static card callback share selection
 * state through the scratch pad keys "CLOUD_SELECTION_DATA" and "CLOUD_SELECT". A restore event
 * writes every selected item into the download queue in one database transaction and then starts
 * the download service. The static card initializer either shows a status overlay on unfinished
 * items or wires click, long-click and checkbox selection on completed ones.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.database.dao.ViewDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudDownloadItem;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudDownloadService;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.ViewerUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.data.ViewDataSet;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.ICardProvider;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses choose the content type, the item card template and the rows to show; this base class
 * handles loading, selection and restore for all of them.
 */
public abstract class ViewerBaseProvider implements ICardProvider {
    /**
     * Application context taken from the player in init; the fields here are null until init runs.
     */
    protected transient Context context;
    transient String tagCode;
    transient ViewDataSet dataSet;
    /**
     * Held weakly, so this provider does not keep the player alive; every handler checks for null
     * and skips its work once the player is gone.
     */
    private transient WeakReference<IPlayer> player;
    private transient RecyclerView.Adapter adapter;

    @Override
    public void init(IPlayer iPlayer, RecyclerView.Adapter adapter) {
        player = new WeakReference<>(iPlayer);
        context = iPlayer.getApplicationContext();
        this.adapter = adapter;
        // The cast passes null through, so a missing "TAG_CODE" entry leaves tagCode null.
        this.tagCode = (String) iPlayer.getScratchPad().get("TAG_CODE");
        // The data set is built before fetchData, which fills it; getItemCard supplies the card
        // used for each row.
        dataSet = new ViewDataSet(context, getContentType(), tagCode, adapter, getItemCard(context));
        fetchData();
        // Subscribing after the first fetch means an early fetch or refresh event works on an
        // already filled data set.
        subscribe(context);
    }

    private void subscribe(Context context) {
        // clearEvents is called before the handlers below are chained onto the shared ViewerEvents
        // instance.
        ViewerEvents.getInstance(context)
                .clearEvents()
                .subscribe(new ViewerEvents.IViewerRefreshEvent() {
                    @Override
                    public void onEvent(Context context, ViewData oldTag, ViewData newTag) {
                        // A null old entry means a full redraw plus player refresh; otherwise only
                        // the single changed entry is swapped inside the data set.
                        if (oldTag == null) {
                            notifyChange();
                            IPlayer iPlayer = player.get();
                            if (iPlayer != null) {
                                iPlayer.refresh();
                            }
                        } else {
                            dataSet.replace(oldTag, newTag);
                        }
                    }
                })
                .subscribe(new ViewerEvents.IViewerFetchEvent() {
                    @Override
                    public void onEvent(Context context, ContentType contentType) {
                        // Each provider reloads only for its own content type, so a fetch raised
                        // for another type is ignored here.
                        if (contentType == getContentType()) {
                            fetchData();
                            IPlayer iPlayer = player.get();
                            if (iPlayer != null) {
                                iPlayer.refresh();
                            }
                        }
                    }
                })
                .subscribe(new ViewerEvents.IViewerSelectAllEvent() {
                    @Override
                    public void onEvent(Context context, Boolean isSelectAllSelected) {
                        IPlayer iPlayer = player.get();
                        if (iPlayer != null) {
                            // A fresh set replaces the stored selection, so clearing "select all"
                            // stores an empty set and deselects everything.
                            HashSet<Long> selection = new HashSet<>();
                            if (isSelectAllSelected) {
                                for (int i = 0; i < dataSet.count(); i++) {
                                    ViewData viewData = dataSet.getItem(i);
                                    // Rows with a negative id or another content type are never
                                    // selected; for ids 3, -1 and 7 where 7 has another type, the
                                    // set becomes {3}.
                                    if (viewData.id >= 0 && viewData.type == getContentType()) {
                                        selection.add(viewData.id);
                                    }
                                }
                            }
                            iPlayer.getScratchPad().put("CLOUD_SELECTION_DATA", selection);
                            notifyChange();
                            iPlayer.refresh();
                        }
                    }
                }).subscribe(new ViewerEvents.IViewerSelectItemEvent() {
            @Override
            public void onEvent(Context context, Long id) {
                IPlayer iPlayer = player.get();
                if (iPlayer != null) {
                    HashSet<Long> selection = ViewerUtils.getSelectedItems(iPlayer);
                    // The sign carries the action: a non-negative id is added, a negative id
                    // removes its absolute value, so -42 removes 42.
                    if (id >= 0) {
                        selection.add(id);
                    } else {
                        selection.remove(Math.abs(id));
                    }
                    iPlayer.getScratchPad().put("CLOUD_SELECTION_DATA", selection);
                    iPlayer.refresh();
                }
            }
        }).subscribe(new ViewerEvents.IViewerRestoreEvent() {
            @Override
            public void onEvent(Context context) {
                IPlayer iPlayer = player.get();
                if (iPlayer != null) {
                    // An indeterminate dialog on the player's activity covers the queue-building
                    // loop and is cancelled once the transaction ends.
                    ProgressDialog dialog = ProgressDialog.show(iPlayer.getActivity(), "", context.getString(R.string.common__please_wait), true);
                    CloudDownloadQueueDao cloudDownloadQueueDao = new CloudDownloadQueueDao(context);
                    // All queue inserts below share this transaction and are committed together at
                    // the end of the loop.
                    cloudDownloadQueueDao.getDatabase().beginTransaction();
                    // Used as the tag code for any selected row whose own tag code is empty.
                    String tagCode = new SettingsAdapter(context).getTagCode();
                    HashSet<Long> selection = ViewerUtils.getSelectedItems(iPlayer);
                    for (int i = 0; i < dataSet.count(); i++) {
                        ViewData viewData = dataSet.getItem(i);
                        if (selection.contains(viewData.id)) {

                            // An SMS row stands for a group; getGroupedData expands it by the
                            // row's tag code and title, and each message in the group is queued as
                            // its own item.
                            if (viewData.type == ContentType.Sms) {
                                ViewDao viewDao = new ViewDao(context);
                                List<ViewData> smsViewData = viewDao.getGroupedData(ContentType.Sms, viewData.tagCode, viewData.title);
                                for (ViewData smsViewItem : smsViewData) {
                                    CloudDownloadItem item = new CloudDownloadItem();
                                    item.type = smsViewItem.type;
                                    item.md5 = smsViewItem.md5;
                                    item.title = smsViewItem.title;
                                    item.size = smsViewItem.size;
                                    item.createDate = smsViewItem.createDate;
                                    // The fallback tests the group row's tag code, not the
                                    // individual message's, so every message in a group gets the
                                    // same tag code.
                                    item.tagCode = TextUtils.isEmpty(viewData.tagCode) ? tagCode : viewData.tagCode;
                                    item.name = smsViewItem.name;
                                    cloudDownloadQueueDao.insert(item);
                                }

                            } else {
                                CloudDownloadItem item = new CloudDownloadItem();
                                item.type = viewData.type;
                                item.md5 = viewData.md5;
                                item.title = viewData.title;
                                item.size = viewData.size;
                                item.createDate = viewData.createDate;
                                item.tagCode = TextUtils.isEmpty(viewData.tagCode) ? tagCode : viewData.tagCode;
                                item.name = viewData.name;
                                cloudDownloadQueueDao.insert(item);
                            }
                        }
                    }
                    cloudDownloadQueueDao.getDatabase().setTransactionSuccessful();
                    cloudDownloadQueueDao.getDatabase().endTransaction();
                    dialog.cancel();
                    // Select mode is left before the download service starts for this provider's
                    // content type.
                    ViewerUtils.setSelectMode(iPlayer, false);
                    CloudDownloadService.startDownload(context, getContentType());
                }
            }
        });


    }

    /**
     * Reordering is not supported; move and dismiss below also return false to refuse the gesture.
     */
    @Override
    public void change(int fromPosition, int toPosition) {

    }

    @Override
    public boolean onItemDismiss(int i) {
        return false;
    }

    @Override
    public boolean onItemMove(int i, int i1) {
        return false;
    }

    @Override
    public int count() {
        return dataSet.count();
    }

    @Override
    public ICardView getCard(int i) {
        return dataSet.getCard(i);
    }

    /**
     * Content type that this provider shows, selects and downloads; compared against incoming
     * event types.
     */
    abstract ContentType getContentType();

    /**
     * Card template passed to the data set for every row.
     */
    abstract Card getItemCard(Context context);

    /**
     * Rows loaded on init and on each matching fetch event.
     */
    abstract List<ViewData> getData();

    /**
     * Defaults to Both; subclasses may override it.
     */
    protected ViewDao.ViewType getViewType() {
        return ViewDao.ViewType.Both;
    }

    /**
     * A card layout without a localImage view is left unchanged.
     */
    public static void showLocalIndicator(View card, boolean isVisible) {
        ImageView localImage = (ImageView) card.findViewById(R.id.localImage);
        if (localImage != null) {
            localImage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void fetchData() {

        // Replaces the whole data set with the subclass's rows rather than merging them.
        dataSet.setData(getData());
        IPlayer iPlayer = player.get();
        if (iPlayer != null) {
            // Stores the row count less one, so 10 rows give a "TOTAL_DATA" of 9.
            iPlayer.getScratchPad().put("TOTAL_DATA", dataSet.count() - 1);
        }
    }

    private void notifyChange() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes the cloud data update subscription when the provider is collected.
        CloudDataDao.getInstance(context).unSubscribe(CloudDataDao.ICloudDataUpdateEvent.class);
    }

    public static ICallback getCommonCardInit() {
        return new ICallback() {
            @Override
            public void callback(View view, Card card) {
                // Each card's "data" parameter must hold a ViewData; the cast fails otherwise.
                final ViewData viewData = (ViewData) card.getParam("data");
                // Rows still in transfer get no long-click, no visible checkbox and a status
                // overlay instead of selection handling.
                if (viewData.status != ViewData.Status.Completed) {
                    view.setOnLongClickListener(null);
                    CheckBox selectBox = (CheckBox) view.findViewById(R.id.select);
                    if (selectBox != null) {
                        selectBox.setOnClickListener(null);
                        selectBox.setVisibility(View.INVISIBLE);
                    }
                    setProgress(card.getContext(), view, viewData);
                } else {
                    final IPlayer iPlayer = card.getPlayer();
                    ImageView processImage = (ImageView) view.findViewById(R.id.progress);
                    if (processImage != null) {
                        processImage.setVisibility(View.INVISIBLE);
                    }
                    View holder = view.findViewById(R.id.holder);

                    if (holder != null) {
                        // Restores full opacity in case setProgress dimmed this view to 0.4 for an
                        // earlier row.
                        ViewCompat.setAlpha(holder, 1f);
                    }
                    CheckBox selectBox = (CheckBox) view.findViewById(R.id.select);
                    if (selectBox != null) {
                        // The listener object configures the checkbox in its constructor; no
                        // reference to it is kept here.
                        new CheckBoxListener(selectBox, iPlayer, viewData);
                    }
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CheckBox selectBox = (CheckBox) v.findViewById(R.id.select);
                            // A plain click toggles selection only while select mode has made the
                            // checkbox visible.
                            if (selectBox != null && selectBox.getVisibility() == View.VISIBLE) {
                                selectBox.setChecked(!selectBox.isChecked());
                            }
                        }
                    });
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            IPlayer iPlayer = card.getPlayer();
                            if (iPlayer != null) {
                                // A long click enters select mode if it is not already on, then
                                // toggles this row's checkbox.
                                if (!iPlayer.getScratchPad().containsKey("CLOUD_SELECT")) {
                                    ViewerUtils.setSelectMode(iPlayer, true);
                                }
                                CheckBox selectBox = (CheckBox) v.findViewById(R.id.select);
                                if (selectBox != null) {
                                    selectBox.setChecked(!selectBox.isChecked());
                                }
                                // Returning true consumes the long click; false is returned only
                                // when the player is gone.
                                return true;
                            }

                            return false;
                        }
                    });
                }

            }
        };
    }

    /**
     * Dims the row to 0.4 and shows a status icon on the progress view; Downloading and Queued
     * icons are tinted with the theme text color, the other listed states have the tint cleared,
     * and unlisted states keep whatever image the view already had.
     */
    private static void setProgress(Context context, View card, ViewData viewData) {
        View holder = card.findViewById(R.id.holder);
        if (holder != null) {
            ViewCompat.setAlpha(holder, 0.4f);
        }
        ImageView cloudImage = (ImageView) card.findViewById(R.id.progress);
        if (cloudImage != null) {
            cloudImage.setVisibility(View.VISIBLE);
            switch (viewData.status) {
                case Paused: {
                    cloudImage.setImageResource(R.drawable.cloud_pause);
                    cloudImage.setColorFilter(null);
                    break;
                }
                case Downloading: {
                    cloudImage.setImageResource(R.drawable.cloud_syncing);
                    cloudImage.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_text_color, context.getTheme()));
                    break;
                }
                case Queued: {
                    cloudImage.setImageResource(R.drawable.cloud_queued);
                    cloudImage.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_text_color, context.getTheme()));
                    break;
                }
                case InsufficientStorage: {
                    cloudImage.setImageResource(R.drawable.storage_full);
                    cloudImage.setColorFilter(null);
                    break;
                }
                case Failed: {
                    cloudImage.setImageResource(R.drawable.cloud_error);
                    cloudImage.setColorFilter(null);
                    break;
                }
            }
            cloudImage.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.default_theme_color, context.getTheme()));
            animate(cloudImage);
            // The icon sits on the theme color background at 0.6 opacity over the dimmed row.
            ViewCompat.setAlpha(cloudImage, 0.6f);
        }
    }

    /**
     * Only an AnimationDrawable is started; static icons are left as they are.
     */
    private static void animate(ImageView imageView) {
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            final AnimationDrawable animationDrawable =
                    (AnimationDrawable) (imageView.getDrawable());
            // Starting is posted to the view's message queue rather than run at once.
            imageView.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.run();
                }
            });
        }
    }

    /**
     * Keeps one row's checkbox in step with the shared selection set and reports user changes as
     * select events.
     */
    private static class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
        private final WeakReference<IPlayer> player;
        private final ViewData viewData;

        CheckBoxListener(CheckBox checkBox, IPlayer iPlayer, ViewData viewData) {
            player = new WeakReference<>(iPlayer);
            this.viewData = viewData;
            // The checkbox is visible only while "CLOUD_SELECT" is present in the scratch pad.
            checkBox.setVisibility(iPlayer.getScratchPad().containsKey("CLOUD_SELECT") ? View.VISIBLE : View.INVISIBLE);
            // The listener is detached while the stored selection is applied, so setting the
            // checked state here raises no select event; it is attached again right after.
            checkBox.setOnCheckedChangeListener(null);
            boolean isChecked = ViewerUtils.getSelectedItems(iPlayer).contains(viewData.id);
            checkBox.setChecked(isChecked);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            final IPlayer iPlayer = player.get();
            if (iPlayer != null) {
                // Sends the row id with its new checked state; the select-item handler above then
                // updates the stored selection.
                ViewerEvents.getInstance(iPlayer.getApplicationContext()).raiseSelectItemEvent(viewData.id, isChecked);
            }
        }
    }
}
