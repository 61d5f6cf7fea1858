package com.obravia.tandablue;

public final class R {

    public static final class raw {
        public static final int keep = 0x7f050000;
    }

    public static final class string {
        //String start
        public static final int action_settings = 0x7f0b0001;
        public static final int hello_world = 0x7f0b0036;

        //fragment 主页
        public static final int frame_tab_fragment_1 = 0x7f0b0031;
        public static final int frame_tab_fragment_2 = 0x7f0b0032;
        public static final int frame_tab_fragment_3 = 0x7f0b0033;
        public static final int frame_tab_fragment_4 = 0x7f0b0034;
        public static final int frame_tab_fragment_5 = 0x7f0b0035;

        //登录注册
        public static final int login_login = 0x7f0b0050;
        public static final int user_phoneCode = 0x7f0b00f9;
        public static final int user_phoneCodeBtn = 0x7f0b00fa;
        public static final int user_editPwd = 0x7f0b00f8;
        public static final int login_logo_1 = 0x7f0b0051;
        public static final int login_logo_2 = 0x7f0b0052;
        public static final int login_register = 0x7f0b0053;
        public static final int login_forgetPwd = 0x7f0b004f;

        //首页
        public static final int home_todo = 0x7f0b0045;
        public static final int home_myCredit = 0x7f0b0043;
        public static final int home_serviceProperty = 0x7f0b0044;
        public static final int home_advisorFinance = 0x7f0b0042;
        public static final int home_voteReal = 0x7f0b0046;

        //maintain维护申请
        public static final int supportMaintian_apply = 0x7f0b00a7;
        public static final int supportMaintian_QA = 0x7f0b00a6;
        public static final int supportMaintian_feedback = 0x7f0b00a8;

        //workcheck 安全巡检
        public static final int workcheck_start = 0x7f0b0107;
        public static final int workcheck_end = 0x7f0b0106;

        //deviceinfo 设备信息
        public static final int device = 0x7f0b001a;
        public static final int device_my = 0x7f0b0027;
        public static final int device_state = 0x7f0b002c;
        public static final int device_info = 0x7f0b001b;

        //neighbor 周边功能
        public static final int neighbor = 0x7f0b006c;
        public static final int neighbor_costElectricity = 0x7f0b006d;
        public static final int neighbor_costGas = 0x7f0b006e;
        public static final int neighbor_costWater = 0x7f0b0072;
        public static final int neighbor_costPhone = 0x7f0b0071;
        public static final int neighbor_costNet = 0x7f0b0070;
        public static final int neighbor_costInsurance = 0x7f0b006f;

        //个人信息
        public static final int meInfo_bblincard = 0x7f0b005a;
        public static final int meInfo_order = 0x7f0b005d;
        public static final int meInfo_credit = 0x7f0b005b;
        public static final int meInfo_info = 0x7f0b005c;
        public static final int meInfo_arriveAddress = 0x7f0b0059;
        public static final int meInfo_wealth = 0x7f0b0060;
        public static final int meInfo_score = 0x7f0b005e;
        public static final int meInfo_setting = 0x7f0b005f;

        //地址
        public static final int address_add = 0x7f0b000b;
        public static final int address_addAddress = 0x7f0b000c;
        public static final int address_EditAddress = 0x7f0b000a;
        public static final int addressAdd_address = 0x7f0b0002;
        public static final int addressAdd_addressHint = 0x7f0b0003;
        public static final int addressAdd_city = 0x7f0b0004;
        public static final int addressAdd_name = 0x7f0b0005;
        public static final int addressAdd_phone = 0x7f0b0006;
        public static final int addressAdd_save = 0x7f0b0007;
        public static final int addressEdit_delete = 0x7f0b0008;
        public static final int addressEdit_setDefault = 0x7f0b0009;

        //积分
        public static final int score_rule = 0x7f0b0096;
        public static final int score_detail = 0x7f0b0094;
        public static final int score_exchange = 0x7f0b0095;
        public static final int score_ruleContent = 0x7f0b0097;
        public static final int score_store = 0x7f0b0098;
        public static final int score_dealMoney = 0x7f0b0092;
        public static final int score_dealTime = 0x7f0b0093;
        public static final int store_sales = 0x7f0b00a5;
        public static final int store_price = 0x7f0b00a4;

