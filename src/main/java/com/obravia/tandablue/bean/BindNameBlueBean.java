/*
 * Carries a single string result through its getter and setter.
 */
package com.obravia.tandablue.bean;

/**
 * 用户为蓝牙设备自定义的工程名称
 */
public class BindNameBlueBean {

    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
