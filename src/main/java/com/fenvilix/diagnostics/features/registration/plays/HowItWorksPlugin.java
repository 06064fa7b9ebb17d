/*
 * Puts the same continue button as the diagnostics intro into the indicator area, but a tap simply
 * finishes the activity. add inflates the button into main_content, bind makes it visible, and
 * remove detaches it unless navigation is closing.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class HowItWorksPlugin extends IndicatorPlugin {
    @Override
    public void add(final PlayerActivity playerActivity, Instance instance) {
        super.add(playerActivity, instance);

        ViewGroup mainContent = playerActivity.findViewById(R.id.main_content);
        if (mainContent != null) {
            // Inflated without attaching and added explicitly below. This is skipped entirely,
            // leaving continueView null, when the activity has no main_content.
            continueView = LayoutInflater.from(playerActivity).inflate(com.fenvilix.healthchecker.R.layout.card_intro_continue_button, mainContent, false);
            Button button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setText(button.getContext().getString(com.fenvilix.R.string.health_checker__get_started_upper));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ends the player activity directly; no settings, permissions or analytics
                        // are touched.
                        playerActivity.finish();
                    }
                });
            }

            mainContent.addView(continueView);
        }
    }

    @Override
    public void remove(PlayerActivity playerActivity) {
        super.remove(playerActivity);
        // Left in place while the activity's navigation is closing; otherwise detached from
        // main_content.
        if (!playerActivity.nav().isClosing()) {
            ViewGroup mainContent = playerActivity.findViewById(R.id.main_content);
            if (mainContent != null) {
                if (continueView != null) {
                    mainContent.removeView(continueView);
                }
            }
        }
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance) {
        super.bind(playerActivity, instance);

        if (continueView != null) {
            continueView.setVisibility(View.VISIBLE);
        }
    }

    private View continueView;

    @Override
    public int indicatorFromBottom(Context context) {
        // 70 converted to pixels for this context.
        return DimensionUtils.toPx(context, 70);
    }
}
