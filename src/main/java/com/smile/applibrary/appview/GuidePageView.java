/*
 * A full-screen BannerView for guide pages. Its constructors turn off automatic flinging and size
 * the view to match its parent in both directions.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 引导页：全屏、手动翻页的BannerView
 */
public class GuidePageView extends BannerView {

	public GuidePageView(Context context) {
		this(context, null);
	}

	public GuidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBannerAutoFling(false);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
