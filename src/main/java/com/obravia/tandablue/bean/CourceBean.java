/*
 * Plain data holder with the same fields and accessors as AddressBean: name, picture URL, teacher
 * name, label, category, counts, stars, add time, hot flag and coin count. Unlike AddressBean, it
 * does not implement Serializable. Accessors only read and assign, with no checks, so unset ints
 * read as 0 and unset strings as null.
 */
package com.obravia.tandablue.bean;

public class CourceBean {
    private int id;
    private String name;
    private String picurl;
    private String teachername;
    private String label;
    private String categoryName;
    private int videocount;
    private int buyCount;
    private int stars;
    /**
     * A primitive long, so an absent value reads as 0, not null. This class applies no unit.
     */
    private long addtime;
    /**
     * An int flag rather than a boolean; this class does not limit its values.
     */
    private int isHot;
    private int viewcount;
    /**
     * Like the other counts here, it is a primitive int that defaults to 0 and can be set to any
     * value, negative included.
     */
    private int coinCount; 
       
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
    /**
     * The parameter is named tag, but it assigns label. The getter/setter pair still exposes the
     * property as label.
     */
    public void setLabel(String tag) {
        this.label = tag;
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
