/*
 * Shows StatsItem rows in a list. Each row uses the stats list item layout and shows its title and
 * value in two TextViews. Views from recycling are reused when the list supplies one.
 */
package com.fenvilix.core.datatransfer.lib.stats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenvilix.core.datatransfer.R;

import java.util.List;

public class StatsListAdapter extends ArrayAdapter<StatsItem> {

    public StatsListAdapter(Context context, List<StatsItem> items) {
        super(context, R.layout.datatransfer_stats_list_item, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Inflating with a null parent means the root's layout params from XML are not
            // applied.
            view = layoutInflater.inflate(R.layout.datatransfer_stats_list_item, null);
        } else {
            view = convertView;
        }

        StatsItem task = getItem(position);

        // The layout must contain android.R.id.title and R.id.value. The android.R.id.text1 passed
        // to super is not read by this getView.
        TextView itemTitle = (TextView) view.findViewById(android.R.id.title);
        itemTitle.setText(task.getTitle());

        TextView itemValue = (TextView) view.findViewById(R.id.value);
        itemValue.setText(task.getValue());

        return view;
    }
}
