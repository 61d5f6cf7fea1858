/*
 * Derives screen and content dimensions from AppContext fields and from fixed design values passed
 * through computeWidth. The content heights subtract the scaled title bar (99) and bottom bar
 * (110) from AppContext.screenContentHeight, so they depend on that field being set first. The
 * screen getters fall back to scaled constants when AppContext holds a negative value. Font sizes
 * are fixed values scaled the same way.
 */
package com.obravia.tandablue.utils;

import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.ScreenAdapter;

public class ScreenAdapterProxy {

	/****************************
	 * 有顶部导航栏界面内容高度(去除top)
	 * 
	 * @return
	 */
	public static int getTitleContentHeight() {
		// Example: with screenContentHeight 1800 and computeWidth(99) returning 150, this gives
		// 1650.
		return AppContext.screenContentHeight - getTitleHeight();
	}

	/****************************
	 * 有顶部导航栏界面内容高度(去除top)-底部导航栏高度(去除top,menu)
	 * 
	 * @return
	 */
	public static int getTitleNavContentHeight() {
		return AppContext.screenContentHeight - getTitleHeight()
				- getNarHeight();
	}

	/****************************
	 * 有底部导航栏界面内容高度(去除底部menu高度)
	 * 
	 * @return
	 */
	public static int getNavContentHeight() {
		return AppContext.screenContentHeight - getNarHeight();
	}

	/****************************
	 * 默认间距大小
	 * 
	 * @return
	 */
	public static int getAppDefaultMargin() {
		return ScreenAdapter.getIntance().computeWidth(20);
	}

	/****************************
	 * 屏幕宽度
	 * 
	 * @return
	 */
	public static int getScreenWidth() {
		// A negative AppContext.screenWidth is treated as unset and replaced by computeWidth(720).
		return AppContext.screenWidth < 0 ? ScreenAdapter.getIntance()
				.computeWidth(720) : AppContext.screenWidth;
	}

	/****************************
	 * 屏幕高度
	 * 
	 * @return
	 */
	public static int getScreenHeight() {
		return AppContext.screenHeight < 0 ? ScreenAdapter.getIntance()
				.computeWidth(1280) : AppContext.screenHeight;
	}
	/****************************
	 * 屏幕内容高度
	 * 
	 * @return
	 */
	public static int getScreenContent() {
		// The check is on screenHeight, but a non-negative screenHeight returns
		// screenContentHeight.
		return AppContext.screenHeight < 0 ? ScreenAdapter.getIntance()
				.computeWidth(1280) : AppContext.screenContentHeight;
	}
	

	/****************************
	 * 标题栏高度
	 * 
	 * @return
	 */
	public static int getTitleHeight() {
		return ScreenAdapter.getIntance().computeWidth(99);
	}

	/****************************
	 * 底部导航栏 high
	 * 
	 * @return
	 */
	public static int getNarHeight() {
		return ScreenAdapter.getIntance().computeWidth(110);
	}

	/****************************
	 * 标题大小
	 * 
	 * @return
	 */
	public static int getFontTitle() {
		return ScreenAdapter.getIntance().computeWidth(36);
	}

	/****************************
	 * 标题按钮大小
	 * 
	 * @return
	 */
	public static int getFontTitleButton() {
		// getFontTitleButton and getFontButton both scale 32, so they always return the same size.
		return ScreenAdapter.getIntance().computeWidth(32);
	}

	/****************************
	 * 内容大小
	 * 
	 * @return
	 */
	public static int getFontContent() {
		return ScreenAdapter.getIntance().computeWidth(25);
	}

	/****************************
	 * 按钮大小
	 * 
	 * @return
	 */
	public static int getFontButton() {
		return ScreenAdapter.getIntance().computeWidth(32);
	}

	/****************************
	 * 非常小的字体
	 * 
	 * @return
	 */
	public static int getFontSmall() {
		return ScreenAdapter.getIntance().computeWidth(20);
	}
}
