/*
 * Clips everything the image view draws, background included, to a rounded rectangle the size of
 * the view. Subclasses change the radius by overriding getCornerRadius.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：背景和图片都裁成圆角矩形
 */
public class CornersImageView extends ImageView {
	private final Path clip = new Path();
	private final RectF rect = new RectF();

	public CornersImageView(Context context) {
		super(context);
	}

	public CornersImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 圆角半径(像素)，默认8dp */
	protected float getCornerRadius() {
		return 8 * getResources().getDisplayMetrics().density;
	}

	/**
	 * Overrides draw rather than onDraw, so the clip covers the background as well as the image.
	 */
	@Override
	public void draw(Canvas canvas) {
		float r = getCornerRadius();
		rect.set(0, 0, getWidth(), getHeight());
		// The path is rebuilt on each draw so it follows size changes.
		clip.reset();
		clip.addRoundRect(rect, r, r, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		// Restoring the saved state keeps the clip from affecting what the parent draws next.
		canvas.restoreToCount(save);
	}
}
