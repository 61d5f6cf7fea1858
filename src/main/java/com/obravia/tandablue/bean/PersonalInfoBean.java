/*
 * Holds a user's profile as plain strings plus the list of bound Bluetooth devices, every field
 * null until set. The list accessors keep the field's m prefix in their names, getmBluetoothBeans
 * and setmBluetoothBeans, so any code that maps properties by accessor name sees that prefix.
 */
package com.obravia.tandablue.bean;

import java.util.List;

/**
 * 个人信息，由PersonalInfoUtils.parserData填充
 */
public class PersonalInfoBean {

    private String password;
    private String email;
    private String phoneNumber;
    private String name;
    private List<BluetoothBean> mBluetoothBeans;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<BluetoothBean> getmBluetoothBeans() {
        return mBluetoothBeans;
    }

    /**
     * The setter stores the reference it is given, so later changes to that list show through the
     * bean.
     */
    public void setmBluetoothBeans(List<BluetoothBean> mBluetoothBeans) {
        this.mBluetoothBeans = mBluetoothBeans;
    }
}
