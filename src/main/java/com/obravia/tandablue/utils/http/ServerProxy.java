/*
 * Builds the parameter map for each server call and hands it, with the URL read from Urls, to
 * HttpUtils.getInstance().fastJsonResquest; uploads go to submitPhotoMultipartRequest instead.
 * Most methods take an HttpListener and pass on its success and error listeners, while
 * checkUpdateApk, getArticleAdd and submitPhoto take Volley listeners directly. Paged calls start
 * from getPageMap, which supplies the page size, then add page and filter keys. getOrderAlipay and
 * getWechatPrepayId forward the caller's map; every other method builds a new map per call, so
 * requests share no state. Results come back only through the listeners.
 */
package com.obravia.tandablue.utils.http;

import android.text.TextUtils;

import com.android.volley.Response;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 参数设置
 * 
 */
public class ServerProxy {

	/**
	 * The private constructor means no code outside this class can create an instance, so callers
	 * use only the static methods.
	 */
	private ServerProxy() {
	}

	/**
	 * 返回分页
	 * 
	 * @return
	 */
	public static HashMap<String, String> getPageMap() {
		// A new map is made on each call, so a caller can add or overwrite keys without touching
		// any other request's map.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		// The page size is fixed at "5" for every caller. A caller can change it by putting
		// "pagesize" again on the returned map, because HashMap.put replaces the value of an
		// existing key.
		pagemap.put("pagesize", "5");
		return pagemap;
	}

	/**
	 * 返回头数据
	 * 
	 * @return
	 */
	public static HashMap<String, String> getInterFaceMap() {
		// Builds a new header map with a JSON Accept header and an appKey entry, one map per call.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("Accept", "application/json");
		pagemap.put("appKey", "YOUR_APP_KEY");
		return pagemap;
	}

