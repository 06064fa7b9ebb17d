/*
 * Registers the device health feature and runs its health tests through the player framework.
 * initialise subscribes a config parser to hub events and registers five named scenes through
 * setSceneIfNotPresent; shutDown removes the parser by class, so the two calls belong together.
 * launch goes ahead only when the feature state is ENABLED. It then sets the session's test
 * provider, triggers an immediate upload, may push the device IMEI on API 23 and later, picks a
 * play from the first argument and starts PlayerActivity. getCards builds the home card that leads
 * into launch through the hub, and getSummaryCards puts together trade-in, register and upsell
 * summary cards.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.fenvilix.common.cards.upsell.SummaryUpsellCards;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.cardbuilder.IEvaluate;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.UpdateDeviceService;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.AnalyticsReporter;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.evaluation.tests.StandardTests;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.DeviceHealthConfigParser;
import com.fenvilix.healthchecker.ui.plays.Diagnostics;
import com.fenvilix.healthchecker.ui.plays.InsuranceFlow;
import com.fenvilix.healthchecker.ui.plays.scenes.AllTestsScene;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;
import com.fenvilix.healthchecker.ui.plays.scenes.GlassTestScene;
import com.fenvilix.healthchecker.ui.plays.scenes.TouchTestScene;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeviceHealthFeature extends ConfigFeatureBase
{
	/**
	 * The feature id is the string form of the same DeviceHealth enum value that getConfigFeature
	 * returns, so hub launches by id and settings lookups refer to one feature.
	 */
	public static String ID = ConfigFeature.DeviceHealth.toString();
    public static final String BUTTONTEST = "ButtonTest";
    public static final String TOUCHTEST = "TouchTest";
    public static final String GLASSTEST = "GlassTest";
    /**
     * The scene keys are all upper case because launch upper-cases its first argument before
     * matching. For example, launch("touchTestOnly") plays the scene registered under
     * TOUCHTESTONLY.
     */
    public static final String BUTTON_TESTS_SCENE = "BUTTONTESTSONLY";
    public static final String TOUCH_TEST_ONLY_SCENE = "TOUCHTESTONLY";
    public static final String ALL_TESTS_SCENE = "ALLTESTS";
    public static final String GLASS_TEST_ONLY_SCENE = "GLASSTESTONLY";
    public static final String INSURANCE_SCENE = "INSURANCE";
    private DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;

    public DeviceHealthFeature(Context context)
	{
        super(context);
        diagnosticsSettingsAdapter= new DiagnosticsSettingsAdapter(context);
	}

	@Override
	public String getFeatureId()
	{
		return ID;
	}

	@Override
	protected ConfigFeature getConfigFeature() {
		return ConfigFeature.DeviceHealth;
	}

	@Override
	public String getPageTitle() {
        return context.getString(R.string.health_checker__title_activity_health_checker);
	}

	@Override
	public void initialise()
	{
        // The subscription is a new parser instance, while shutDown unsubscribes by class. This
        // pairing works without the feature keeping a reference to the instance.
        Hub.getInstance(context).events().subscribe(new DeviceHealthConfigParser());

        // launch looks these scenes up again with getScene under the same constant keys, so a key
        // changed here must also change in launch's switch.
        setSceneIfNotPresent(INSURANCE_SCENE, new InsuranceFlow());
        setSceneIfNotPresent(ALL_TESTS_SCENE, new AllTestsScene());
        setSceneIfNotPresent(GLASS_TEST_ONLY_SCENE, new GlassTestScene());
        setSceneIfNotPresent(TOUCH_TEST_ONLY_SCENE, new TouchTestScene());
        setSceneIfNotPresent(BUTTON_TESTS_SCENE, new ButtonTestsScene());
	}

	@Override
	public void shutDown()
	{
        Hub.getInstance(context).events().unSubscribe(DeviceHealthConfigParser.class);
	}

	@Override
	public boolean launch(String...args)
	{
		boolean okay = false;
		// Any state other than ENABLED skips everything below, leaves okay false and starts
		// nothing.
		if( settingsAdapter.getFeatureState(getConfigFeature()).equals(ConfigFeatureState.ENABLED))
		{
			// The test provider is set again on each launch, before any play is built or run.
			DiagnosticsSession.get(context).setTestProvider(new StandardTests());
			// The command runs on every launch, so each launch attempts a usage summary upload and
			// a device info upload.
			new DiagnosticsInitializer.UploadNowCmd().execute(context);

            // Get the IMEI
            if (Build.VERSION.SDK_INT >= 23)
            {
                final DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
                // The IMEI is sent only while no IMEI is stored locally and the PHONE permission
                // is already granted; the permission is not requested here. Because the local
                // value is written only on success, a failed or never-attempted send is tried
                // again on the next launch.
                if (TextUtils.isEmpty(adapter.getDeviceImei()) && PermissionHelper.hasPermission(context, UserPermission.PHONE))
                {
                    final DeviceDTO dto = new DeviceDTO();

                    final String imei = DeviceUtils.getDeviceId(context);
                    dto.setIMEI(imei);

                    UpdateDeviceService service = new UpdateDeviceService(context);
                    // The put is keyed by the stored tag code and runs asynchronously, so launch
                    // carries on to build the play without waiting for the result.
                    service.put(adapter.getTagCode(), dto, new Callback<Response>() {
                        @Override
                        public void success(Response s, Response response) {
                            // Setting the IMEI in the Cloud was successful, so update the local value.
                            adapter.setDeviceImei(imei);
                            // The analytics event is sent only after the cloud update succeeds and
                            // the local IMEI is saved.
                            AnalyticsReporter.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
                        }

                        // A failure leaves the local IMEI empty, so the send is retried on a later
                        // launch.
                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                }
            }


			PlayBuilder builder = new PlayBuilder();
            // With no arguments, or with an explicit null array, the default Diagnostics play is
            // used instead of a single scene.
            if (args == null || args.length == 0)
            {
                builder.play(new Diagnostics().getPlay(context));
            }
            else
            {
                // Only the first argument counts, and any further arguments are ignored. A value
                // that matches no case adds nothing to the builder.
                switch (args[0].toUpperCase())
                {
                    case ALL_TESTS_SCENE:
                        builder.play(getScene(ALL_TESTS_SCENE));
                        break;
                    case GLASS_TEST_ONLY_SCENE:
                        builder.play(getScene(GLASS_TEST_ONLY_SCENE));
                        break;
                    case TOUCH_TEST_ONLY_SCENE:
                        builder.play(getScene(TOUCH_TEST_ONLY_SCENE));
                        break;
                    case BUTTON_TESTS_SCENE:
                        builder.play(getScene(BUTTON_TESTS_SCENE));
                        break;
                    case INSURANCE_SCENE:
                        builder.play(getScene(INSURANCE_SCENE));
                        break;
                }
            }
			// The player starts, and launch returns true, only when the builder received a part.
			if(builder.hasParts())
			{
				PlayerActivity.run(context,builder.build());
				okay = true;
			}
		}
		
		return okay;
	}


    @Override
    public UserPermission[] getUserPermissions() {

        // Only CAMERA and STORAGE are declared here. The IMEI step in launch depends on PHONE
        // having been granted elsewhere.
        UserPermission[] permissions = UserPermission.builder()
                .add(UserPermission.CAMERA)
                .add(UserPermission.STORAGE)
                .build();

        return permissions;
    }

	@Override
	public List<ICardView> getCards()
	{
		// The card is enabled for every state except DISABLED, while launch needs ENABLED. In any
		// other non-disabled state, the card can be clicked but launch returns false.
		ICardView healthCard = new Card(context, R.layout.diagnostics_card)
				.aspect(ICardView.Aspect.None)
                .enabled(new IEvaluate() {
                    @Override
                    public boolean evaluate(Card card) {
                        // The state is read again from a new settings adapter on each evaluation,
                        // so the card reflects the current config.
                        return new DiagnosticsSettingsAdapter(card.getContext()).getFeatureState(ConfigFeature.DeviceHealth) != ConfigFeatureState.DISABLED;
                    }
                }
                )
                .addClickEvent(R.id.card_view, new ICallback() {
                    @Override
                    public void callback(View view, Card card) {

                        // The hub launch of this feature happens only when the registration or
                        // upsell helper returns false.
                        if( !UpsellRegisterUtils.launchRegOrUpsell(card, ConfigFeature.DeviceHealth))
                        {
                            Hub.getInstance(context).launch(getFeatureId());
                        }
                    }
                })
                ;


		List<ICardView> cards = new CardBuilder()
				.add(healthCard)
				.build();

		return cards;
	}

    @Override
    public List<ICardView> getSummaryCards() {

        CardBuilder summaryCardBuilder = new CardBuilder();

        // createTradeInCard returns a card only when the feature is ENABLED and trade value text
        // exists. Otherwise it returns null.
        summaryCardBuilder.add(TradeInSummaryCards.createTradeInCard(context));

        // The register and upsell cards share this title and icon and differ only in body text and
        // in which card type the factory builds.
        String summary = context.getString(R.string.health_checker__title_section_4);
        summaryCardBuilder.add(new SummaryUpsellCards(summary, context.getString(R.string.health_checker__not_registered), R.drawable.ic_diagnostics_card, context).getRegisterSummaryCard(ConfigFeature.DeviceHealth));
        summaryCardBuilder.add(new SummaryUpsellCards(summary, context.getString(R.string.health_checker__not_protected) ,R.drawable.ic_diagnostics_card, context).getUpsellSummaryCard(ConfigFeature.DeviceHealth));

        return summaryCardBuilder.build();
    }
}
