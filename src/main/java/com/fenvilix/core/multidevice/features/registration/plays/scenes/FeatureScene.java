/*
 * Builds a feature intro carousel that appears only while the FEATURE reminder is set, and starts
 * registration when it succeeds. getPlay checks the reminder; getSortedFeaturePlay then reads the
 * featureScene string array and turns each recognised name into a page through one of four
 * helpers, placing those pages after a fixed greeting page with the logo. The finished intro is
 * wrapped with TermsController's TermsExt extension. FeatureIntroComplete clears the reminder and
 * runs RegistrationFlow from its Start checkpoint on success, and shuts down the player's
 * navigation in every case.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.IntroDonePlugin;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroView;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FeatureScene implements IPlay {

    /**
     * Reminder key shared by getPlay, which reads it, and FeatureIntroComplete, which clears it
     * once the intro succeeds.
     */
    public static final String FEATURE_KEY = "FEATURE";

    public FeatureScene() {}

    @Override
    public Play getPlay(Context context) {
        // Stays null when the reminder is not set, so the caller receives no play.
        Play play = null;

        Reminders reminders = new Reminders(context);

        // If we should display this play, lets create the Play.
        if(reminders.hasReminder(FEATURE_KEY)) {
            PlayBuilder builder = new PlayBuilder();
            builder.play(getSortedFeaturePlay(context));
            play = builder.addExtension(TermsController.TermsExt.class).build();
        }
        return play;
    }

    public static IPlay get() { return new FeatureScene(); }
    
       private Play getSortedFeaturePlay(Context context) {
		PartListBuilder partListBuilder = new PartListBuilder();
		// The page order follows this resource array. The array, the tint flag and the icons come
		// from the diagnostics R class, while all text comes from com.fenvilix.R.
		String[] featureIntros = context.getResources().getStringArray(
				R.array.featureScene);
		// LinkedHashSet drops repeated names but keeps first-seen order, e.g.
		// {"Malware","Antitheft","Malware"} yields a Malware page then an Antitheft page.
		Set<String> featureIntroSet = new LinkedHashSet<String>();

		Collections.addAll(featureIntroSet, featureIntros);

		for (String intro : featureIntroSet) {
			// Names matched by no case are skipped silently because the switch has no default, and
			// matching is case-sensitive.
			switch (intro) {
			case "Antitheft":
				partListBuilder.add(getAntitheftIntroPart(context));
				break;

			case "Malware":
				partListBuilder.add(getMalwareIntroPart(context));
				break;

			case "DataTransfer":
				partListBuilder.add(getTransferIntroPart(context));
				break;

			case "DataBackup":
				partListBuilder.add(getCloudIntroPart(context));
				break;
			}
		}

		Intro intro = Intro.Builder(context);
		// The greeting page always comes first and never tints its logo, whatever
		// applyIntroIconTint says; feature pages follow in array order.
		intro.add(IntroView.Builder(context)
				.setApplyIconTint(false)
				.setIntroSubTitle(
						context.getString(com.fenvilix.R.string.registration__hello_subtext))
				.body(context.getString(com.fenvilix.R.string.registration__get_started))
				.showTAndCsText(true)
				.tAndCsText(
						context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
				.image(com.fenvilix.healthchecker.R.drawable.ic_logo).build());

		for (Part part : partListBuilder.build()) {
			intro.add(part);
		}
		// IntroDonePlugin serves as the page indicator, and FeatureIntroComplete is the completion
		// event for the whole carousel.
		return intro
				.indicator(IntroDonePlugin.class)
				.screenName("Registration/Intro")
				.build(FeatureIntroComplete.class);
	}

	/**
	 * All four page helpers follow one pattern: title and description strings, the shared tint
	 * flag, a feature icon and the shared terms text. A new feature needs a helper and a case
	 * above.
	 */
	private Part getAntitheftIntroPart(Context context) {
		String protect = context
				.getString(com.fenvilix.R.string.registration__feature_antitheft);
		String protectBody = context
				.getString(com.fenvilix.R.string.registration__feature_antitheft_description);

		boolean applyIconTint = context.getResources().getBoolean(
				R.bool.applyIntroIconTint);

		return IntroView.Builder(context).setIntroSubTitle(protect)
				.setApplyIconTint(applyIconTint).body(protectBody)
				.image(R.drawable.antitheft_intro_icon).showTAndCsText(true)
				.tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
				.build();
	}

	private Part getCloudIntroPart(Context context) {
		String cloud = context
				.getString(com.fenvilix.R.string.registration__feature_cloud);
		String cloudBody = context
				.getString(com.fenvilix.R.string.registration__feature_ctx_description);

		boolean applyIconTint = context.getResources().getBoolean(
				R.bool.applyIntroIconTint);

		return IntroView.Builder(context).setIntroSubTitle(cloud)
				.setApplyIconTint(applyIconTint).body(cloudBody)
				.image(R.drawable.cloud_intro_icon).showTAndCsText(true)
				.tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
				.build();
	}

	private Part getTransferIntroPart(Context context) {
		String transferSpeil = context
				.getString(com.fenvilix.R.string.registration__feature_transfer);
		String transferBody = context
				.getString(com.fenvilix.R.string.registration__feature_dtx_description);

		boolean applyIconTint = context.getResources().getBoolean(
				R.bool.applyIntroIconTint);

		return IntroView.Builder(context).setIntroSubTitle(transferSpeil)
				.setApplyIconTint(applyIconTint).body(transferBody)
				.image(R.drawable.transfer_intro_icon).showTAndCsText(true)
				.tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
				.build();
	}

	private Part getMalwareIntroPart(Context context) {
		String malwareSpeil = context
				.getString(com.fenvilix.R.string.registration__feature_malware);
		String malwareBody = context
				.getString(com.fenvilix.R.string.registration__feature_malware_description);

		boolean applyIconTint = context.getResources().getBoolean(
				R.bool.applyIntroIconTint);

		return IntroView.Builder(context).setIntroSubTitle(malwareSpeil)
				.setApplyIconTint(applyIconTint).body(malwareBody)
				.showTAndCsText(true)
				.tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
				.image(R.drawable.malware_intro_icon).build();
	}

	public static class FeatureIntroComplete implements ICompleteEvent {
		public FeatureIntroComplete() {
		}

		@Override
		public void onEvent(Context context, IPlayer player, boolean success) {
			// When the intro completes successfully, remove the key
			if (success) {
				Reminders reminders = new Reminders(context);
				// The reminder is cleared before registration starts, so a later getPlay returns
				// null and the carousel is not built again.
				reminders.setReminder(FEATURE_KEY, false);

				// Move directly to Registration:
				RegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
			}
			// Runs on both outcomes, and a failed intro leaves the reminder set, so the next
			// getPlay offers it again.
			player.nav().shutDown();
		}
	}

}
