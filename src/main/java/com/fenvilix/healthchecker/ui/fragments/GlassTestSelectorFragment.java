/*
 * Shows a choice between two device tests, hiding each button whose setting is off, and launches
 * an intro play for the chosen test. A click maps the button id to an IntroType, builds a play
 * from IntroLauncher's intro part with GlassLaunchComplete as its only completion event, and hands
 * it to the player's navigator. When that play ends, GlassLaunchComplete either pops the navigator
 * stack and calls goNext on what the pop returns, or cancels navigation if the play did not
 * complete. On resume, a "GO_NEXT" key in the player's scratch pad makes this screen advance at
 * once.
 */
package com.fenvilix.healthchecker.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

/**
 * Choose which device type we are testing with.
 */
public class GlassTestSelectorFragment extends PlayerBaseFragment implements View.OnClickListener {

  public GlassTestSelectorFragment() {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_glass_test_selector, container, false);

    DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
    // A disabled test hides its button with GONE so it takes no layout space; an enabled one gets
    // this fragment as its click listener, which onClick then routes by view id.
    if(diagnosticsSettingsAdapter.isMirrorTestEnabled()) {
      attachOnClick(view, R.id.mirror_test_button);
    } else {
      Button mirrorButton = (Button)view.findViewById(R.id.mirror_test_button);
      if(mirrorButton != null) {
        mirrorButton.setVisibility(View.GONE);
      }
    }

    if(diagnosticsSettingsAdapter.isBuddyEnabled()){
      attachOnClick(view, R.id.device_test_button);
    }else{
      Button deviceButton = (Button)view.findViewById(R.id.device_test_button);
      if(deviceButton != null) {
        deviceButton.setVisibility(View.GONE);
      }
    }

    return view;
  }

  /**
   * Serves both buttons despite the local variable's name; a layout without the given id is
   * skipped silently, leaving nothing wired.
   */
  private void attachOnClick(View view, int viewId) {
    Button mirrorButton = (Button)view.findViewById(viewId);
    if(mirrorButton != null) {
      mirrorButton.setOnClickListener(this);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    //Check to see if other screen wants to move forward
    if (getPlayer().getScratchPad().containsKey("GO_NEXT")) {
      // The key is removed before goNext so that coming back to this screen later does not skip it
      // a second time.
      getPlayer().getScratchPad().removeKey("GO_NEXT");
      getPlayer().goNext();
    }
  }

  @Override
  public void onClick(View view) {
    int viewId = view.getId();
    if (viewId == R.id.mirror_test_button) {
      launchIntro(IntroType.DEVICE_MIRROR);
    } else if (viewId == R.id.device_test_button) {
      launchIntro(IntroType.DEVICE_BUDDY_TARGET);
    }
  }

  /**
   * clearEvents drops whatever events the builder held, so GlassLaunchComplete is the only
   * completion handler of the launched play. If IntroLauncher throws NotAvailableException the
   * stack trace is printed and nothing is launched, so the user stays on this screen.
   */
  private void launchIntro(IntroType introType) {
    try {

      PlayBuilder builder = new PlayBuilder();

      builder.addPart(IntroLauncher.getIntro(context, introType))
          .clearEvents()
          .addEvent(GlassLaunchComplete.class);

      getPlayer().nav().launch(builder.build());
    } catch (NotAvailableException e) {
      e.printStackTrace();
    }
  }

  //region Events
  //region ICompleteEvent
  public static class GlassLaunchComplete implements ICompleteEvent {
    @Override
    public void onEvent(Context context, IPlayer player, boolean completed) {
      // completed is true when the launched play finished normally; false cancels navigation
      // instead of advancing.
      if(completed) {
        Log.d("HealthChecker", "GlassLaunchComplete");
        player.nav().getStack().pop().goNext();
      } else {
        player.nav().cancel();
      }
    }
  }
  //endregion
  //endregion
}
