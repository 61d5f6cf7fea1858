/*
 * Subclass of CornersImageView that only replaces the corner radius to produce a circle.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片(如头像)：背景和图片都裁成圆形
 */
public class RoundImageView extends CornersImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected float getCornerRadius() {
		// The radius is half the shorter side, so a 100×80 view gets a radius of 40.
		return Math.min(getWidth(), getHeight()) / 2f;
	}
}
