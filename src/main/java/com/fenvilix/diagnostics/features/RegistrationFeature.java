/*
 * Diagnostics registration feature. After the base initialisation it replaces the registration
 * flow with its own. It then installs the intro and permissions scenes under fixed keys and marks
 * the hub settings as registered.
 */
package com.fenvilix.diagnostics.features;

import android.content.Context;

import com.fenvilix.diagnostics.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.plays.scenes.DiagnosticsPermissionsScene;
import com.fenvilix.diagnostics.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

public class RegistrationFeature extends com.fenvilix.core.multidevice.features.RegistrationFeature {

    public RegistrationFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        super.initialise();

        registrationFlow = new RegistrationFlow(context);

        // The keys are plain strings and must match the ones the flow looks up.
        setScene("FEATUREINTROSCENE", FeatureScene.get());
        setScene("PERMISSIONSSCENE", DiagnosticsPermissionsScene.get());

        // Runs on every initialise, before any scene is shown, so the registered flag is set as
        // soon as the feature is initialised.
        Hub.getSettings(context).setRegistered(true);
    }

    @Override
    public List<ICardView> getSummaryCards() {
        // Returns null rather than an empty list, so callers must handle null.
        return null;
    }
}
