/*
 * Holds one GATT connection to the device whose address arrives in the start intent. Each valid
 * start closes any earlier connection before opening a new one, so at most one is kept. The
 * connection lives until the service is destroyed, when closeGatt disconnects and releases it;
 * MyGattCallback handles its events, and binding is not supported.
 */
package com.obravia.tandablue.other.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 在后台保持与选中蓝牙设备的连接（extra "address"），停止服务时断开。
 * 连接建立后系统发出ACTION_ACL_CONNECTED，DeviceActivity据此建立数据通道
 */
public class SendService extends Service {

    public static final String EXTRA_ADDRESS = "address";
    private BluetoothGatt mBluetoothGatt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra leaves the current connection untouched.
        String address = intent == null ? null : intent.getStringExtra(EXTRA_ADDRESS);
        BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // checkBluetoothAddress accepts only the upper-case colon form such as 00:11:22:AA:BB:CC;
        // any other text is ignored.
        if (address != null && adapter != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            closeGatt();
            // autoConnect false asks for a direct connection attempt now rather than waiting for
            // the device to appear.
            mBluetoothGatt = adapter.getRemoteDevice(address).connectGatt(this, false, new MyGattCallback());
        }
        // With START_NOT_STICKY the service is not restarted if its process is killed, so the
        // connection is not re-created.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        closeGatt();
        super.onDestroy();
    }

    private void closeGatt() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
