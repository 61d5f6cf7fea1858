/*
 * Shows a device's information as key/value rows in a ListView inside a SwipeRefreshLayout. A
 * swipe, or a tap on the row whose key is "刷新状态", calls refreshBlueData with
 * Constant.bluetoothName. That call shows the spinner and posts a bluetoothName JSON body to the
 * device-info URL through UrlAsynTask, with this fragment as the callback target. afterPopulate
 * parses the rows into DeviceInfoBean items and either fills the adapter and hides the hint text,
 * or shows the hint and clears the adapter; the spinner is stopped on every path. populateData
 * sends no request, so rows appear only after a refresh.
 */
package com.obravia.tandablue.fragment;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseFragment;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.DeviceInfoBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 设备信息
 */
public class DeviceInfoFragment extends FrameBaseFragment {
    private ListView listView;
    private List<DeviceInfoBean> mDeviceInfoBeans;
    private LoadSelfListAdapter<DeviceInfoBean> mLoadListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tv;

    @Override
    protected int getLayoutView() {

        return R.layout.fragment_device_info;
    }

    @Override
    protected void findViews(View viewContainer) {
        super.findViews(viewContainer);
        tv = (TextView) findViewById(R.id.device_info_tv);
        listView = (ListView) findViewById(R.id.deviceInfo_loadSelfRefList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    protected void formatViews() {
        super.formatViews();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The adapter is attached here, after findViews has set listView; later refresh responses
        // fill it.
        setAdapter(activity);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBlueData(Constant.bluetoothName);
            }
        });
    }

    /**
     * These five fields are overwritten each time convert binds a row, so they point at the views
     * of the most recently bound row; read them only inside convert.
     */
    private TextView root;
    private ImageView img;
    private LinearLayout shua;
    private TextView deviceInfo_key;
    private TextView deviceInfo_value;

    private void setAdapter(Activity activity) {
        mLoadListAdapter = new LoadSelfListAdapter<DeviceInfoBean>(activity) {
            @Override
            protected int getItemLayout() {
                return R.layout.item_device_info;
            }

            @Override
            protected void convert(ViewHolder viewHolder, DeviceInfoBean item, int position) {
                deviceInfo_key = viewHolder.getView(R.id.deviceInfo_key);
                deviceInfo_value = viewHolder.getView(R.id.deviceInfo_value);
                img = viewHolder.getView(R.id.deviceInfo_img);
                root = viewHolder.getView(R.id.deviceInfo_shuaxin);
                shua = viewHolder.getView(R.id.deviceInfo_itemContainer);
                // Rows are recycled and status rows recolour the value text, so the text view's
                // original colour list is cached under its own id tag on first bind and restored
                // for ordinary rows.
                ColorStateList defaultColors = (ColorStateList) deviceInfo_value.getTag(R.id.deviceInfo_value);
                if (defaultColors == null) {
                    defaultColors = deviceInfo_value.getTextColors();
                    deviceInfo_value.setTag(R.id.deviceInfo_value, defaultColors);
                }
                // Reset the refresh control and the item click listener before branching;
                // otherwise a recycled view from the refresh row would keep both.
                root.setVisibility(View.GONE);
                shua.setOnClickListener(null);
                // getKey() must not be null, since equals is called on it; in this branch
                // getValue() must not be null either.
                if (item.getKey().equals("工程状态")) {
                    setKeyIcon(deviceInfo_key, item.getKey());
                    LayoutUtil.setText(deviceInfo_value, item.getValue());
                    img.setVisibility(View.VISIBLE);
                    // The status value picks the icon and colour. For example, "火警" gives img_2
                    // and red text, "在线" gives img_4 and leaves the colour as it was, and any
                    // unlisted value hides the icon and uses common_bg.
                    if (item.getValue().equals("故障")) {
                        img.setImageResource(R.drawable.img_1);
                        deviceInfo_value.setTextColor(getResources().getColor(R.color.common_orange));
                    } else if (item.getValue().equals("火警")) {
                        img.setImageResource(R.drawable.img_2);
                        deviceInfo_value.setTextColor(Color.RED);
                    } else if (item.getValue().equals("离开")) {
                        img.setImageResource(R.drawable.img_3);
                        deviceInfo_value.setTextColor(getResources().getColor(R.color.common_bg));
                    } else if (item.getValue().equals("在线")) {
                        img.setImageResource(R.drawable.img_4);
                    } else {
                        deviceInfo_value.setTextColor(getResources().getColor(R.color.common_bg));
                        img.setVisibility(View.GONE);
                    }
                } else if (item.getKey().equals("刷新状态")) {
                    // The refresh row reveals its control and makes the whole item container start
                    // refreshBlueData on tap.
                    root.setVisibility(View.VISIBLE);
                    shua.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshBlueData(Constant.bluetoothName);
                        }
                    });
                } else {
                    setKeyIcon(deviceInfo_key, item.getKey());
                    LayoutUtil.setText(deviceInfo_value, item.getValue());
                    // Restores the colour cached above, undoing any status colour left on a reused
                    // view.
                    deviceInfo_value.setTextColor(defaultColors);
                    img.setVisibility(View.GONE);
                }
            }
        };
        listView.setAdapter(mLoadListAdapter);
    }

    /**
     * Matches the key against string resources to pick a left icon; the three numbers for each
     * icon are passed to LayoutUtil unchanged. An empty or null key changes nothing on the view,
     * so any text and icon from a previous binding stay.
     */
    private void setKeyIcon(TextView tv, String key) {
        if (!TextUtils.isEmpty(key)) {
            tv.setText(key);
            if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_projectName))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_projectname, 29, 34, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_address))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_address, 23, 34, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_area))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_area, 30, 28, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_contacts))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_contacts, 29, 27, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_corporate))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_corporate, 29, 29, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_netTime))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_nettime, 29, 29, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_projectStatus))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_projectstatus, 30, 26, 23);
            } else if (key.equals(ResFileUtil.getStringByResId(R.string.device_info_RegulatoryRating))) {
                LayoutUtil.formatCompoundDrawablesLeft(tv, R.drawable.device_info_regulatoryrating, 30, 26, 23);
            } else {
                // An unknown key clears the drawables so a reused view does not keep another key's
                // icon.
                tv.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    @Override
    protected void populateData() {
        super.populateData();
    }

    public void refreshBlueData(String blueName) {
        // The spinner is turned on here too, so a tap on the refresh row shows progress just like
        // a swipe.
        swipeRefreshLayout.setRefreshing(true);
        new UrlAsynTask(this).execute(Urls.BASE + Urls.getDeviceInfo, getJson(blueName));
    }

    /**
     * Produces {"bluetoothName": blueName}; the exception is only printed, so a failed put sends
     * an object without that key.
     */
    private String getJson(String blueName) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bluetoothName", blueName);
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
        // On a null result only the spinner is stopped, and the list keeps its current rows.
        if (result == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (result.getRows() != null) {
            Logger.i("netdata", "获取设备信息：" + result.getRows());
        }

        // A null or empty parse result takes the else branch below, because size() is checked only
        // after the null check.
        mDeviceInfoBeans = JSON.parseArray(result.getRows(), DeviceInfoBean.class);
        if (mDeviceInfoBeans != null && mDeviceInfoBeans.size() > 0) {
            mLoadListAdapter.refreshData(mDeviceInfoBeans, false);
            swipeRefreshLayout.setRefreshing(false);
            tv.setVisibility(View.GONE);
        } else {
            // With no rows the hint text is shown and delete() clears the adapter, so rows from an
            // earlier response do not stay on screen.
            setEmpty();
            swipeRefreshLayout.setRefreshing(false);
            tv.setVisibility(View.VISIBLE);
            mLoadListAdapter.delete();
        }
    }

    private void setEmpty() {
    }

}
