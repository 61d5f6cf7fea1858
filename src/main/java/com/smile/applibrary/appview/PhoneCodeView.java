/*
 * Countdown button built on AvailableButton. setChecked(true) saves the current text, disables the
 * button and posts a one-second tick on the main looper until the seconds run out.
 * setChecked(false) cancels the tick and restores the text. Availability requests made during a
 * countdown are only recorded and take effect when it ends.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

/**
 * 获取短信验证码按钮。sendSecurityCode开始倒计时(按钮不可用并显示剩余秒数)，结束或被中断后恢复文字；
 * 服务器确认已发出(editSecurityCode)后，恢复的文字改为“重新获取”。倒计时中收到的可用/不可用
 * 设置在倒计时结束后生效。
 */
public class PhoneCodeView extends AvailableButton {
	private int securityTime = 60;
	private int secondsLeft;
	/**
	 * sent is never cleared, so once editSecurityCode has run, every later countdown ends with the
	 * retry text.
	 */
	private boolean counting, wantAvailable, sent;
	private CharSequence label;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Example with 60 seconds: the button shows 60秒 at start and each tick lowers it by
			// one. The tick that reaches 0 ends the countdown, about 60 seconds later.
			if (--secondsLeft <= 0) {
				setChecked(false);
			} else {
				setText(secondsLeft + "秒");
				handler.postDelayed(this, 1000);
			}
		}
	};

	public PhoneCodeView(Context context) {
		this(context, null);
	}

	public PhoneCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 倒计时秒数 */
	public void setSecurityTime(int seconds) {
		securityTime = seconds;
	}

	/** 请求发送验证码前调用：开始倒计时 */
	public void sendSecurityCode(String phone) {
		setChecked(true);
	}

	/** 服务器确认验证码已发出 */
	public void editSecurityCode() {
		sent = true;
	}

	/** 发送失败：停止倒计时 */
	public void interruptSecurityCode() {
		setChecked(false);
	}

	/** true开始倒计时，false停止倒计时并恢复文字 */
	public void setChecked(boolean checked) {
		if (checked && !counting) {
			counting = true;
			label = getText();
			secondsLeft = securityTime;
			// Calls the super method so the override does not overwrite wantAvailable.
			super.setUnavailable();
			setText(secondsLeft + "秒");
			handler.postDelayed(tick, 1000);
		} else if (!checked && counting) {
			counting = false;
			handler.removeCallbacks(tick);
			setText(sent ? "重新获取" : label);
			// The button is re-enabled only if the last request was setAvailable; otherwise it
			// stays unavailable.
			if (wantAvailable) {
				super.setAvailable();
			}
		}
	}

	@Override
	public void setAvailable() {
		wantAvailable = true;
		if (!counting) {
			super.setAvailable();
		}
	}

	@Override
	public void setUnavailable() {
		wantAvailable = false;
		if (!counting) {
			super.setUnavailable();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (counting) {
			// Removing the tick first prevents two ticks from being queued. The countdown then
			// resumes from the remaining seconds after a fresh one-second delay.
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
