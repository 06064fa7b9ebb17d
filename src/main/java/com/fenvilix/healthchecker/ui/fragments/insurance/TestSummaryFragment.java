/*
 * Shows the diagnostics session's test list in a recycler view and lets the user rerun or inspect
 * a test by tapping an item's chevron. onCreateView subscribes to TestResultBus, inflates the
 * layout, builds the click listener and calls refreshViews, which builds an adapter from the
 * session's current list. Each result delivered through the bus calls refreshViews again, and
 * onDestroyView ends the subscription. The chevron handler chooses its action from the
 * EvaluationItem id: an info dialog, a multi-step play, a single test or an intro screen.
 */
package com.fenvilix.healthchecker.ui.fragments.insurance;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.ArrayList;

public class TestSummaryFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    private RecyclerView conditionRecyclerView;
    /**
     * Holds mixed row objects, and only EvaluationItem entries react to a chevron tap. It is
     * replaced on every refresh, so a clicked position always indexes the list the current adapter
     * was built from.
     */
    private ArrayList <Object> testList;
    private ConditionRecyclerAdapter conditionRecyclerAdapter;
    private ItemClickListener itemClickListener;

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pairs with the subscription in onCreateView, so results arriving after the view is gone
        // no longer trigger refreshViews against a destroyed recycler view.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Registers this fragment for onTestResult callbacks until onDestroyView unsubscribes it.
        TestResultBus.subscribeToTestResults(this);

        final View view = inflater.inflate(R.layout.fragment_device_condition, container, false);

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        if (titleText != null)
        {
            // The title is only set when the inflated layout contains that view.
            titleText.setText("Test Summary");
        }


        //
        // Set up the click listeners
        //
        itemClickListener = new ItemClickListener() {
            // Plain row taps do nothing; only the chevron starts an action.
            @Override
            public void onItemClicked(int position)
            {

            }
            @Override
            public void onChevronClicked(int position)
            {
                Object item = testList.get(position);

                if(item instanceof EvaluationItem) {
                    EvaluationItem evaluationItem = (EvaluationItem)testList.get(position);

                    try {
                        // The switch compares the item's id string, and any id not listed here
                        // falls through with no action.
                        switch (evaluationItem.id) {
                            case "DEVICE_POWERS_UP":
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                                alertDialog.setTitle(context.getString(R.string.health_checker__battery_alert_title));

                                UsageSummary usageResults = DiagnosticsSession.get(context).getUsageResults();
                                // The dialog is only shown when both the battery percent and the
                                // uptime are known; otherwise the tap has no visible effect.
                                if (usageResults.getBatteryCurrentPercent() != null && usageResults.getUptimeMinutes() != null) {
                                    // Uptime minutes are integer-divided by 60, so 135 minutes is
                                    // shown as 2 hours and anything under 60 minutes as 0.
                                    alertDialog.setMessage(String.format(context.getString(R.string.health_checker__battery_alert_message),
                                        usageResults.getBatteryCurrentPercent().toString(),
                                        String.valueOf(usageResults.getUptimeMinutes().longValue() / 60 ))); // convert to hours
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.common__ok_upper),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                    alertDialog.show();
                                }

                                break;

                            case "DEVICE_BUTTON_ALL":

                                // The four button tests are chained into one play that runs them
                                // in the order volume up, volume down, power, home.
                                PlayBuilder playBuilder = PlayBuilder.Builder();

                                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP));
                                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN));
                                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER));
                                playBuilder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));

                                PlayerActivity.run(context, playBuilder.build());
                                break;

                            case "DEVICE_TOUCH":
                                TestLauncher.launchTest(context, TestType.DEVICE_TOUCH);
                                break;

                            case "DEVICE_GLASS":
                                IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);
                                break;

                        }
                    }
                    catch(NotAvailableException ex)
                    {
                        // Reached when any launcher call in the switch throws
                        // NotAvailableException; for example, an unavailable touch test shows
                        // "DEVICE_TOUCH not available".
                        Toast.makeText(context, evaluationItem.id + " not available", Toast.LENGTH_LONG).show();
                    }
                }

            }
        };


        //
        // Set up the recycler view
        //
        conditionRecyclerView = (RecyclerView) view.findViewById(R.id.condition_recycler_view);
        refreshViews();

        return view;
    }

    /*
    Rebuild the adapter from the session's current test list
     */
    private void refreshViews()
    {
        // Every call creates a new adapter and layout manager from the session's list instead of
        // updating the existing adapter, and the click listener has to be attached again each time
        // because it is set on the new adapter.
        testList = DiagnosticsSession.get(context).getTestList();
        conditionRecyclerAdapter = new ConditionRecyclerAdapter(context, testList);
        conditionRecyclerAdapter.setItemClickListener(itemClickListener);

        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.setAdapter(conditionRecyclerAdapter);

    }

    @Override
    public void onTestResult(TestResult testResult) {

        // Each test result rebuilds the whole list, so the rows reflect the session's latest
        // state.
        refreshViews();
    }
}
