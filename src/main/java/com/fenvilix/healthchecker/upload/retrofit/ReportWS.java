/*
 * Builds this device's link to the device-health web portal, signed with an HMAC-MD5 of the tag
 * code.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.fenvilix.common.InhanceHttpV2.http.base.HmacBase;
import com.fenvilix.common.InhanceHttpV2.http.connectors.Hmac;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

public class ReportWS
{
    private Context context;
    private ISettings settings;

    public ReportWS(Context context)
    {
        this.context = context;
        this.settings = new DiagnosticsSettingsAdapter(context);
    }

    public String getReportUrl()
    {
        String url;
        String encoded = "";
        try {
            // If the HMAC algorithm or key is rejected, the exception is printed and the link is
            // still built with an empty signature value.
            encoded  = new Hmac().getHmacMD5(HmacBase.getSecret(), settings.getTagCode());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        url = settings.getDiagnosticsUrl() + "/webportal/deviceHealth/" + settings.getTagCode() + "/?apiKey=" + HmacBase.getKey() + "&signature=" + encoded;

        return url;
    }
}
