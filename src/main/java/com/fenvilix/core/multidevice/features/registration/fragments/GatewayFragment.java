/*
 * The registration entry screen offers three buttons: create account, log in, or later. Create and
 * log in launch the Registration scenes CREATEACCOUNT and LOGIN by name. Later calls
 * SkipRegController and then sends a Registration_Skipped analytics event. The fragment itself is
 * the single click listener for all three buttons and tells them apart by view id.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class GatewayFragment extends PlayerBaseFragment implements View.OnClickListener, IPlayFragment
{
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.proto_gateway, container, false);

		wireView();

		return view;
	}

	private void wireView()
	{
		Button createBtn = (Button) view.findViewById(R.id.create_button);
		// All three buttons share this fragment's onClick, which dispatches on the view id.
		createBtn.setOnClickListener(this);

		Button loginBtn = (Button) view.findViewById(R.id.login_button);
		loginBtn.setOnClickListener(this);

		Button laterBtn = (Button) view.findViewById(R.id.later_button);
		laterBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.create_button:
				getPlayer().launch(Hub.getInstance(context).getScene("Registration", "CREATEACCOUNT"));
				break;
			case R.id.login_button:
				getPlayer().launch(Hub.getInstance(context).getScene("Registration", "LOGIN"));
				break;
			case R.id.later_button:
				// The skip action runs before the analytics event is sent.
				SkipRegController.go(context, "");
				AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from gateway screen");
				break;
			default:
				break;
		}
	}
}
