/*
 * Popup that shows scanned BLE devices in a full-width list backed by its own LeDeviceListAdapter.
 * Callers feed it with addDevice and then notifyDataSetChanged, both on the UI thread since they
 * change the adapter. A tap on a row goes to the given listener first, then the popup closes.
 */
package com.obravia.tandablue.view;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obravia.tandablue.adapter.LeDeviceListAdapter;

/**
 * 扫描到的BLE设备列表弹窗；点击条目时交给listener（可为null）并关闭弹窗
 */
public class BlueListPopupWindow extends PopupWindow {

	private final LeDeviceListAdapter mLeDeviceListAdapter;

	public BlueListPopupWindow(Activity activity, final AdapterView.OnItemClickListener listener) {
		super(activity);
		mLeDeviceListAdapter = new LeDeviceListAdapter(activity);
		ListView listView = new ListView(activity);
		listView.setBackgroundColor(0xffffffff);
		listView.setAdapter(mLeDeviceListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClick(parent, view, position, id);
				}
				// Dismissing after the listener lets it still read the list before the popup goes
				// away.
				dismiss();
			}
		});
		setContentView(listView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take key events, so the back key closes it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that outside touches dismiss the popup on older platform
		// versions.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void addDevice(BluetoothDevice device, int rssi) {
		mLeDeviceListAdapter.addDevice(device, rssi);
	}

	/**
	 * Needed after addDevice, since adding a device alone does not redraw the list.
	 */
	public void notifyDataSetChanged() {
		mLeDeviceListAdapter.notifyDataSetChanged();
	}
}
