/*
 * Shows a waiting screen whose title a "TITLE" string argument can override. refresh expects an
 * arguments bundle to be set, and it keeps the layout's own title when the key or the view is
 * missing.
 */
package com.fenvilix.core.datatransfer.ui.shared;

import android.widget.TextView;

import com.fenvilix.core.datatransfer.R;

public class TransferWaitFragment  extends BaseFragment {
    public TransferWaitFragment(){super();}

    @Override
    protected int getLayout() {
       return R.layout.fragment_datatransfer_wait;
    }

    @Override
    protected void refresh() {
        if (getArguments().containsKey("TITLE")) {
            TextView titleView = (TextView) view.findViewById(R.id.dt_wait_title);

            if (titleView != null) {
                titleView.setText(getArguments().getString("TITLE"));
            }
        }
    }
}
