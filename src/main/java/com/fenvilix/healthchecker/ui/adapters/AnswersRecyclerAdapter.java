/*
 * Shows each answer of one question as a button row and highlights one chosen answer. A tap in a
 * row's holder records the row position, forwards it to the optional click listener, and asks for
 * a full rebind, so onBindViewHolder repaints every row through setSelected. When the question
 * already has a selected answer, the highlight follows a match of answer ids. Only when it is null
 * does the locally tapped position decide.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.upload.dto.Answer;
import com.fenvilix.healthchecker.upload.dto.Question;

import java.util.List;

public class AnswersRecyclerAdapter extends RecyclerView.Adapter<AnswersRecyclerAdapter.AnswerViewHolder> {

    private Context context;
    private List<Answer> answerList;
    private Question question;
    /**
     * Position of the last tapped row. The start value -1 matches no row, so nothing is
     * highlighted until a tap.
     */
    private int selectedPosition = -1;
    private ItemClickListener itemClickListener;

    public AnswersRecyclerAdapter(Context context, Question question) {
        // Answers are read from this list for counting and binding. The question itself is kept so
        // its selected answer can be checked on every bind.
        answerList = question.getAnswers();
        this.question = question;
        this.context = context;
    }

    public class AnswerViewHolder extends RecyclerView.ViewHolder {

        public Button buttonView;

        public AnswerViewHolder(View v) {
            super(v);
            buttonView = v.findViewById(R.id.answerButton);
            if (buttonView != null) {
                buttonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stored before notifying so the rebind below sees the new position.
                        // getAdapterPosition gives RecyclerView.NO_POSITION (-1) while a row is
                        // being removed, which then clears the local highlight.
                        selectedPosition = getAdapterPosition();
                        if (itemClickListener != null){
                            itemClickListener.onItemClicked(getAdapterPosition());
                        }
                        // Rebinding every row is what clears the previous highlight. Binding only
                        // the tapped row would leave the old one coloured.
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.answer_row_view, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        Answer answer = answerList.get(position);

        // The question's selected answer takes precedence over taps. For example, if its id is X,
        // only the row whose answer id equals X is highlighted, whichever row was tapped last.
        if(question.getSelectedAnswer() != null){
            if(question.getSelectedAnswer().getAnswerId().equals(answer.getAnswerId())){
                setSelected(holder,true);
            } else{
                setSelected(holder,false);
            }
        } else {
            if (selectedPosition == position) {
                setSelected(holder,true);
            } else {
                setSelected(holder,false);
            }
        }



        holder.buttonView.setText(answer.getLabel());
    }

    /**
     * Both background and text colour are set in each state because recycled holders keep the
     * styling a previous row gave them.
     */
    private void setSelected(AnswerViewHolder holder,boolean selected){
        if (selected) {
            holder.buttonView.setBackgroundColor(ContextCompat.getColor(context,R.color.default_theme_color));
            holder.buttonView.setTextColor(ContextCompat.getColor(context,R.color.default_theme_text_color));
        } else {
            holder.buttonView.setBackgroundResource(R.drawable.rectangle_alt);
            holder.buttonView.setTextColor(ContextCompat.getColor(context,R.color.default_theme_text_color_dark));
        }
    }

    @Override
    public int getItemCount() {
        return answerList.size();
    }
}
