/*
 * Holds one key-value pair of strings; SupportPhoneBean reuses the same shape for a name and phone
 * number.
 */
package com.obravia.tandablue.bean;

/**
 * 工程信息条目（名称-值）
 */
public class DeviceInfoBean {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
