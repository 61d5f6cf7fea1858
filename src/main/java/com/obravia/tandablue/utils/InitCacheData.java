/*
 * Prepares cached data. getDeviceInfo measures screen metrics from an Activity, stores them in
 * AppContext's static fields and then calls ScreenAdapter.initDevice. getDataFromAssets copies a
 * bundled asset once into the app's private "assets" directory. A copy that fails partway is
 * deleted, and all errors are printed rather than thrown.
 */
package com.obravia.tandablue.utils;

import android.app.Activity;
import android.content.Context;

import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.DeviceInfo;
import com.smile.applibrary.screenadapter.ScreenAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class InitCacheData {

    public static void getDeviceInfo(Activity activity) {
        DeviceInfo mDeviceInfo = new DeviceInfo(activity);
        AppContext.screenHeight = mDeviceInfo.getScreenHeight();
        AppContext.screenWidth = mDeviceInfo.getScreenWidth();
        AppContext.screenStatusHeight = mDeviceInfo.getDeviceStatusHeight(activity);
        AppContext.screenTitleHeight =mDeviceInfo.getDeviceTitleHeight(activity);
        AppContext.screenContentHeight =mDeviceInfo.getDeviceContentHeight(activity);
        // Called only after every AppContext screen field has been assigned.
        ScreenAdapter.initDevice();
    }

    /**
     * 将assets中的文件复制到应用私有的assets目录下（文件已存在时不复制）
     */
    public static void getDataFromAssets(Context context, String fileName) {
        InputStream fin = null;
        FileOutputStream fos = null;
        // Points at a file this call created but has not finished writing. The finally block
        // deletes it, so a failed copy cannot leave a truncated file that the exists() check would
        // then skip for good.
        File partial = null;
        try {
            fin = context.getResources().getAssets().open(fileName);
            String filePath = context.getDir("assets", Context.MODE_PRIVATE).toString() + "/";
            File file = new File(filePath + fileName);
            // An existing file is never rewritten, even if the bundled asset has changed.
            if (!file.exists()) {
                // If createNewFile returns false, nothing is copied and partial stays null.
                boolean creatRtn = file.createNewFile();
                if (creatRtn) {
                    partial = file;
                    fos = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int n = 0;
                    while ((n = fin.read(bytes)) != -1) {
                        // Writes only the n bytes read, so the last short chunk is not padded from
                        // the 1024-byte buffer.
                        fos.write(bytes, 0, n);
                    }
                }
            }
            // 刷新并关闭流
            if (fos != null) {
                fos.flush();
                fos.close();
                // Cleared only after flush and close succeed, which marks the copy as complete.
                partial = null;
            }
            fin.close();
        } catch (Exception e) {
            // Errors such as a missing asset are printed and swallowed, so the caller cannot tell
            // that the copy failed.
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (partial != null) {
                partial.delete();
            }
        }
    }

}
