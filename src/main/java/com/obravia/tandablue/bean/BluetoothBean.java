package com.obravia.tandablue.bean;

/**
 * 用户绑定的蓝牙设备，与BindBluetoothBean同形
 */
public class BluetoothBean extends BindBluetoothBean {
}
