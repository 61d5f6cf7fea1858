/*
 * Static holders shared across the app: the application context, an image loader, the user-info
 * preferences, and screen measurements in pixels.
 */
package com.smile.applibrary.screenadapter;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.toolbox.ImageLoader;

/**
 * 全局变量：应用上下文、图片加载器、用户信息文件与屏幕尺寸(像素，未取得前为-1)
 */
public class AppContext {
	public static Context appContext;
	public static ImageLoader imageLoader;
	public static SharedPreferences userInfoSP;

	/**
	 * The value -1 means the measurement has not been taken yet.
	 */
	public static int screenWidth = -1;
	public static int screenHeight = -1;
	/** 状态栏高度 */
	public static int screenStatusHeight = -1;
	/** 标题栏高度 */
	public static int screenTitleHeight = -1;
	/** 内容区高度 */
	public static int screenContentHeight = -1;
}
