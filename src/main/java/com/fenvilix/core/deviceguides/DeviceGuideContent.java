/*
 * Builds the device-guide URL and the drawer entry that opens it. getFormattedUrl fills the URL
 * template stored in DeviceGuideSettings with the device's language and model. getDeviceGuide
 * wraps a command that plays a single web-view part in PlayerActivity with that URL.
 */
package com.fenvilix.core.deviceguides;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.Locale;

public class DeviceGuideContent {
    protected Context context;

    public DeviceGuideContent(Context context){
        this.context = context;
    }

    public String getFormattedUrl(){
        DeviceGuideSettings adapter = new DeviceGuideSettings(context);
        String url = adapter.getGuidesUrl();

        // When no URL is stored, the method returns an empty string rather than an unfilled
        // template.
        if(TextUtils.isEmpty(url)){
            return "";
        }

        String lang = Locale.getDefault().getLanguage();
        // Whitespace in the model becomes "+". For example, language "en" and model "Pixel 3 XL"
        // turn "{language_code}/{device_model}" into "en/Pixel+3+XL".
        String model = DeviceUtils.getDeviceModel().replaceAll("\\s", "+");

        return url.replace("{language_code}", lang).replace("{device_model}", model);
    }

    public static DrawerItem getDeviceGuide(final Context context){
        return getDeviceGuide(new DeviceGuideContent(context), context);
    }

    public static DrawerItem getDeviceGuide(final DeviceGuideContent content, final Context context){
        ICommand command = new ICommand() {
            @Override
            public void execute(Context context) {
                // The URL is computed when the command runs, not when the drawer item is built, so
                // settings stored later by the config event are picked up.
                PlayerActivity.run(context, PlayBuilder.Builder()
                        .addPart(PartBuilder.Builder()
                                .fragment(WebViewFragment.class, "Device Guides")
                                .title(context.getString(R.string.common__device_guides_title))
                                .param("URL", content.getFormattedUrl())
                                .actionBarClose(true)
                                .transition(PagerTransition.None)
                                .build())
                        .build());
            }
        };


        return DrawerItem.Builder.drawerItem(context.getString(R.string.common__device_guides_title), GoogleMaterial.Icon.gmd_devices)
                .run(command);
    }
}
