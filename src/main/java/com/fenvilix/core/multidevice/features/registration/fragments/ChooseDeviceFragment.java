/*
 * A player fragment that lists the stored devices and offers to add a new one. onCreateView
 * inflates the layout, wires it and loads the list. selected() reloads the list each time the
 * scene is selected again, so it reflects database changes. Tapping add_device_view replaces the
 * current scene with the registration flow's Verify checkpoint scene.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.adapters.DevicesAdapter;
import com.fenvilix.core.multidevice.features.registration.adapters.decorators.SimpleDividerItemDecoration;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

import java.util.List;

public class ChooseDeviceFragment extends PlayerBaseFragment implements IPlayFragment
{
	View view;
	RecyclerView mRecyclerView;

	List<Device> devices;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The fragment instance survives configuration changes, but onCreateView still rebuilds
		// the view each time.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.proto_adddevice_fragment, container, false);

		wireView();

		setDeviceList();

		return view;
	}

	@Override
	public void selected()
	{
		super.selected();

		setDeviceList();
	}

	private void wireView()
	{
		View addDeviceView = view.findViewById(R.id.add_device_view);
		addDeviceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// replace swaps out this scene rather than stacking the Verify scene on top of it.
				getPlayer().replace(RegistrationFlow.get(context)
						.getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
			}
		});

		mRecyclerView = (RecyclerView) view.findViewById(R.id.listOfDevices);

		// use a linear layout manager
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// Add dividers between the rows.
		mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(context));
	}

	private void setDeviceList()
	{
		// selected() can run before onCreateView has built the view; this guard turns that call
		// into a no-op.
		if (view != null && mRecyclerView != null)
		{
			DeviceDao dao = new DeviceDao(context);
			devices = dao.getDevices(0);

			// A new adapter is created on each reload instead of updating the old one.
			DevicesAdapter mAdapter = new DevicesAdapter(devices);
			mRecyclerView.setAdapter(mAdapter);
			// The label and list are made visible only when at least one device exists; with none,
			// their visibility stays as the layout sets it.
			if (devices.size() > 0)
			{
				TextView listLabel = (TextView) view.findViewById(R.id.list_title_text);
				if (listLabel != null)
				{
					listLabel.setVisibility(View.VISIBLE);
				}

				mRecyclerView.setVisibility(View.VISIBLE);
			}
		}
	}
}
