/*
 * Shows the device status list for the current Bluetooth device and lets the user go on to a
 * maintenance application. populateData posts the device name to the getDeviceStatus endpoint.
 * afterPopulate parses the returned rows into mDeviceStateBeans and pushes them into the list
 * adapter. The submit button and each row's toggle open MaintainApplyActivity with MaintainApply
 * set to 1 when that list is non-empty. setAdapter is called from setListener, so setListener has
 * to run before the response arrives, or afterPopulate finds no adapter.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.DeviceStateBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.HeadView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障诊断界面
 *
 */
public class DiagnosisActivity extends MenuActivity {

    private TextView supportBtn;
    private ListView diagnosis_list;
    /**
     * Holds the last parsed status rows; the submit button and the row buttons check it before
     * opening the application screen.
     */
    private List<DeviceStateBean> mDeviceStateBeans;

    private LoadSelfListAdapter<DeviceStateBean> mLoadListAdapter;
    private HeadView headView;

    @Override
    protected void findViews() {
        super.findViews();
        setRayMenu(this);
        supportBtn = (TextView) findViewById(R.id.diagnosis_support);
        diagnosis_list = (ListView) findViewById(R.id.diagnosis_list);
        headView = (HeadView) findViewById(R.id.diagnosis__headView);
        supportBtn.setText("一键提交");
    }

    @Override
    protected void setListener() {
        super.setListener();
        setAdapter();
        supportBtn.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click; starting at 0 lets the first click through.
            long click = 0;

            @Override
            public void onClick(View arg0) {
                // Clicks arriving within Constant.jumpLongTime milliseconds of the last accepted
                // one are dropped, which keeps a quick double tap from opening the application
                // screen twice.
                if ((System.currentTimeMillis() - click) >= Constant.jumpLongTime) {
                    click = System.currentTimeMillis();
                    if (mDeviceStateBeans != null && mDeviceStateBeans.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("MaintainApply", 1);
                        ActivityUtils.jumpTo(getActivity(), MaintainApplyActivity.class, false, bundle);
                    } else {
                        PromptWindowUtil.toastContent("没有维保项目");
                    }
                }
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        new UrlAsynTask(this, this).execute(Urls.BASE + Urls.getDeviceStatus, getJson());
    }

    /**
     * 获取请求的json数据
     *
     * @return String
     */
    private String getJson() {
        // Request body is {"bluetoothName": Constant.bluetoothName}; if the put throws, the trace
        // is printed and "{}" is sent instead.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bluetoothName", Constant.bluetoothName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        super.afterPopulate(result, requestCode);
        if (result != null) {
            Logger.i("netdata", "获取设备状态：" + result.getRows());
            // Rows arrive as a JSON array string and are parsed into DeviceStateBean objects with
            // fastjson.
            mDeviceStateBeans = JSON.parseArray(result.getRows(), DeviceStateBean.class);
            // A null or empty parse result leaves the adapter showing what it had, but
            // mDeviceStateBeans is still replaced, so afterwards the row buttons do nothing and
            // the submit button shows the no-items prompt.
            if (mDeviceStateBeans != null && mDeviceStateBeans.size() > 0) {
                mLoadListAdapter.refreshData(mDeviceStateBeans, false);
            }
        }
    }

    private void setAdapter() {
        mLoadListAdapter = new LoadSelfListAdapter<DeviceStateBean>(this) {

            // These fields are overwritten on every convert call, so they only point at the views
            // of the row bound most recently.
            private ToggleButton submitBtn;
            private TextView nameTxt;
            private TextView valueTxt;
            private TextView statueTxt;

            @Override
            protected int getItemLayout() {
                return R.layout.item_diagnosis;
            }

            @Override
            protected void convert(ViewHolder viewHolder, DeviceStateBean item, final int position) {
                submitBtn = (ToggleButton) viewHolder.getView(R.id.diagnosis_submitBtn);
                nameTxt = (TextView) viewHolder.getView(R.id.diagnosis_name);
                valueTxt = (TextView) viewHolder.getView(R.id.diagnosis_value);
                statueTxt = (TextView) viewHolder.getView(R.id.diagnosis_statue);
                LayoutUtil.setText(nameTxt, item.getDeviceDisplayName());
                LayoutUtil.setText(valueTxt, item.getStatusName());
                // Each row's button opens the same application screen as the submit button, but
                // without the click throttle.
                submitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDeviceStateBeans != null && mDeviceStateBeans.size() > 0) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("MaintainApply", 1);
                            ActivityUtils.jumpTo(DiagnosisActivity.this.getActivity(), MaintainApplyActivity.class, false, bundle);
                        }
                    }
                });
            }
        };
        diagnosis_list.setAdapter(mLoadListAdapter);
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_menu_diagnosis;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return DiagnosisActivity.class;
    }
}
