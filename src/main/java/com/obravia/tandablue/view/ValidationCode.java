/*
 * Draws a four-character code taken at random from CHARS on a light gray box. Each character gets
 * a random dark color, weight and slant, and 100 dots and 2 lines are added as noise. refreshCode
 * makes a new code and redraws, and tapping the view calls it. Colors, slant and noise are drawn
 * from the random generator during onDraw, so every redraw looks different while the code stays
 * the same until it is refreshed.
 */
package com.obravia.tandablue.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * 图形验证码：随机4位字母数字，加干扰点和干扰线，点击换一个
 */
public class ValidationCode extends View {

	private static final String CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final int CODE_COUNT = 4;
	private static final int POINT_NUMBER = 100;
	private static final int LINE_NUMBER = 2;

	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String code;

	public ValidationCode(Context context) {
		this(context, null);
	}

	public ValidationCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshCode();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshCode();
			}
		});
	}

	/**
	 * 换一个验证码并重绘
	 */
	public void refreshCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_COUNT; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		code = sb.toString();
		invalidate();
	}

	/**
	 * 与当前验证码比较，不区分大小写
	 */
	public boolean isEqualsIgnoreCase(String input) {
		// A null input gives false; case is ignored, so "aB3x" matches "AB3X".
		return code.equalsIgnoreCase(input);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Falls back to 90x36 dp when the parent leaves the size open.
		setMeasuredDimension(resolveSize((int) (90 * density), widthMeasureSpec),
				resolveSize((int) (36 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		canvas.drawColor(Color.rgb(235, 235, 235));
		paint.setTextSize(h * 0.7f);
		// Splits the width into five slots, and each character starts half a slot in: w = 300
		// gives x = 30, 90, 150 and 210.
		float step = w / (float) (CODE_COUNT + 1);
		for (int i = 0; i < CODE_COUNT; i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			paint.setTextSkewX(random.nextFloat() - 0.5f);
			canvas.drawText(String.valueOf(code.charAt(i)), step * (i + 0.5f), h * 0.75f, paint);
		}
		for (int i = 0; i < POINT_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawCircle(random.nextInt(w + 1), random.nextInt(h + 1), 1, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_NUMBER; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
		}
	}

	private int randomColor() {
		// Each channel stays below 160, so text and noise stay dark against the 235 gray
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
