/*
 * Holds one record with the same field set as the course bean, as plain data: each private field
 * has a getter and a setter that store and return values unchanged. The class is Serializable, and
 * every field is a primitive or a String, so instances serialize whole. Unset numbers read as 0
 * and unset Strings read as null.
 */
package com.obravia.tandablue.bean;

import java.io.Serializable;

public class VoteBean implements Serializable{

    /**
     * Primitive int, so an id that was never set reads as 0.
     */
    private int id;//id

    private String name; //活动名称
    /**
     * Text is stored and returned as given; nothing here checks its format.
     */
    private String picurl;
    private String categoryName;
    private String label;
    private int videocount;
    private String teachername;
    private int buyCount;
    private int viewcount;
    private int stars;
    /**
     * A long stored as given; no unit or time zone is applied inside this bean.
     */
    private long addtime;
    /**
     * Any int is accepted; no value is interpreted as true or false here.
     */
    private int isHot;
    private int coinCount;//考试所需教学币

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getVideocount() {
        return videocount;
    }

    public void setVideocount(int videocount) {
        this.videocount = videocount;
    }

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public int getViewcount() {
        return viewcount;
    }

    public void setViewcount(int viewcount) {
        this.viewcount = viewcount;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }
}
