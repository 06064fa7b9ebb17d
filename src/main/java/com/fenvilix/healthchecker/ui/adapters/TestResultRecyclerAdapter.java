/*
 * Renders a mixed list of test results from one untyped item list, choosing a row type per
 * element. getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and hands each holder the adapter's current click listener. Evaluation
 * items become result rows, or epic text rows when their type is EPIC, and subheadings become
 * collapsible headers. A tap on a result row's redo text is reported as a chevron click. A tap on
 * a subheading plays a chevron animation, flips the holder's expanded flag and reports the
 * position as an item click. Holders call the listener without a null check, so it must be set
 * before rows are tapped.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.session.types.EvaluationSubheading;
import com.fenvilix.healthchecker.session.types.OverrideChoice;

import java.util.ArrayList;

public class TestResultRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<?> itemList;

    private ItemClickListener itemClickListener;

    /**
     * Row type codes returned by getItemViewType and switched on when creating and binding
     * holders. They only need to be distinct, since RecyclerView uses them to keep separate pools
     * of holders for reuse.
     */
    private final int ITEM = 0;
    private final int SUBHEADING = 1;
    private final int OVERRIDE = 2;
    private final int EPIC = 4;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public TestResultRecyclerAdapter(Context context, ArrayList<?> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public class EvaluationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View frame;
        public TextView title;
        public TextView text;
        public ImageView icon;
        public TextView redoText;
        /**
         * Holder's own copy of the listener. It is passed in at creation and replaced on every
         * bind, so a listener set later still reaches rows once they are rebound.
         */
        private ItemClickListener itemClickListener;

        public EvaluationItemViewHolder(View v, ItemClickListener itemClickListener) {
            super(v);
            this.itemClickListener = itemClickListener;
            this.frame = v.findViewById(R.id.test_result_frame);
            this.title = v.findViewById(R.id.test_result_title);
            this.text = v.findViewById(R.id.test_result_result);
            this.icon = v.findViewById(R.id.test_result_icon);
            this.redoText = v.findViewById(R.id.test_result_redo_text);
            // Only the redo text is given this listener, so taps arrive with its id and go to
            // onChevronClicked with the row position.
            this.redoText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.test_result_redo_text){
                itemClickListener.onChevronClicked(getAdapterPosition());
            } else {
                itemClickListener.onItemClicked(getAdapterPosition());

            }
        }
    }

    public class EvaluationSubheadingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView text;
        public ImageView chevron;
        public Animatable chevronAnimation;
        public Animatable reverseAnimation;
        public AnimatedVectorDrawableCompat forwardVector;
        public AnimatedVectorDrawableCompat reverseVector;
        /**
         * Drawable the layout starts with, kept so that binding a collapsed header can restore the
         * chevron's original look after an animation has replaced it.
         */
        private final Drawable collapsedDrawable;
        private ItemClickListener itemClickListener;
        /**
         * Taken from the bound subheading's itemsShown, and flipped on every tap.
         */
        public boolean expanded;

        public EvaluationSubheadingViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            this.text = v.findViewById(R.id.evaluation_subheading_text);
            this.chevron = v.findViewById(R.id.evaluation_subheading_chevron);
            // The layout's chevron drawable has to be Animatable, otherwise this cast throws while
            // the holder is being created.
            this.chevronAnimation = (Animatable) chevron.getDrawable();
            this.collapsedDrawable = chevron.getDrawable();
            this.forwardVector = AnimatedVectorDrawableCompat.create(v.getContext(), R.drawable.ic_chevron_right_white_animated);
            this.reverseVector = AnimatedVectorDrawableCompat.create(v.getContext(), R.drawable.ic_chevron_right_white_animated_reverse);
        }

        @Override
        public void onClick(View v) {
            // The holder's flag chooses the animation: forward when collapsed, reverse when
            // expanded. The flag flips after the animation starts, so the next tap plays the other
            // one.
            if (!expanded) {
                this.chevron.setImageDrawable(this.forwardVector);
                this.chevronAnimation = (Animatable) chevron.getDrawable();
                this.chevronAnimation.start();
                expanded = true;
            } else {
                this.chevron.setImageDrawable(this.reverseVector);
                this.reverseAnimation = (Animatable) chevron.getDrawable();
                this.reverseAnimation.start();
                expanded = false;
            }

            // The listener is told after the flag flips. The next bind resets the flag from the
            // subheading's itemsShown, so the model decides which state lasts.
            itemClickListener.onItemClicked(getAdapterPosition());
        }

    }

    public class EvaluationEpicViewHolder extends RecyclerView.ViewHolder {

        public TextView text;

        public EvaluationEpicViewHolder(View v) {
            super(v);
            this.text = v.findViewById(R.id.evaluation_epic_text);
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM:
                View item = inflater.inflate(R.layout.test_result_item, parent, false);
                // The listener held at this moment is passed in, and onBindViewHolder overwrites
                // it again on every bind.
                viewHolder = new EvaluationItemViewHolder(item, itemClickListener);
                break;
            case SUBHEADING:
                View section = inflater.inflate(R.layout.evaluation_subheading, parent, false);
                // Subheading holders get their listener only when bound, not at creation.
                viewHolder = new EvaluationSubheadingViewHolder(section);
                break;
            case OVERRIDE:
                break;
            case EPIC:
                View epic = inflater.inflate(R.layout.evaluation_epic, parent, false);
                viewHolder = new EvaluationEpicViewHolder(epic);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's type, which RecyclerView took from getItemViewType for this
        // position, so each cast matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case ITEM:
                EvaluationItemViewHolder itemHolder = (EvaluationItemViewHolder) holder;
                EvaluationItem evaluationItem = (EvaluationItem) itemList.get(position);
                itemHolder.title.setText(evaluationItem.title);

                // Result text is optional. A null text hides the line with GONE, so the row closes
                // up instead of keeping a blank gap.
                if(evaluationItem.text != null){
                    itemHolder.text.setVisibility(View.VISIBLE);
                    itemHolder.text.setText(evaluationItem.text);
                } else {
                    itemHolder.text.setVisibility(View.GONE);
                }

                // Redo text shows only for items with a chevron whose state is not passed. For
                // example, a failed item with a chevron shows it and a passed one does not.
                // INVISIBLE keeps its space in the layout.
                if(evaluationItem.hasChevron){
                    if(evaluationItem.state.equals("STATE_PASSED")){
                        itemHolder.redoText.setVisibility(View.INVISIBLE);
                    } else {
                        itemHolder.redoText.setVisibility(View.VISIBLE);
                    }
                } else {
                    itemHolder.redoText.setVisibility(View.INVISIBLE);
                }


                // Passed and failed states get the tick or cross icon with the label Redo Test.
                // Every other state, indeterminate included, gets the info icon with the label Run
                // Test.
                switch (evaluationItem.state) {
                    case "STATE_PASSED":
                        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_tick_green, null);
                        itemHolder.icon.setImageDrawable(vectorDrawableCompat);
                        itemHolder.redoText.setText("Redo Test");
                        break;
                    case "STATE_FAILED":
                        VectorDrawableCompat vectorDrawableCompat2 = VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_x_red, null);
                        itemHolder.icon.setImageDrawable(vectorDrawableCompat2);
                        itemHolder.redoText.setText("Redo Test");
                        break;
                    default:
                        VectorDrawableCompat vectorDrawableCompat3 = VectorDrawableCompat.create(context.getResources(),
                                R.drawable.ic_info_blue, null);
                        itemHolder.icon.setImageDrawable(vectorDrawableCompat3);
                        itemHolder.redoText.setText("Run Test");
                        break;
                }

                itemHolder.itemClickListener = itemClickListener;
                break;
            case SUBHEADING:
                EvaluationSubheadingViewHolder subheadingHolder = (EvaluationSubheadingViewHolder) holder;
                EvaluationSubheading evaluationSubheading = (EvaluationSubheading) itemList.get(position);
                subheadingHolder.text.setText(evaluationSubheading.title);
                // The expanded flag is reloaded from the model on every bind, so a tap's local
                // flip lasts only until the row is rebound.
                subheadingHolder.expanded = evaluationSubheading.itemsShown;
                // Expanded headers get the forward animation, started so it plays to its end
                // frame. Collapsed headers go back to the layout's original drawable.
                subheadingHolder.chevron.setImageDrawable(subheadingHolder.expanded ? subheadingHolder.forwardVector : subheadingHolder.collapsedDrawable);
                if (subheadingHolder.expanded) {
                    subheadingHolder.forwardVector.start();
                }
                subheadingHolder.itemClickListener = itemClickListener;
                break;
            case OVERRIDE:
                break;
            case EPIC:
                EvaluationEpicViewHolder epicHolder = (EvaluationEpicViewHolder) holder;
                // Epics are EvaluationItem entries whose type is EPIC, and their row shows only
                // the item's text field.
                EvaluationItem evaluationEpic = (EvaluationItem) itemList.get(position);
                epicHolder.text.setText(evaluationEpic.text);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each element is tested by class in turn. For an EvaluationItem, its type string
        // separates epics from ordinary results, and an element of no listed class yields -1.
        if (itemList.get(position) instanceof EvaluationItem) {
            if(((EvaluationItem) itemList.get(position)).type.equals("EPIC")){
                return EPIC;
            } else {
                return ITEM;
            }
        } else if (itemList.get(position) instanceof EvaluationSubheading) {
            return SUBHEADING;
        } else if (itemList.get(position) instanceof OverrideChoice) {
            return OVERRIDE;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        // The count is the size of the shared item list, so header, result and epic rows all count
        // as one position each.
        return itemList.size();
    }
}
