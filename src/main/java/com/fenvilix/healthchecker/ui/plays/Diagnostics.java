/*
 * Builds the diagnostics play, which is a single portrait results page with a back arrow, plus a
 * "Buddy" menu entry when the settings enable it. TestLauncher.isConfigured runs first, and if it
 * throws NotAvailableException the catch at the end makes getPlay return null without building
 * anything. When tapped, the menu entry launches the DEVICE_BUDDY_BUDDY test with the player's
 * application context.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.DiagnosticsResultFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class Diagnostics implements IPlay {

    @Override
    public Play getPlay(Context context) {

        Play play;

        try {

            // Called only for its exception, since its return value is ignored, so it acts as a
            // guard for every step below.
            TestLauncher.isConfigured(context);

            DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

            PlayBuilder builder = new PlayBuilder();

            // Diagnostics Results
            PartBuilder partBuilder = PartBuilder.Builder()
                    .fragment(DiagnosticsResultFragment.class, DeviceHealthFeature.ID + "/DiagnosticsResults")
                    .actionBarBack(true)
                    .orientation(Orientation.Portrait);

            builder.addPart(partBuilder.build());

            // Add Menu Items
            if (settingsAdapter.isBuddyEnabled()) {
                // The anonymous callback runs later, when the menu entry is chosen, not while
                // getPlay is building.
                builder.addMenuItem("Buddy", FontAwesome.Icon.faw_camera, new MenuEntry.IMenuExecute() {
                    @Override
                    public void execute(IPlayer player) {
                        // A launch failure at tap time is only printed as a stack trace, and the
                        // menu entry stays in place.
                        try {
                            TestLauncher.launchTest(player.getApplicationContext(), TestType.DEVICE_BUDDY_BUDDY);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Set the Play
            play = builder.build();

        } catch (NotAvailableException exception) {
            // Returning null signals that diagnostics are unavailable, and callers must check for
            // it.
            play = null;
        }

        return play;
    }
}
