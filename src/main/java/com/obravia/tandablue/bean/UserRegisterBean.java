/*
 * Adds a text string to the fields inherited from UserLoginBean, read and written through its own
 * getter and setter.
 */
package com.obravia.tandablue.bean;

/**
 * 用户注册Bean：value为新用户id，text为失败提示
 */
public class UserRegisterBean extends UserLoginBean {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
