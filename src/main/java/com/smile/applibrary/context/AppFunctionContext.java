package com.smile.applibrary.context;

/**
 * 库内功能的全局设置
 */
public class AppFunctionContext {
	/** 库内对话框的背景drawable */
	public static int dialogBG;
}
