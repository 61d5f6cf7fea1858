/*
 * Lists nearby BLE devices and hands the chosen one to SendService. The FrameBaseActivity hooks
 * findViews, formatViews, setListener and populateData set up views, adapter, listeners and the
 * first scan; populateData checks for BLE and asks the user to turn Bluetooth on when needed, and
 * onActivityResult starts the scan after the user agrees. scanLeDevice is the single place that
 * starts or stops scanning, keeping mScanning, the button label and a delayed stop task in step.
 * Scan results arrive off the UI thread and are posted back before they touch the adapter.
 */
package com.obravia.tandablue.other.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LeDeviceListAdapter;

/**
 * 扫描BLE设备并列出，点击后由SendService连接该设备
 */
public class BlueMainActivity extends FrameBaseActivity {

	/**
	 * Scan length in milliseconds: a started scan stops itself after 10000 ms, that is 10 seconds.
	 */
	private static final long SCAN_PERIOD = 10000;
	private static final int REQUEST_ENABLE_BT = 1;

	private View blackBtn;
	private Button scanBtn;
	private ListView listView;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	/**
	 * Created while the activity is built on the main thread, so the delayed stop task also runs
	 * there.
	 */
	private Handler mHandler = new Handler();

	private final Runnable stopScanRunnable = new Runnable() {
		@Override
		public void run() {
			scanLeDevice(false);
		}
	};

	@SuppressLint("NewApi")
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			// The scan callback may run on a binder thread, and the adapter must only be changed
			// on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLeDeviceListAdapter.addDevice(device, rssi);
					mLeDeviceListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	protected void findViews() {
		super.findViews();
		blackBtn = findViewById(R.id.blue_black);
		scanBtn = (Button) findViewById(R.id.button);
		listView = (ListView) findViewById(R.id.listView);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		mLeDeviceListAdapter = new LeDeviceListAdapter(this);
		listView.setAdapter(mLeDeviceListAdapter);
	}

	@Override
	protected void setListener() {
		super.setListener();
		blackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting a fresh scan clears earlier results; stopping leaves the current list
				// shown.
				if (!mScanning) {
					mLeDeviceListAdapter.clear();
					mLeDeviceListAdapter.notifyDataSetChanged();
				}
				scanLeDevice(!mScanning);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
				// Scanning stops before connecting and before finish, so it does not keep running
				// after the screen closes.
				scanLeDevice(false);
				Intent intent = new Intent(BlueMainActivity.this, SendService.class);
				intent.putExtra(SendService.EXTRA_ADDRESS, device.getAddress());
				startService(intent);
				Toast.makeText(BlueMainActivity.this, "正在连接 " + device.getAddress(), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		// Without BLE the adapter field stays null, so every later scanLeDevice call returns at
		// once.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "不支持BLE", Toast.LENGTH_SHORT).show();
			return;
		}
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// When Bluetooth is off, scanning waits for the user's answer, which arrives in
		// onActivityResult.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		} else {
			scanLeDevice(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK answer to the enable request starts the scan; a refusal leaves the list
		// empty.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			scanLeDevice(true);
		}
	}

	@SuppressLint("NewApi")
	private void scanLeDevice(boolean enable) {
		if (mBluetoothAdapter == null) {
			return;
		}
		// Removing any pending stop first gives a restarted scan its full 10 seconds and leaves no
		// stale task after a manual stop.
		mHandler.removeCallbacks(stopScanRunnable);
		if (enable) {
			mHandler.postDelayed(stopScanRunnable, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		scanBtn.setText(mScanning ? "停止扫描" : "扫描");
	}

	@Override
	protected void onDestroy() {
		// Stopping here keeps the scan callback from outliving the activity.
		scanLeDevice(false);
		super.onDestroy();
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.blue_activity_main;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return BlueMainActivity.class;
	}
}
