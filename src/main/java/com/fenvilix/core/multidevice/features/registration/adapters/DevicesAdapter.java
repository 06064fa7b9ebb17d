/*
 * A RecyclerView adapter that shows one text row per Device name. Each view holder keeps the
 * Device it was last bound to. A tap raises IProgressEvent and then ReAttachDevice with that
 * device on the DeviceController event bus.
 */
package com.fenvilix.core.multidevice.features.registration.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.core.diagnostics.R;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.features.core.database.model.Device;

import java.util.List;

public class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.DevicesViewHolder>
{
	List<Device> devices;

	public DevicesAdapter(List<Device> list)
	{
		// The caller's list is kept by reference, and getItemCount reads its current size.
		devices = list;
	}

	@Override
	public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.recycler_textview, parent, false);

		return new DevicesViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(DevicesViewHolder holder, int position)
	{
		holder.mTextView.setText(devices.get(position).name);

		Device device = devices.get(position);

		// Holders are recycled, so binding replaces the stored device and a tap acts on the row
		// currently shown.
		holder.bindDevice(device);
	}

	@Override
	public int getItemCount()
	{
		return this.devices.size();
	}

	public static class DevicesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		public TextView mTextView;
		Device selectedDevice;

		public DevicesViewHolder(View v)
		{
			super(v);
			// The root of recycler_textview must be a TextView, or this cast throws.
			mTextView = (TextView) v;

			mTextView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view)
		{
			// The guard covers a holder that has not been bound yet.
			if (selectedDevice != null)
			{
				DeviceController.events(view.getContext())
						.raiseEvent(IProgressEvent.class)
						.raiseEvent(ReAttachDevice.class, selectedDevice);
			}
		}

		public void bindDevice(Device device)
		{
			selectedDevice = device;
		}
	}
}
