/*
 * Base for the transfer screens. It wires an optional cancel button to the fragment's own goBack,
 * so each subclass's override decides what cancelling does, and it draws the banner into the
 * banner container on refresh.
 */
package com.fenvilix.core.datatransfer.ui.shared;

import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.ui.BannerUI;
import com.fenvilix.core.datatransfer.lib.ui.TransferBaseFragment;

public abstract class BaseFragment extends TransferBaseFragment
{
    @Override
    protected void wireEvents()
    {
        View cancelButton = view.findViewById(R.id.cancel_btn);
        // Layouts without a cancel button are allowed: the lookup then returns null and nothing is
        // wired.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
    }

    @Override
    protected void refresh()
    {
        BannerUI.setBanner(context, (ViewGroup) view.findViewById(R.id.banner_container));
    }
}
