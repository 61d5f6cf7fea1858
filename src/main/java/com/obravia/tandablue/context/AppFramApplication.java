/*
 * Runs once at process start, before any activity, filling shared static state in AppContext and
 * starting push messaging.
 */
package com.obravia.tandablue.context;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.RequestManager;

/**
 * @description 程序入口
 */
public class AppFramApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AppContext.appContext = this;
        RequestManager.initVolley(this);
        // Must follow initVolley, since the image loader is taken from the request manager that
        // call sets up.
        AppContext.imageLoader = RequestManager.getImageLoader();

        AppContext.userInfoSP = getSharedPreferences("userInfoStatus",
                Context.MODE_PRIVATE);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

}
