/*
 * Exposes two methods to WebView JavaScript: one shows a long toast, the other opens
 * ServiceTrainWeb1ItemActivity with the given url.
 */
package com.obravia.tandablue.utils;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.smile.applibrary.screenadapter.ActivityUtils;
import com.obravia.tandablue.activity.ServiceTrainWeb1ItemActivity;

public class JsAndroidUtils {
    private Activity activity;

    public JsAndroidUtils(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void toastContent(String alertTxt) {
        Toast.makeText(activity, alertTxt, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public void jumpToServiceTrainItem(String url) {
        Bundle bundle = new Bundle();
        // The receiving activity must read the url under this same key.
        bundle.putString("ItemUrl",url);
        ActivityUtils.jumpTo(activity,ServiceTrainWeb1ItemActivity.class,false,bundle);
    }
}
