/*
 * Builds a card that shows one device as a folder in the cloud viewer. On bind it reads the Device
 * stored under the "data" param and labels the card with the device name, or with its tag code
 * when the name is empty. It then attaches and starts a DeviceFolderStatusTask for that device and
 * the player's content type. Tapping the card opens a player screen with the cloud view for that
 * device's tag code.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.CloudViewer;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.ViewerUtils;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.tasks.DeviceFolderStatusTask;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;

public class DeviceFolderCard {
    public DeviceFolderCard() {}

    public Card getCard(final Context context) {
        return new Card<>(context, R.layout.card_cloud_view_device_folder)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .inset(2, 2, 2, 2)
                .bind(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        // The "data" param must hold a Device; any other object makes this cast
                        // throw ClassCastException.
                        Device _device = (Device) card.getParam("data");
                        TextView _textView = view.findViewById(R.id.folder_name);
                        if (_textView != null)
                            _textView.setText(!TextUtils.isEmpty(_device.name) ? _device.name : _device.tagCode);

                        // The content type comes from the current player, the same source the
                        // click handler uses, so the status matches the view that opens.
                        ContentType _contentType = ViewerUtils.getContentType(card.getPlayer());
                        card.task(new DeviceFolderStatusTask(_device, _contentType), 5000).startTask();
                    }
                })
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        Device _device = (Device) card.getParam("data");
                        // The tag code, not the display name, picks which device's cloud view is
                        // opened.
                        PlayerActivity.run(card.getContext(),
                                new CloudViewer(ViewerUtils.getContentType(card.getPlayer())).getCloudViewPlay(context, _device.tagCode));
                    }
                });
    }
}
