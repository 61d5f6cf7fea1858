/*
 * Signs a user in by phone number and password. If remembering was on, it restores the saved
 * credentials. The login button stays enabled only while both fields pass the views' own checks,
 * and a login posts the phone and an MD5 hash of the password as JSON to the login URL. The reply
 * arrives in afterPopulate: a positive id becomes Constant.userId, is stored through saveUserInfo,
 * and starts a profile fetch whose reply (code 1009) is saved before the app moves to
 * DeviceActivity. The remember toggle is mirrored in isSaveLoginInfo, which savePhonePwd reads on
 * every login attempt.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.AvailableButton;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.appview.EditPhoneView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.bean.PersonalInfoBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.MD5Utils;
import com.obravia.tandablue.utils.PersonalInfoUtils;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends FrameBaseActivity {
	private EditPhoneView phoneEdit;
	private EditLimitView pwdEdit;
	private Button forgetPwdBtn;//找密码
	private Button registerBtn;//注册
	private AvailableButton loginBtn;
	private ToggleButton savePwdBtn;//记住登录信息
	/**
	 * Preference key for the remember flag. initPhonePwd reads it and savePhonePwd writes it, so
	 * both must keep using this field.
	 */
	private final String isSaveLoginInfoKey = "currentIsSaveLoginInfo";
	/**
	 * Follows the toggle through its checked-change listener and is loaded from preferences in
	 * initPhonePwd. savePhonePwd reads it to decide whether to keep or blank the stored
	 * credentials.
	 */
	private boolean isSaveLoginInfo = false;
	private TextView tv_setting;// 设置

	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_login;
	};

	@Override
	protected void findViews() {
		super.findViews();
		phoneEdit = (EditPhoneView) findViewById(R.id.login_editPhone);
		pwdEdit = (EditLimitView) findViewById(R.id.login_editPwd);
		// Caps the password input at 20 characters.
		pwdEdit.setLimitLenght(20);
		savePwdBtn = (ToggleButton) findViewById(R.id.login_savePwd);
		forgetPwdBtn = (Button) findViewById(R.id.login_forgetPwd);
		registerBtn = (Button) findViewById(R.id.login_register);
		loginBtn = (AvailableButton) findViewById(R.id.login_sure);
		tv_setting = (TextView) findViewById(R.id.login_setting);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Fills both fields from preferences first. initPhonePwd then overwrites them, and enables
		// login, only when the remember flag was stored as true.
		phoneEdit.setText(AppContext.userInfoSP.getString("phone", null));
		pwdEdit.setText(AppContext.userInfoSP.getString("pwd", null));
		LayoutUtil.formatCompoundDrawablesLeft(savePwdBtn, R.drawable.login_savepwd_selector, 20, 20, 17);
		// Login starts disabled. Only the text watchers and initPhonePwd can enable it afterwards.
		loginBtn.setUnavailable();
		loginBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.login_login));
		initPhonePwd();
	}

	@Override
	protected void setListener() {
		super.setListener();
		savePwdBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				isSaveLoginInfo = arg1;
			}
		});
		forgetPwdBtn.setOnClickListener(new View.OnClickListener() {
			// Each listener keeps its own last accepted click time. Starting at 0 lets the first
			// click through, and any later click within Constant.jumpLongTime milliseconds of the
			// previous accepted one is ignored, so rapid taps do not open the screen twice.
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getActivity(), UserForgetPwdActivity.class, false);
				}
			}
		});
		registerBtn.setOnClickListener(new View.OnClickListener() {
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getActivity(), UserRegisterActivity.class, false);
				}
			}
		});
		loginBtn.setOnAvailableClickListener(new AvailableButton.OnAvailableClickListener() {

			@Override
			public void onAvailableClickListener(AvailableButton button) {
				// Both values are trimmed, so leading or trailing spaces are neither sent nor
				// saved.
				String phone = phoneEdit.getText().toString().trim();
				String pwd = pwdEdit.getText().toString().trim();
				login(phone, pwd);
			}
		});

		// Re-evaluating on every edit of either field keeps the button state in step with the
		// current text.
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkSureBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				checkSureBtn();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// 设置
		tv_setting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.jumpTo(getActivity(), SettingActivity.class, false);
			}
		});
	}

	/**
	 * Restores a remembered login. Only when the stored flag is true does it put the saved phone
	 * and password back, tick the toggle and sync isSaveLoginInfo. It then enables the button
	 * directly, without running checkSureBtn.
	 */
	private void initPhonePwd() {
		if (AppContext.userInfoSP.getBoolean(isSaveLoginInfoKey, false)) {
			LayoutUtil.setText(phoneEdit, AppContext.userInfoSP.getString("phone", ""));
			LayoutUtil.setText(pwdEdit, AppContext.userInfoSP.getString("pwd", ""));
			savePwdBtn.setChecked(AppContext.userInfoSP.getBoolean(isSaveLoginInfoKey, false));
			isSaveLoginInfo = AppContext.userInfoSP.getBoolean(isSaveLoginInfoKey, false);
			loginBtn.setAvailable();
		}
	}

	/**
	 * Writes all three preference entries on every login attempt, before the server answers. With
	 * remembering off, phone and password are overwritten with empty strings, so earlier saved
	 * values are cleared. For example, a user who unticks the box and logs in leaves phone "", pwd
	 * "" and the flag false. commit writes synchronously.
	 */
	private void savePhonePwd(String phone, String pwd) {
		String savePhone = "";
		String savePwd = "";
		if (isSaveLoginInfo) {
			savePhone = phone;
			savePwd = pwd;
		}
		SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
		editor.putString("phone", savePhone);
		editor.putString("pwd", savePwd);
		editor.putBoolean(isSaveLoginInfoKey, isSaveLoginInfo);
		editor.commit();
	}

	private void login(String phone, String pwd) {
		// Saving happens before hashing, so the stored password is the typed text that
		// initPhonePwd later puts back into the field. Saving afterwards would refill the field
		// with the hash, which the next login would hash again.
		savePhonePwd(phone, pwd);
		pwd = MD5Utils.GetMD5Code(pwd);
		Log.i("TAG", "网址："+Urls.BASE + Urls.userLogin);
		// The request runs asynchronously, and its outcome comes back through afterPopulate.
		new UrlAsynTask(this, this).execute(Urls.BASE + Urls.userLogin, getParamJson(phone, pwd));
	}

	/*
	 * 处理网络请求结果
	 */
	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result is reported as a network failure. Request codes other than -1 and 1009 are
		// ignored.
		if (result != null) {
			switch (requestCode) {
			case -1:
				if (result != null) {
					List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
					if (values != null && values.size() > 0) {
						// Only the first parsed entry is read. A positive result is taken as the
						// user id, zero or below shows a wrong-credentials message, and an empty
						// list does nothing.
						int resultId = values.get(0).getResult();
						if (resultId > 0) {
							Constant.userId = resultId;
							saveUserInfo(resultId);
							// Starts the profile request whose reply is handled in case 1009,
							// passing this activity as the listener.
							PersonalInfoUtils.getUserInfomation(this, this);
						} else {
							PromptWindowUtil.toastContent("用户名和密码错误");
						}
					}
				}
				break;
			case 1009:
				if (result != null) {
					PersonalInfoBean mPersonalInfoBean = PersonalInfoUtils.parserData(result.getRows());
					if (mPersonalInfoBean != null) {
						PersonalInfoUtils.savePersonalInfo(mPersonalInfoBean);
					}
				}
				// Success is announced and the device screen opened even when the profile could
				// not be parsed or saved.
				PromptWindowUtil.toastContent("登录成功");
				ActivityUtils.jumpTo(getActivity(), DeviceActivity.class, true);
				break;
			}
		} else {
			Toast.makeText(this, "网络连接失败,请查看网络或者配置地址", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 把信息封装成json格式
	 * 
	 * @param phoneNumber
	 * @param password
	 * @return
	 */
	private String getParamJson(String phoneNumber, String password) {
		// The values are strings, so put is not expected to throw here. On a JSONException the
		// partly filled object is still serialized.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	private void checkSureBtn() {
		String phone = phoneEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		// All four checks must pass. The format rules come from EditPhoneView.checkPhone and
		// EditLimitView.checkPwd.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd) && phoneEdit.checkPhone(phone) && pwdEdit.checkPwd(pwd)) {
			loginBtn.setAvailable();
		} else {
			loginBtn.setUnavailable();
		}
	}

	/**
	 * 获取当前activity
	 */
	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	/**
	 * 获取当前类的class
	 */
	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserLoginActivity.class;
	}

}
