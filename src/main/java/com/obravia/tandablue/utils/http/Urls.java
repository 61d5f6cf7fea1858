/*
 * Holds the server endpoint addresses as public static strings, which ServerProxy and UrlAsynTask
 * read when a request is made. Static fields are initialized once, in textual order, when the
 * class loads, so each BASE + "..." value is fixed from the BASE value at that moment. Because
 * BASE is declared as "" above them, those fields hold only their suffix, e.g. updateAppUser is
 * just "updateAppUser". The fields are not final, so other code can reassign them, and callers see
 * the current value at call time.
 */
package com.obravia.tandablue.utils.http;

/**
 * 网络URL
 * 
 */
public class Urls {
    private static boolean isTest = true;
    private static String test = "http://www.server.example:5000/Brilabex/Things/AppServiceThing/Services/";

    /**
     * Appkey is passed as the third argument to HttpConnUtils.sendPost in UrlAsynTask. Assigning
     * BASE after class load does not rewrite the fields built from it; each of those fields would
     * have to be reassigned itself.
     */
    public static String BASE = "",Appkey = "",Ip = "";

    /**
     * 用户推送PID
     */
    public static String changeJPushID = BASE + "changeJPushID";
    /**
     * 用户提交心跳
     */
    public static String getHeartBeat = BASE + "getHeartBeat";
    /**
     * 发送请求之后用户获取设备状态
     */
    public static String setDeviceState = BASE + "setDeviceState";
    /**
     * 设置操作者信息
     */
    public static String setOperatorInfomation = BASE
            + "setOperatorInfomation";
    /**
     * 获取设备信息
     */
    public static String getDeviceInfo = BASE
            + "getProjectInforByBluetoothName";
    /**
     * 获取联系方式
     */
    public static String getContactNumber = BASE + "getContactNumber";
    /**
     * 获取服务设备状态
     */
    public static String getDeviceStatus = BASE
            + "getDeviceStatus";
    /**
     * 获取故障设备信息
     */
    public static String getFaultDeviceStatus = BASE
            + "getFaultDeviceStatus";
    /**
     * 获取记录
     */
    public static String getRecord = BASE + "getRecord";


    /**
     * 获取所有设备
     */
    public static String getDeviceList = BASE
            + "GetAllInfo";


    /**
     * 用户绑定蓝牙设备
     */
    public static String getUserBindBluetooth = BASE
            + "getUserBindBluetooth";
    /**
     * 获取项目名称
     */
    public static String getProjectNameFromBluetooth = BASE
            + "getProjectNameFromBluetooth";
    /**
     * 用户修改项目名称
     */
    public static String changeProjectName = BASE
            + "changeProjectName";
    /**
     * 用户修改用户名
     */
    public static String changeUserName = BASE + "changeUserName";
    /**
     * 用户修改电子邮件
     */
    public static String changeEmail = BASE + "changeEmail";

    /**
     * 获取培训
     */
    public static String getTrainings = BASE + "getTrainings";
    /**
     * 设置记录
     */
    public static String setRecord = BASE + "setRecord";

    /**
     * 获得验证码
     */
    public static String getVerificationCode = BASE + "getVerificationCode";
    /**
     * 新用户注册
     */
    public static String userRegister = BASE + "addAppUser";
    /**
     * ServerProxy.updateAppUser posts here. Like the other BASE-prefixed fields, it is fixed when
     * the class loads.
     */
    public static String updateAppUser = BASE + "updateAppUser";

    /**
     * 用户登录
     */
    public static String userLogin = "appUserLogin";
    /**
     * 更改手机号码
     */
    public static String changePhoneNumber = BASE + "changePhoneNumber";
    /**
     * 忘记密码
     */
    public static String forgetPassword = BASE + "forgetPassword";
    /**
     * 更改密码
     */
    public static String changePassword = BASE + "changePassword";
    /**
     * 获得用户信息
     */
    public static String getUserInfomation = BASE
            + "getUserInfomation";
    /**
     * 提交反馈
     */
    public static String addFeedback = BASE + "addFeedback";
    /**
     * 获得用户的提问
     */
    public static String getUserQuestions = BASE + "getUserQuestions";
    /**
     * 添加问题
     */
    public static String addQuestion = BASE + "addQuestion";

