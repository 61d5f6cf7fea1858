/*
 * Reads the screen size in pixels from the activity's display metrics and works out the status
 * bar, title bar and content heights. The title and content heights subtract the status bar
 * height, and before layout, when the window frame and the content view still report zero, each
 * figure falls back to a system resource or to subtraction from the screen height.
 */
package com.smile.applibrary.screenadapter;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 设备屏幕尺寸(像素)
 */
public class DeviceInfo {
	private final DisplayMetrics metrics;

	public DeviceInfo(Activity activity) {
		metrics = activity.getResources().getDisplayMetrics();
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	/** 状态栏高度：窗口可见区的上沿，未布局时取系统的status_bar_height */
	public int getDeviceStatusHeight(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// A top of 0 means the window is not laid out yet, so the system status_bar_height
		// dimension is used instead, and 0 is returned if that resource is missing.
		if (frame.top > 0) {
			return frame.top;
		}
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** 标题栏高度：内容区上沿与状态栏之间的距离 */
	public int getDeviceTitleHeight(Activity activity) {
		View content = activity.getWindow().findViewById(android.R.id.content);
		int[] loc = new int[2];
		if (content != null) {
			content.getLocationOnScreen(loc);
		}
		// Without a content view loc stays {0, 0}, and the max turns the negative difference into
		// 0; content at y=210 under a 60 px status bar gives 150.
		return Math.max(0, loc[1] - getDeviceStatusHeight(activity));
	}

	/** 内容区高度：未布局时为屏幕高度减去状态栏和标题栏 */
	public int getDeviceContentHeight(Activity activity) {
		View content = activity.getWindow().findViewById(android.R.id.content);
		if (content != null && content.getHeight() > 0) {
			return content.getHeight();
		}
		return getScreenHeight() - getDeviceStatusHeight(activity) - getDeviceTitleHeight(activity);
	}
}
