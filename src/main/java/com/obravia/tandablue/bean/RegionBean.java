package com.obravia.tandablue.bean;

/**
 * 省市区域
 */
public class RegionBean {
}
