/*
 * Fetches, parses and stores the signed-in user's profile. getUserInfomation sends the current
 * Constant.userId as a JSON body through UrlAsynTask, which reports back to the given callback.
 * parserData turns a response string into a PersonalInfoBean. savePersonalInfo writes the name and
 * first project both to the userInfoSP preferences and to Constant fields. initUserInfo records
 * only the login flag.
 */
package com.obravia.tandablue.utils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.bean.BluetoothBean;
import com.obravia.tandablue.bean.PersonalInfoBean;
import com.obravia.tandablue.inter.PopulateResultInterface;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功 能 业务类
 */
public class PersonalInfoUtils {

    /**
     * 获取用户信息
     *
     * @param mPopulateResultInterface
     * @param activity
     */
    public static void getUserInfomation(
            PopulateResultInterface mPopulateResultInterface, Activity activity) {
        // The body is built at call time, so it carries whatever Constant.userId holds at that
        // moment.
        new UrlAsynTask(mPopulateResultInterface, activity,
                1009).execute(Urls.BASE
                + Urls.getUserInfomation, getJson());
    }

    private static String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // If put fails, the error is only printed and the empty object is returned.
            jsonObj.put("userID", Constant.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * 解析个人信息
     *
     * @param result
     * @return
     */
    public static PersonalInfoBean parserData(String result) {
        PersonalInfoBean mPersonalInfoBean = new PersonalInfoBean();
        try {
            // The response must be a JSON array, and only its first element is read. Parsing stops
            // at the first missing key or bad value and the exception is swallowed, so the bean is
            // never null but may be only partly filled. Example: a response without "name" still
            // yields password, email and phone number.
            JSONObject jsonObject = (new JSONArray(result)).getJSONObject(0);
            mPersonalInfoBean.setPassword(jsonObject.getString("password"));
            mPersonalInfoBean.setEmail(jsonObject.getString("email"));
            mPersonalInfoBean.setPhoneNumber(jsonObject.getString("phoneNumber"));
            mPersonalInfoBean.setName(jsonObject.getString("name"));

            // bluetoothNames holds a JSON object encoded as a string. Its "rows" array is mapped
            // to BluetoothBean with fastjson, and the list is stored only when it has at least one
            // element.
            String BluetoothBeanString=(new JSONObject(jsonObject.getString("bluetoothNames"))).getString("rows");
            List<BluetoothBean> beans = JSON.parseArray(BluetoothBeanString, BluetoothBean.class);
            if (beans!=null&&beans.size()>0){
                mPersonalInfoBean.setmBluetoothBeans(beans);
            }
        } catch (Exception e) {
        }
        return mPersonalInfoBean;
    }

    /**
     * 保存个人信息
     *
     * @param mPersonalInfoBean
     */
    public static void savePersonalInfo(PersonalInfoBean mPersonalInfoBean) {
        SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
        editor.putString("nickname", mPersonalInfoBean.getName());
        // get(0) needs a non-empty list, which any list stored by parserData has. commit writes
        // synchronously before the Constant fields are updated.
        if (mPersonalInfoBean.getmBluetoothBeans()!=null&&mPersonalInfoBean.getmBluetoothBeans().get(0)!=null){
            editor.putString("project",mPersonalInfoBean.getmBluetoothBeans().get(0).getProjectName());
        }
        editor.commit();

        Constant.userNickName = mPersonalInfoBean.getName();
        Constant.userPhone = mPersonalInfoBean.getPhoneNumber();
        // With no beans, Constant.UserProject and the stored "project" keep their earlier values.
        if (mPersonalInfoBean.getmBluetoothBeans()!=null&&mPersonalInfoBean.getmBluetoothBeans().get(0)!=null){
            Constant.UserProject = mPersonalInfoBean.getmBluetoothBeans().get(0).getProjectName();
        }
    }

    /**
     * 初始化用户信息
     */
    public static void initUserInfo(boolean isLogin) {
        SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
        // Only isLogin is written; other stored fields are left alone.
        editor.putBoolean("isLogin", isLogin);
        editor.commit();
    }
}
