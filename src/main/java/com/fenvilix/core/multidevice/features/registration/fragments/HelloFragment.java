/*
 * A welcome page inside a multi-part play. Its submit button works only on the play's last part,
 * where a tap advances the player.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class HelloFragment extends PlayerBaseFragment implements IPlayFragment
{
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.proto_hello_fragment, container, false);

		wireView();

		return view;
	}

	private void wireView()
	{
		View button = view.findViewById(R.id.submit_button);
		if (button != null) {
			// Positions are zero-based. For example, with three parts the button is active only at
			// position 2. At positions 0 and 1 it is INVISIBLE, which keeps its layout space.
			if (getPlayer().getPlayStats().getCurrentPosition() != getPlayer().getPlayStats().getTotalParts()-1) {
				button.setVisibility(View.INVISIBLE);
			} else {
				button.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						getPlayer().goNext();
					}
				});
			}
		}
	}
}
