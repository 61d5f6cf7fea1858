/*
 * Wraps Button with an enabled/disabled pair. setUnavailable disables the button and dims it to
 * half alpha, setAvailable restores both, and clicks reach OnAvailableClickListener only while the
 * button is enabled.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 可用/不可用两种状态的按钮：不可用时禁用并半透明，只有可用时点击才回调监听。
 */
public class AvailableButton extends Button {

	public interface OnAvailableClickListener {
		void onAvailableClickListener(AvailableButton button);
	}

	private OnAvailableClickListener onAvailableClickListener;

	public AvailableButton(Context context) {
		this(context, null);
	}

	public AvailableButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The internal click listener is registered on the superclass. Calling setOnClickListener
		// on this button later replaces it, and the available listener is then no longer called.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnabled() && onAvailableClickListener != null) {
					onAvailableClickListener.onAvailableClickListener(AvailableButton.this);
				}
			}
		});
	}

	public void setAvailable() {
		setEnabled(true);
		setAlpha(1f);
	}

	public void setUnavailable() {
		setEnabled(false);
		setAlpha(0.5f);
	}

	/** An empty text keeps the layout's word: the button's art, which carried it, is a plain placeholder. */
	public void setAvailableText(String text) {
		// TextUtils.isEmpty is also true for null, so null leaves the text unchanged too.
		if (!TextUtils.isEmpty(text)) {
			setText(text);
		}
	}

	public void setOnAvailableClickListener(OnAvailableClickListener listener) {
		onAvailableClickListener = listener;
	}
}
