package com.fenvilix.core;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenvilix.framework.hub.Hub;

public final class Launcher extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // Only route when this is the task root; the activity always closes immediately
        if (isTaskRoot()) {
            // When the Registration feature does not launch, the home screen is shown instead.
            if (!Hub.getInstance(getApplicationContext()).launch("Registration")) {
                Hub.getInstance(getApplicationContext()).goHome();
            }
        }

        // Runs in every case, so this activity never stays on screen.
        finish();
    }
}
