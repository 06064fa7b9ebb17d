/*
 * Builds the URL of an item's thumbnail from the stored cloud API server setting, a tag code and
 * an MD5.
 */
package com.fenvilix.core.datatransfer.lib.cloudapi.retrofit;

import android.content.Context;

import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ThumbnailUrlBuilder {

    public static String buildThumbnailUrl(Context ctx, String tagcode, String md5){
        CtxSettingsAdapter settings = new CtxSettingsAdapter(ctx);

        String fullthumbnail = null;
        try {
            // Only the MD5 is URL-encoded, and the tag code is inserted as given. An encoding
            // failure returns null.
            fullthumbnail = settings.getCloudApiServer() + "/api/v1/" + tagcode +  "/thumbnail/" + URLEncoder.encode(md5, "UTF-8") + "/220";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return fullthumbnail;
    }
}
