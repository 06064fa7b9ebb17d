package com.fenvilix.healthchecker.collection.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.hub.Hub;

/**
 * Base of the collection receivers: keeps the broadcast's context and intent and the settings,
 * then lets the subclass record its reading.
 */
public abstract class TriggerReceiver extends BroadcastReceiver {
    protected Context context;
    protected Intent intent;
    protected ISettings configState;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        this.configState = Hub.getSettings(context.getApplicationContext());
        onTrigger();
    }

    protected abstract void onTrigger();
}
