/*
 * Pairs a Bluetooth device name with a project name, stored through plain getters and setters.
 */
package com.obravia.tandablue.bean;

/**
 * 绑定蓝牙时，保存的信息
 */
public class BindBluetoothBean {
    private String bluetoothName;
    private String projectName;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
}
