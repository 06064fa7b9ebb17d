/*
 * Shows a battery-condition question inside a step-by-step player flow. It builds a message from
 * the current battery percentage in the session's usage summary and lets the user say whether the
 * battery holds charge. The answer is stored as an override flag on that summary. The yes, no and
 * continue buttons all advance the player. The highlighted button starts from the stored flag and
 * falls back to No when the flag is unset.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

public class BatteryConditionFragment extends PlayerBaseFragment implements View.OnClickListener {

    View view = null;
    Button yesButton=null;
    Button noButton=null;
    UsageSummary usageSummary = null;

    /**
     * Completion handler for this step: on success the player moves to the next step, otherwise
     * the whole flow is cancelled.
     */
    public static class BatteryConditionCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                player.nav().goNext();
            } else {
                player.nav().cancel();
            }
        }

    }

    /**
     * Views are inflated and the summary is read here, so the buttons and summary fields are null
     * until this method has run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_battery_condition_view, container, false);


        // Set text labels.
        DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);

        adapter.getBatteryPercentageCutoff();
        Integer batteryUptimeCutoff = adapter.getBatteryUptimeCutoff();

        // retrieve our summary
        usageSummary = DiagnosticsSession.get(context).getUsageResults();


        // These minutes choose the unit in the branches below.
        long uptimeMins = usageSummary.getUptimeMinutes();


        // Uptime message (the formatted results are not used)

        String.format(getResources().getText(com.fenvilix.healthchecker.R.string.health_checker__battery_uptime_message).toString(),
                batteryUptimeCutoff);


        // Under two hours minutes are shown, under two days whole hours, otherwise whole days, all
        // by integer division: 90 stays 90, 300 gives 300/60 = 5, 3000 gives 3000/1440 = 2.
        if (uptimeMins < 120) {
            String.format(getResources().getText(com.fenvilix.healthchecker.R.string.health_checker__battery_uptime_message_mins).toString(),
                    uptimeMins);
        } else if (uptimeMins < 2880) {
            String.format(getResources().getText(com.fenvilix.healthchecker.R.string.health_checker__battery_uptime_message).toString(),
                    uptimeMins / 60);
        } else {
            String.format(getResources().getText(com.fenvilix.healthchecker.R.string.health_checker__battery_uptime_message_days).toString(),
                    uptimeMins / (24 * 60));
        }

        // The current percent must be non-null, since toString is called on it directly.
        String msg = String.format(getResources().getText(com.fenvilix.healthchecker.R.string.health_checker__battery_info_within_limits).toString(),
                usageSummary.getBatteryCurrentPercent().toString());


        ((TextView) view.findViewById(R.id.questionSubTxt)).setText(msg);


        // Both buttons must be assigned before selectButton runs below, because it styles both of
        // them.
        yesButton = (Button)view.findViewById(R.id.batteryConditionOverrideYesButton);
        yesButton.setOnClickListener(this);
        noButton = (Button)view.findViewById(R.id.batteryConditionOverrideNoButton);
        noButton.setOnClickListener(this);

        // The null check comes first so that unboxing an unset override cannot throw; null and
        // false both preselect No.
        if (usageSummary.getBatteryHoldingCharge_Override()!=null && usageSummary.getBatteryHoldingCharge_Override()==true)
           selectButton(BatteryOverrideChoice.YES);
        else
            selectButton(BatteryOverrideChoice.NO);


        AppCompatButton continueButton = (AppCompatButton) view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(this);

        return view;
    }

    /**
     * Which of the two override buttons is highlighted.
     */
    private enum BatteryOverrideChoice {
        YES,
        NO
    }

    /**
     * Gives the chosen button the theme fill colour with light text, and resets the other to the
     * alternate rectangle drawable with dark text, so exactly one button looks selected.
     */
    private void selectButton(BatteryOverrideChoice choice){
        if (choice == BatteryOverrideChoice.YES) {
            yesButton.setBackgroundColor(ContextCompat.getColor(context, R.color.default_theme_color));
            yesButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color));
            noButton.setBackgroundResource(R.drawable.rectangle_alt);
            noButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));
        } else {
            noButton.setBackgroundColor(ContextCompat.getColor(context, R.color.default_theme_color));
            noButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color));
            yesButton.setBackgroundResource(R.drawable.rectangle_alt);
            yesButton.setTextColor(ContextCompat.getColor(context, R.color.default_theme_text_color_dark));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();


        // The ids are checked independently; continue advances without touching the override, so
        // the preselected value stands.
        if (id == com.fenvilix.healthchecker.R.id.continue_button) {
            getPlayer().goNext();
        }

        if (id == R.id.batteryConditionOverrideYesButton){
            selectButton(BatteryOverrideChoice.YES);
            // The answer is recorded on the summary read in onCreateView before the player moves
            // on.
            usageSummary.setBatteryHoldingCharge_Override(Boolean.TRUE);
            getPlayer().goNext();

        }
        if (id == R.id.batteryConditionOverrideNoButton){
            selectButton(BatteryOverrideChoice.NO);
            usageSummary.setBatteryHoldingCharge_Override(Boolean.FALSE);
            getPlayer().goNext();
        }

    }
}
