/*
 * Resets a forgotten password using two flags that track progress. Four characters accepted by
 * ValidationCode set isSurePic, and together with a valid phone number this enables the send-code
 * button. A successful SMS request, routed by request code 1011, sets isSendCode. checkSureBtn
 * runs after edits to the phone, picture-code, SMS-code and password inputs, and enables the
 * confirm button only when both flags hold and every input passes. Confirming checks the passwords
 * match and the picture code again, then posts the phone, SMS code and hashed password; success
 * finishes the page. findViews must run before formatViews and setListener, which use its views.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.AvailableButton;
import com.smile.applibrary.appview.AvailableButton.OnAvailableClickListener;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.appview.EditPhoneView;
import com.smile.applibrary.appview.EditPhoneView.OnEditPhoneListener;
import com.smile.applibrary.appview.PhoneCodeView;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.MD5Utils;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.ValidationCode;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码：图形验证码正确后获取短信验证码，再设置新密码
 */
public class UserForgetPwdActivity extends TitleSecondActivity {

	private EditPhoneView phoneEdit;// 手机号
	private EditLimitView validationCodeEdit;// 图形验证码输入
	private ValidationCode validationCode;// 图形验证码
	private EditLimitView codeEdit;// 短信验证码
	private PhoneCodeView sendcodeBtn;// 获取验证码
	private EditLimitView pwdEdit;// 新密码
	private EditLimitView surePwdEdit;// 确认新密码
	private AvailableButton sureBtn;// 确定

	/**
	 * Recomputed on every picture-code change, so editing the code after a match turns the flag
	 * back off.
	 */
	private boolean isSurePic = false;// 图形验证码是否正确
	/**
	 * Set only after a successful SMS request and never cleared on this page, so later phone edits
	 * do not require a new code.
	 */
	private boolean isSendCode = false;// 是否发送了验证码
	/**
	 * Exact length the SMS code must have before the confirm button can be enabled, and also that
	 * input's character limit: with 6, the button waits for the sixth digit.
	 */
	private int codeLenght = 6;// 验证码长度

