/*
 * Builds the one-screen account creation play and decides where the player goes when it ends.
 * getPlay wraps CreateAccountFragment in one portrait part carrying AccountController's
 * AccountServiceExt extension, with a transparent action bar, black icons and a back arrow, and
 * registers AccountCompleteEvent as its completion handler. On success that handler swaps in the
 * scene RegistrationFlow gives for the Verify checkpoint; otherwise it finishes the player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;

public class CreateAccountScene implements IPlay {
	@Override
	public Play getPlay(Context context) {
		// No reminder or setting is checked here, unlike several of the other scenes, so every
		// call builds a non-null play.
		return PlayBuilder.Builder()
				.addPart(PartBuilder.Builder().fragment(CreateAccountFragment.class, "Registration/CreateAccountScreen")
						.title(null).transition(PagerTransition.None).extension(AccountController.AccountServiceExt.class)
						.orientation(Orientation.Portrait).actionBarBack(true).padActionBar(false)
						.build()).actionBarColorRes(R.color.transparent)
				.iconColorRes(R.color.black).addEvent(AccountCompleteEvent.class)
				.build();
	}

	public static IPlay get() {
        return new CreateAccountScene();
    }

    public static class AccountCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if(success) {
                player.replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
            } else {
                player.finish(true);
            }
        }
    }
}
