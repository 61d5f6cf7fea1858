/*
 * Changes the user's phone number after two checks: a four-character picture code unlocks sending
 * an SMS code, and the six-character SMS code unlocks the confirm button. The flags isSurePic and
 * isSendCode, along with phone validity and code length, decide when sendcodeBtn and sureBtn
 * become available, and several listeners recompute this as the user types. Sending posts the
 * phone number with request code 1011. Confirming posts the old number from the intent extras, the
 * new number and the SMS code. afterPopulate handles both replies and finishes with RESULT_OK on
 * success.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;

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
 * 修改手机号码
 * 
 */
public class UserChangePhoneActivity extends TitleSecondActivity {

	private PhoneCodeView sendcodeBtn;// 获取验证码
	private EditPhoneView phoneEdit;// 新手机号码
	private EditLimitView codeEdit;// 验证码
	private AvailableButton sureBtn;// 确定修改

	/**
	 * Set to true when a code request is sent and again on a successful reply, and never set back
	 * to false in this class.
	 */
	private boolean isSendCode = false;// 是否发送验证码
	/**
	 * The single length used for the input limit, the enabling checks and the focus-loss warning.
	 */
	private int codeLenght = 6;// 验证码长度

	private EditLimitView validationCodeEdit;// 图形验证码输入
	private ValidationCode register_validationCode;// 图形验证码
	