    /**
     * 获得用户异常设备
     */
    public static String getAbnormalDeviceInfos = BASE + "getAbnormalDeviceInfos";
    /**
     * 添加维修记录
     */
    public static String addMaintainingRecord = BASE + "addMaintainingRecord";
    /**
     * 用户获得维修记录
     */
    public static String getMaintainingRecord = BASE + "getMaintainingRecord";
    /**
     * 添加维修订单
     */
    public static String addMaintainingOrder = BASE + "addMaintainingOrder";


    /**
     * 版本检查
     */
    public static String checkUpdateApk = BASE + "/api/common/getVersion";

    /**
     * 通过分类获取课程列表 
     */
    public static String getCourceListByCategoryId = BASE
            + "/api/course/listByCategory";

    /**
     * 上传图片
     */
    public static String update_phots = "http://www.upload.example/api/upload.ashx";

    /**
     * 添加文章
     */
    public static String getArticleAdd = BASE + "/api/article/add";

    /**
     * 获得文章列表
     */
    public static String getArticleList = BASE + "/api/article/list";

    /**
     * 获得热点投票
     */
    public static String getHotVoteList = BASE + "/api/course/listByCategory";
    /**
     * 提交投票
     */
    public static String submitVoteAdd = BASE + "/api/course/listByCategory";
    /**
     * 发起投票
     */
    public static String submitVotePublish = BASE + "/api/course/listByCategory";

    /**
     * 得到用户信用
     */
    public static String getUserCredit = BASE + "/api/course/listByCategory";
    /**
     * 得到用户信用历史
     */
    public static String getUserCreditHistory = BASE + "/api/course/listByCategory";

    /**
     * 得到所有待办
     */
    public static String getUserTodoList = BASE + "/api/course/listByCategory";
    /**
     * 更新待办
     */
    public static String submitUpdateTodo = BASE + "/api/course/listByCategory";
    /**
     * 删除待办
     */
    public static String submitDeleteTodo = BASE + "/api/course/listByCategory";
    /**
     * 添加待办
     */
    public static String submitAdTodo = BASE + "/api/course/listByCategory";

    /**
     * 得到用户财富值
     */
    public static String getUserWealth = BASE + "/api/course/listByCategory";

    /**
     * 获得用户积分记录
     */
    public static String getUserScore = BASE + "/api/course/listByCategory";
    /**
     * 获得用户地址记录
     */
    public static String getUserAddressList = BASE + "/api/course/listByCategory";

    /**
     * 提交保存的地址
     */
    public static String submitAddressAdd = BASE + "/api/course/listByCategory";
    /**
     * 提交修改的地址
     */
    public static String submitAddressEdit = BASE + "/api/course/listByCategory";
    /**
     * 提交删除的地址
     */
    public static String submitAddressDelete = BASE + "/api/course/listByCategory";
    /**
     * 提交默认的地址
     */
    public static String submitaddressDefault = BASE + "/api/course/listByCategory";

    /**
     * 获得校验码
     */
    public static String getPhoneCode = BASE + "/api/common/getVersion";
    /**
     * 校验校验码
     */
    public static String checkPhoneCode = BASE + "/api/common/getVersion";
    /**
     * 设置新密码
     */
    public static String userForgetPwd = BASE + "/api/user/account/setNewPwd";

    /**
     * 第三方登录
     */
    public static String loginThirdGetUserInfo = BASE + "/api/account/openconnect/getAccountInfo";

    /**
     * 第三方注册
     */
    public static String loginThirdTemRegister = BASE + "/api/account/openconnect/regByOpenconnect";

    /**
     * 第三方绑定
     */
    public static String bangding = BASE + "/api/account/openconnect/binding";

    /**
     * 获取提交订单支付宝
     */
    public static String getOrderAlipay = BASE + "/api/account/openconnect/binding";

    /**
     * 获取微信预付款ID
     */
    public static String getWechatPrepayId = BASE + "/api/account/openconnect/binding";

    /**
     * 获取城市列表
     */
    public static String getCity = BASE + "/api/home/city/list";

}