        //消费记录
        public static final int credit_history = 0x7f0b0018;
        public static final int credit_rule = 0x7f0b0019;
        public static final int cost_pay = 0x7f0b0017;
        public static final int wealth_Score = 0x7f0b0104;
        public static final int wealth_Liabilities = 0x7f0b0103;
        public static final int wealth_Guarantee = 0x7f0b0102;
        public static final int wealth_total = 0x7f0b0105;

        //卡绑定页面
        public static final int cardBinding_changeCity = 0x7f0b000e;
        public static final int cardBinding_closeGPS = 0x7f0b000f;
        public static final int cardBinding_locationTxt = 0x7f0b0010;
        public static final int card_add = 0x7f0b0011;
        public static final int card_addDiscription = 0x7f0b0012;
        public static final int card_binding = 0x7f0b0013;

        //推送提醒设置
        public static final int notification_isNoti = 0x7f0b0073;
        public static final int setting_about = 0x7f0b009c;
        public static final int setting_clearCach = 0x7f0b009d;
        public static final int setting_feedback = 0x7f0b009f;

        //待办
        public static final int todo_todoHistory = 0x7f0b00be;
        public static final int todo_todoCall = 0x7f0b00bd;
        public static final int todo_addTodo = 0x7f0b00bc;
        public static final int todoEdit_delete = 0x7f0b00b8;
        public static final int todoEdit_save = 0x7f0b00bb;
        public static final int todoEdit_edit = 0x7f0b00b9;
        public static final int todoEdit_isDelete = 0x7f0b00ba;

        //投票
        public static final int voteAdd_add = 0x7f0b00fd;
        public static final int votePublish_publish = 0x7f0b00fe;
        public static final int vote_publish = 0x7f0b00ff;
        public static final int vote_publishVote = 0x7f0b0100;
        public static final int vote_voteAdd = 0x7f0b0101;

        //服务列表
        public static final int menu_device = 0x7f0b0061;
        public static final int menu_diagnosis = 0x7f0b0062;
        public static final int menu_spport_maintain = 0x7f0b0064;
        public static final int menu_work_check = 0x7f0b0066;
        public static final int menu_support_phone = 0x7f0b0065;
        public static final int menu_service_train = 0x7f0b0063;

        //我的设备
        public static final int device_my_start_time = 0x7f0b002b;
        public static final int device_my_end_time = 0x7f0b0028;
        public static final int device_my_normal = 0x7f0b0029;
        public static final int device_my_nowork = 0x7f0b002a;
        public static final int feedback_title_error = 0x7f0b0030;
        public static final int feedback_context_error = 0x7f0b002e;
        public static final int feedback_publish = 0x7f0b002f;

        //设备详情信息
        public static final int device_info_state = 0x7f0b0026;
        public static final int device_info_empty = 0x7f0b0021;
        public static final int device_info_projectName = 0x7f0b0024;
        public static final int device_info_my = 0x7f0b0022;
        public static final int device_info_RegulatoryRating = 0x7f0b001c;
        public static final int device_info_address = 0x7f0b001d;
        public static final int device_info_projectStatus = 0x7f0b0025;
        public static final int device_info_netTime = 0x7f0b0023;
        public static final int device_info_area = 0x7f0b001e;
        public static final int device_info_contacts = 0x7f0b001f;
        public static final int device_info_corporate = 0x7f0b0020;

        //oa申请
        public static final int oaApply_context_error = 0x7f0b0074;
        public static final int oaApply_title = 0x7f0b0075;
        public static final int oaApply_title_error = 0x7f0b0076;
        public static final int oa_apply = 0x7f0b0077;

        //个人信息页面
        public static final int info_name = 0x7f0b004a;
        public static final int info_phone = 0x7f0b004b;
        public static final int info_mail = 0x7f0b0049;
        public static final int info_flow = 0x7f0b0048;
        public static final int info_project = 0x7f0b004c;
        public static final int info_setPwd = 0x7f0b004d;
        public static final int info_change_sure = 0x7f0b0047;

        //用户修改密码
        public static final int hint_changePwd_old = 0x7f0b0038;
        public static final int hint_changePwd_new = 0x7f0b0037;
        public static final int hint_changePwd_sure = 0x7f0b0039;

