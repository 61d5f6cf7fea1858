/*
 * Reads the installed app's version code and queues a file download through the system
 * DownloadManager. The download id it gets back is saved in AppContext.userInfoSP under
 * Constant.APK_ID. The two static methods are independent and keep no state of their own.
 */
package com.obravia.tandablue.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.smile.applibrary.screenadapter.AppContext;

public class CheckUpdateApKUtil {

    public static int getVerCode(Context context) {
        // Stays -1 when the package manager throws NameNotFoundException, which is swallowed, so
        // callers must treat -1 as unknown.
        int verCode = -1;
        try {
            String packageName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return verCode;
    }


    //下载
    public static void downLoadApk(Context context, String url) {
        Uri uri;
        long downUrlId;
        // A null or empty url queues nothing and leaves any stored download id unchanged.
        if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
            //创建下载任务
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            //允许在移动网络和WiFi下下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            //指定下载路径和下载文件名
            request.setDestinationInExternalPublicDir(context.getPackageName() + "/cxy", "school.apk");//存在下载目录
            request.setVisibleInDownloadsUi(true);
            request.allowScanningByMediaScanner();
            request.setTitle("创学园更新下载");
            request.setDescription("创学园更新下载");
            //将下载任务加入到下载队列，否则不会进行下载  返回一个下载id
            downUrlId = downloadManager.enqueue(request);
            // commit() writes synchronously and overwrites the previous value, so only the newest
            // download id is kept.
            SharedPreferences.Editor edit = AppContext.userInfoSP.edit();
            edit.putLong(Constant.APK_ID, downUrlId);
            edit.commit();
        }

    }
}
