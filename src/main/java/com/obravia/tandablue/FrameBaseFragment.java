/*
 * Fragment counterpart of the activity base: empty populate hooks, an empty refreshData hook, and
 * toasts and string lookup that go through ResFileUtil rather than the host activity's resources.
 */
package com.obravia.tandablue;

import android.app.Activity;

import com.smile.applibrary.BaseFragment;
import com.smile.applibrary.utils.StringTxtUtil;
import com.obravia.tandablue.inter.PopulateResultInterface;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;

/**
 * Fragment基类
 */
public abstract class FrameBaseFragment extends BaseFragment implements PopulateResultInterface{

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void beforePopulate() {

	}

	@Override
	public void afterPopulate(ResponseResult resp, int type) {

	}


	/**
	 * Empty by default; subclasses override it to reload their content.
	 */
	public void refreshData() {

	}

	/**
	 * 通过资源字符串ID 提示内容
	 * @param resId
	 */
	public void showToast(int resId){
		PromptWindowUtil.toastContent(ResFileUtil.getStringByResId(resId));
	}

	/**
	 * 提示内容
	 * @param content
	 */
	public void showToast(String content){

		// A null or empty message still produces a toast, with empty text.
		if(StringTxtUtil.isNULL(content)){
			content = "";
		}
		PromptWindowUtil.toastContent(content);
	}

	/**
	 * 从资源中获取String 类型
	 * @param resId
	 */
	public String getStringByResId(int resId){
		return ResFileUtil.getStringByResId(resId);
	}
}
