/*
 * Sends queued uploads on IntentService's worker thread. Each due row's class name is instantiated
 * as an IWebService, and Wi-Fi-only services are skipped when Wi-Fi is off. The remaining services
 * are executed and their rows postponed five minutes.
 */
package com.fenvilix.features.metrics.upload;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvilix.features.metrics.database.dao.UploadDao;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.IWebService;

import java.util.List;

public class UploadService extends IntentService {
    public UploadService() {
        super("Upload Service");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // Limit 0 fetches every due row. A null result from a failed read means nothing is sent
        // this run.
        List<UploadItem> items = new UploadDao(getApplicationContext()).getItems(0);
        if (items != null) {
            for (UploadItem ui : items) {
                try {
                    // The class needs a public no-argument constructor. Any failure here or in
                    // exec is logged, and the loop moves on to the next row.
                    IWebService obj = (IWebService) Class.forName(ui.clazz).newInstance();

                    if (obj.wifiOnly()) {
                        if (!isWifiConnected()) {
                            Log.d("UploadService", "Skipping: " + ui.clazz);
                            // A skipped row keeps its RUNAFTER, so it is offered again the next
                            // time the service starts.
                            continue;
                        }
                    }

                    Log.d("UploadService", "Sending: " + ui.clazz);
                    obj.exec(getApplicationContext(), ui);

                    // This runs once exec returns, whatever the outcome, so the row is not resent
                    // for five minutes even if exec only started an asynchronous request. Rows
                    // that threw above are not postponed.
                    new UploadDao(getApplicationContext()).updateRunAfter(ui);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(this.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        // Gives false when there is no active network and when the active network is not Wi-Fi.
        return mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
