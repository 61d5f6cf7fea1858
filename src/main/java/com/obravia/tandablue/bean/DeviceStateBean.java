/*
 * Plain holder for one device's state as four strings: display name, status name, status type and
 * description, each null until set.
 */
package com.obravia.tandablue.bean;

/**
 * 设备状态；deviceDescription为GBK编码的十六进制串
 */
public class DeviceStateBean {

    private String deviceDisplayName;
    private String statusName;
    private String statusType;
    /**
     * Hex text of GBK bytes: each pair of hex digits is one byte, which ConvertUtils.strToHexBytes
     * can turn back into bytes before GBK decoding.
     */
    private String deviceDescription;

    public String getDeviceDisplayName() {
        return deviceDisplayName;
    }

    public void setDeviceDisplayName(String deviceDisplayName) {
        this.deviceDisplayName = deviceDisplayName;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getStatusType() {
        return statusType;
    }

    public void setStatusType(String statusType) {
        this.statusType = statusType;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }
}
