/*
 * Provides no play: getPlay returns null for every context, and get creates a new instance each
 * time.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.interfaces.IPlay;

public class DiagnosticsPermissionsScene implements IPlay {
    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    @Override
    public Play getPlay(Context context) {
        return null;
    }

    public static IPlay get() {
        return new DiagnosticsPermissionsScene();
    }
}
