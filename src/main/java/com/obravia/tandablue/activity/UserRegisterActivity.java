/*
 * Registers a new account in stages gated by two flags. First, a four-character picture code must
 * match the ValidationCode view (isSurePic) before an SMS code can be requested for a valid phone.
 * Second, the server must confirm sending it (isSendCode) before the six-character code field can
 * enable the register button. Requests go through UrlAsynTask, with 1011 marking the SMS request,
 * and every reply returns to afterPopulate. Registration re-checks the picture code, then posts
 * phone, MD5-hashed password and SMS code; a positive id in the reply is stored through
 * saveUserInfo and leads to UserAddInfoActivity, otherwise the server's text is shown.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.AvailableButton;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.appview.EditPhoneView;
import com.smile.applibrary.appview.PhoneCodeView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.bean.UserRegisterBean;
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

public class UserRegisterActivity extends FrameBaseActivity{
	private EditPhoneView phoneEdit;//手机号
	private EditLimitView pwdEdit;//密码
	private Button loginBtn;//登陆
	private AvailableButton registerBtn;//注册
	private PhoneCodeView sendcodeBtn;//获取验证码

	private EditLimitView codeEdit;//验证码
	/**
	 * Set only when the server confirms the SMS was sent. Until then, every edit of the code field
	 * shows a reminder instead of changing the register button.
	 */
	private boolean isSendCode = false;//是否发送了验证码
	/**
	 * Drives three things: the code field's input limit, the length check that can enable
	 * registration, and the length warning on losing focus.
	 */
	private int codeLenght = 6;//验证码长度
	private EditLimitView validationCodeEdit;
	// 验证码
	private ValidationCode register_validationCode;
	/**
	 * Set by the picture-code watcher each time four characters are entered; other lengths leave
	 * it unchanged. Requesting an SMS code requires it to be true.
	 */
	private boolean isSurePic = false;// 是否输入正确的验证码


	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_register;
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		phoneEdit = (EditPhoneView) findViewById(R.id.register_editPhone);
		pwdEdit = (EditLimitView) findViewById(R.id.register_editPwd);
		loginBtn = (Button) findViewById(R.id.register_login);
		registerBtn = (AvailableButton) findViewById(R.id.register_register);
		sendcodeBtn = (PhoneCodeView) findViewById(R.id.register_btnSendcode);
		codeEdit = (EditLimitView) findViewById(R.id.register_editCode);
		validationCodeEdit = (EditLimitView) findViewById(R.id.register_validationCode_edit);
		register_validationCode = (ValidationCode) findViewById(R.id.register_validationCode);


	}
	
	@Override
	protected void formatViews() {
		super.formatViews();
		registerBtn.setUnavailable();
		// Countdown length passed to the send-code view. The button starts disabled until a valid
		// phone and a matching picture code are present.
		sendcodeBtn.setSecurityTime(60);
		sendcodeBtn.setUnavailable();
		pwdEdit.setLimitLenght(20);
		// Four-character limit, matching the length the picture-code watcher waits for.
		validationCodeEdit.setLimitLenght(4);
		codeEdit.setLimitLenght(codeLenght);
	}
	
	@Override
	protected void setListener() {
		super.setListener();
		loginBtn.setOnClickListener(new View.OnClickListener() {
			
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Taps within Constant.jumpLongTime milliseconds of the last accepted one are
				// dropped. An accepted tap closes this screen.
				if (System.currentTimeMillis()-lastClick>=Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					getActivity().finish();
				}
			}
		});
		registerBtn.setOnAvailableClickListener(new AvailableButton.OnAvailableClickListener() {
			
			@Override
			public void onAvailableClickListener(AvailableButton button) {
				String phone = phoneEdit.getText().toString().trim();
				String pwd = pwdEdit.getText().toString().trim();
				String securityCode = codeEdit.getText().toString().trim();
				// Fields are checked in the order phone, code, password, and only the first empty
				// one is reported.
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(UserRegisterActivity.this, "手机号码不能为空", 0).show();
				} else if (TextUtils.isEmpty(securityCode)) {
					Toast.makeText(UserRegisterActivity.this, "验证码不能为空", 0).show();
				} else if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(UserRegisterActivity.this, "密码不能为空", 0).show();

				} else {
					register(phone, pwd, securityCode);
				}
			}
		});
		phoneEdit.setOnEditPhoneListener(new EditPhoneView.OnEditPhoneListener() {
			
			@Override
			public void onSurePhoneListener(String phone) {
				String code = codeEdit.getText().toString().trim();
				// The send-code button needs both a valid phone and a matched picture code.
				// Register is only ever enabled here, when a full-length code is already typed;
				// otherwise it is left as it was.
				if(phoneEdit.checkPhone(phone)&& isSurePic){
					sendcodeBtn.setAvailable();
				}else{
					sendcodeBtn.setUnavailable();
				}
				if(!TextUtils.isEmpty(code)&&code.length()==codeLenght&&phoneEdit.checkPhone(phone)){
					registerBtn.setAvailable();
				}
			}
			@Override
			public void onCanclePhoneListener() {
				// Clearing or invalidating the phone disables both actions.
				registerBtn.setUnavailable();
				sendcodeBtn.setUnavailable();
			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// checkSureBtn looks only at phone and password. The SMS-code and picture-code
				// conditions are applied by the other listeners, so whichever listener fires last
				// decides the button state.
				checkSureBtn();
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		sendcodeBtn.setOnAvailableClickListener(new AvailableButton.OnAvailableClickListener() {
			
			long lastClick = 0;

			@Override
			public void onAvailableClickListener(AvailableButton button) {
				if (System.currentTimeMillis()-lastClick>=Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					getPhoneCode(phoneEdit.getText().toString().trim());
				}
			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if(isSendCode){
					// Example: after the SMS was confirmed, typing "12345" keeps register
					// disabled, and the sixth digit enables it if the phone is still valid.
					if(arg0.toString().length()==codeLenght
							&&phoneEdit.checkPhone(phoneEdit.getText().toString().trim())){
						registerBtn.setAvailable();
					}else{
						registerBtn.setUnavailable();
					}
				}else{
					PromptWindowUtil.toastContent(R.string.toast_sendCode);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		codeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Warns when the field loses focus with fewer than codeLenght characters. The
					// message is formatted with that length, here 6.
					if(codeEdit.getText().toString().trim().length()<codeLenght){
						PromptWindowUtil.toastContent(ResFileUtil.getStringByResId(R.string.toast_codeLenght,String.valueOf(codeLenght)));
					}
				}
			}
		});
		pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Passwords shorter than 6 characters get the hint text as a warning; the
					// field itself does not block them.
					if(pwdEdit.getText().toString().trim().length()<6){
						PromptWindowUtil.toastContent(R.string.hint_editPwd);
					}
				}
			}
		});
		validationCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks only once exactly four characters are present, comparing
				// case-insensitively against the drawn code.
				if (!TextUtils.isEmpty(s) && s.length() == 4) { // 这里判断验证码长度 

					if (!register_validationCode
							.isEqualsIgnoreCase(validationCodeEdit.getText()
									.toString().trim())) {
						PromptWindowUtil.toastContent("图形验证码错误");
						sendcodeBtn.setUnavailable();
						isSurePic = false;
					} else {

						isSurePic = true;
						String phone = phoneEdit.getText().toString().trim();
						// The send button is first disabled and re-enabled only if the phone is
						// valid, so a matching picture code alone never unlocks it.
						sendcodeBtn.setUnavailable();
						String code = codeEdit.getText().toString().trim();
						if (phoneEdit.checkPhone(phone)) {
							sendcodeBtn.setAvailable();
						}
						if (!TextUtils.isEmpty(code)
								&& code.length() == codeLenght
								&& phoneEdit.checkPhone(phone)) {
							registerBtn.setAvailable();
						}

					}
				} else {
					// Any length other than four disables both buttons but leaves isSurePic
					// unchanged.
					sendcodeBtn.setUnavailable();
					registerBtn.setUnavailable();
				}
			}
		});
	}
	/*
	 * 获取短信验证码
	 */
	private void getPhoneCode(String phone) {
		if (TextUtils.isEmpty(phone)) {
			// With no phone, the send view is reset instead of starting a request.
			sendcodeBtn.setChecked(false);
		} else {
			// Starts the view's countdown before the request. The 1011 reply then either switches
			// it to code entry or interrupts it.
			sendcodeBtn.sendSecurityCode(phone);
			new UrlAsynTask(this, this, 1011)
					.execute(Urls.BASE+Urls.getVerificationCode, getVerificationCodeJson(phone));
		}
	}

	/**
	 * 把信息封装成json格式
	 * 
	 * @param phoneNumber
	 * @return
	 */
	private String getVerificationCodeJson(String phoneNumber) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("codeType", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	private void register(String phone,String pwd ,String securityCode){
		 // The picture code is compared again here because it may have been edited after the
		 // register button was enabled.
		 if (!register_validationCode.isEqualsIgnoreCase(validationCodeEdit
					.getText().toString().trim())) {
				PromptWindowUtil.toastContent("图形验证码错误");
			} else {
				// The server receives the MD5 hash of the password, not the typed text.
				pwd = MD5Utils.GetMD5Code(pwd);
				new UrlAsynTask(this,this).execute((Urls.BASE+Urls.userRegister),getJson(phone, pwd ,securityCode));
			}
		
	}
	
	private String getJson(String phoneNumber,String password ,String securityCode){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber",phoneNumber);
			jsonObj.put("password",password);
			jsonObj.put("securityCode",securityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	
	/*
	 * 处理网络请求结果
	 */
	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		if(result != null){
			switch(requestCode){
			case 1011:
				List<MessageBean> values = JSON.parseArray(result.getRows(),MessageBean.class);
				if (values!=null&&values.size()>0) {
					MessageBean mMessageBean = values.get(0);
					// A result of exactly 1 counts as sent. Any other value, or a null entry,
					// stops the countdown, and an empty list changes nothing.
					if (mMessageBean!=null&&mMessageBean.getResult().intValue()==1) {
						sendcodeBtn.editSecurityCode();
						// isSendCode is set before the code field is cleared. The watcher
						// triggered by setText("") therefore sees it as true, disables register
						// for the empty text and skips the reminder toast.
						isSendCode = true;
						codeEdit.setText("");
					} else {
						sendcodeBtn.interruptSecurityCode();
					}
				}
				break;
			// Every request code other than 1011 is handled as a registration reply.
			default:
					Logger.i("netdata", "注册："+result.getRows());
					List<UserRegisterBean> mUserRegisterBeans = JSON.parseArray(result.getRows(),UserRegisterBean.class);
					if (mUserRegisterBeans!=null && mUserRegisterBeans.size()>0) {
						UserRegisterBean mUserRegisterBean = mUserRegisterBeans.get(0);
						// A positive value is the new user's id; zero or below shows the server's
						// text.
						int userId = mUserRegisterBean.getValue();
						if (userId>0) {
							saveUserInfo(userId);
							ActivityUtils.jumpTo(getActivity(), UserAddInfoActivity.class, false);
						}else {
							PromptWindowUtil.toastContent(mUserRegisterBean.getText());
						}
					}
				break;
			}
		}else{
			// A null result is only logged, and the user gets no message.
			Logger.i("netdata", "注册==接口有问题：");
		}
	}
	
	private void checkSureBtn() {
		String phone = phoneEdit.getText().toString().trim();
		String pwd = pwdEdit.getText().toString().trim();
		if(!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(pwd)
				&&phoneEdit.checkPhone(phone)&&pwdEdit.checkPwd(pwd)){
			registerBtn.setAvailable();
		}else{
			registerBtn.setUnavailable();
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
		return UserRegisterActivity.class;
	}

}
