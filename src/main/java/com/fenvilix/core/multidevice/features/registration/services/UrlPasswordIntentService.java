/*
 * Background worker that makes sure a URL password is cached in private shared preferences. If
 * none is stored, it reads the device record for the hub's tag code and saves that record's
 * password when the password is non-empty.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.ReadDeviceService;

import retrofit.RetrofitError;

public class UrlPasswordIntentService extends IntentService {

  public UrlPasswordIntentService() {
    super("UrlPasswordIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    SharedPreferences pref = getApplicationContext().getSharedPreferences("SuperheroPrefsFile",
        Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = pref.edit();
    // An empty default means nothing is cached. Only then is the device read made, so later
    // intents return without a request.
    String password = pref.getString("urlPassword", "");

    if (TextUtils.isEmpty(password)) {
      //read the device record
      try {
        ReadDeviceService readDeviceService = new ReadDeviceService(getApplicationContext());
        DeviceDTO deviceDTO = readDeviceService.get(Hub.getSettings(getApplicationContext()).getTagCode());

        password = deviceDTO.getUrlPassword();
        // An empty password is not stored, so the next intent tries the read again.
        if (!TextUtils.isEmpty(password)) {
          editor.putString("urlPassword", password);
          editor.commit();
        }
      } catch (RetrofitError ex) {
        // Retrofit failures are only logged; the preference stays unset, so a later run retries.
        Log.e("ReadDevice", ex.toString());
      }
    }
  }
}
