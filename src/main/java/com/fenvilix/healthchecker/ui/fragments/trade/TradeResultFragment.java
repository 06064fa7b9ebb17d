/*
 * Shows the session's condition test list and lets the user redo one entry through its chevron.
 * The list is rebuilt from DiagnosticsSession when the view is created, whenever TestResultBus
 * delivers a result, and whenever TradeQuestionEvents reports an updated answer while this page is
 * selected. A chevron tap on an EvaluationItem first subscribes the ResultsFragmentComplete event
 * on the player. It then launches, by item id, a battery or button test play, a glass or touch
 * intro, or a one-question play built with ConditionPlayBuilder and DeviceConditionView.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.ui.adapters.ConditionRecyclerAdapter;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.plays.DeviceConditionScene;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.ArrayList;
import java.util.List;

public class TradeResultFragment extends PlayerBaseFragment implements TestResultBus.TestResultInterface {

    private RecyclerView conditionRecyclerView;
    private ArrayList<Object> testList;
    private ItemClickListener itemClickListener;

    /**
     * Subscribed in selected and removed in unSelected, so only answers updated while this page is
     * showing trigger a refresh here.
     */
    private TradeQuestionEvents.IAnswerUpdatedEvent answerUpdatedEvent = new TradeQuestionEvents.IAnswerUpdatedEvent() {
        @Override
        public void onEvent(Context context) {
            refreshViews();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscribe in onCreateView, so each created view subscribes once and the
        // bus drops this fragment with its view.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void selected() {
        super.selected();
        TradeQuestionEvents.getInstance(context).subscribe(answerUpdatedEvent);
    }

    @Override
    public void unSelected() {
        super.unSelected();
        // Removed by event type, matching the subscribe in selected.
        TradeQuestionEvents.getInstance(context).unsubscribe(TradeQuestionEvents.IAnswerUpdatedEvent.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        TestResultBus.subscribeToTestResults(this);

        View view = inflater.inflate(R.layout.fragment_device_condition, container, false);

        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onChevronClicked(int position) {

                // Only EvaluationItem rows respond. testList is the list last loaded by
                // refreshViews, the same list the current adapter was built from, so the position
                // lines up.
                if (testList.get(position) instanceof EvaluationItem) {

                    // The event is created by reflection. If creating or subscribing it fails, the
                    // stack trace is printed and the launch below still goes ahead.
                    try {
                        getPlayer().getEvents().subscribe((Events.IEventType) TradeFlowFragment.ResultsFragmentComplete.class.newInstance());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EvaluationItem evaluationItem = (EvaluationItem) testList.get(position);

                    try {

                        // Four ids have their own flows; any other id is treated as a question id.
                        switch (evaluationItem.id) {
                            case "DEVICE_POWERS_UP":
                                // Runs the battery condition test with its completion event
                                // attached.
                                PlayerActivity.run(context,
                                        PlayBuilder.Builder()
                                                .addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CONDITION))
                                                .addEvent(BatteryConditionFragment.BatteryConditionCompleteEvent.class)
                                                .build()
                                );

                                break;
                            case "DEVICE_BUTTON_ALL":
                                // Chains four button tests in the order volume up, volume down,
                                // power, home, with no completion event.
                                PlayerActivity.run(context,
                                        PlayBuilder.Builder()
                                                .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP))
                                                .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN))
                                                .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER))
                                                .addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME))
                                                .build()

                                );
                                break;
                            case "DEVICE_GLASS":
                                IntroLauncher.launch(context, IntroType.DEVICE_GLASS_SELECTOR);

                                break;
                            case "DEVICE_TOUCH":
                                IntroLauncher.launch(context, IntroType.DEVICE_TOUCH);
                                break;
                            default:

                                // Nothing is launched when no displayed question matches the id or
                                // the play has no parts. For example, a question without answers
                                // gives a null part, which ConditionPlayBuilder.add drops.
                                Play play = getSingleQuestionPlay(evaluationItem.id);

                                if (play != null && play.hasParts()) {
                                    PlayerActivity.run(context, play);
                                }
                                break;

                        }

                    } catch (NotAvailableException e) {
                        // Any launcher that throws NotAvailableException ends in a long toast
                        // naming the item id.
                        Toast.makeText(context, evaluationItem.id + " not available", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        conditionRecyclerView = (RecyclerView) view.findViewById(R.id.condition_recycler_view);

        refreshViews();

        return view;
    }

    private void refreshViews() {
        // Each call reloads the list and sets a new adapter and layout manager. itemClickListener
        // is assigned in onCreateView before the first call, and later refreshes reuse it.
        testList = DiagnosticsSession.get(context).getTestList();

        ConditionRecyclerAdapter adapter = new ConditionRecyclerAdapter(context, testList);
        adapter.setItemClickListener(itemClickListener);
        conditionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        conditionRecyclerView.setAdapter(adapter);
    }

    private Play getSingleQuestionPlay(String questionId) {
        // Takes the first displayed question whose id matches and returns a one-page play that
        // fires QuestionsCompleteEvent when done, or null when no question matches.
        ConditionPlayBuilder builder = new ConditionPlayBuilder(context);
        List<Question> questions = new ConditionQuestionUtils(context).getQuestionsForDisplay();

        for (Question question : questions) {
            if (question.getQuestionId().equals(questionId)) {
                builder.add(DeviceConditionView.Builder(context).setQuestion(question).build());
                return builder.build(DeviceConditionScene.QuestionsCompleteEvent.class);
            }
        }

        return null;
    }

    @Override
    public void onTestResult(TestResult testResult) {
        // Every test result reloads the whole list rather than updating one row.
        refreshViews();
    }
}
