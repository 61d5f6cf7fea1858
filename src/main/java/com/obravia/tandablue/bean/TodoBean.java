/*
 * Holds one course record as plain data: private fields, each with a getter and a setter that read
 * or overwrite it with no checks or conversion. The class is Serializable so an instance can be
 * written out whole, and every field is a primitive or a String, which keeps that working. Unset
 * ints and longs read as 0, and unset Strings read as null.
 */
package com.obravia.tandablue.bean;

import java.io.Serializable;

/**
 * @description 课程bean
 */
public class TodoBean implements Serializable{

    /**
     * Plain int, so a bean whose id was never set reports 0 rather than null.
     */
    private int id;// id

    private String name;// 课程名称
    private String picurl;// 图片
    private String categoryName;// 分类： 资格培训
    private String label;// 标签
    private int videocount;// 总视频数
    private String teachername;// 老师名称
    private int buyCount;// 学习人数
    private int viewcount; // 浏览量
    private int stars; // 收藏
    /**
     * Kept as a long with no unit fixed here; the bean stores whatever number the setter receives.
     */
    private long addtime; // 添加时间
    /**
     * An int flag, not a boolean; this class gives no meaning to particular values and accepts any
     * int.
     */
    private int isHot;// 是否热门课程
    private int coinCount;// 考试所需教学币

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