	/**
	 * 得到设备信息
	 * 
	 * @param content
	 * @param httpListener
	 */
	public static void getDeviceInfoList(String content,
			HttpListener httpListener) {
		// content is the only parameter. If content is null the key is still put with a null
		// value, since HashMap accepts null values.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("content", content);
		// Urls.getDeviceInfo is a public, non-final static field read at call time, so reassigning
		// it changes where later calls go.
		HttpUtils.getInstance().fastJsonResquest(Urls.getDeviceInfo, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 设备状态
	 * 
	 * @param bluetoothName
	 * @param httpListener
	 */
	public static void getDeviceStatus(String bluetoothName,
			HttpListener httpListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("bluetoothName", bluetoothName);
		HttpUtils.getInstance().fastJsonResquest(Urls.getDeviceStatus, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取所有设备
	 * 
	 * @param httpListener
	 */
	public static void getDeviceList(HttpListener httpListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The request carries one fixed pair whose key and value are both the literal text "null",
		// rather than an empty map.
		map.put("null", "null");
		HttpUtils.getInstance().fastJsonResquest(Urls.getDeviceList, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 用户信用列表
	 * 
	 * @param userId
	 * @param httpListener
	 */
	public static void getUserCredit(String userId, HttpListener httpListener) {
		// Starts from the page map, so the request carries pagesize "5" plus the keys below. Here
		// page is always "1" and categoryid is always "2"; only userid comes from the caller.
		HashMap<String, String> map = getPageMap();
		map.put("page", "1");
		map.put("categoryid", "2");
		map.put("userid", userId);
		HttpUtils.getInstance().fastJsonResquest(Urls.getUserCredit, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 用户信用历史
	 * 
	 * @param userId
	 * @param httpListener
	 */
	public static void getUserCreditHistory(String userId,
			HttpListener httpListener) {
		// Sends the same parameters as getUserCredit (pagesize "5", page "1", categoryid "2",
		// userid); only the URL differs.
		HashMap<String, String> map = getPageMap();
		map.put("page", "1");
		map.put("categoryid", "2");
		map.put("userid", userId);
		HttpUtils.getInstance().fastJsonResquest(Urls.getUserCreditHistory,
				map, httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取财富值
	 * 
	 * @param userId
	 * @param httpListener
	 */
	public static void getUserWealth(String userId, HttpListener httpListener) {
		// Sends the same parameter set as getUserCredit; only Urls.getUserWealth differs.
		HashMap<String, String> map = getPageMap();
		map.put("page", "1");
		map.put("categoryid", "2");
		map.put("userid", userId);
		HttpUtils.getInstance().fastJsonResquest(Urls.getUserWealth, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取积分列表
	 * 
	 * @param userId
	 * @param page
	 * @param httpListener
	 */
	public static void getUserScore(String userId, String page,
			HttpListener httpListener) {
		HashMap<String, String> map = getPageMap();
		// The caller's page string is passed through unchecked. For example, page "3" sends page=3
		// with pagesize=5, both as text.
		map.put("page", page);
		map.put("categoryid", "2");
		map.put("userid", userId);
		HttpUtils.getInstance().fastJsonResquest(Urls.getUserScore, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取用户地址管理
	 * 
	 * @param userId
	 * @param page
	 * @param httpListener
	 */
	public static void getUserAddressList(String userId, String page,
			HttpListener httpListener) {
		// Uses the same keys as getUserScore, with the caller's page, categoryid fixed at "2", and
		// a different URL.
		HashMap<String, String> map = getPageMap();
		map.put("page", page);
		map.put("categoryid", "2");
		map.put("userid", userId);
		HttpUtils.getInstance().fastJsonResquest(Urls.getUserAddressList, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 添加地址
	 * 
	 * @param userId
	 * @param name
	 * @param phone
	 * @param address
	 * @param httpListener
	 */
	public static void submitAddressAdd(String userId, String name,
			String phone, String address, HttpListener httpListener) {
		// Builds on the paged map, so the add request also carries pagesize "5", page "1" and
		// categoryid "2" alongside the address fields.
		HashMap<String, String> map = getPageMap();
		map.put("page", "1");
		map.put("categoryid", "2");
		map.put("userid", userId);
		map.put("name", name);
		map.put("phone", phone);
		map.put("address", address);
		HttpUtils.getInstance().fastJsonResquest(Urls.submitAddressAdd, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取课程列表
	 * 
	 * @param categoryid
	 * @param page
	 * @param httpListener
	 */
	public static void getCourceListByCategoryId(String categoryid,
			String page, HttpListener httpListener) {
		HashMap<String, String> map = getPageMap();
		map.put("page", page);
		// Unlike the other paged calls, where it is fixed at "2", categoryid here comes from the
		// caller.
		map.put("categoryid", categoryid);
		HttpUtils.getInstance().fastJsonResquest(Urls.getCourceListByCategoryId,
				map, httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取升级
	 * 
	 * @param sucessListener
	 * @param errorListeners
	 */
	public static void checkUpdateApk(Response.Listener<ResponseResult> sucessListener,
			Response.ErrorListener errorListeners) {
		// The map is empty, so the request carries no parameters. The listeners come straight from
		// the caller rather than from an HttpListener.
		HashMap<String, String> map = new HashMap<String, String>();
		HttpUtils.getInstance().fastJsonResquest(Urls.checkUpdateApk,
				map, sucessListener, errorListeners);
	}

	/**
	 * 添加文章
	 */
	public static void getArticleAdd(String userid, String content, String label, String topic, String location,String picurls,Response.Listener<ResponseResult> sucessListener,
									 Response.ErrorListener errorListeners){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userid", userid);
		map.put("content", content);
		// TextUtils.isEmpty is true for both null and "", so each optional field is sent only when
		// it has text. userid and content are always put, even when they are null.
		if (!TextUtils.isEmpty(label))map.put("label", label);
		if (!TextUtils.isEmpty(topic))map.put("topic", topic);
		if (!TextUtils.isEmpty(location))map.put("location", location);
		if (!TextUtils.isEmpty(picurls))map.put("picurls", picurls);
		// A successful reply reaches sucessListener as a ResponseResult.
		HttpUtils.getInstance().fastJsonResquest(Urls.getArticleAdd,map,sucessListener,errorListeners);
	}

	/**
	 * 上传图片
	 *
	 * @param fileList
	 * @param sucessListener
	 * @param errorListeners
	 */
	public static void submitPhoto(List<File> fileList,Response.Listener<String> sucessListener,
								   Response.ErrorListener errorListeners) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The upload goes through the multipart method with the file list and an empty parameter
		// map. Its success listener receives a String, not a ResponseResult.
		HttpUtils.getInstance().submitPhotoMultipartRequest(Urls.update_phots,
				fileList,map, sucessListener, errorListeners);
	}


	/**
	 * 文章分页
	 *
	 * @param typeids
	 * @param isvip
	 * @param page
	 * @param httpListener
	 */
	public static void getArticleList(String typeids, String isvip, String page,
									  HttpListener httpListener) {
		HashMap<String, String> map = getPageMap();
		map.put("page", page);// 文章分页
		map.put("typeids", typeids);
		// isvip is left out when it is null or empty. typeids is always put, even when null.
		if (!TextUtils.isEmpty(isvip))
			map.put("isvip", isvip);
		HttpUtils.getInstance().fastJsonResquest(Urls.getArticleList, map,
				httpListener.getSucessListener(), httpListener
				.getErrorListener());
	}

	/**
	 * 用户注册
	 * 
	 * @param phoneNumber
	 * @param password
	 * @param httpListener
	 */
	public static void userRegister(String phoneNumber, String password,
			HttpListener httpListener) {
		// Uses the same keys, phoneNumber and password, as userLogin; the two calls differ only in
		// URL.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		map.put("password", password);
		HttpUtils.getInstance().fastJsonResquest(Urls.userRegister, map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 更新个人信息
	 * 
	 * @param userid
	 * @param username
	 * @param birthdate
	 * @param email
	 * @param userProjectName
	 * @param httpListener
	 */
	public static void updateAppUser(String userid, String username,
			String birthdate, String email, String userProjectName,
			HttpListener httpListener) {
		HashMap<String, String> map = new HashMap<String, String>();
		// The user id is sent under the key "id", not "userid" as in the other calls. Each field
		// below is added only when it is non-empty, so a null or empty field is left out of the
		// request.
		map.put("id", userid);
		if (!TextUtils.isEmpty(username))
			map.put("username", username);
		if (!TextUtils.isEmpty(birthdate))
			map.put("birthdate", birthdate);
		if (!TextUtils.isEmpty(email))
			map.put("email", email);
		if (!TextUtils.isEmpty(userProjectName))
			map.put("userProjectName", userProjectName);
		HttpUtils.getInstance().fastJsonResquest(Urls.updateAppUser,map,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 用户登录
	 * 
	 * @param phone
	 * @param pwd
	 * @param httpListener
	 */
	public static void userLogin(String phone, String pwd,
			HttpListener httpListener) {
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("phoneNumber", phone);
		pagemap.put("password", pwd);
		HttpUtils.getInstance().fastJsonResquest(Urls.userLogin, pagemap,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取验证码
	 * 
	 * @param phonenumber
	 * @param httpListener
	 */
	public static void getPhoneCode(String phonenumber, HttpListener httpListener) {
		// The key here is lowercase "phonenumber", unlike "phoneNumber" in userLogin and
		// userRegister.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("phonenumber", phonenumber);
		HttpUtils.getInstance().fastJsonResquest(Urls.getPhoneCode, pagemap,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 校验验证码
	 * 
	 * @param code
	 * @param httpListener
	 */
	public static void checkPhoneCode(String code, HttpListener httpListener) {
		// Only the code is sent; no phone number goes with it.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("code", code);
		HttpUtils.getInstance().fastJsonResquest(Urls.checkPhoneCode, pagemap,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 设置新密码
	 * 
	 * @param phone
	 * @param newPwd
	 * @param httpListener
	 */
	public static void userSetNewPwd(String phone, String newPwd,
			HttpListener httpListener) {
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("phone", phone);
		pagemap.put("newPwd", newPwd);
		// Sends the keys phone and newPwd to Urls.userForgetPwd.
		HttpUtils.getInstance().fastJsonResquest(Urls.userForgetPwd, pagemap,
				httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 第三方登录取得用户信息
	 * 
	 * @param openid
	 * @param opentype
	 * @param httpListener
	 */
	public static void loginThirdGetUserInfo(String openid, String opentype,
			HttpListener httpListener) {
		// openid and opentype are always put, even when null.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("openid", openid);
		pagemap.put("opentype", opentype);
		HttpUtils.getInstance().fastJsonResquest(Urls.loginThirdGetUserInfo,
				pagemap, httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 第三方注册
	 * 
	 * @param openid
	 * @param opentype
	 * @param memo
	 * @param httpListener
	 */
	public static void loginThirdTemRegister(String openid, String opentype,
			String memo, HttpListener httpListener) {
		// Sends the same two keys as loginThirdGetUserInfo plus memo, each always put.
		HashMap<String, String> pagemap = new HashMap<String, String>();
		pagemap.put("openid", openid);
		pagemap.put("opentype", opentype);
		pagemap.put("memo", memo);
		HttpUtils.getInstance().fastJsonResquest(Urls.loginThirdTemRegister,
				pagemap, httpListener.getSucessListener(), httpListener
						.getErrorListener());
	}

	/**
	 * 获取提交订单支付宝
	 * @param map
	 * @param httpListener
	 */
	public static void getOrderAlipay(HashMap<String, String> map, HttpListener httpListener){
		// The caller's map is passed on as the request parameters; this method adds nothing to it,
		// so the caller decides every key.
		HttpUtils.getInstance().fastJsonResquest(Urls.getOrderAlipay, map, httpListener.getSucessListener(), httpListener
				.getErrorListener());
	}

	/**
	 * 获取微信预付款ID
	 * @param map
	 * @param httpListener
	 */
	public static void getWechatPrepayId(HashMap<String, String> map, HttpListener httpListener){
		// As in getOrderAlipay, the caller's map is forwarded as is, with no keys added here.
		HttpUtils.getInstance().fastJsonResquest(Urls.getWechatPrepayId, map, httpListener.getSucessListener(), httpListener
				.getErrorListener());
	}

	/**
	 * 获取城市列表
	 * @param httpListener
	 */
	public static void getCity(HttpListener httpListener){
		// The map is empty, so the city request carries no parameters.
		HashMap<String, String> map = new HashMap<>();
		HttpUtils.getInstance().fastJsonResquest(Urls.getCity, map, httpListener.getSucessListener(), httpListener
				.getErrorListener());
	}

}
