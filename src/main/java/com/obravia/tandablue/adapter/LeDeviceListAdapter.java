package com.obravia.tandablue.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obravia.tandablue.R;

import java.util.ArrayList;

/**
 * List adapter for scanned BLE devices. mLeDevices and rssis are parallel lists: index i of one
 * belongs to index i of the other.
 */
public class LeDeviceListAdapter extends BaseAdapter {

	private ArrayList<BluetoothDevice> mLeDevices;
	private ArrayList<Integer> rssis;
	private Context context;

	public LeDeviceListAdapter(Context paramContext) {
		this.context = paramContext;
		this.rssis = new ArrayList<Integer>();
		this.mLeDevices = new ArrayList<BluetoothDevice>();
	}

	public void addDevice(BluetoothDevice paramBluetoothDevice, int paramInt) {
		// A device already listed is skipped, so its first signal strength is kept and later
		// readings are ignored.
		if (!this.mLeDevices.contains(paramBluetoothDevice)) {
			this.mLeDevices.add(paramBluetoothDevice);
			this.rssis.add(Integer.valueOf(paramInt));
		}
	}

	/**
	 * Clears both lists together to keep their indexes aligned.
	 */
	public void clear() {
		this.mLeDevices.clear();
		this.rssis.clear();
	}

	public int getCount() {
		return this.mLeDevices.size();
	}

	public BluetoothDevice getDevice(int paramInt) {
		return this.mLeDevices.get(paramInt);
	}

	public Object getItem(int paramInt) {
		return this.mLeDevices.get(paramInt);
	}

	public long getItemId(int paramInt) {
		return paramInt;
	}

	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		// A new row is inflated on every call; paramView is never reused. The rssi value is not
		// shown in the row.
		View localView = View.inflate(this.context,
				R.layout.blue_listitem_device, null);
		TextView localTextView1 = (TextView) localView
				.findViewById(R.id.device_address);
		TextView localTextView2 = (TextView) localView
				.findViewById(R.id.device_name);
		TextView view = (TextView) localView
				.findViewById(R.id.device_3);
		BluetoothDevice localBluetoothDevice = (BluetoothDevice) this.mLeDevices
				.get(paramInt);
		localTextView1.setText(localBluetoothDevice.getAddress());
		localTextView2.setText(localBluetoothDevice.getName());
		return localView;
	}
}
