/*
 * Builds a device list card with an initials badge in a random colour, the device name, how long
 * ago it was last seen, and a details line filled by the card's task. The init callback fills the
 * fixed parts and makes both the badge and the whole card open the device detail play. The task's
 * compute returns an HTML string from getDeviceDetails, and refresh renders it into the details
 * view. getDeviceDetails and getColor are static and use no instance state.
 */
package com.fenvilix.core.multidevice.player.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.player.plays.MyDeviceDetail;
import com.fenvilix.core.multidevice.utils.GetTime;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;

import java.util.Random;

public class DeviceCard {
    public ICardView getCard(final Context context, final Device device) {
        return new Card<>(context, R.layout.device_view_card)
                .aspect(ICardView.Aspect.None)
                .theme(Theme.THEME_NONE)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        final Context context = view.getContext();

                        // Badge text is the "me" string for the user's own device, otherwise up to
                        // two initials. Example: " Ada   Lovelace King " trims and splits on runs
                        // of spaces into ["Ada", "Lovelace", "King"], giving "A L". An empty or
                        // null name leaves the badge blank.
                        String deviceName = "";
                        if (device.myDevice)
                            deviceName = context.getString(com.fenvilix.R.string.common__me);
                        else if (!TextUtils.isEmpty(device.name)) {

                            String list[] = device.name.trim().split(" +");

                            // A name made only of spaces trims to "" and splits to [""], so the
                            // first part can be empty; the check avoids charAt(0) on it.
                            if (!list[0].isEmpty())
                                deviceName += list[0].charAt(0);
                            if (list.length > 1)
                                deviceName += " " + list[1].charAt(0);
                        }

                        FlatButton deviceIcon = (FlatButton) view.findViewById(R.id.device_icon);
                        deviceIcon.setText(deviceName.toUpperCase());
                        // A new colour is drawn every time the card is initialised, so the same
                        // device can change colour between renders.
                        deviceIcon.getBackground().setColorFilter(getColor(), PorterDuff.Mode.SRC_IN);
                        deviceIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDevice(v.getContext(),device);
                            }
                        });

                        TextView name = (TextView) view.findViewById(R.id.device_name);
                        name.setText(device.name);

                        TextView deviceStatus = (TextView) view.findViewById(R.id.device_status);
                        // A device without a last-seen date shows no status.
                        deviceStatus.setText(device.lastSeen != null ? GetTime.getTimeAgo(device.lastSeen.getTime()) : "");

                        // The whole card and the badge both open the same detail screen.
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDevice(v.getContext(),device);
                            }
                        });
                    }
                })
                .task(new ICardTask<String>() {
                    @Override
                    public String compute(Context context) {
                        // The returned string is handed to refresh as its data.
                        return getDeviceDetails(context, device);
                    }

                    @Override
                    public void refresh(Context context, View view, String data) {
                        TextView deviceDetails = (TextView) view.findViewById(R.id.device_details);
                        // The data is HTML built by getDeviceDetails; HtmlUtils turns it into
                        // styled text.
                        deviceDetails.setText(HtmlUtils.fromHtml(context, data));
                    }
                }, 0);
    }


    /**
     * Appends the model number when a model is present, then a red, bold expired note. The note
     * depends on the global subscription expiry from settings, not on the device.
     */
    public static String getDeviceDetails(Context context, Device device) {

        DeviceDTO deviceDTO = device.getData();

        StringBuilder details = new StringBuilder();

        ModelDTO dto = deviceDTO.getModel();
        if (dto != null)
            details.append(dto.getModelNumber());

        // An expiry of 0 means none is set and never adds the note. Any past timestamp, such as
        // 1000 ms, adds it.
        long expiry = Hub.getSettings(context).getSubscriptionExpiry();
        if (expiry != 0 && expiry < System.currentTimeMillis()) {
            details.append("<br/><br/><font color='red'><b>").append(context.getString(com.fenvilix.R.string.common__expired)).append("</b></front>");
        }
        return details.toString();
    }

    /**
     * nextInt(4) yields 0 to 3, which map to blue, magenta, gray and dark gray with equal chance.
     */
    public static int getColor() {

        final Random random = new Random();
        int i = random.nextInt(4);
        int color;

        switch (i) {
            case 0:
                color = Color.BLUE;
                break;
            case 1:
                color = Color.MAGENTA;
                break;
            case 2:
                color = Color.GRAY;
                break;
            case 3:
                color = Color.DKGRAY;
                break;
            case 4:
                color = Color.RED;
                break;
            default:
                color = Color.GRAY;
        }

        return color;
    }

    /**
     * Opens the detail play for this device through the player activity.
     */
    void showDevice(Context context, Device device)
    {
        PlayerActivity.run(context,new MyDeviceDetail().dto(device).getPlay(context));
    }

}