        //用户找回密码
        public static final int hint_editPhone = 0x7f0b003c;
        public static final int hint_editPwd = 0x7f0b003d;
        public static final int hint_surePwd = 0x7f0b0040;
        public static final int hint_editPwd_forgetpwd = 0x7f0b003e;
        public static final int hint_surePwd_forgetpwd = 0x7f0b0041;
        public static final int hint_editCode = 0x7f0b003a;
        public static final int hint_editCodePic = 0x7f0b003b;
        public static final int hint_forgetpwd_errer = 0x7f0b003f;
        public static final int userForgetPwd_pwd = 0x7f0b00f6;
        public static final int userForgetPwd_surePwd = 0x7f0b00f7;

        //用户注册
        public static final int register_birthday = 0x7f0b0089;
        public static final int register_name = 0x7f0b008b;
        public static final int register_mail = 0x7f0b008a;
        public static final int register_project = 0x7f0b008c;
        public static final int register_sendCode = 0x7f0b008d;

        //toast弹窗
        public static final int toast_editPwd = 0x7f0b00b2;
        public static final int toast_changePwd_old = 0x7f0b00b0;
        public static final int toast_newPwdSuccess = 0x7f0b00b5;
        public static final int toast_sendCode = 0x7f0b00b6;
        public static final int toast_efCodeError = 0x7f0b00b3;
        public static final int toast_sendCodeError = 0x7f0b00b7;
        public static final int toast_codeLenght = 0x7f0b00b1;
        public static final int personal_name_toast = 0x7f0b007a;
        public static final int personal_email_error = 0x7f0b0078;
        public static final int personal_email_toast = 0x7f0b0079;
        public static final int toast_netError = 0x7f0b00b4;
        public static final int toast_addresAdd_name = 0x7f0b00ac;
        public static final int toast_addresAdd_phone = 0x7f0b00ad;
        public static final int toast_addresAdd_region = 0x7f0b00ae;
        public static final int toast_addresAdd_address = 0x7f0b00ab;
        public static final int toast_addresEdit_delete = 0x7f0b00af;

        //登录时弹窗
        public static final int userlogin_phone = 0x7f0b00fb;
        public static final int userlogin_pwd = 0x7f0b00fc;
        public static final int login_register_error = 0x7f0b0054;
        public static final int msg = 0x7f0b0067;
        public static final int login_savePwd = 0x7f0b0055;
        public static final int logoin_back = 0x7f0b0056;

        //刷新时文字
        public static final int pull_to_refresh_pull_label = 0x7f0b0084;
        public static final int pull_to_refresh_release_label = 0x7f0b0086;
        public static final int pull_to_refresh_refreshing_label = 0x7f0b0085;
        public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0b0081;
        public static final int pull_to_refresh_from_bottom_release_label = 0x7f0b0083;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0b0082;
        public static final int pull_to_refresh_tap_label = 0x7f0b0087;
        public static final int refreshing = 0x7f0b0088;
        public static final int loading = 0x7f0b004e;
        public static final int complete = 0x7f0b0016;

        public static final int app_name = 0x7f0b000d;

        //首页二页面栏目
        public static final int sch_courceList_category = 0x7f0b008f;
        public static final int sch_courceList_videocount = 0x7f0b0090;

        //社区论坛
        public static final int sch_com_submit = 0x7f0b008e;
        public static final int sch_find_publish = 0x7f0b0091;

        public static final int title_activity_settings = 0x7f0b00aa;
        public static final int setting_update = 0x7f0b00a2;
        public static final int setting_updateContent = 0x7f0b00a3;
        public static final int setting_help = 0x7f0b00a0;
        public static final int setting_notification = 0x7f0b00a1;
        public static final int setting_exit = 0x7f0b009e;

        public static final int TrendChartSetting_open = 0x7f0b0000;
        public static final int device_statu_submit = 0x7f0b002d;

        public static final int multi_photo = 0x7f0b0069;
        public static final int multi_take_camera = 0x7f0b006b;
        public static final int multi_select_from_photo = 0x7f0b006a;
        public static final int multi_cancel = 0x7f0b0068;

        //服务实训
        public static final int serviceTrain_title = 0x7f0b009b;
        public static final int serviceTrain_empty = 0x7f0b0099;
        public static final int serviceTrain_info = 0x7f0b009a;
        //技术答疑
        public static final int maintain_title = 0x7f0b0058;
        public static final int maintain_empty = 0x7f0b0057;