	/**
	 * Stays "" when the intent has no userPhone extra, and is sent as oldNumber.
	 */
	private String userPhone = "";// 用户手机号
	@Override
	protected void getBundle() {
		super.getBundle();
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("userPhone"))
			userPhone = bundle.getString("userPhone");
	}
	@Override
	protected void findViews() {
		super.findViews();

		phoneEdit = (EditPhoneView) findViewById(R.id.changePhone_editPhone);
		sureBtn = (AvailableButton) findViewById(R.id.changePhone_sureChange);
		sendcodeBtn = (PhoneCodeView) findViewById(R.id.changePhone_btnSendcode);
		codeEdit = (EditLimitView) findViewById(R.id.changePhone_editCode);
		
		validationCodeEdit = (EditLimitView) findViewById(R.id.changePhone_validationCode_edit);
		register_validationCode = (ValidationCode) findViewById(R.id.changePhone_validationCode);
		// The limit of 4 matches the exact-length check in the picture-code watcher.
		validationCodeEdit.setLimitLenght(4);

	}

	/**
	 * Only the picture-code watcher below sets this flag.
	 */
	private boolean isSurePic = false;// 图形验证码是否正确
	@Override
	protected void formatViews() {
		super.formatViews();

		// Both buttons start disabled, and only the listeners below enable them.
		sureBtn.setUnavailable();
		sureBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.info_change_sure));


		sendcodeBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.register_sendCode));
		sendcodeBtn.setSecurityTime(60);
		sendcodeBtn.setUnavailable();
		codeEdit.setLimitLenght(codeLenght);
		
	}

	

	@Override
	protected void setListener() {
		super.setListener();

		sureBtn.setOnAvailableClickListener(new OnAvailableClickListener() {

			@Override
			public void onAvailableClickListener(AvailableButton v) {
				
				changePhoneNumber();
			}
		});

		phoneEdit.setOnEditPhoneListener(new OnEditPhoneListener() {

			@Override
			public void onSurePhoneListener(String phoneText) {
				// Called with the phone text. This branch only enables the confirm button, which
				// needs a full-length SMS code, a valid phone, a sent code and a correct picture
				// code. Disabling is left to the other listeners.
				String code = codeEdit.getText().toString().trim();
				
				if(phoneEdit.checkPhone(phoneText) && isSurePic){
					sendcodeBtn.setAvailable();
				}else{
					sendcodeBtn.setUnavailable();
				}
				if(!TextUtils.isEmpty(code)&&code.length() == codeLenght 
						&& phoneEdit.checkPhone(phoneText) && isSendCode && isSurePic)
					sureBtn.setAvailable();
				
			}

			@Override
			public void onCanclePhoneListener() {
				// Both buttons are disabled when the phone input is cancelled.
				sureBtn.setUnavailable();
				sendcodeBtn.setUnavailable();
			}
		});

		sendcodeBtn.setOnAvailableClickListener(new OnAvailableClickListener() {
			long lastClick = 0;

			@Override
			public void onAvailableClickListener(AvailableButton v) {
				// Clicks less than Constant.jumpLongTime milliseconds after the last accepted one
				// are ignored, so two quick taps send only one code request.
				if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					
					getPhoneCode(phoneEdit.getText().toString().trim());// 获取验证码
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Before any code has been requested, each keystroke shows a reminder toast and
				// leaves the buttons unchanged. After that, confirm is enabled only while the text
				// is exactly 6 characters and the phone number passes checkPhone.
				if (isSendCode) {
					if (s.toString().length() == codeLenght && phoneEdit.checkPhone(phoneEdit.getText().toString().trim())) 
						sureBtn.setAvailable();
					else 
						sureBtn.setUnavailable();
				} else {
					PromptWindowUtil.toastContent(R.string.toast_sendCode);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// For example, leaving the field with "123" shows the length toast filled with 6.
				// An empty field also triggers it.
				if (!hasFocus&&codeEdit.getText().toString().trim().length()<codeLenght) {
					PromptWindowUtil.toastContent(ResFileUtil.getStringByResId(R.string.toast_codeLenght,String.valueOf(codeLenght)));
				}
			}
		});
		
		
		validationCodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Any text that is not exactly four characters disables both buttons.
				if (TextUtils.isEmpty(s) || s.length()!=4) {
					sendcodeBtn.setUnavailable();
					sureBtn.setUnavailable();
				} else {
					// The typed code is compared with the drawn ValidationCode without regard to
					// case.
					if (!register_validationCode.isEqualsIgnoreCase(validationCodeEdit.getText().toString().trim())) {
						PromptWindowUtil.toastContent("图形验证码错误");
						sendcodeBtn.setUnavailable();
						isSurePic = false;
					} else{
						isSurePic = true;
						
						String phoneText = phoneEdit.getText().toString().trim();
						// Send is disabled first and turned back on only if the current phone
						// number passes checkPhone.
						sendcodeBtn.setUnavailable();
						
						String code = codeEdit.getText().toString().trim();
						if(phoneEdit.checkPhone(phoneText))
	                    	sendcodeBtn.setAvailable();
	                    
	                    
	                    if(!TextUtils.isEmpty(code)&&code.length() == codeLenght 
	                            && phoneEdit.checkPhone(phoneText) && isSendCode)
	                        sureBtn.setAvailable();
					}
				}
			}
		});
		
	}

	private void getPhoneCode(String phone) {// 获取手机验证码
			// An empty phone number unchecks the button and sends no request.
			if (TextUtils.isEmpty(phone)) {
				sendcodeBtn.setChecked(false);
			} else {
			// The button's sendSecurityCode runs and isSendCode becomes true before the server
			// replies. A failed reply later calls interruptSecurityCode but leaves the flag true.
			sendcodeBtn.sendSecurityCode(phone);
			isSendCode = true;
			// Request code 1011 routes the reply to the first case of afterPopulate.
			UrlAsynTask task = new UrlAsynTask(this, this, 1011);
			task.execute(Urls.BASE + Urls.getVerificationCode, getVerificationCodeJson(phone));
		}
	}
	private String getVerificationCodeJson(String phoneNumber){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("phoneNumber", phoneNumber);
			jsonObj.put("codeType", "2");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}
	
	private void changePhoneNumber(){
		// This task has no request code, so its reply is handled by afterPopulate's default branch
		// unless that code is 1011.
		UrlAsynTask task = new UrlAsynTask(this, this);
		task.execute(Urls.BASE + Urls.changePhoneNumber, getJson(phoneEdit.getText().toString().trim()));
		
	}
	/**
	 * The SMS code is read straight from codeEdit at send time, trimmed, next to the old and new
	 * numbers.
	 */
	private String getJson(String newNumber) {
        JSONObject jsonObj = new JSONObject();
        try {
        	jsonObj.put("userID", Constant.userId);
            jsonObj.put("oldNumber", userPhone);
            jsonObj.put("newNumber", newNumber);
            jsonObj.put("securityCode", codeEdit.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null reply is only logged and the button states stay as they were.
		if (result != null) {
			switch (requestCode) {
			case 1011:// 获取验证码
				List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
				if (values != null && values.size() > 0) {
					MessageBean mMessageBean = values.get(0);
					// On a result of 1, the button's editSecurityCode runs and the code field is
					// cleared for the new code. Any other result interrupts the countdown, and an
					// empty list does neither.
					if (mMessageBean != null && mMessageBean.getResult() == 1) {
						sendcodeBtn.editSecurityCode();
						codeEdit.setText("");
						isSendCode = true;
					} else {
						sendcodeBtn.interruptSecurityCode();
					}
				}
				break;
			default:
				Logger.i("netdata", "修改手机号码："+result.getRows());
				List<MessageBean> values2 = JSON.parseArray(result.getRows(), MessageBean.class);
				if (values2 != null && values2.size() > 0) {
					MessageBean mMessageBean = values2.get(0);
					if(mMessageBean != null && mMessageBean.getResult() == 1){
						PromptWindowUtil.toastContent("修改成功");
						
						// RESULT_OK tells the calling screen, if it started this one for a result,
						// that the number was changed.
						setResult(RESULT_OK);
						getActivity().finish();
					}else{
						PromptWindowUtil.toastContent("修改失败");
					}
				}
				break;
			}
		}else{
			Logger.i("netdata", "接口有问题：修改手机号码");
		}
	}

	@Override
	protected String setTitle() {
		return "修改手机号";
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();
		getActivity().finish();
	};
	
	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_change_phone;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserChangePhoneActivity.class;
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(getActivity());
	}
}
