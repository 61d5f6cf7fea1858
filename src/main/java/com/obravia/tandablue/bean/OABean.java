/*
 * Holds one question-and-answer entry as a title string and a content string, both null until set.
 */
package com.obravia.tandablue.bean;

/**
 * 技术问答条目
 */
public class OABean {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