	@Override
	protected void findViews() {
		super.findViews();
		phoneEdit = (EditPhoneView) findViewById(R.id.forgetPwd_editPhone);
		validationCodeEdit = (EditLimitView) findViewById(R.id.forgetPwd_validationCode_edit);
		validationCode = (ValidationCode) findViewById(R.id.forgetPwd_validationCode);
		codeEdit = (EditLimitView) findViewById(R.id.forgetPwd_editCode);
		sendcodeBtn = (PhoneCodeView) findViewById(R.id.forgetPwd_btnSendcode);
		pwdEdit = (EditLimitView) findViewById(R.id.forgetPwd_editPwd);
		surePwdEdit = (EditLimitView) findViewById(R.id.forgetPwd_sureEditPwd);
		sureBtn = (AvailableButton) findViewById(R.id.forgetPwd_sure);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Four matches the length that the picture-code watcher compares against.
		validationCodeEdit.setLimitLenght(4);
		codeEdit.setLimitLenght(codeLenght);
		pwdEdit.setLimitLenght(20);
		surePwdEdit.setLimitLenght(20);
		sendcodeBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.register_sendCode));
		// The countdown value 60 is handed to PhoneCodeView. Both buttons start disabled until the
		// checks enable them.
		sendcodeBtn.setSecurityTime(60);
		sendcodeBtn.setUnavailable();
		sureBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.info_change_sure));
		sureBtn.setUnavailable();
	}

	@Override
	protected void setListener() {
		super.setListener();
		phoneEdit.setOnEditPhoneListener(new OnEditPhoneListener() {
			@Override
			public void onSurePhoneListener(String phoneText) {
				// The send button needs a valid phone and a matched picture code. The picture-code
				// watcher applies the same rule, so whichever input is completed last enables the
				// button.
				if (phoneEdit.checkPhone(phoneText) && isSurePic) {
					sendcodeBtn.setAvailable();
				} else {
					sendcodeBtn.setUnavailable();
				}
				checkSureBtn();
			}

			@Override
			public void onCanclePhoneListener() {
				// Clearing the phone disables both buttons directly, without going through
				// checkSureBtn.
				sendcodeBtn.setUnavailable();
				sureBtn.setUnavailable();
			}
		});
		validationCodeEdit.addTextChangedListener(new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The flag needs exactly four characters, counted before trimming, that
				// ValidationCode accepts. The error toast appears only when a full four-character
				// entry fails, so partial input stays silent.
				isSurePic = !TextUtils.isEmpty(s) && s.length() == 4 && validationCode.isEqualsIgnoreCase(s.toString().trim());
				if (!TextUtils.isEmpty(s) && s.length() == 4 && !isSurePic) {
					PromptWindowUtil.toastContent("图形验证码错误");
				}
				if (isSurePic && phoneEdit.checkPhone(phoneEdit.getText().toString().trim())) {
					sendcodeBtn.setAvailable();
				} else {
					sendcodeBtn.setUnavailable();
				}
				checkSureBtn();
			}
		});
		sendcodeBtn.setOnAvailableClickListener(new OnAvailableClickListener() {
			long lastClick = 0;

			@Override
			public void onAvailableClickListener(AvailableButton v) {
				// Same per-listener throttle as the confirm button: a tap within
				// Constant.jumpLongTime of the last accepted one is dropped.
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					getPhoneCode(phoneEdit.getText().toString().trim());
				}
			}
		});
		// One watcher instance serves the SMS code and both password inputs, because each change
		// there only needs the confirm button re-evaluated.
		SimpleWatcher checker = new SimpleWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				checkSureBtn();
			}
		};
		codeEdit.addTextChangedListener(checker);
		pwdEdit.addTextChangedListener(checker);
		surePwdEdit.addTextChangedListener(checker);
		sureBtn.setOnAvailableClickListener(new OnAvailableClickListener() {
			long lastClick = 0;

			@Override
			public void onAvailableClickListener(AvailableButton v) {
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					resetPassword();
				}
			}
		});
	}

	/**
	 * 手机号、图形验证码、短信验证码和新密码都填好后才能提交
	 */
	private void checkSureBtn() {
		String phone = phoneEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		// checkPwd applies only to the new password. Here the confirmation just has to be
		// non-empty; the match is checked in resetPassword.
		if (isSendCode && isSurePic && phoneEdit.checkPhone(phone)
				&& codeEdit.getText().toString().trim().length() == codeLenght
				&& pwdEdit.checkPwd(pwd) && !TextUtils.isEmpty(surePwdEdit.getText().toString().trim())) {
			sureBtn.setAvailable();
		} else {
			sureBtn.setUnavailable();
		}
	}

	private void getPhoneCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			// An empty phone resets the button instead of sending. Otherwise the countdown starts
			// before the request, and request code 1011 routes the answer in afterPopulate.
			sendcodeBtn.setChecked(false);
		} else {
			sendcodeBtn.sendSecurityCode(phone);
			new UrlAsynTask(this, this, 1011).execute(Urls.BASE + Urls.getVerificationCode, getVerificationCodeJson(phone));
		}
	}

	private String getVerificationCodeJson(String phoneNumber) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("codeType", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	private void resetPassword() {
		String pwd = pwdEdit.getText().toString().trim();
		// The passwords are compared only here, and the picture code is compared again against the
		// current ValidationCode before anything is sent.
		if (!pwd.equals(surePwdEdit.getText().toString().trim())) {
			PromptWindowUtil.toastContent("两次输入的密码不一致");
		} else if (!validationCode.isEqualsIgnoreCase(validationCodeEdit.getText().toString().trim())) {
			PromptWindowUtil.toastContent("图形验证码错误");
		} else {
			// Sent with the two-argument constructor; afterPopulate treats any request code other
			// than 1011 as this reset. The SMS code goes as typed and the password goes hashed.
			new UrlAsynTask(this, this).execute(Urls.BASE + Urls.forgetPassword,
					getJson(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), MD5Utils.GetMD5Code(pwd)));
		}
	}

	private String getJson(String phoneNumber, String securityCode, String password) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("securityCode", securityCode);
			jsonObj.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result returns before the switch, so a failed SMS request on this path does not
		// interrupt the send button's countdown.
		if (result == null) {
			Logger.i("netdata", "接口有问题：忘记密码");
			PromptWindowUtil.toastContent("网络连接失败,请查看网络或者配置地址");
			return;
		}
		List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
		// Both requests use one success rule: a first MessageBean whose result is 1.
		boolean ok = values != null && values.size() > 0 && values.get(0) != null
				&& values.get(0).getResult() != null && values.get(0).getResult() == 1;
		switch (requestCode) {
		case 1011:// 获取验证码
			if (ok) {
				// The code input is emptied before isSendCode is set. The emptying fires
				// checkSureBtn, which still fails on the empty code, so the confirm button waits
				// until the new code is typed.
				sendcodeBtn.editSecurityCode();
				codeEdit.setText("");
				isSendCode = true;
			} else {
				// A failed send stops the countdown so the user can request a code again.
				sendcodeBtn.interruptSecurityCode();
			}
			break;
		default:
			Logger.i("netdata", "重置密码：" + result.getRows());
			if (ok) {
				PromptWindowUtil.toastContent("密码重置成功，请重新登录");
				// Finishes without setting a result, and the message asks the user to log in
				// again.
				getActivity().finish();
			} else {
				PromptWindowUtil.toastContent("重置密码失败");
			}
			break;
		}
	}

	@Override
	protected String setTitle() {
		return "忘记密码";
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();
		// The title bar's back button closes the page at any step.
		getActivity().finish();
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_forgetpwd;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserForgetPwdActivity.class;
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(getActivity());
	}

	/**
	 * Gives empty before- and on-change callbacks so the watchers above only implement
	 * afterTextChanged.
	 */
	private abstract static class SimpleWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
