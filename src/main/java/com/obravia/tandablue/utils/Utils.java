/*
 * Opens either the web-page activity or the text activity, passing the title and a url or body
 * text in a Bundle. Both helpers do nothing when either string is null or empty.
 */
package com.obravia.tandablue.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.smile.applibrary.screenadapter.ActivityUtils;
import com.obravia.tandablue.activity.CommonTxtActivity;
import com.obravia.tandablue.activity.CommonWebActivity;

public class Utils {
    public static void jumpToCommonWeb(Activity activity, String title, String url) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The target activity receives the values under these exact keys, so renaming a key here
        // means renaming it where the values are read.
        bundle.putString("title", title);
        bundle.putString("url", url);
        ActivityUtils.jumpTo(activity, CommonWebActivity.class, false, bundle);
    }

    public static void jumpToCommonTxt(Activity activity, String title, String content) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("txtTitle", title);
        bundle.putString("txtContent", content);
        ActivityUtils.jumpTo(activity, CommonTxtActivity.class, false, bundle);
    }
}
