/*
 * Holds a single Integer result code, which stays null when never set.
 */
package com.obravia.tandablue.bean;

/**
 * 接口通用返回结果Bean
 */
public class MessageBean {

    private Integer result;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }
}
