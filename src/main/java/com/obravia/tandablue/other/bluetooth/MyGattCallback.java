/*
 * Reacts to GATT connection events for the connection SendService opens: on connect it starts
 * service discovery, whose result is only logged, and on disconnect it closes the GATT object.
 */
package com.obravia.tandablue.other.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

/**
 * GATT回调：连上后查找服务，断开后释放连接
 */
public class MyGattCallback extends BluetoothGattCallback {

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Service discovery starts only once connected; onServicesDiscovered follows when it
        // finishes.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("TAG", "蓝牙连接成功：" + gatt.getDevice().getAddress());
            gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("TAG", "蓝牙连接断开：" + gatt.getDevice().getAddress());
            // Closing here frees the connection after any disconnect; SendService may also close
            // the same object when it is stopped.
            gatt.close();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.i("TAG", "发现服务：" + status + "，服务数量：" + gatt.getServices().size());
    }
}
