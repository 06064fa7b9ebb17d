/*
 * Adds the cloud viewer's app bar, select-all control and options menu to a player activity and
 * routes user actions into ViewerEvents. add installs the app bar and wires the select-all click.
 * bind refreshes the selection count, clears a stale select-all tick and shows the selection bar
 * only while the scratch pad holds the CLOUD_SELECT key. The hooks build the menu from that same
 * key: restore, cancel-all and retry-all outside select mode, and download inside it. Download and
 * the permission and activity-result hooks all lead to raiseRestoreEvent once the needed
 * permission, and for SMS the default-app role, is in place.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.plugins;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDownloadQueueDao;
import com.fenvilix.core.datatransfer.lib.dialogs.SmsPermissionDialogs;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudDownloadService;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.ViewerUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.player.utils.ActionBarUtils;

import java.util.List;

public class CloudViewerPlugin implements IExtension {

    public CloudViewerPlugin() {
    }

    @Override
    public void add(final PlayerActivity activity, Instance instance) {
        // The app bar layout is installed first; wireSelectAll only wires anything if
        // R.id.selection can then be found.
        ActionBarUtils.setActionBar(activity, R.layout.cloud_view_appbar, new AppBarLayout.ScrollingViewBehavior());
        wireSelectAll(activity);
    }

    @Override
    public void remove(PlayerActivity activity) {
        // Undoes the app bar swap made in add.
        ActionBarUtils.restoreActionBar(activity);
    }


    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().show();
        }
        // Counts come from ViewerUtils on each bind, so the label and the select-all box track the
        // latest selection.
        int totalItems = ViewerUtils.getTotalItems(activity);
        int selectedItems = ViewerUtils.getSelectedItems(activity).size();
        // Select-all stays ticked only when every item is selected; for example, 10 total with 9
        // selected unticks it.
        if (totalItems != selectedItems) {
            CheckBox selectAll = (CheckBox) activity.findViewById(R.id.select_all);
            if (selectAll != null && selectAll.isChecked()) {
                // Clears any checked-change listener before unticking so the programmatic change
                // reaches none, then rewires the click handler on the selection layout.
                selectAll.setOnCheckedChangeListener(null);
                selectAll.setChecked(false);
                wireSelectAll(activity);
            }
        }

        TextView selectionCountView = (TextView) activity.findViewById(R.id.selection_count);
        if (selectionCountView != null) {
            // The format string receives the selected count, for example 3 when three items are
            // selected.
            selectionCountView.setText(String.format(activity.getString(R.string.ctx__restore_items_selected), selectedItems));
        }

        // The presence of the CLOUD_SELECT key is the select-mode flag, also read in onBackPressed
        // and onCreateOptionsMenu.
        if (activity.getScratchPad().containsKey("CLOUD_SELECT")) {
            showSelection(activity, true);
        } else {
            showSelection(activity, false);
        }

    }

    private void showSelection(IPlayer player, boolean show) {
        View selectionLayout = ((PlayerActivity) player).findViewById(R.id.selection);
        if (selectionLayout != null) {
            // INVISIBLE rather than GONE keeps the bar's space in the layout.
            selectionLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void wireSelectAll(final PlayerActivity activity) {
        View selectionLayout = activity.findViewById(R.id.selection);
        if (selectionLayout != null) {
            selectionLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox is looked up through the clicked view's parent, so
                    // R.id.select_all must sit under that parent.
                    final View parent = (View) v.getParent();
                    CheckBox checkbox = (CheckBox) parent.findViewById(R.id.select_all);
                    if (checkbox != null) {
                        // Toggles first, then raises the event with the new state, so listeners
                        // receive true when the box becomes ticked.
                        checkbox.setChecked(!checkbox.isChecked());
                        ViewerEvents.getInstance(v.getContext()).raiseSelectAllEvent(checkbox.isChecked());
                    }
                }
            });
        }
    }

    @Override
    public IExtension.IHooks getHooks() {
        return new IExtension.IHooks() {
            @Override
            public void onStart(PlayerActivity activity) {

            }

            @Override
            public void onPause(PlayerActivity activity) {
            }

            @Override
            public void onResume(PlayerActivity activity) {

            }

            @Override
            public void onStop(PlayerActivity activity) {
                Context context = activity.getApplicationContext();
                // Drops all viewer event subscriptions and the cloud data update subscription on
                // stop, since the ViewerEvents singleton outlives the activity.
                ViewerEvents.getInstance(context).clearEvents();
                CloudDataDao.getInstance(context).unSubscribe(CloudDataDao.ICloudDataUpdateEvent.class);
            }

            @Override
            public boolean onBackPressed(PlayerActivity activity) {
                // In select mode, back leaves select mode and returns false; otherwise it returns
                // true.
                if (activity.getScratchPad().containsKey("CLOUD_SELECT")) {
                    ViewerUtils.setSelectMode(activity, false);
                } else {
                    return true;
                }
                return false;
            }

            @Override
            public void onSaveInstanceState(PlayerActivity activity, Bundle bundle) {

            }

            @Override
            public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {
                List<MenuEntry> menuEntries = activity.getPart().getMenuItems();
                // The part's menu list is rebuilt from empty on each call, so its entries reflect
                // the current mode and queue state.
                menuEntries.clear();
                if (!activity.getScratchPad().containsKey("CLOUD_SELECT")) {
                    menuEntries.add(new MenuEntry()
                            .name(activity.getString(R.string.common__restore))
                            .command(new MenuEntry.IMenuExecute() {
                                @Override
                                public void execute(IPlayer player) {
                                    ViewerUtils.setSelectMode(player, true);
                                }
                            }));

                    CloudDownloadQueueDao cloudDownloadQueueDao = new CloudDownloadQueueDao(activity);
                    // Cancel-all is offered only while queued downloads exist for this content
                    // type.
                    int count = cloudDownloadQueueDao.count(ViewerUtils.getContentType(activity));

                    if (count > 0) {
                        menuEntries.add(new MenuEntry()
                                .name(activity.getString(R.string.ctx__restore_cancel_all))
                                .action(0)
                                .command(new MenuEntry.IMenuExecute() {
                                    @Override
                                    public void execute(IPlayer player) {
                                        ContentType type = ViewerUtils.getContentType(player);
                                        // Stops the service, deletes the queue rows for the type,
                                        // then raises a fetch event for that type.
                                        CloudDownloadService.stopDownload(player.getApplicationContext(), type);
                                        CloudDownloadQueueDao cloudDownloadQueueDao = new CloudDownloadQueueDao(player.getApplicationContext());
                                        cloudDownloadQueueDao.delete(type);
                                        ViewerEvents.getInstance(player.getApplicationContext()).raisefetchEvent(type);
                                    }
                                }));
                    }
                    // Retry-all is offered when the queue reports failures for this type; it
                    // restarts the download and raises a fetch event without deleting queue rows.
                    if (new CloudDownloadQueueDao(activity).hasFailures(ViewerUtils.getContentType(activity))) {
                        menuEntries.add(new MenuEntry()
                                .name(activity.getString(R.string.ctx__restore_retry_all))
                                .action(0)
                                .command(new MenuEntry.IMenuExecute() {
                                    @Override
                                    public void execute(IPlayer player) {
                                        ContentType type = ViewerUtils.getContentType(player);
                                        CloudDownloadService.startDownload(player.getApplicationContext(), type);
                                        ViewerEvents.getInstance(player.getApplicationContext()).raisefetchEvent(type);
                                    }
                                }));
                    }
                } else if (ViewerUtils.getSelectedItems(activity).size() > 0) {
                    menuEntries.add(new MenuEntry()
                            .name(activity.getString(R.string.ctx__restore_download))
                            .command(new Download()));
                }
            }

            @Override
            public boolean onOptionsItemSelected(PlayerActivity activity, MenuItem item) {
                return false;
            }

            @Override
            public void onRequestPermissionsResult(PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults) {
                Context context = activity.getApplicationContext();
                // Only the first result is checked, matching the single permission requested by
                // Download and the SMS path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ViewerEvents eventHub = ViewerEvents.getInstance(context);
                    eventHub.raiseRestoreEvent();
                }
            }

            @Override
            public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {
                Context context = activity.getApplicationContext();
                switch (requestCode) {
                    // Request code 0 handles SMS: nothing happens unless the app is now the
                    // default SMS app; restore is then raised at once, or after the SMS permission
                    // is granted through onRequestPermissionsResult.
                    case 0: {
                        if (PermissionHelper.isDefaultSmsApp(context)) {
                            if (PermissionHelper.hasPermission(context, ContentType.Sms.getPermission())) {
                                ViewerEvents.getInstance(context).raiseRestoreEvent();

                            } else {
                                PermissionHelper.requestPermissions(activity, UserPermission.builder().add(ContentType.Sms.getPermission()).build());
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Menu command for select mode that gates the restore on the content type's permission and,
     * for SMS, on the default SMS app role.
     */
    static class Download implements MenuEntry.IMenuExecute {

        @Override
        public void execute(IPlayer player) {
            ContentType contentType = ViewerUtils.getContentType(player);
            boolean showDialog = false;
            // For SMS, a true result means the change-default-app dialog was shown, and the flow
            // stops here.
            if (contentType == ContentType.Sms) {
                showDialog = showSmsPermission(player.getActivity());
            }
            if (!showDialog) {
                // With the permission held, restore is raised at once; otherwise the request
                // result reaches onRequestPermissionsResult, which raises it on grant.
                if (PermissionHelper.hasPermission(player.getApplicationContext(), contentType.getPermission())) {
                    ViewerEvents eventHub = ViewerEvents.getInstance(player.getApplicationContext());
                    eventHub.raiseRestoreEvent();
                } else {
                    PermissionHelper.requestPermissions(player.getActivity(), UserPermission.builder().add(contentType.getPermission()).build());
                }
            }
        }

        private boolean showSmsPermission(AppCompatActivity activity) {
            boolean show = false;
            Context context = activity.getApplicationContext();
            // Devices without telephony skip the dialog and go straight to the permission check.
            if (PermissionHelper.hasTelephony(context)) {
                if (!PermissionHelper.isDefaultSmsApp(context)) {
                    new SmsPermissionDialogs().showChangeSmsAppDialog(activity, null);
                    show = true;
                }
            }
            return show;
        }
    }
}
