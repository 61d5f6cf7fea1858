/*
 * Builds a dialog in code with no title bar. It holds a title chosen by type, a single-line field
 * with a × that clears it, and equal-width cancel and confirm buttons. Callers fill the field with
 * setText, attach the button listeners with setListener and read the trimmed input with getEdit.
 * The buttons don't close the dialog by themselves, so the listeners must do it.
 */
package com.obravia.tandablue.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 单行编辑对话框。type：0 昵称，1 工程名称，2 邮箱
 */
public class EditDialog extends Dialog {

	private static final String[] TITLES = { "修改昵称", "修改工程名称", "修改邮箱" };

	private EditText edit;
	private Button sureBtn;
	private Button cancelBtn;

	public EditDialog(Activity activity, int type) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, used for the outer padding; half of it pads the × on each side.
		int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(activity);
		// Any type outside 0..2 falls back to the first title, so type 5 uses index 0.
		title.setText(TITLES[type >= 0 && type < TITLES.length ? type : 0]);
		title.setTextSize(18);
		root.addView(title);

		LinearLayout editRow = new LinearLayout(activity);
		editRow.setGravity(Gravity.CENTER_VERTICAL);
		edit = new EditText(activity);
		edit.setSingleLine(true);
		// Only type 2 gets the email keyboard variant; every other type gets plain text.
		edit.setInputType(type == 2 ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				: InputType.TYPE_CLASS_TEXT);
		// Zero width with weight 1 lets the field take all the width the × leaves.
		editRow.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView delete = new TextView(activity);
		delete.setText("×");
		delete.setTextSize(20);
		delete.setPadding(pad / 2, 0, pad / 2, 0);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edit.setText("");
			}
		});
		editRow.addView(delete);
		root.addView(editRow);

		LinearLayout btnRow = new LinearLayout(activity);
		cancelBtn = new Button(activity);
		cancelBtn.setText("取消");
		sureBtn = new Button(activity);
		sureBtn.setText("确定");
		btnRow.addView(cancelBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		btnRow.addView(sureBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(btnRow);
		setContentView(root);
	}

	public void setText(String text) {
		edit.setText(text == null ? "" : text);
		// Puts the cursor after the existing text so editing continues at the end.
		edit.setSelection(edit.getText().length());
	}

	/**
	 * @return 去掉首尾空白后的输入
	 */
	public String getEdit() {
		return edit.getText().toString().trim();
	}

	public void setListener(View.OnClickListener sure, View.OnClickListener cancel) {
		sureBtn.setOnClickListener(sure);
		cancelBtn.setOnClickListener(cancel);
	}
}
