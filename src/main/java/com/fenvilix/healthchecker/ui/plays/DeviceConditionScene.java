/*
 * Builds a play of condition-question pages, adding one part per question returned for display and
 * optionally starting at a named part. A nested completion event records that the questions were
 * finished and moves forward, or cancels the navigator when the play did not complete. When no
 * questions are returned, getPlay returns null rather than an empty play, so callers have to
 * handle null.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.trade.TradeQuestionEvents;
import com.fenvilix.healthchecker.ui.fragments.trade.ConditionPlayBuilder;
import com.fenvilix.healthchecker.ui.fragments.trade.DeviceConditionView;
import com.fenvilix.healthchecker.upload.dto.Question;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;

import java.util.List;

public class DeviceConditionScene implements IPlay {

    /**
     * Empty by default and passed to startAt unchanged, so setStartAtPart has to be called before
     * getPlay to have any effect.
     */
    private String startAtPart = "";

    @Override
    public Play getPlay(Context context) {

        ConditionPlayBuilder playBuilder = new ConditionPlayBuilder(context);
        Play play = null;

        ConditionQuestionUtils questionUtils = new ConditionQuestionUtils(context);

        List<Question> questions = questionUtils.getQuestionsForDisplay();

        if (!questions.isEmpty()) {
            for (Question question : questions) {
                Part conditionView = DeviceConditionView.Builder(context).setQuestion(question).build();
                playBuilder.add(conditionView);
            }

            // The start part is applied only after every question part has been added.
            playBuilder.startAt(startAtPart);

            play = playBuilder.build(QuestionsCompleteEvent.class);
        }

        return play;
    }

    /**
     * Returns this so it can be chained, for example new
     * DeviceConditionScene().setStartAtPart(name).getPlay(context).
     */
    public DeviceConditionScene setStartAtPart(String startAtPart) {
        this.startAtPart = startAtPart;
        return this;
    }

    public static class QuestionsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // On completion, the questions are marked done before navigating on. When complete is
            // false, the navigator is cancelled and nothing is recorded.
            if (complete) {

                TradeQuestionEvents.getInstance(context).questionsCompleted();

                player.nav().goNext();


            } else {
                player.nav().cancel();
            }
        }
    }
}
