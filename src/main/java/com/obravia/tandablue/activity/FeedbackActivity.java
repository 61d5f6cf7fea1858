/*
 * Collects a feedback title and body and posts them to the addFeedback endpoint. The right title
 * button calls publish, which checks both fields and sends the JSON built by getJson.
 * afterPopulate then reads the reply and closes the screen only when the first returned
 * MessageBean reports result 1. The left title button just closes the screen.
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
 * 功能描述 意见反馈界面
 */
public class FeedbackActivity extends TitleSecondActivity{

    private EditLimitView editContent;
    private EditLimitView editTitle;

    @Override
    protected void findViews() {
        super.findViews();

        editContent = (EditLimitView) findViewById(R.id.feedback_content);
        editTitle = (EditLimitView) findViewById(R.id.feedback_title);
        // Only the body is capped, at 100 characters; the title gets no limit here.
        editContent.setLimitLenght(100);
    }

    /**
     * 意见提交
     */
    private void publish(){
        String contentStr = editContent.getText().toString().trim();
        String titleStr = editTitle.getText().toString().trim();
        // The body is checked before the title, so when both are empty only the body error is
        // shown and nothing is sent.
        if(TextUtils.isEmpty(contentStr)){
            PromptWindowUtil.toastContent(R.string.feedback_context_error);
        }else if(TextUtils.isEmpty(titleStr)){
            PromptWindowUtil.toastContent(R.string.feedback_title_error);
        }else {
            new UrlAsynTask(this, this).execute(Urls.BASE + Urls.addFeedback, getJson(titleStr, contentStr));
        }
    }

    /**
     * 拼接json
     * @param title 标题
     * @param content 内容
     * @return 请求的json字符串
     */
    private String getJson(String title, String content) {
        // Body sent is {"userID", "title", "content"} with the trimmed texts; a failed put prints
        // its trace, and whatever was added before it is sent.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("title", title);
            jsonObj.put("content", content);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        super.afterPopulate(result, requestCode);
        if(result != null){
            Logger.i("netdata","意见反馈："+result.getRows());
            // The reply rows are a JSON array, and only the first MessageBean is looked at.
            List<MessageBean> list = JSON.parseArray(result.getRows(), MessageBean.class);
            if(list != null && list.size()>0){
                MessageBean messageBean = list.get(0);
                // Any other outcome (empty list, null bean, result other than 1) leaves the screen
                // open with no message from this method.
                if(messageBean != null && messageBean.getResult() == 1){
                    PromptWindowUtil.toastContent("感谢您的反馈");
                    getActivity().finish();
                }
            }

        }else {
            // A null result is only logged, and the screen stays open.
            Logger.i("netdata","接口有问题：意见反馈");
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
        return ResFileUtil.getStringByResId(R.string.feedback_publish);
    }

    @Override
    protected String setTitle() {
        return ResFileUtil.getStringByResId(R.string.supportMaintian_feedback);
    }

    @Override
    protected TitleSecondManager getTitleStoreManager() {
        // Unlike the other screens shown here, this manager is not kept in a field.
        return new TitleSecondManager(getActivity());
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_user_feedback;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return FeedbackActivity.class;
    }
}
