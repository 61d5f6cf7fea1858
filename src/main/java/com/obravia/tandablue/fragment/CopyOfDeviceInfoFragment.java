/*
 * Device-info screen that builds its content in code: a LoadSelfRefLayout is added to the inflated
 * layout, and a vertical LinearLayout is placed inside its container. Its pull-to-refresh and load
 * callbacks both call populateData, which posts a JSON body with a fixed bluetoothName to the
 * device-info URL through UrlAsynTask, with this fragment as the callback. afterPopulate parses
 * the returned rows as DeviceInfoBean items. formatViews and setListener both use
 * loadSelfRefLayout, so findViews must run before them.
 */
package com.obravia.tandablue.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.LoadSelfRefLayout;
import com.obravia.tandablue.FrameBaseFragment;
import com.obravia.tandablue.R;
import com.obravia.tandablue.bean.DeviceInfoBean;
import com.obravia.tandablue.inter.PopulateResultInterface;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 设备信息(copy)LoadSelfRefLayout
 */
public class CopyOfDeviceInfoFragment extends FrameBaseFragment implements
        PopulateResultInterface {

    private LoadSelfRefLayout loadSelfRefLayout;
    private LinearLayout infoGroup;

    @Override
    protected int getLayoutView() {

        return R.layout.fragment_device_info;
    }

    @Override
    protected void findViews(View viewContainer) {
        super.findViews(viewContainer);
        loadSelfRefLayout = new LoadSelfRefLayout(activity);
        ((ViewGroup) viewContainer).addView(loadSelfRefLayout);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
        infoGroup = new LinearLayout(activity);
        // MATCH_PARENT in both directions makes the column fill the container it is added to.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        infoGroup.setLayoutParams(layoutParams);
        infoGroup.setOrientation(LinearLayout.VERTICAL);
        loadSelfRefLayout.getLayoutContainer().addView(infoGroup);
    }

    @Override
    protected void setListener() {
        super.setListener();
        loadSelfRefLayout.setOnLoadLayoutListener(new LoadSelfRefLayout.OnLoadLayoutListener() {

            @Override
            public void onRefreshDataListener(View view) {
                populateData();
            }

            @Override
            public void onLoadDataListener() {
                populateData();
            }

            @Override
            public void OnLoadDataListener(int mCurrentPage, boolean isRefresh) {
            }
        });

    }

    @Override
    protected void populateData() {
        super.populateData();
        new UrlAsynTask(this)
                .execute(Urls.BASE + Urls.getDeviceInfo, getJson());
    }

    /**
     * Builds a body like {"bluetoothName": "..."}; the catch only prints the trace, so if the put
     * fails the object goes out without that key.
     */
    private String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bluetoothName", "01_TX3252_06AFED408919");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    @Override
    public void beforePopulate() {
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        // A null result stops handling before parsing, so nothing is read from it.
        if (result == null) {
            return;
        }
        JSON.parseArray(result.getRows(),
                DeviceInfoBean.class);
    }

}
