/*
 * Base activity that adds toasts, resource-string lookup, one reusable progress dialog per
 * activity and saving of the user id, on top of the shared fragment-activity base. It also
 * refreshes through populateData when request 1001 returns RESULT_OK; otherwise it finishes
 * whichever activity is held in toLoginActivity. beforePopulate and afterPopulate are empty hooks
 * for subclasses to fill, and each subclass must supply getActivity.
 */
package com.obravia.tandablue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.smile.applibrary.BaseFragmentActivity;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.utils.Logger;
import com.smile.applibrary.utils.StringTxtUtil;
import com.obravia.tandablue.inter.PopulateResultInterface;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.http.ResponseResult;

/**
 * 基于BaseActivity的拓展一个基类
 */
public abstract class FrameBaseActivity extends BaseFragmentActivity implements PopulateResultInterface{
	/**
	 * Static, so one reference is shared by every activity built on this class; any result other
	 * than the OK/1001 case finishes the activity stored here.
	 */
	public static Activity toLoginActivity = null;
	/**
	 * Created lazily on first show and then reused by all three showProgressDialog overloads;
	 * dimissDialog hides it without discarding it.
	 */
	private ProgressDialog mDialog;
	
	@Override
	protected void findViews() {
		super.findViews();
	}
	
	@Override
	public void beforePopulate() {
		
	}

	@Override
	public void afterPopulate(ResponseResult resp, int type) {
		
	}
	
	@Override
    protected void onActivityResult(int requstCode, int responseCode, Intent data){
        super.onActivityResult(requstCode, responseCode, data);
        /*成功返回 刷新界面状态*/
        if(responseCode==Activity.RESULT_OK&&requstCode == 1001){
            this.populateData();
        }else if(toLoginActivity != null){
        	/*在关闭这些界面中，都终止掉*/
        	toLoginActivity.finish();
        }
    }
	 
	// 存储用户的信息到用户信息文件
	protected void saveUserInfo(int uid) {
		// Writes to the preferences file and to Constant.userId so later code can read the id from
		// memory; commit writes synchronously.
		SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
		editor.putInt("userId", uid);
		editor.commit();
		Constant.userId=uid;
	}
	
	/**
	 * 从资源文件读取String
	 * @param resId
	 * @return
	 */
	public String getStringByResId(int resId){
		String reStr = "";
		reStr = getResources().getString(resId);
		// An empty resource text falls back to "" and logs a warning instead of returning it.
		if(StringTxtUtil.isNULL(reStr)){
			reStr = "";
			Logger.w("utls", "BaseActivity.java-getStringByResId参数不对");
		}
		return reStr;
	}
	
	/**
	 * 通过资源字符串ID 提示内容 
	 * @param resId
	 */
	public void showToast(int resId){
		PromptWindowUtil.toastContent(getStringByResId(resId));
	}
	
	/**
	 * 提示内容
	 * @param content
	 */
	public void showToast(String content){

		if(StringTxtUtil.isNULL(content)){
			content = "";
		}
		PromptWindowUtil.toastContent(content);
	}
	/**
	 * 显示加载进度条
	 * @param content 进度项
	 */
	public void showProgressDialog(String content){
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
		}
		mDialog.setMessage(content);
		mDialog.show();   
	}

	public void showProgressDialog(){
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
		}
		// Unlike the other overloads, this one leaves an already visible dialog and its message
		// untouched.
		if(!mDialog.isShowing()) {
			mDialog.setMessage("");
			mDialog.show();
		}
	}

	/**
	 * 显示加载进度条
	 * @param content 进度项
	 */
	public void showProgressDialog(int content){
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
		}
		mDialog.setMessage(getResources().getString(content));
		mDialog.show();   
	}

	public void dimissDialog(){
		// Does nothing when no dialog has been created yet or it is already hidden.
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	protected abstract FrameBaseActivity getActivity();
}
