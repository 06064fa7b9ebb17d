/*
 * Copies a remote configuration entry into local settings. When the incoming map holds an entry
 * under the cloud transfer feature's ID, it stores that entry's cloud API server URL and enables
 * one content transfer provider, chosen from the provider list.
 */
package com.fenvilix.core.datatransfer.lib.state.config;

import android.content.Context;

import com.fenvilix.common.state.enums.ContentTransferProvider;
import com.fenvilix.core.datatransfer.feature.CloudTransferFeature;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.events.event.IConfigEvent;
import com.fenvilix.framework.webservices.core.dto.ComponentDTO;

import java.util.List;
import java.util.Map;

public class CloudConfigHandler implements IConfigEvent {


    @Override
    public void onEvent(Context ctx, Map<String, ComponentDTO> data) {
        // This event-hub entry point and direct callers both end up in applyCloudConfig.
        applyCloudConfig(ctx, data);
    }


    public void applyCloudConfig(Context ctx, Map<String, ComponentDTO> configs) {

        // A null map, or a map without this feature's entry, leaves every setting untouched.
        if (configs != null && configs.containsKey(CloudTransferFeature.ID)) {

            CtxSettingsAdapter s = new CtxSettingsAdapter(ctx);

            ComponentDTO c = configs.get(CloudTransferFeature.ID);

            // A missing URL keeps the previously stored server rather than clearing it.
            String cloudUrl = (String) c.getProperty("CloudbackupUrl");
            if (cloudUrl != null) {
                s.setCloudApiServer(cloudUrl);
            }

            // The cast is unchecked. An absent or empty list leaves provider settings as they are,
            // and nothing here ever turns a provider off.
            List<String> providers = (List<String>) c.getProperty("BackupProviders");
            if (providers != null && providers.size() > 0) {
                // Only the first listed provider is enabled
                switch (providers.get(0)) {
                    case "AWS":
                        s.setContentTransferProviderEnabled(ContentTransferProvider.AWS, true);
                        break;
                    // The match is an exact, case-sensitive string compare, so any first entry
                    // other than "AWS" (for example "aws") enables Google Drive.
                    default:
                        s.setContentTransferProviderEnabled(ContentTransferProvider.GOOGLE_DRIVE, true);
                        break;
                }
            }
        }
    }
}
