/*
 * Shows short toasts through the application context and keeps one shared wait dialog, which hide
 * dismisses; show does nothing.
 */
package com.obravia.tandablue.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.smile.applibrary.screenadapter.AppContext;

/*******************************
 * 类描述：提示框的工具类
 *
 *******************************
 */
public class PromptWindowUtil {
    private static final int toastTime = 1000;
    private static Dialog waitDialog;

    /**************************
     * 文字提示框
     *
     * @param msg
     **************************
     */
    public static void toastContent(String msg) {
        Toast.makeText(AppContext.appContext, msg, toastTime).show();
    }

    /**************************
     * 资源文件提示框
     *
     * @param contentIdRes
     **************************
     */
    public static void toastContent(int contentIdRes) {
        // An empty resource comes back as "", so a toast is still shown, with no text.
        String content = ResFileUtil.getStringByResId(contentIdRes);
        Toast.makeText(AppContext.appContext, content, toastTime).show();
    }

    /*************************
     * 等待框：空实现，不显示任何内容
     **************************
     */
    public static void show(Activity context, String msg) {
    }

    /*************************
     * 关闭等待框
     **************************
     */
    public static void hide() {
        // Clearing the reference after dismiss makes repeat calls to hide do nothing.
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }
}