        public static final int projectlist_edit_toast = 0x7f0b0080;

        public static final int common_sure = 0x7f0b0015;
        public static final int common_cancel = 0x7f0b0014;

        //友盟
        public static final int umeng_socialize_login_qq = 0x7f0b00c8;
        public static final int umeng_socialize_login = 0x7f0b00c7;
        public static final int umeng_socialize_text_add_custom_platform = 0x7f0b00d2;
        public static final int umeng_socialize_text_weixin_key = 0x7f0b00f1;
        public static final int umeng_socialize_text_weixin_circle_key = 0x7f0b00f0;
        public static final int umeng_socialize_text_qq_key = 0x7f0b00da;
        public static final int umeng_socialize_text_qq_zone_key = 0x7f0b00db;
        public static final int umeng_socialize_text_sina_key = 0x7f0b00dd;
        public static final int umeng_socialize_text_douban_key = 0x7f0b00d6;
        public static final int umeng_socialize_text_renren_key = 0x7f0b00dc;
        public static final int umeng_socialize_text_tencent_key = 0x7f0b00de;
        public static final int umeng_socialize_text_tencent_no_install = 0x7f0b00e0;
        public static final int umeng_socialize_text_tencent_no_connection = 0x7f0b00df;
        public static final int umeng_socialize_text_tencent_version_no_match = 0x7f0b00e2;
        public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f0b00e1;
        public static final int umeng_socialize_text_waitting = 0x7f0b00e6;
        public static final int umeng_socialize_text_loading_message = 0x7f0b00d8;
        public static final int umeng_socialize_text_waitting_share = 0x7f0b00eb;
        public static final int umeng_socialize_text_waitting_message = 0x7f0b00e7;
        public static final int umeng_socialize_text_waitting_redirect = 0x7f0b00ea;
        public static final int umeng_socialize_text_waitting_weixin = 0x7f0b00ec;
        public static final int umeng_socialize_text_waitting_yixin = 0x7f0b00ee;
        public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f0b00ed;
        public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f0b00ef;
        public static final int umeng_socialize_text_waitting_qq = 0x7f0b00e8;
        public static final int umeng_socialize_text_waitting_qzone = 0x7f0b00e9;
        public static final int umeng_socialize_text_login_fail = 0x7f0b00d9;
        public static final int umeng_socialize_text_ucenter = 0x7f0b00e3;
        public static final int umeng_socialize_text_visitor = 0x7f0b00e5;
        public static final int umeng_socialize_text_choose_account = 0x7f0b00d4;
        public static final int umeng_socialize_text_authorize = 0x7f0b00d3;
        public static final int umeng_socialize_text_unauthorize = 0x7f0b00e4;
        public static final int umeng_socialize_text_friend_list = 0x7f0b00d7;
        public static final int umeng_socialize_tip_blacklist = 0x7f0b00f2;
        public static final int umeng_socialize_tip_loginfailed = 0x7f0b00f3;
        public static final int umeng_socialize_text_comment_hint = 0x7f0b00d5;
        public static final int umeng_socialize_ucenter_login_title_guide = 0x7f0b00f4;
        public static final int umeng_socialize_ucenter_login_title_platform = 0x7f0b00f5;
        public static final int umeng_socialize_cancel_btn_str = 0x7f0b00c1;
        public static final int umeng_socialize_send_btn_str = 0x7f0b00cf;
        public static final int umeng_socialize_share = 0x7f0b00d0;
        public static final int umeng_example_home_btn_plus = 0x7f0b00bf;
        public static final int umeng_socialize_comment = 0x7f0b00c2;
        public static final int umeng_socialize_friends = 0x7f0b00c5;
        public static final int umeng_socialize_share_content = 0x7f0b00d1;
        public static final int umeng_socialize_content_hint = 0x7f0b00c4;
        public static final int umeng_socialize_img_des = 0x7f0b00c6;
        public static final int umeng_socialize_near_At = 0x7f0b00cc;
        public static final int umeng_socialize_comment_detail = 0x7f0b00c3;
        public static final int umeng_socialize_send = 0x7f0b00ce;
        public static final int umeng_socialize_network_break_alert = 0x7f0b00cd;
        public static final int umeng_socialize_back = 0x7f0b00c0;
        public static final int umeng_socialize_msg_hor = 0x7f0b00c9;
        public static final int umeng_socialize_msg_min = 0x7f0b00ca;
        public static final int umeng_socialize_msg_sec = 0x7f0b00cb;

