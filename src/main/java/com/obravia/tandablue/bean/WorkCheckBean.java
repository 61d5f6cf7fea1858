/*
 * Pairs a user id with a long record time as mutable plain data; unset fields read as 0.
 */
package com.obravia.tandablue.bean;

/**
 * @Description 考勤Bean
 */
public class WorkCheckBean {

    private long recordTime;
    private int userID;

    public long getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }
}
