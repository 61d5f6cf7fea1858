/*
 * An EditText with a helper that caps the input length, and a separate check that a password is 6
 * to 20 characters long.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 限制长度的输入框，也用来校验密码
 */
public class EditLimitView extends EditText {
	public static final int PWD_MIN = 6, PWD_MAX = 20;

	public EditLimitView(Context context) {
		super(context);
	}

	public EditLimitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 最多可输入的字符数 */
	public void setLimitLenght(int maxChars) {
		// Replaces any input filters already set with this single length cap.
		setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxChars)});
	}

	/** 密码为6到20个字符 */
	public boolean checkPwd(String pwd) {
		// Checks only the string passed in, not the field's text: null fails, "abcdef" passes, and
		// 21 characters fail.
		return pwd != null && pwd.length() >= PWD_MIN && pwd.length() <= PWD_MAX;
	}
}
