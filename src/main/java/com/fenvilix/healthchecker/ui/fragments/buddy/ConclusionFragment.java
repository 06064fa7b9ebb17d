/*
 * Final screen of the buddy flow that turns the cracked result from the player's scratch pad into
 * an HTML subtitle and a continue button. wire() runs on every selection, so the text reflects the
 * scratch pad at the moment the page is shown rather than when the view was created. The
 * "PARAM_MODE" value picks between "your screen" and "this screen" wording, and only the latter
 * relabels the button. Back raises ICompleteEvent with completed false and returns false.
 */
package com.fenvilix.healthchecker.ui.fragments.buddy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.remote.enums.Type;

public class ConclusionFragment extends PlayerBaseFragment {
  /**
   * Set in onCreateView and used by wire(), so selection must come after the view exists.
   */
  View view;

  public ConclusionFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {

    // A "LAYOUT" argument overrides getLayout(), which subclasses may override in turn.
    view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);

    return view;
  }

  protected int getLayout() {
    return R.layout.buddy_fragment_conclusion;
  }

  @Override
  public void selected() {
    super.selected();

    wire();
  }

  protected void wire() {
    // Three states: null gives the inconclusive text, true the damaged text, false the not-damaged
    // text.
    Boolean cracked = (Boolean) getPlayer().getScratchPad().get("RESULT_CRACKED_KEY");

    Button button = (Button) view.findViewById(R.id.button_continue);

    StringBuilder subTitle = new StringBuilder();

    // The mode is a param of the buddy play, which the player keeps in its scratch pad.
    if (getPlayer().getScratchPad().get("PARAM_MODE") == Type.Buddy) {
      // Mode is compared by reference with Type.Buddy; a missing key or any other value takes the
      // else branch below.
      if (cracked == null) {
        subTitle.append(context.getString(R.string.health_checker__conclusion_inconclusive));
      } else if (cracked) {
        subTitle.append(context.getString(R.string.health_checker__conclusion_your_screen_damaged));
      } else {
        subTitle.append(context.getString(R.string.health_checker__conclusion_your_screen_not_damaged));
      }

      subTitle.append("<br/><br/>").append(context.getString(R.string.health_checker__conclusion_your_screen_continue));
    } else {
      // Every outcome here adds the continue text, only the not-damaged case adds the footnote,
      // and the button is relabelled with common__next.
      if (cracked == null) {
        subTitle.append(context.getString(R.string.health_checker__conclusion_inconclusive))
            .append("<br/><br/>")
            .append(context.getString(R.string.health_checker__conclusion_this_screen_continue));
      } else if (cracked) {
        subTitle.append(context.getString(R.string.health_checker__conclusion_this_screen_damaged))
            .append("<br/><br/>")
            .append(context.getString(R.string.health_checker__conclusion_this_screen_continue));
      } else {
        subTitle.append(context.getString(R.string.health_checker__conclusion_this_screen_not_damaged))
            .append("<br/><br/>")
            .append(context.getString(R.string.health_checker__conclusion_this_screen_continue))
            .append("<br/><br/>")
            .append(context.getString(R.string.health_checker__conclusion_this_screen_footnote));
      }

      if (button != null) {
        button.setText(context.getText(R.string.common__next));
      }
    }

    // sub_title is not null-checked, unlike the button, so any layout used here must contain it.
    TextView textView = (TextView) view.findViewById(R.id.sub_title);
    textView.setText(HtmlUtils.fromHtml(context, subTitle.toString()));

    if (button != null) {
      // Setting the listener on each selection replaces the previous one, so repeated selections
      // still give a single goNext per click.
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          getPlayer().goNext();
        }
      });
    }
  }

  @Override
  public boolean goBack() {
    // Reports the flow as not completed to listeners registered for ICompleteEvent with this
    // player, then returns false.
    getPlayer().getEvents().raiseEvent(ICompleteEvent.class, getPlayer(), false);
    return false;
  }
}
