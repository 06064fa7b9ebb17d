package com.fenvilix.common.cards.upsell;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.RegAppTask;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;

/**
 * Utility that handles the app reg.
 */
public class UpsellRegister {
    private static final String logTag = UpsellRegister.class.getSimpleName();

    /**
     * Switches the card back to the upsell view and fetches the config.
     * @param card a card that will be redrawn as a result.
     */
    public void runGetConfig(final Card card) {
        // change the card view to UPSELL_VIEW.
        final UpsellState state = (UpsellState) card.getState();
        // The state is saved before the redraw, so the redraw shows the upsell card instead of the
        // auth card.
        state.cardView = UpsellState.CardView.UPSELL_VIEW;
        card.setState(state);

        Hub.getInstance(card.view().getContext()).events().raiseEvent(IRedrawEvent.class);

        // No handler is passed, so this method raises no further redraw when the config arrives.
        GetConfigTask getTask = new GetConfigTask(card.view().getContext());
        getTask.execute();
    }

    /**
     * Gets the auth code from view, and runs a registration with the auth code as params.
     * @param card the card that will react to the events.
     */
    public void runRegisterAppUpgrade(final Card card) {
        final Context context = card.view().getContext();
        final TextView authText = card.view().findViewById(R.id.authText);
        String auth = authText.getText().toString();

        // Empty input only shows a message. No setting is written and no request is sent.
        if(TextUtils.isEmpty(auth)) {
            SnackBarProvider.broadcastSnackBar(context, context.getString(R.string.common__upsell_empty));
        }
        else {
            final ISettings settings = new SettingsAdapter(context);
            final ViewSwitcher profileSwitcher = card.view().findViewById(R.id.profileSwitcher);
            // Child 1 is shown while the registration request runs. fail() switches back to child
            // 0.
            profileSwitcher.setDisplayedChild(1);
            // The auth code is stored before the request runs, and fail() clears it back to "".
            settings.setAuthCode(auth);
            RegAppTask regAppTask = new RegAppTask(context);
            regAppTask.execute(new ITaskHandler() {
                @Override
                public void succeed() {
                    // change the card view to UPSELL_VIEW.
                    final UpsellState state = (UpsellState) card.getState();
                    state.cardView = UpsellState.CardView.UPSELL_VIEW;
                    card.setState(state);

                    // The registered flag is set only after registration succeeds, and before the
                    // config fetch starts.
                    settings.setRegistered(true);

                    // run the get config task which will trigger re-draw that enables upsell cards.
                    GetConfigTask getTask = new GetConfigTask(context);
                    getTask.execute(new ITaskHandler() {
                        @Override
                        public void succeed() {
                            // A redraw is raised on both success and failure of the config fetch,
                            // so the cards update either way.
                            Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
                        }

                        @Override
                        public void fail() {
                            Log.e(logTag, "Launch GetConfig Failed");
                            Hub.getInstance(context).events().raiseEvent(IRedrawEvent.class);
                        }
                    });
                }

                @Override
                public void fail() {
                    settings.setAuthCode("");
                    String message = context.getResources().getString(R.string.common__upsell_fail);
                    SnackBarProvider.broadcastSnackBar(context, message);
                    profileSwitcher.setDisplayedChild(0);
                }
            });
        }
    }
}
