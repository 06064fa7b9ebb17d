/*
 * Shows the terms screen. It reveals a staff login link unless settings hide it, and that link
 * launches a separate player activity for staff login. Agree raises a progress event and then
 * GetCustomerSettings on the TermsController, and this fragment does not advance the player
 * itself. The terms link opens a web view play with the translated terms path.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.WebView;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.StaffLoginScene;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Terms form
 */
public class TermsFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes, while onCreateView inflates
        // and wires a new view.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.proto_terms_fragment, container, false);
        wireView();
        return view;

    }

    public void wireView() {

        RegSettings regSettings = RegSettings.get(context);
        // The link is made visible only when it is not hidden; otherwise it keeps its layout
        // visibility and gets no click listener.
        if(!regSettings.isStaffLinkHidden()){
            View staffLink = view.findViewById(R.id.staffLinkTxtView);
            staffLink.setVisibility(View.VISIBLE);
            staffLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { // when the staff link is pressed

                     // Starts a new player activity running the staff login play, rather than
                     // moving within the current play.
                     PlayerActivity.run(context, StaffLoginScene.get().getPlay(context));
                }
            });
        }

        View agreeButton = view.findViewById(R.id.agree_button);
        // The agree button and the terms link are null-checked, so layouts without them still
        // wire, but the staff link is assumed present whenever it is shown.
        if (agreeButton != null) {
            // What follows agreement depends on whatever handles GetCustomerSettings; the progress
            // event is raised first, in the same chain.
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { // when agree is pressed

                    // get customer settings
                    TermsController.events(context)
                            .raiseEvent(IProgressEvent.class)
                            .raiseEvent(GetCustomerSettings.class);

                }
            });
        }

        TextView tstandCs = (TextView) view.findViewById(R.id.tsandcs_link);
        if (tstandCs != null) {
            tstandCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AboutContent aboutContent = new AboutContent(context);
                    // The URL comes from AboutContent's translation of the terms path string, and
                    // the page title comes from a hub string resource.
                    String url = aboutContent.getTranslation(com.fenvilix.healthchecker.R.string.common__path_terms_of_use);

                    PlayerActivity.run(context, WebView.getPlay(context.getString(com.fenvilix.healthchecker.R.string.hub__about_terms_service), url));
                }
            });
        }


    }

}
