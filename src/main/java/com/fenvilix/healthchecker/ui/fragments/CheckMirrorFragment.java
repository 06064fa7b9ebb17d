package com.fenvilix.healthchecker.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;

/**
 * "Check your mirror": launched on top of the mirror test play from its result screen. Retry
 * returns to that play and runs the mirror test part again.
 */
public class CheckMirrorFragment extends PlayerBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_mirror, container, false);
        view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPlayer().nav().getStack().pop().goPart("MIRROR_TEST");
            }
        });
        return view;
    }
}
