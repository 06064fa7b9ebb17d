/*
 * Dashboard feature that runs the standard diagnostics suite. On launch it picks the standard
 * tests and requests an immediate upload. It then starts the diagnostics play with the drawer
 * extension, adding HockeyAppPlugin when the hockey check passes. Its single card reuses the
 * diagnostics card layout with its own subtitle and icon, is tied to the DeviceHealth config
 * feature being ENABLED, and on click asks the hub to launch this feature by id.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.HockeyAppUtils;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.plugins.HockeyAppPlugin;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.healthchecker.feature.DiagnosticsInitializer;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTests;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;

import java.util.List;

public class SwissArmyKnifeFeature extends com.fenvilix.healthchecker.feature.DeviceHealthFeature {

    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;

    public SwissArmyKnifeFeature(Context context) {
        super(context);

        diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {

        // Chosen before the play is built so the session evaluates the standard tests rather than
        // another provider's set.
        DiagnosticsSession.get(context).setTestProvider(new StandardTests());

        // Trigger an immediate upload
        new DiagnosticsInitializer.UploadNowCmd().execute(context);

        PlayBuilder builder = new PlayBuilder();
        builder.play(new Diagnostics().getPlay(context))
                .addExtension(DrawerPlugin.class);

        // Only with this extension do crash and update registrations happen on resume.
        if (HockeyAppUtils.isHockey(context))
            builder.addExtension(HockeyAppPlugin.class);

        PlayerActivity.run(context, builder.build());

        return true;
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
            .add(new Card(context, R.layout.diagnostics_card)
                .aspect(ICardView.Aspect.None)
                .is(ConfigFeature.DeviceHealth, ConfigFeatureState.ENABLED)
                .addInit(new ICallback() {
                    @Override
                    public void callback(View v, Card card) {
                        // Views are found by healthchecker ids inside the diagnostics layout. Each
                        // null check simply skips that change when the layout lacks the view.
                        TextView desc = (TextView) v.findViewById(com.fenvilix.healthchecker.R.id.card_subtitle);
                        if (desc != null)
                            desc.setText("Swiss army knife");

                        ImageView imageView = (ImageView) v.findViewById(com.fenvilix.healthchecker.R.id.diagnostic_icon);
                        if (imageView != null) {
                            imageView.setImageResource(com.fenvilix.healthchecker.R.drawable.swiss_army_knife);
                            // 20 dp converted to pixels and applied equally to all four sides,
                            // shrinking the icon inside its bounds.
                            int pad = DimensionUtils.toPx(context, 20);
                            imageView.setPadding(pad, pad, pad, pad);
                        }
                    }
                })
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View v, Card card) {
                        // The click goes through the hub using this feature's id rather than
                        // calling launch directly.
                        Hub.getInstance(context).launch(getFeatureId());
                    }
                }))
            .build();
    }
}
