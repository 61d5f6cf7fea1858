/*
 * Form for submitting a new technical question with a title and content. The content field's limit
 * is set to 100. The title's right button calls publish, which checks that the trimmed content and
 * title are not empty and then posts them with the user id through UrlAsynTask. afterPopulate
 * treats a first MessageBean whose result is 1 as success: it shows a toast, sets RESULT_OK and
 * finishes, and OAActivity reloads its list when it gets that result.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.EditLimitView;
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请答疑
 *
 */
public class OAApplyActivity extends TitleSecondActivity {
	
	private EditLimitView editContent,editTitle;

	@Override
	protected void findViews() {
		super.findViews();
		editContent = (EditLimitView) findViewById(R.id.oaApply_content);
		editTitle = (EditLimitView) findViewById(R.id.oaApply_title);
		editContent.setLimitLenght(100);
	}

	@Override
	protected void populateData() {
		super.populateData();
	}
	
	/**
	 * Content is checked before title, so when both are empty only the content error is shown.
	 * Because of trim, whitespace-only input counts as empty.
	 */
	private void publish(){
		String content = editContent.getText().toString().trim();
		String title = editTitle.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			PromptWindowUtil.toastContent(R.string.oaApply_context_error);
		}else if (TextUtils.isEmpty(title)) {
			PromptWindowUtil.toastContent(R.string.oaApply_title_error);
		}else{
	
			new UrlAsynTask(this, this).execute(new String[] { Urls.BASE + Urls.addQuestion,
					getJson(title,content) });
			
		}
	}
	
	private String getJson(String title,String content) {
		// Produces {"userID": …, "title": …, "content": …}. If a put fails, the stack trace is
		// printed and the partly built JSON is sent.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
			jsonObj.put("title", title);
			jsonObj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		super.afterPopulate(result, requestCode);

		if (result != null) {
			Logger.i("netdata", "申请技术答疑：" + result.getRows());
			List<MessageBean> values = JSON.parseArray(result.getRows(),MessageBean.class);
			// A null result, an empty list or a result other than 1 leaves the form open without a
			// success toast, so the user can submit again.
			if (values != null && values.size() > 0) {
				MessageBean mMessageBean = values.get(0);
				if (mMessageBean != null && mMessageBean.getResult() == 1) {
					PromptWindowUtil.toastContent("答疑提交成功");
					// RESULT_OK is set before finish so that OAActivity's request-1007 handler
					// reloads the list.
					setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		} else {
			Logger.i("netdata", "接口有问题：申请技术答疑");
		}
	}
	
	@Override
	protected void onTitleSecondLeftListener() {
		super.onTitleSecondLeftListener();

		getActivity().finish();
	}

	@Override
	protected void onTitleSecondRightListener() {
		super.onTitleSecondRightListener();

		publish();
	}

	@Override
	protected String setTitleRightTxt() {
		return ResFileUtil.getStringByResId(R.string.oa_apply);
	}

	

	@Override
	protected String setTitle() {
		return ResFileUtil.getStringByResId(R.string.oaApply_title);
	}

	@Override
	protected TitleSecondManager getTitleStoreManager() {
		return new TitleSecondManager(getActivity());
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_oa_apply;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return OAApplyActivity.class;
	}
}
