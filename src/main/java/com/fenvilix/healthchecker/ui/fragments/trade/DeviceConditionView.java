/*
 * Builds a player Part that asks one device condition question and records the answer.
 * DeviceConditionView is a chained builder: set a question, optionally set a screen name, then
 * call build to get a Part that hosts ConditionFragment with the question as its "question" param,
 * or null. ConditionFragment reads that argument whenever its page is selected and resumed, then
 * lists the answers. On a tap it saves the choice to the session's completed questionnaire, to
 * TradeManager's stored questions and to the Question itself, then moves the player forward.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.adapters.AnswersRecyclerAdapter;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.CompletedAnswer;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class DeviceConditionView implements Serializable {

    /**
     * Transient because the class is Serializable; after deserialization this field is null.
     */
    private transient Context context;
    private Question question;
    /**
     * Passed to PartBuilder with the fragment class when setScreenName is not called.
     */
    private String screenName = "Healthchecker/ConditionFragment";

    /**
     * Instances are created only through the static Builder factory.
     */
    private DeviceConditionView(Context context) {

        this.context = context;

    }

    public DeviceConditionView setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }


    public DeviceConditionView setQuestion(Question question) {
        this.question = question;
        return this;
    }

    public Part build() {

        Part part = null;
        // Returns null unless the question has answers and a non-empty id. The id becomes the
        // part's name, so it must be non-empty for the part to be found by name.
        if (question != null && question.hasAnswers() && !TextUtils.isEmpty(question.getQuestionId())) {
            part = new PartBuilder().fragment(ConditionFragment.class, screenName)
                    .title(context.getString(R.string.health_checker__assessment))
                    .swipeable(false)
                    .name(question.getQuestionId())
                    .transition(PagerTransition.Standard)
                    .orientation(Orientation.Portrait)
                    .param("question", question)
                    .build();
        }

        return part;
    }

    public static DeviceConditionView Builder(Context context) {
        return new DeviceConditionView(context);
    }


    public static class ConditionFragment extends PlayerBaseFragment {

        View view;
        /**
         * Stays empty until onResume binds a question; saveToQuestionnaire saves nothing while it
         * is empty.
         */
        String questionId = "";
        Button continueButton;
        TextView helpTextView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {

            view = inflater.inflate(R.layout.fragment_condition_view, container, false);

            return view;
        }



        /**
         * The pager selects a page without resuming it, and onResume binds the view only when
         * isSelected() is true, so selection calls onResume to populate the page.
         */
        @Override
        public void selected(){
            super.selected();
            onResume();
        }

        @Override
        public void onResume() {
            super.onResume();

            // ConditionPlayBuilder keeps every part off-screen, so unselected pages also resume;
            // they skip binding here and are filled in when selected.
            if (isSelected()) {

                final Question question = (Question) getArguments().get("question");

                if (question != null) {

                    questionId = question.getQuestionId();

                    final List<Answer> answers = question.getAnswers();

                    AnalyticsTracker.sendCustomEvent(context, "QUESTION",  question.getCategory() + " ASKED", "");

                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.answerRecyclerView);

                    // A new adapter and click listener are created each time the page is bound,
                    // replacing the earlier ones.
                    final AnswersRecyclerAdapter adapter = new AnswersRecyclerAdapter(context, question);

                    adapter.setItemClickListener(new ItemClickListener() {
                        @Override
                        public void onItemClicked(int position) {
                            // clean up listener to avoid double events
                            adapter.setItemClickListener(null);

                            // The tapped position indexes the answers list read from the same
                            // question the adapter was built from.
                            Answer answer = answers.get(position);
                            // saveToQuestionnaire relies on the questionId field set above. The
                            // stored copy and the argument object are both updated, so
                            // hideOrShowContinue shows Continue when this page is bound again.
                            saveToQuestionnaire(answer);

                            saveSelectedAnswer(question, answer);
                            question.setSelectedAnswer(answer);

                            AnalyticsTracker.sendCustomEvent(context, "QUESTION",  question.getCategory() + " ANSWERED", "");

                            // The listener is already cleared, so more taps before the delayed
                            // advance do nothing.
                            moveForward();
                        }

                        @Override
                        public void onChevronClicked(int position) {

                        }
                    });

                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    recyclerView.setAdapter(adapter);

                    TextView title = (TextView) view.findViewById(R.id.questionTitleTxt);
                    TextView subTitle = (TextView) view.findViewById(R.id.questionSubTxt);

                    helpTextView = (TextView) view.findViewById(R.id.help);

                    // INVISIBLE hides the help link but keeps its layout space.
                    if (!TextUtils.isEmpty(question.getNotes())) {
                        setUpHelpDialog(question.getNotes());
                    } else {
                        helpTextView.setVisibility(View.INVISIBLE);
                    }

                    if (title != null && !TextUtils.isEmpty(question.getCategory())) {
                        title.setText(question.getCategory());
                    }

                    if (subTitle != null && !TextUtils.isEmpty(question.getLabel())) {
                        subTitle.setText(question.getLabel());
                    }

                    continueButton = (Button) view.findViewById(R.id.continue_button);
                    // The layout may have no continue button, in which case this step is skipped.
                    if (continueButton != null)
                        hideOrShowContinue(continueButton, question);
                }
            }
        }

        private void setUpHelpDialog(String notes) {

            // Only text before the first "|" is shown as help. For example, "Check the corners |
            // extra" shows "Check the corners", and notes with no "|" are shown whole, trimmed.
            int split = notes.indexOf("|");

            String helpNotes;
            if(split > -1){
                helpNotes = notes.substring(0, split).trim();
            }else{
                helpNotes = notes.trim();
            }

            if(helpTextView != null){
                // The dialog is built once here and reused on every tap of the help text.
                final AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle).create();
                dialog.setTitle(context.getString(R.string.common__help_label));
                dialog.setMessage(helpNotes);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.common__ok_upper), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                helpTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.show();
                    }
                });
            }
        }

        /**
         * Continue is shown only when the question already has a selected answer, for example when
         * the user comes back to an answered question. Then it advances without changing the
         * answer; otherwise it is disabled and invisible.
         */
        private void hideOrShowContinue(Button continueButton, Question question) {

            if (question != null) {

                Answer answer = question.getSelectedAnswer();

                if (answer != null) {
                    continueButton.setEnabled(true);

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getPlayer().nav().goNext();
                        }
                    });

                    continueButton.setVisibility(View.VISIBLE);
                } else {
                    continueButton.setEnabled(false);
                    continueButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        private void moveForward() {

            // The advance runs 200 ms later on the main looper, so goNext is called on the UI
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayer().nav().goNext();
                }
            }, 200);
        }

        /**
         * Sets the answer on every stored question whose id matches the current one, then writes
         * the whole list back through TradeManager; other questions are stored unchanged.
         */
        private void saveSelectedAnswer(Question current, Answer answer) {
            TradeManager tradeManager = TradeManager.getInstance(context);
            List<Question> questions = tradeManager.getStoredQuestions();

            for (int i = 0; i < questions.size(); ++i) {
                Question original = questions.get(i);

                if (original.getQuestionId().equals(current.getQuestionId())) {
                    questions.get(i).setSelectedAnswer(answer);
                }
            }

            tradeManager.storeQuestions(questions);
        }

        private void saveToQuestionnaire(Answer answer) {

            if (!TextUtils.isEmpty(questionId)) {

                DeviceTradeInfo deviceTradeInfo = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();

                // The questionnaire is created on the first saved answer if the trade info has
                // none.
                if (deviceTradeInfo.completedQuestionnaire == null) {
                    deviceTradeInfo.completedQuestionnaire = new CompletedQuestionnaire();
                }

                Set<CompletedAnswer> answers = deviceTradeInfo.completedQuestionnaire.getAnswers();


                CompletedAnswer pnAnswer = new CompletedAnswer();
                pnAnswer.setQuestionId(questionId);
                pnAnswer.setAnswerValue(answer.getAnswerValue());

                // If the set already holds an answer equal to the new one under CompletedAnswer's
                // equality, that entry is removed so the new object with its current value takes
                // its place.
                if(!answers.contains(pnAnswer)){
                    answers.add(pnAnswer);
                }else{
                    answers.remove(pnAnswer);
                    answers.add(pnAnswer);
                }

                // The set is assigned back and the session refreshed so the updated trade info is
                // picked up.
                deviceTradeInfo.completedQuestionnaire.setAnswers(answers);
                DiagnosticsSession.get(context).refreshDeviceTradeInfo();
            }

        }
    }
}
