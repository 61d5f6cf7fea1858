/*
 * Draws a fixed ring and a 90-degree arc over it, and turns the arc 6 degrees on each frame. Each
 * onDraw schedules the next frame only while the view is shown, so the spin pauses when the view
 * is hidden and starts again the next time it is drawn. setBackgroundColor recolors both the arc
 * and the ring and triggers a redraw.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：底环上一段弧不停旋转，可见时才转动
 */
public class CircleProgressBar extends View {

	private static final float SWEEP = 90;
	private static final float STEP = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rectF = new RectF();
	private int progressColor = Color.WHITE;
	private int ringColor = Color.TRANSPARENT;
	private float startAngle;
	private OnProgressStopListener mOnProgressStopListener;

	public CircleProgressBar(Context context) {
		this(context, null);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * @param color 进度弧的颜色
	 * @param color2 底环的颜色
	 */
	public void setBackgroundColor(int color, int color2) {
		progressColor = color;
		ringColor = color2;
		invalidate();
	}

	public void setOnProgressStopListener(OnProgressStopListener listener) {
		this.mOnProgressStopListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke grows with the shorter side and is never thinner than 2 px: a 90x120 view
		// gives 90 / 30 = 3.
		float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 30f);
		paint.setStrokeWidth(stroke);
		// Insetting the oval by the stroke width keeps the thick line inside the view's bounds.
		rectF.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(ringColor);
		canvas.drawArc(rectF, 0, 360, false, paint);
		paint.setColor(progressColor);
		canvas.drawArc(rectF, startAngle, SWEEP, false, paint);
		if (isShown()) {
			// The modulo keeps the angle between 0 and 354, so a full turn takes 60 frames.
			startAngle = (startAngle + STEP) % 360;
			postInvalidateOnAnimation();
		}
	}

	/**
	 * 进度可以停止时通知
	 */
	public interface OnProgressStopListener {
		void onProgressCanStop();
	}
}
