package com.fenvilix.diagnostics.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Shows the id the customer quotes for this device (its tag code). Continue finishes the device's
 * registration, which completes the play.
 */
public class CustomerIdFragment extends PlayerBaseFragment implements IPlayFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.customer_id_fragment, container, false);
		((TextView) view.findViewById(R.id.customer_id_text)).setText(Hub.getSettings(context).getTagCode());
		view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DiagnosticsController.go(context, "");
			}
		});
		return view;
	}
}
