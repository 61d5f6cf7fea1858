/*
 * Lets the user write a titled maintenance request and, in the multi-device mode, pick the
 * affected devices from a grid before submitting. getBundle reads the "MaintainApply" extra into
 * isAll. When it is 1, populateData fetches device statuses under request code 1010, afterPopulate
 * filters them into the grid, and the toggles keep postDevices matched to the selection. The
 * confirm button needs at least one selected device, then posts either the record-with-devices
 * body (isAll 1) or the plain order body. A reply whose first MessageBean has result 1 sets
 * RESULT_OK and finishes, and the list screen uses that result to reload.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.EditLimitView;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.DeviceStateBean;
import com.obravia.tandablue.bean.MessageBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainApplyActivity extends FrameBaseActivity {

    private EditLimitView editContent;
    private EditLimitView editTitle;
    private LinearLayout cancelBtn;
    private TextView sureBtn;
    private GridView gridView;
    private LoadSelfListAdapter<DeviceStateBean> mLoadListAdapter;
    /**
     * Mode flag from the intent extra. A value of 1 loads devices and submits them with the
     * record; any other value, including the default 0, skips the device request.
     */
    private int isAll = 0;
    /**
     * dataShape from the 1010 reply, spliced unquoted into the DeviceStatus text. It stays empty
     * until that reply arrives.
     */
    private String dataShape = "";
    /**
     * Last serialized selection, rewritten on each getDeviceJson call.
     */
    private String row = "";
    /**
     * Grid contents: fetched devices minus the filtered ones. Each 1010 reply appends to it, and
     * nothing clears it.
     */
    private List<DeviceStateBean> newDevices = new ArrayList<>();
    /**
     * Current selection. The toggle listener keeps it free of duplicates, and contains and remove
     * match entries by equals.
     */
    private List<DeviceStateBean> postDevices = new ArrayList<>();

    @Override
    protected void getBundle() {
        super.getBundle();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("MaintainApply")) {
            isAll = bundle.getInt("MaintainApply");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        editContent = (EditLimitView) findViewById(R.id.maintainApply_content);
        editTitle = (EditLimitView) findViewById(R.id.maintainApply_title);
        cancelBtn = (LinearLayout) findViewById(R.id.maintainApply_title_cancel);
        sureBtn = (TextView) findViewById(R.id.maintainApply_title_sure);
        gridView = (GridView) findViewById(R.id.maintainApply_gridView);
        editContent.setLimitLenght(200);
    }

    @Override
    protected void setListener() {
        super.setListener();
        setAdapter();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted click in this listener. Clicks within
            // Constant.jumpLongTime ms of it are ignored, which stops a double tap from finishing
            // twice.
            long click = 0L;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - click >= Constant.jumpLongTime) {
                    click = System.currentTimeMillis();
                    getActivity().finish();
                }
            }
        });
        sureBtn.setOnClickListener(new View.OnClickListener() {
            long click = 0L;

            @Override
            public void onClick(View v) {
                Log.i("TAG", "提交数量：" + postDevices.size());
                // Same debounce as the cancel button, so a fast double tap cannot send two
                // submissions.
                if (System.currentTimeMillis() - click >= Constant.jumpLongTime) {
                    click = System.currentTimeMillis();
                    // An empty selection only shows a toast. Without any devices, neither submit
                    // method runs.
                    if (postDevices.size() > 0) {
                        if (isAll == 1) {
                            addMaintainingRecordMore();
                        } else {
                            addMaintainingOrder();
                        }
                    } else {
                        Toast.makeText(MaintainApplyActivity.this, "请选择要提交的问题", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void setAdapter() {
        mLoadListAdapter = new LoadSelfListAdapter<DeviceStateBean>(this) {
            private ToggleButton submitBtn;

            @Override
            protected int getItemLayout() {
                return R.layout.item_maintain_apply_state;
            }

            @Override
            protected void convert(LoadSelfListAdapter<DeviceStateBean>.ViewHolder viewHolder, final DeviceStateBean item, int position) {
                submitBtn = (ToggleButton) viewHolder.getView(R.id.itemMaintainApply_statue);
                LayoutUtil.formatCompoundDrawablesLeft(submitBtn, R.drawable.maintain_state_selector, 28, 28, 28);
                LayoutUtil.setText(submitBtn, item.getDeviceDisplayName());
                // The listener is removed before setChecked, so restoring a recycled row's state
                // does not fire the previous item's listener and change postDevices.
                submitBtn.setOnCheckedChangeListener(null);
                // Check state comes from postDevices, not from the view, so the selection survives
                // view recycling.
                submitBtn.setChecked(postDevices.contains(item));
                setCheckboxListener(submitBtn, item);
            }
        };
        gridView.setAdapter(mLoadListAdapter);
    }

    private void setCheckboxListener(ToggleButton btn, final DeviceStateBean item) {
        btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The contains checks keep each item in the list at most once, even if the
                    // callback repeats.
                    if (!postDevices.contains(item)) {
                        postDevices.add(item);
                    }
                } else {
                    if (postDevices.contains(item)) {
                        postDevices.remove(item);
                    }
                }
            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        getDeviceStatus();
    }

    private void getDeviceStatus() {
        // Only mode 1 asks for device status; otherwise the grid stays empty.
        if (isAll == 1) {
            // Request code 1010 sends the reply to the device-status branch of afterPopulate.
            new UrlAsynTask(this, this, 1010).execute(Urls.BASE + Urls.getFaultDeviceStatus, getDeviceStatusJson());
        }
    }

    private String getDeviceStatusJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bluetoothName", Constant.bluetoothName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private void addMaintainingRecordMore() {
        final String content = editContent.getText().toString().trim();
        Log.i("TAG", "提交的问题1：" + content);
        String title = editTitle.getText().toString().trim();
        // Content is checked before title, so when both are empty only the content error shows.
        if (TextUtils.isEmpty(content)) {
            PromptWindowUtil.toastContent(R.string.oaApply_context_error);
        } else if (TextUtils.isEmpty(title)) {
            PromptWindowUtil.toastContent(R.string.oaApply_title_error);
        } else {
            // No request code is given, so the reply takes the default branch of afterPopulate.
            new UrlAsynTask(this, this).execute(Urls.BASE + Urls.addMaintainingRecord, addMaintainMoreJson(title, content));
        }
    }

    private void addMaintainingOrder() {
        final String content = editContent.getText().toString().trim();
        final String title = editTitle.getText().toString().trim();
        Log.i("TAG", "提交的问题2：" + content);
        if (TextUtils.isEmpty(content)) {
            PromptWindowUtil.toastContent(R.string.oaApply_context_error);
        } else if (TextUtils.isEmpty(title)) {
            PromptWindowUtil.toastContent(R.string.oaApply_title_error);
        } else {
            new UrlAsynTask(this, this).execute(Urls.BASE + Urls.addMaintainingOrder, addMaintainingOrderJson(title, content));
        }
    }

    /**
     * Builds the plain order body: user ID, device name, Title and Content, plus Img0 to Img4 all
     * set to the same constant string.
     */
    private String addMaintainingOrderJson(String title, String content) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("bluetoothName", Constant.bluetoothName);
            jsonObj.put("Title", title);
            jsonObj.put("Content", content);
            jsonObj.put("Img0", "http://baidu.com");
            jsonObj.put("Img1", "http://baidu.com");
            jsonObj.put("Img2", "http://baidu.com");
            jsonObj.put("Img3", "http://baidu.com");
            jsonObj.put("Img4", "http://baidu.com");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /**
     * Like addMaintainingOrderJson, but the text goes under Description, and the selected devices
     * are added under DeviceStatus.
     */
    private String addMaintainMoreJson(String title, String content) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("userID", Constant.userId);
            jsonObj.put("bluetoothName", Constant.bluetoothName);
            jsonObj.put("Title", title);
            jsonObj.put("Description", content);
            // getDeviceJson returns a String, so DeviceStatus is stored as an escaped JSON string
            // inside the body, not as a nested object.
            jsonObj.put("DeviceStatus", getDeviceJson());
            jsonObj.put("Img0", "http://baidu.com");
            jsonObj.put("Img1", "http://baidu.com");
            jsonObj.put("Img2", "http://baidu.com");
            jsonObj.put("Img3", "http://baidu.com");
            jsonObj.put("Img4", "http://baidu.com");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private String getDeviceJson() {
        row = JSON.toJSONString(postDevices);
        Log.i("TAG", "提交的问题设备：" + row);
        StringBuffer buffer = new StringBuffer();
        // dataShape is inserted verbatim without quotes. For example, dataShape 3 with one
        // selected device gives {"dataShape":3,"rows":[{...}]}.
        buffer.append("{\"dataShape\":" + dataShape + ",\"rows\":" + row + "}");
        String tt = buffer.toString();
        return tt;
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        super.afterPopulate(result, requestCode);
        Log.i("TAG", "维保回调信息：result-" + result + ",requestCode:" + requestCode);
        if (result != null) {
            // 1010 is the device-status reply. Every other code, including the default code of
            // both submit calls, is treated as a submission reply.
            switch (requestCode) {
                case 1010:
                    Logger.i("netdata", "获取设备状态：" + result.getRows());
                    dataShape = result.getDataShape();
                    final List<DeviceStateBean> mDeviceStateBeans = JSON.parseArray(result.getRows(), DeviceStateBean.class);
                    String rowsText = result.getRows();
                    Log.i("TAG", "获取的问题设备：" + rowsText);
                    if (mDeviceStateBeans != null && mDeviceStateBeans.size() > 0) {
                        Log.i("TAG", "数量：" + mDeviceStateBeans.size());
                        for (int i = 0; i < mDeviceStateBeans.size(); i++) {
                            DeviceStateBean deviceStateBean = mDeviceStateBeans.get(i);
                            // Entries whose status type equals this literal are left out of the
                            // grid. getStatusType must not be null, or the equals call throws.
                            if (!deviceStateBean.getStatusType().equals("火警")) {
                                newDevices.add(deviceStateBean);
                            }
                        }
                        // newDevices grows across replies, so a second 1010 reply would add its
                        // devices after the first set.
                        mLoadListAdapter.refreshData(newDevices, false);
                    }
                    break;
                default:
                    Logger.i("netdata", "维保申请内容：" + result.getRows());
                    final List<MessageBean> values = JSON.parseArray(result.getRows(), MessageBean.class);
                    if (values != null && values.size() > 0) {
                        MessageBean mMessageBean = values.get(0);
                        // Only result 1 on the first message counts as success. Any other reply
                        // leaves the screen open without a message.
                        if (mMessageBean != null && mMessageBean.getResult() == 1) {
                            PromptWindowUtil.toastContent("维保申请提交成功");
                            // MaintainActivity checks for RESULT_OK under request code 1008 before
                            // reloading its list.
                            setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return MaintainApplyActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_maintain_apply;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return MaintainApplyActivity.class;
    }
}