        public static final int pref_app_key = 0x7f0b007b;
        public static final int pref_app_key_summary = 0x7f0b007c;
        public static final int pref_uri = 0x7f0b007e;
        public static final int pref_uri_summary = 0x7f0b007f;
        public static final int title_activity_preference = 0x7f0b00a9;
        public static final int pref_connection = 0x7f0b007d;

    }

    public static final class menu {
        public static final int main = 0x7f0c0000;
        public static final int mainmenu = 0x7f0c0001;
    }

    public static final class layout {
        public static final int actitity_setting = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int activity_main_1 = 0x7f030002;
        public static final int activity_main_sdk = 0x7f030003;
        public static final int activity_maintain = 0x7f030004;
        public static final int activity_maintain_apply = 0x7f030005;
        public static final int activity_menu = 0x7f030006;
        public static final int activity_menu_device = 0x7f030007;
        public static final int activity_menu_diagnosis = 0x7f030008;
        public static final int activity_menu_servicetrain = 0x7f030009;
        public static final int activity_menu_servicetrain_web = 0x7f03000a;
        public static final int activity_menu_servicetrain_web_1 = 0x7f03000b;
        public static final int activity_menu_servicetrain_web_1_item = 0x7f03000c;
        public static final int activity_menu_servicetrain_web_item = 0x7f03000d;
        public static final int activity_menu_supportmaintain = 0x7f03000e;
        public static final int activity_menu_supportphone = 0x7f03000f;
        public static final int activity_menu_workcheck = 0x7f030010;
        public static final int activity_oa = 0x7f030011;
        public static final int activity_oa_apply = 0x7f030012;
        public static final int activity_personal_info = 0x7f030013;
        public static final int activity_preference = 0x7f030014;
        public static final int activity_project_list = 0x7f030015;
        public static final int activity_splash = 0x7f030016;
        public static final int activity_user_addinfo = 0x7f030017;
        public static final int activity_user_change_phone = 0x7f030018;
        public static final int activity_user_change_pwd = 0x7f030019;
        public static final int activity_user_feedback = 0x7f03001a;
        public static final int activity_user_forgetpwd = 0x7f03001b;
        public static final int activity_user_login = 0x7f03001c;
        public static final int activity_user_login_1 = 0x7f03001d;
        public static final int activity_user_register = 0x7f03001e;
        public static final int activity_user_updatephone = 0x7f03001f;
        public static final int appview_edit_pwd = 0x7f030020;
        public static final int appview_searchmy = 0x7f030021;
        public static final int appview_switch_page = 0x7f030022;
        public static final int blue_activity_main = 0x7f030023;
        public static final int blue_bleinfo_layout = 0x7f030024;
        public static final int blue_fuction = 0x7f030025;
        public static final int blue_listitem_device = 0x7f030026;
        public static final int chat_friends_item = 0x7f030027;
        public static final int common_title_second = 0x7f030028;
        public static final int common_txt = 0x7f030029;
        public static final int common_webview = 0x7f03002a;
        public static final int dialog_edit = 0x7f03002b;
        public static final int fragment_device_info = 0x7f03002c;
        public static final int fragment_device_my = 0x7f03002d;
        public static final int fragment_device_state = 0x7f03002e;
        public static final int fragment_deviceinfofragment = 0x7f03002f;
        public static final int fragment_user_forgetpwd_code = 0x7f030030;
        public static final int fragment_user_forgetpwd_set = 0x7f030031;
        public static final int gatt_services_characteristics = 0x7f030032;
        public static final int item_bindbluename = 0x7f030033;
        public static final int item_circle_faction_neighbor = 0x7f030034;
        public static final int item_device_info = 0x7f030035;
        public static final int item_device_my = 0x7f030036;
        public static final int item_device_state = 0x7f030037;
        public static final int item_device_state2 = 0x7f030038;
        public static final int item_diagnosis = 0x7f030039;
        public static final int item_maintain_apply_state = 0x7f03003a;
        public static final int item_oa = 0x7f03003b;
        public static final int item_phone_list = 0x7f03003c;
        public static final int item_project_list = 0x7f03003d;
        public static final int item_servicetrain = 0x7f03003e;
        public static final int jpush_popwin_layout = 0x7f03003f;
        public static final int jpush_webview_layout = 0x7f030040;
        public static final int menu_ray_menu = 0x7f030041;
        public static final int multi_act_image_bucket_choose = 0x7f030042;
        public static final int multi_act_image_choose = 0x7f030043;
        public static final int multi_act_zoom = 0x7f030044;
        public static final int multi_header_titlebar = 0x7f030045;
        public static final int multi_item_bucket_list = 0x7f030046;
        public static final int multi_item_image_list = 0x7f030047;
        public static final int multi_item_popupwindow = 0x7f030048;
        public static final int multi_item_publish = 0x7f030049;
        public static final int new_fragment1 = 0x7f03004a;
        public static final int oa_popupwindow = 0x7f03004b;
        public static final int popupwindow_region_item = 0x7f03004c;
        public static final int pull_to_refresh_header_horizontal = 0x7f03004d;
        public static final int pull_to_refresh_header_vertical = 0x7f03004e;
        public static final int recycler_header = 0x7f03004f;
        public static final int recycler_loading = 0x7f030050;
        public static final int recycler_loading_horizon = 0x7f030051;
        public static final int sch_view_search = 0x7f030052;
        public static final int umeng_bak_at_list = 0x7f030053;
        public static final int umeng_bak_at_list_item = 0x7f030054;
        public static final int umeng_bak_platform_item_simple = 0x7f030055;
        public static final int umeng_bak_platform_selector_dialog = 0x7f030056;
        public static final int umeng_socialize_at_item = 0x7f030057;
        public static final int umeng_socialize_at_overlay = 0x7f030058;
        public static final int umeng_socialize_at_view = 0x7f030059;
        public static final int umeng_socialize_base_alert_dialog = 0x7f03005a;
        public static final int umeng_socialize_base_alert_dialog_button = 0x7f03005b;
        public static final int umeng_socialize_bind_select_dialog = 0x7f03005c;
        public static final int umeng_socialize_composer_header = 0x7f03005d;
        public static final int umeng_socialize_failed_load_page = 0x7f03005e;
        public static final int umeng_socialize_full_alert_dialog = 0x7f03005f;
        public static final int umeng_socialize_full_alert_dialog_item = 0x7f030060;
        public static final int umeng_socialize_full_curtain = 0x7f030061;
        public static final int umeng_socialize_oauth_dialog = 0x7f030062;
        public static final int umeng_socialize_post_share = 0x7f030063;
        public static final int umeng_socialize_shareboard_item = 0x7f030064;
        public static final int umeng_socialize_simple_spinner_item = 0x7f030065;
        public static final int umeng_socialize_titile_bar = 0x7f030066;
        public static final int view_blutlist_window = 0x7f030067;
        public static final int view_common_title = 0x7f030068;
        public static final int view_layout_head = 0x7f030069;
        public static final int view_loading = 0x7f03006a;
        public static final int view_switch_page = 0x7f03006b;
        public static final int view_switchbutton = 0x7f03006c;
    }

