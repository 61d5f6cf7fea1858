/*
 * An EditText capped at 11 characters. After every change it reports whether the trimmed text is
 * exactly 11 characters long. checkPhone separately tests whether a string is 1 followed by ten
 * digits.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 手机号输入框：最多11位；输入满11位时回调onSurePhoneListener，不满时回调onCanclePhoneListener。
 */
public class EditPhoneView extends EditText {
	public static final int PHONE_LENGTH = 11;

	public interface OnEditPhoneListener {
		void onSurePhoneListener(String phone);

		void onCanclePhoneListener();
	}

	private OnEditPhoneListener onEditPhoneListener;

	public EditPhoneView(Context context) {
		this(context, null);
	}

	public EditPhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after the superclass has read attrs, so it replaces any length filter set in XML.
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(PHONE_LENGTH)});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (onEditPhoneListener == null) {
					return;
				}
				String phone = s.toString().trim();
				// Only the length is checked, not whether the characters are digits. Every change
				// below 11 characters, including each deletion, calls onCanclePhoneListener, and a
				// setText call from code reports too.
				if (phone.length() == PHONE_LENGTH) {
					onEditPhoneListener.onSurePhoneListener(phone);
				} else {
					onEditPhoneListener.onCanclePhoneListener();
				}
			}
		});
	}

	/** 中国大陆手机号：1开头的11位数字 */
	public boolean checkPhone(String phone) {
		// null gives false, and strings of 10 or 12 digits, or 11 digits not starting with 1, also
		// fail.
		return phone != null && phone.matches("1\\d{10}");
	}

	public void setOnEditPhoneListener(OnEditPhoneListener listener) {
		onEditPhoneListener = listener;
	}
}
