/*
 * Shows a title and a block of plain text passed in by the caller. getBundle reads both strings
 * from the intent extras, formatViews sizes the text view from the screen adapter values and
 * writes both strings out, and the left title button closes the screen. mTitleSecondManager is
 * only assigned in getTitleStoreManager, so that call has to happen before formatViews uses it.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import com.smile.applibrary.screenadapter.ScreenAdapter;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.ScreenAdapterProxy;

/**
 * 功能描述 公共文本界面
 */
public class CommonTxtActivity extends TitleSecondActivity{

    private TextView contentTxt;
    private TitleSecondManager mTitleSecondManager;

    //跳转界面需要的数据
    public static final String Data_Key_Title = "txtTitle";
    /**
     * Both extras are read with getSerializable and cast, so the values stored under these keys
     * must be Strings or the cast throws.
     */
    public static final String Data_Key_Txt = "txtContent";

    /**
     * Empty defaults mean a missing extra shows a blank title or body rather than null.
     */
    private String title = "";
    private String content = "";

    @Override
    protected void getBundle() {
        super.getBundle();

        Bundle bundle = getIntent().getExtras();
        // With no extras at all the screen finishes itself, and the fields keep their empty
        // defaults.
        if (bundle == null) {
            getActivity().finish();
        } else {
            if (bundle.containsKey(Data_Key_Title)) {
                title = (String) bundle.getSerializable(Data_Key_Title);
            }
            if(bundle.containsKey(Data_Key_Txt)){
                content = (String) bundle.getSerializable(Data_Key_Txt);
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();

        contentTxt = (TextView)findViewById(R.id.common_txt);
    }

    @Override
    protected void formatViews() {
        super.formatViews();

        // Vertical padding is 10 units scaled through the screen adapter's width computation,
        // while horizontal padding uses the app-wide default margin.
        int padding = ScreenAdapter.getIntance().computeWidth(10);
        int pad = ScreenAdapterProxy.getAppDefaultMargin();
        int textSize = ScreenAdapterProxy.getFontButton();
        contentTxt.setPadding(pad,padding,pad,padding);
        contentTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        mTitleSecondManager.refreshTitle(title);
        contentTxt.setText(content);
    }

    @Override
    protected void onTitleSecondLeftListener() {
        super.onTitleSecondLeftListener();

        getActivity().finish();
    }

    @Override
    protected TitleSecondManager getTitleStoreManager() {
        return mTitleSecondManager= new TitleSecondManager(getActivity());
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.common_txt;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return CommonTxtActivity.class;
    }
}
