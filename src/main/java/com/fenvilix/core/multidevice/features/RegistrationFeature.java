/*
 * Registration feature. initialise creates the RegistrationFlow and maps scene keys to scene
 * singletons. launch picks a flow checkpoint from its first argument. getSummaryCards offers a
 * registration reminder card until the hub settings report the device as registered. launch uses
 * the registrationFlow field that initialise assigns, so initialise has to run first.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.CreateAccountScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.DeviceManagementScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.FeatureScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.GatewayScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.LogInScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PermissionsScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.PhoneVerifyScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.RegSuccessScene;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;

import java.util.List;

/**
 * Provide the Registration feature.
 *
 */
public class RegistrationFeature extends FeatureBase {

     /**
      * The same ID serves as both the feature id and the page title.
      */
     public static final String ID = "Registration";

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public String getPageTitle() {
        return ID;
    }

    /**
     * Null until initialise runs.
     */
    public RegistrationFlow registrationFlow;

    /**
     * Scene keys passed to setScene. launch also compares its first argument against
     * PHONE_VERIFY_SCENE.
     */
    public static final String PHONE_VERIFY_SCENE = "PHONEVERIFY";
    public static final String DEVICE_MANAGEMENT_SCENE = "DEVICEMANAGEMENT";
    public static final String GATEWAY_SCENE = "GATEWAY";
    public static final String STAFF_LOGIN_SCENE = "STAFFLOGIN";
    public static final String REGISTRATION_SUCCESS = "REGSUCCESS";
    public static final String FEATURE_SCENE = "FEATUREINTROSCENE";
    public static final String PERMISSIONS_SCENE = "PERMISSIONSSCENE";

    public static final String LOGIN_SCENE = "LOGIN";
    public static final String CREATE_ACCOUNT_SCENE = "CREATEACCOUNT";



    public RegistrationFeature(Context context) {
        super(context);
    }

    /**
     * Initialise the feature.
     */
    @Override
    public void initialise() {
        // A fresh flow replaces any earlier one each time initialise is called.
        registrationFlow = new RegistrationFlow(context);
        setScene(GATEWAY_SCENE, GatewayScene.get());
        setScene(CREATE_ACCOUNT_SCENE, CreateAccountScene.get());
        setScene(LOGIN_SCENE, LogInScene.get());
        setScene(DEVICE_MANAGEMENT_SCENE, DeviceManagementScene.get());
        setScene(PHONE_VERIFY_SCENE, PhoneVerifyScene.get());
        setScene(REGISTRATION_SUCCESS, RegSuccessScene.get());
        setScene(STAFF_LOGIN_SCENE, StaffLoginScene.get());
        setScene(FEATURE_SCENE, FeatureScene.get());
        setScene(PERMISSIONS_SCENE, PermissionsScene.get());

        // Two extra keys, NoPinSignUp and SignUp, resolve to the same gateway scene as
        // GATEWAY_SCENE.
        setScene("NoPinSignUp", GatewayScene.get());
        setScene("SignUp", GatewayScene.get());
    }

    /**
     * Shutdown the feature.
     */
    @Override
    public void shutDown() {

    }

    /**
     * Launch the feature.
     */
    @Override
    public boolean launch(String... args) {
        // Null or empty args skip both checks and fall through to the flow's default run.
        if (args != null && args.length > 0) {
            // The sign-up test is a case-sensitive substring match, so both SignUp and NoPinSignUp
            // start at the Gateway checkpoint. The phone verify test ignores case, so phoneverify
            // starts at Verify. Any other value, such as GATEWAY, uses the default run, and every
            // path returns true.
            if (args[0].contains("SignUp")) {
                    registrationFlow.run(RegistrationFlow.CheckPoint.Gateway);
                    return true;
            } else if (args[0].equalsIgnoreCase(PHONE_VERIFY_SCENE)) {
                    registrationFlow.run(RegistrationFlow.CheckPoint.Verify);
                    return true;
            }
        }
        registrationFlow.run();
        return true;
    }

    @Override
    public List<ICardView> getSummaryCards() {

        // A registered device gets null rather than an empty list.
        if (Hub.getSettings(context).getRegistered()) {
            return null;
        } else {
            // Otherwise a single reminder summary card is built in the not-registered state,
            // taking 80 percent of the width.
            List<ICardView> iCardViews = new CardBuilder()
                    .add(new SummaryCard(context)
                            .title(context.getString(com.fenvilix.R.string.registration__reg_reminder_title))
                            .notifColor(R.color.ordinary_notif_color)
                            .summaryCardState(SummaryCardState.NOT_REGISTERED)
                            .image(R.drawable.ic_rocket)
                            .body(context.getString(com.fenvilix.R.string.registration__reg_reminder_text))
                            .buttonText(context.getString(com.fenvilix.R.string.common__reg_dialog_title))
                            .addClickEvent(R.id.card_button, new ICallback() {
                                @Override
                                public void callback(View view, Card card) {
                                    // The button starts a new RegistrationFlow at the Gateway
                                    // checkpoint instead of using the registrationFlow field.
                                    new RegistrationFlow(context).run(RegistrationFlow.CheckPoint.Gateway);
                                }
                            })
                            .addInit(new ICallback() {
                                @Override
                                public void callback(View v, Card card) {
                                    CardView cv = (CardView) v.findViewById(R.id.card_view);

                                    // The card_view lookup may find nothing in the card's view, so
                                    // compat padding is enabled only when it exists.
                                    if(cv != null) {
                                        cv.setUseCompatPadding(true);
                                    }
                                }
                            })
                            .widthPercentage(80))
                    .build();

            return iCardViews;

        }
    }
}