    public static final class id {
        public static final int action_settings = 0x7f0a01ce;
        public static final int blue_black = 0x7f0a00d3;
        public static final int both = 0x7f0a0007;
        public static final int bluetooth_headImg = 0x7f0a0062;
        public static final int bluebooth_headContainer = 0x7f0a01c6;
        public static final int bluetooth_headAnima = 0x7f0a0061;
        public static final int bluetooth_name = 0x7f0a01c7;
        public static final int button = 0x7f0a00d4;
        public static final int buttondisconnect = 0x7f0a00d6;
        public static final int buttonConnected = 0x7f0a00d5;
        public static final int MyGatt_toMain = 0x7f0a0111;
        public static final int MyGatt_black = 0x7f0a010f;
        public static final int changePhone_editPhone = 0x7f0a008d;
        public static final int changePhone_editCode = 0x7f0a0092;
        public static final int changePhone_sureChange = 0x7f0a0093;
        public static final int changePhone_btnSendcode = 0x7f0a0091;
        public static final int articleList_share = 0x7f0a0119;
        public static final int articleList_point = 0x7f0a0117;
        public static final int articleList_comment = 0x7f0a0118;
        public static final int bindbluename = 0x7f0a0116;
        public static final int actionbarLayoutId = 0x7f0a0141;
    }

}
