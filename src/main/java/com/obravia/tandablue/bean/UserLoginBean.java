/*
 * Wraps a single nullable Integer, so an unset value reads as null, not 0.
 */
package com.obravia.tandablue.bean;

/**
 * @Description 用户登录Bean
 */
public class UserLoginBean {

    private Integer Value;

    public Integer getValue() {
        return Value;
    }

    public void setValue(Integer value) {
        Value = value;
    }
}
