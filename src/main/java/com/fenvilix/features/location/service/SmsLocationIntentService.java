package com.fenvilix.features.location.service;

import android.app.IntentService;
import android.content.Intent;
import android.telephony.SmsManager;

import com.fenvilix.R;

/**
 * Texts a location fix to the number that asked for it.
 */
public class SmsLocationIntentService extends IntentService {

    public SmsLocationIntentService() {
        super("SmsLocationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String text = getString(R.string.location__sms_message,
                String.valueOf(intent.getDoubleExtra("Latitude", 0)),
                String.valueOf(intent.getDoubleExtra("Longitude", 0)));
        SmsManager.getDefault().sendTextMessage(intent.getStringExtra("Number"), null, text, null, null);
    }
}
