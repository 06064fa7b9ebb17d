/*
 * Builds the trade-in plays. getPlay shows a trade summary page, guarded by the TestLauncher
 * configuration check and with an optional Buddy menu entry. getTestsPlay chains the device tests
 * with the condition questions. When that combined play completes, AllTestsCompleteEvent requests
 * a quote using the current or stored device trade info and completes the navigator, and otherwise
 * it cancels.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.fonts.FontAwesome;
import com.fenvilix.framework.player.data.MenuEntry;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.DeviceHealthFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.fragments.trade.TradeFlowFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.AllTestsScene;

public class TradeFlow implements IPlay {

    @Override
    public Play getPlay(Context context) {

        Play play;

        try {

            // Used only as a guard, so a NotAvailableException thrown here makes getPlay return
            // null.
            TestLauncher.isConfigured(context);

            DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

            PlayBuilder builder = new PlayBuilder();

            // Trade Flow
            PartBuilder partBuilder = PartBuilder.Builder()
                    .fragment(TradeFlowFragment.class, DeviceHealthFeature.ID + "/TradeFlow")
                    .title(context.getString(R.string.health_checker__trade_summary))
                    .actionBarBack(false)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.Standard);

            builder.addPart(partBuilder.build());

            // Add Menu Items
            if (settingsAdapter.isBuddyEnabled()) {
                // This is the same Buddy entry as in Diagnostics, and its callback prints launch
                // failures instead of propagating them.
                builder.addMenuItem("Buddy", FontAwesome.Icon.faw_camera, new MenuEntry.IMenuExecute() {
                    @Override
                    public void execute(IPlayer player) {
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
            play = null;
        }

        return play;
    }

    /**
     * The tests come first and the condition questions follow, so the user answers the questions
     * after the device checks.
     */
    public Play getTestsPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        Play testsPlay = new AllTestsScene().getPlay(context);
        // The tests play is wrapped only when it exists and has parts, and otherwise the combined
        // play begins with the question parts.
        if (testsPlay != null && testsPlay.hasParts()) {
            builder.play(testsPlay);
        }

        Play questionsPlay = new DeviceConditionScene().getPlay(context);
        // The question parts are appended behind any tests instead of being wrapped as their own
        // play.
        builder.addParts(questionsPlay);

        // Events are cleared after both sources are added, and then AllTestsCompleteEvent is
        // attached, so it comes after anything carried in above.
        builder.clearEvents().addEvent(AllTestsCompleteEvent.class);

        return builder.build();
    }

    public static class AllTestsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {

            if (complete) {

                TradeManager tradeManager = TradeManager.getInstance(context);

                DiagnosticsSession diagSession = DiagnosticsSession.get(context);

                // The quote is requested from the current or stored trade info before the
                // navigator is completed.
                tradeManager.requestQuote(diagSession.getCurrentOrStoredDeviceTradeInfo());

                player.nav().complete();

            } else {
                player.nav().cancel();
            }
        }
    }
}
