/*
 * List adapter for discovered Bluetooth devices. Each row shows the device's address and name.
 * addDevice ignores a device already in the list (matched with equals), so a scan can report the
 * same device many times and it still appears once.
 */
package com.obravia.tandablue.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obravia.tandablue.R;

import java.util.ArrayList;

public class LeDeviceListAdapter extends BaseAdapter {

	/**
	 * mLeDevices and rssis are parallel lists: index i of rssis holds the signal strength given
	 * when device i was first added.
	 */
	private ArrayList<BluetoothDevice> mLeDevices;
	private ArrayList<Integer> rssis;
	private Context context;

	public LeDeviceListAdapter(Context context) {
		this.context = context;
		this.rssis = new ArrayList<Integer>();
		this.mLeDevices = new ArrayList<BluetoothDevice>();
	}

	public void addDevice(BluetoothDevice device, int rssi) {
		// For a duplicate device nothing changes, so the first rssi value is kept.
		if (!this.mLeDevices.contains(device)) {
			this.mLeDevices.add(device);
			this.rssis.add(Integer.valueOf(rssi));
		}
	}

	public void clear() {
		// Both lists are cleared together to keep their indexes aligned.
		this.mLeDevices.clear();
		this.rssis.clear();
	}

	public int getCount() {
		return this.mLeDevices.size();
	}

	public BluetoothDevice getDevice(int position) {
		return this.mLeDevices.get(position);
	}

	public Object getItem(int position) {
		return this.mLeDevices.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so it changes whenever the list is cleared and refilled.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is never reused. The rssi value is not
		// shown in the row.
		View row = View.inflate(this.context,
				R.layout.blue_listitem_device, null);
		TextView addressText = (TextView) row
				.findViewById(R.id.device_address);
		TextView nameText = (TextView) row
				.findViewById(R.id.device_name);
		BluetoothDevice device = this.mLeDevices
				.get(position);
		addressText.setText(device.getAddress());
		nameText.setText(device.getName());
		return row;
	}
}
