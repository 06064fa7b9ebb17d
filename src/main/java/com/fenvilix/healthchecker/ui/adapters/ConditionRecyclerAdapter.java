/*
 * Lists evaluation results, each row showing a title, a status icon and an edit icon that can be
 * hidden. Items come as an untyped list, and only entries that are EvaluationItem get bound. A tap
 * on the edit icon is routed through the view holder to the listener's onChevronClicked with the
 * row's adapter position. Condition items prefer their summary over the title. Both kinds map the
 * passed, failed and indeterminate state strings to tick, cross and info icons.
 */
package com.fenvilix.healthchecker.ui.adapters;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.callbacks.ItemClickListener;
import com.fenvilix.healthchecker.session.types.EvaluationItem;

import java.util.ArrayList;

public class ConditionRecyclerAdapter extends RecyclerView.Adapter<ConditionRecyclerAdapter.ConditionViewHolder> {

    private Context context;
    /**
     * Wildcard list, so callers may pass lists of any element type. Binding checks each element's
     * class at run time.
     */
    private ArrayList<?> itemList;

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ConditionRecyclerAdapter(Context context, ArrayList<?> itemList) {
        this.itemList = itemList;
        this.context = context;
    }

    /**
     * The holder serves as the click listener only for the edit icon, so taps elsewhere on the row
     * produce no callback.
     */
    public class ConditionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        private ImageView editIcon;
        public TextView title;

        public ConditionViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.test_result_icon);
            editIcon = v.findViewById(R.id.edit_icon);
            // The inflated layout may have no edit icon, in which case no listener is attached.
            if(editIcon != null){
                editIcon.setOnClickListener(this);
            }
            title = v.findViewById(R.id.test_result_title);
        }

        @Override
        public void onClick(View v) {
            // The id check limits the callback to the edit icon even though the whole holder
            // implements the click listener.
            if(v.getId() == R.id.edit_icon){
                if(itemClickListener != null){
                    itemClickListener.onChevronClicked(getAdapterPosition());
                }
            }
        }
    }


    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.condition_view, parent, false);
        return new ConditionViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ConditionViewHolder holder, int position) {

        // Entries that are not EvaluationItem are skipped entirely, so a reused holder keeps the
        // previous row's title, icon and edit icon visibility.
        if (itemList.get(position) instanceof EvaluationItem) {
            EvaluationItem item = (EvaluationItem) itemList.get(position);

            if(item.isCondition){
                // TextUtils.isEmpty treats null and empty alike, so either falls back to the
                // title.
                if(!TextUtils.isEmpty(item.summary)){
                    holder.title.setText(item.summary);
                } else {
                    holder.title.setText(item.title);
                }

                // A state outside the three known strings leaves the icon untouched, so a recycled
                // holder shows whatever icon it had before.
                if(item.state.equals("STATE_PASSED")){
                    // A new VectorDrawableCompat is inflated from resources on each bind; the
                    // compat class loads vector drawables on older platform versions too.
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_tick_green, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);

                } else if(item.state.equals("STATE_FAILED")){
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_x_red, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);

                } else if(item.state.equals("STATE_INDETERMINATE")) {
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_info_blue, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);

                }
            } else {
                // Items that are not conditions always show their title, even when a summary is
                // set.
                holder.title.setText(item.title);

                if (item.state.equals("STATE_PASSED")) {
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_tick_green, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);

                } else if (item.state.equals("STATE_FAILED")) {
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_x_red, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);

                } else if (item.state.equals("STATE_INDETERMINATE")) {
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),
                            R.drawable.ic_info_blue, null);
                    holder.icon.setImageDrawable(vectorDrawableCompat);
                }
            }

            // Visibility is set in both branches because recycled holders carry over the last
            // row's setting. GONE also gives up the icon's space in the layout.
            if(item.hasChevron){
                holder.editIcon.setVisibility(View.VISIBLE);
            } else {
                holder.editIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Defers to the default type, so every row uses the same view type and the single condition
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
    @Override
    public int getItemCount() {
        // The row count follows the list's current size, including entries that binding skips.
        return itemList.size();
    }
}
