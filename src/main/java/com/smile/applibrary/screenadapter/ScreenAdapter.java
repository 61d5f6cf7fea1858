package com.smile.applibrary.screenadapter;

/**
 * 屏幕适配：按720像素宽的设计稿把尺寸换算成本机像素
 */
public class ScreenAdapter {
	public static final int DESIGN_WIDTH = 720;
	private static ScreenAdapter instance;
	private float scale = -1;

	public static synchronized ScreenAdapter getIntance() {
		if (instance == null) {
			instance = new ScreenAdapter();
		}
		return instance;
	}

	/**
	 * Call after AppContext.screenWidth is set: the scale is worked out again on next use.
	 */
	public static void initDevice() {
		getIntance().scale = -1;
	}

	public int computeWidth(int designPx) {
		if (scale < 0) {
			scale = screenWidth() / (float) DESIGN_WIDTH;
		}
		return Math.round(designPx * scale);
	}

	/** AppContext.screenWidth once known, else the display width, else the design width. */
	private static int screenWidth() {
		if (AppContext.screenWidth > 0) {
			return AppContext.screenWidth;
		}
		if (AppContext.appContext != null) {
			return AppContext.appContext.getResources().getDisplayMetrics().widthPixels;
		}
		return DESIGN_WIDTH;
	}
}
