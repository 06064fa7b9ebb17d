package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Tells the user registration is complete. Continue ends the part, so the scene's complete event
 * runs.
 */
public class RegistrationSuccessFragment extends PlayerBaseFragment implements IPlayFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.registration_success_fragment, container, false);

		view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getPlayer().goNext();
			}
		});

		return view;
	}
}
