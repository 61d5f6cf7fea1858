/*
 * Lists support phone contacts fetched from the server and lets the user call a number by tapping
 * its name. findViews offsets the header below the status bar, shows the project name and turns
 * off pull-to-refresh. setListener installs the list adapter, and populateData posts a request to
 * Urls.BASE plus Urls.getContactNumber through UrlAsynTask. afterPopulate parses the response rows
 * into SupportPhoneBean items and hands them to the adapter, which binds each item's key as the
 * name and its value as the number.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.SupportPhoneBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportPhoneActivity  extends MenuActivity{
    private TextView supportBtn;
    private LoadSelfRefListView supportPhone_list;
    private LinearLayout titleContainer;
    /**
     * Built in setAdapter. afterPopulate calls refreshData on it, so it must exist before the
     * server response is handled.
     */
    private LoadSelfListAdapter<SupportPhoneBean> mLoadListAdapter;
    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_menu_supportphone;
    }
    @Override
    protected void findViews() {
        super.findViews();
        setRayMenu(this);
        supportBtn = (TextView) findViewById(R.id.supportPhone_support);
        supportPhone_list = (LoadSelfRefListView) findViewById(R.id.supportPhone_list);
        // The header container reuses the supportMaintian_personalInfoContainer id in this
        // screen's layout.
        titleContainer = (LinearLayout) findViewById(R.id.supportMaintian_personalInfoContainer);

        ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) titleContainer
                .getLayoutParams();
        titleLayoutParams.topMargin = AppContext.screenStatusHeight;


        LayoutUtil.setText(supportBtn, Constant.UserProject);

        // Pull-to-refresh is disabled, so the list only loads through populateData.
        supportPhone_list.setMode(PullToRefreshBase.Mode.DISABLED);//禁止上拉和下拉
    }

    @Override
    protected void setListener() {
        super.setListener();
        supportBtn.setOnClickListener(new View.OnClickListener() {
            long lastClick = 0;
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
                    lastClick = System.currentTimeMillis();
                }

            }
        });
        setAdapter();
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        mLoadListAdapter = new LoadSelfListAdapter<SupportPhoneBean>(this) {
            @Override
            protected int getItemLayout() {
                return R.layout.item_phone_list;
            }

            // Runs for each visible row, so the call listener is set again whenever a row view is
            // bound to a new item.
            @Override
            protected void convert(ViewHolder viewHolder, SupportPhoneBean item, int position) {
                TextView itemProject_name = viewHolder.getView(R.id.itemPhone_name);
                TextView itemProject_phone = viewHolder.getView(R.id.itemPhone_phone);

                LayoutUtil.setText(itemProject_name, item.getKey());
                LayoutUtil.setText(itemProject_phone, item.getValue());
                //点击支持按钮
                setSupportListener(itemProject_name,item.getValue());
            }
        };
        supportPhone_list.getListView().setAdapter(mLoadListAdapter);
    }

    /**
     * 添加支持按钮监听
     * @param name
     */
    private void  setSupportListener(final TextView name,final String phone){
        // A null or empty number clears the listener. A reused row view would otherwise keep
        // dialing the number of the row it showed before.
        if (!TextUtils.isEmpty(phone)){
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials at once rather than opening the dialer, and Android
                    // requires the CALL_PHONE permission for it or startActivity throws a
                    // SecurityException.
                    Intent phoneIntent = new  Intent( "android.intent.action.CALL",
                            Uri.parse("tel:" + phone ));
                    //启动
                    startActivity(phoneIntent);
                }
            });
        } else {
            name.setOnClickListener(null);
        }
    }
    @Override
    protected void populateData() {
        super.populateData();
        //给服务器发送消息
        new UrlAsynTask(this,supportPhone_list).execute(
                new String[]{ Urls.BASE + Urls.getContactNumber, getJson()});
    }
    private String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The request body is a fixed one-entry JSON object that does not depend on user or
            // screen state.
            jsonObj.put("null", "null");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
    @Override
    public void afterPopulate(ResponseResult response, int requestCode) {
        super.afterPopulate(response, requestCode);
        if (response != null) {
            // getRows holds the contact list as a JSON array string, which fastjson turns into
            // SupportPhoneBean objects below.
            Logger.i("netdata","获取支持的电话："+response.getRows());
            List<SupportPhoneBean> mDeviceInfoBeans = JSON
                    .parseArray(response.getRows(), SupportPhoneBean.class);
            // A null or empty result leaves the adapter's current rows in place instead of
            // clearing the list.
            if ((mDeviceInfoBeans != null) && (mDeviceInfoBeans.size() > 0))
                mLoadListAdapter.refreshData(mDeviceInfoBeans, false);
        }
    }
    @Override
    protected Class<? extends Activity> getAbsClass() {
        return SupportPhoneActivity.class;
    }
}
