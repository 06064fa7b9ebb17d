/*
 * Buddy-flow result screen that reuses ScreenTestResultFragment with its own layout and relays the
 * user's answer through RemoteControlPlugin. A CommandEvent listener is subscribed on selection
 * and unsubscribed on deselection, so incoming commands only move navigation while this page is
 * selected. Agreeing sends RESULT_ACCEPTED with the cracked flag as payload text; disagreeing or
 * pressing back sends REPEAT_TEST. Received REPEAT_TEST and RESULT_ACCEPTED commands then step the
 * player back or forward.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.content.Context;
import android.view.View;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ScreenTestResultFragment;
import com.fenvilix.healthchecker.ui.plays.remote.RemoteControlPlugin;
import com.fenvilix.healthchecker.ui.plays.remote.dto.CommandDTO;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Command;

public class BuddyResultFragment extends ScreenTestResultFragment {
  public BuddyResultFragment() {
  }

  @Override
  protected int getLayout() {
    return R.layout.buddy_fragment_screen_test_result;
  }

  @Override
  public void selected() {
    super.selected();

    RemoteControlPlugin.subscribe(context, new CommandEvent());
  }

  @Override
  public void unSelected() {
    super.unSelected();

    RemoteControlPlugin.unSubscribe(context, CommandEvent.class);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.result_findout_more) {
      super.onClick(v);
    } else if (viewId == R.id.result_disagree_button) {
      goBack();
    } else if (viewId == R.id.result_agree_button) {
      CommandDTO commandDTO = new CommandDTO(Command.RESULT_ACCEPTED);
      // String concatenation gives payloads such as "Cracked = true", or "Cracked = null" when no
      // result was stored.
      commandDTO.setPayload("Cracked = " + (Boolean) getScratchPad().get("RESULT_CRACKED_KEY"));
      RemoteControlPlugin.send(context, commandDTO);
    }
  }

  //region Events
  @Override
  public boolean goBack() {
    // Back does not navigate locally; it sends REPEAT_TEST and returns true, and any step back
    // comes from CommandEvent when a REPEAT_TEST command is received.
    RemoteControlPlugin.send(context, new CommandDTO(Command.REPEAT_TEST));
    return true;
  }

  //region IReceiveCommand
  public class CommandEvent implements RemoteControlPlugin.IReceiveCommand {
    @Override
    public void onEvent(Context context, CommandDTO commandDTO) {
      // Any other command is ignored.
      switch (commandDTO.getCommandEnum()) {
        case REPEAT_TEST:
          getPlayer().nav().goBack();
          break;

        case RESULT_ACCEPTED:
          getPlayer().nav().goNext();
          break;
      }
    }
  }
  //endregion
  //endregion
}
