package com.obravia.tandablue.bean;

/**
 * 支持电话：key为名称，value为电话号码
 */
public class SupportPhoneBean extends DeviceInfoBean {
}
