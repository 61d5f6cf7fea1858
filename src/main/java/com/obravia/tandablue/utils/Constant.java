/*
 * Holds app-wide values shared through static fields: timing values, a server version and url,
 * activity request codes, preference and bundle keys, login-type tags and the current user's
 * cached profile. Most static fields are not final, so any class can reassign them. Nothing here
 * is synchronized or persisted, so the values last only as long as the process.
 */
package com.obravia.tandablue.utils;

import com.obravia.tandablue.bean.RegionBean;

import java.util.List;

public class Constant {
    public static String bluetoothName = "01_TX3252_06AFED408919";
    public static String projectName = "06AFED408919";
    public static long jumpLongTime = 800;
    public static long jumpShortTime = 500;
    /**
     * Starts at -1, the same value CheckUpdateApKUtil.getVerCode returns when the version cannot
     * be read.
     */
    public static int serviceVersion = -1;
    public static String serviceDownloadUrl = "";
    /**
     * Preference key under which CheckUpdateApKUtil.downLoadApk stores the id of the queued
     * download.
     */
    public static final String APK_ID = "apk_id";
    /**
     * Null until some code assigns it, so readers must check for null.
     */
    public static List<RegionBean> mProvinceBeans;
    public static String Blue_stat = null;
    /**
     * Interface fields are implicitly public static final. These codes run from 1001 to 1014 with
     * no duplicates, so any new code should also be unique so that results can be told apart.
     */
    public interface RequestCode {
        int login_resquestcode = 1001;
        int addressAdd_toCommonEdit = 1002;
        int address_toAddressEdit = 1003;
        int personalInfoToProjectList = 1004;
        int personalInfoToChangePhone = 1005;
        int personalInfoToChangePwd = 1006;
        int oaToOAApply = 1007;
        int maintainToOAApply = 1008;
        int getUserInfomation = 1009;
        int getDeviceStatus = 1010;
        int getVerificationCode = 1011;
        int changeJPushID = 1012;
        int getProjectNameFromBluetooth = 1013;
        int setbullencode = 1014;
    }

    /**
     * String keys for saved user data. Changing a value makes data stored under the old key
     * unreachable.
     */
    public interface SaveData {
        String User_Id = "userId";
        String User_nickname = "nickname";
        String User_phone = "phone";
        String User_pwd = "pwd";
        String User_project = "project";
        String User_avatar = "avatar";
        String User_isLogin = "isLogin";
        String User_qq = "qq";
        String User_weibo = "weibo";
        String User_wechart = "wechart";
        String workUser = "WorkUser";
        String workTime_start = "workTimeStart";
        String workTime_end = "workTimeEtart";
        String flowSwitch = "flowSwitch";
    }

    public interface Type {
        String WealthDetailType_Liabilities = "Liabilities";
        String WealthDetailType_Assets = "Assets";
    }

    public interface BundleKey {
        String userPhone = "userPhone";
        String todo_toTodoEdit_bean = "toTodoEditBean";
        String address_toAddressEdit_bean = "toAddressEditBean";
        String toMaintainApply = "MaintainApply";
    }

    /**
     * Cached profile of the current user. Most fields start as null, but userId starts at 1 and
     * RegistrationID starts as an empty string.
     */
    public static String userNickName=null;
    public static String UserProject=null;
    public static String userPwd=null;
    public static String userPhone=null;
    public static String RegistrationID="";
    /**
     * Boxed Integer: if it is ever set to null, unboxing it into an int throws
     * NullPointerException.
     */
    public static Integer userId =1;
    public static String qq=null;
    public static String weibo=null;
    public static String wechart=null;
    public static String headUrl="http://image.example/avatar/default";

    /**
     * Tags that name the login channel: wechat, QQ or weibo.
     */
    public static final String longinwechat="wechat";
    public static final String longinQQ="QQ";
    public static final String longinweibo="weibo";

    /**
     * Starts at -1, before any position is assigned.
     */
    public static  int position=-1;

}
