/*
 * Changes the current user's password; the user id comes from Constant.userId. findViews binds the
 * four views that formatViews and setListener use, so it has to run before them. The confirm
 * button is throttled by Constant.jumpLongTime. It validates the three inputs, hashes the old and
 * new passwords with MD5Utils.GetMD5Code, and posts them as JSON to the change-password URL.
 * UrlAsynTask answers through afterPopulate, which treats a first MessageBean with result 1 as
 * success: it updates any remembered password, sets RESULT_OK and finishes.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.AvailableButton;
import com.smile.applibrary.appview.AvailableButton.OnAvailableClickListener;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.screenadapter.AppContext;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：成功后返回RESULT_OK，个人信息页据此刷新
 */
public class UserChangePwdActivity extends TitleSecondActivity {

	private EditLimitView oldPwdEdit;// 原密码
	private EditLimitView newPwdEdit;// 新密码
	private EditLimitView sureNewPwdEdit;// 确认新密码
	private AvailableButton sureBtn;// 确认修改
	/**
	 * Plain new password kept between the request and its response so afterPopulate can save it.
	 * It is set only once validation passes.
	 */
	private String newPwd;

	@Override
	protected void findViews() {
		super.findViews();
		oldPwdEdit = (EditLimitView) findViewById(R.id.changePwd_oldPwd);
		newPwdEdit = (EditLimitView) findViewById(R.id.changePwd_newPwd);
		sureNewPwdEdit = (EditLimitView) findViewById(R.id.changePwd_sureNewPwd);
		sureBtn = (AvailableButton) findViewById(R.id.changePwd_sureChange);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Inputs are capped at 20 characters; the minimum of 6 for the new password is checked in
		// changePassword.
		oldPwdEdit.setLimitLenght(20);
		newPwdEdit.setLimitLenght(20);
		sureNewPwdEdit.setLimitLenght(20);
		sureBtn.setAvailableText(ResFileUtil.getStringByResId(R.string.info_change_sure));
		sureBtn.setAvailable();
	}

	@Override
	protected void setListener() {
		super.setListener();
		sureBtn.setOnAvailableClickListener(new OnAvailableClickListener() {
			// Time of the last accepted tap, kept per listener. Taps closer than
			// Constant.jumpLongTime to it are dropped: with an interval of 1000 ms, a tap 400 ms
			// after an accepted one does nothing.
			long lastClick = 0;

			@Override
			public void onAvailableClickListener(AvailableButton v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					changePassword();
				}
			}
		});
	}

	private void changePassword() {
		String oldPwd = oldPwdEdit.getText().toString().trim();
		String pwd = newPwdEdit.getText().toString().trim();
		String surePwd = sureNewPwdEdit.getText().toString().trim();
		// Checks run in order and stop at the first failure: an empty old password, then a new
		// password shorter than 6 or rejected by checkPwd, then a confirmation mismatch. The
		// values are trimmed first, so spaces at either end do not count toward the length.
		if (TextUtils.isEmpty(oldPwd)) {
			PromptWindowUtil.toastContent("原密码不能为空");
		} else if (pwd.length() < 6 || !newPwdEdit.checkPwd(pwd)) {
			PromptWindowUtil.toastContent(R.string.hint_editPwd);
		} else if (!pwd.equals(surePwd)) {
			PromptWindowUtil.toastContent("两次输入的密码不一致");
		} else {
			// Stored before the request goes out because the response handler needs it, and the
			// request itself carries only hashes.
			newPwd = pwd;
			// Both passwords are sent hashed. afterPopulate ignores the request code because this
			// page sends only this one request.
			new UrlAsynTask(this, this).execute(Urls.BASE + Urls.changePassword,
					getJson(MD5Utils.GetMD5Code(oldPwd), MD5Utils.GetMD5Code(pwd)));
		}
	}

	private String getJson(String oldPassword, String newPassword) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
			jsonObj.put("oldPassword", oldPassword);
			jsonObj.put("newPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException is only printed, and whatever keys were put before it are still sent.
		return jsonObj.toString();
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result is reported as a network or address failure, and nothing else changes.
		if (result == null) {
			Logger.i("netdata", "接口有问题：修改密码");
			PromptWindowUtil.toastContent("网络连接失败,请查看网络或者配置地址");
			return;
		}
		Logger.i("netdata", "修改密码：" + result.getRows());
		List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
		// Success needs a non-empty list whose first entry has result exactly 1. Any other
		// response, including an empty list or a null result field, is reported as a wrong old
		// password.
		if (values != null && values.size() > 0 && values.get(0) != null
				&& values.get(0).getResult() != null && values.get(0).getResult() == 1) {
			// 记住了密码时，同步更新保存的密码
			if (!TextUtils.isEmpty(AppContext.userInfoSP.getString("pwd", ""))) {
				// The saved password is replaced only when one is already stored. The stored value
				// is newPwd, the trimmed text as typed, not the hash sent to the server.
				SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
				editor.putString("pwd", newPwd);
				editor.commit();
			}
			PromptWindowUtil.toastContent("密码修改成功");
			// The result is set before finish so that it reaches the calling page.
			setResult(RESULT_OK);
			getActivity().finish();
		} else {
			PromptWindowUtil.toastContent("原密码错误，修改失败");
		}
	}

	@Override
	protected String setTitle() {
		return "修改密码";
	}

	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();
		// The title bar's back button closes the page without setting a result.
		getActivity().finish();
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_user_change_pwd;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return UserChangePwdActivity.class;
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
