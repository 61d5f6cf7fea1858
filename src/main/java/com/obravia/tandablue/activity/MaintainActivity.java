/*
 * Shows the maintenance records for the current Bluetooth device name in a two-column grid, and
 * opens a record's content in a centered popup when its toggle is checked. findViews sets up the
 * grid and its adapter, and setListener sends both refresh and load-more to populateData.
 * populateData posts the device name to the record endpoint, and afterPopulate turns the returned
 * rows into MaintainBean items or shows an empty message. The title's right action opens
 * MaintainApplyActivity under request code 1008, and a RESULT_OK reply reloads the list. The
 * popupWindow field holds the current popup and is shared by the toggle listeners, showPopupWindow
 * and dismissPopupWindow.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.CornersImageView;
import com.smile.applibrary.appview.LoadSelfRefGridView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshGridView;
import com.smile.applibrary.appview.RoundImageView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.MaintainBean;
import com.obravia.tandablue.manager.TitleSecondManager;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintainActivity extends TitleSecondActivity {

    /**
     * Pull-to-refresh grid wrapper. Its inner grid receives the adapter, and the wrapper itself is
     * handed to UrlAsynTask with each request.
     */
    private LoadSelfRefGridView mLoadSelfRefGridView;

    private LoadSelfListAdapter<MaintainBean> mLoadSelfListAdapter;
    /**
     * Rows parsed from the latest response; replaced on every afterPopulate call that gets a
     * non-null result.
     */
    private List<MaintainBean> mMaintainBeans;
    /**
     * The popup opened most recently, or null. showPopupWindow replaces it, and dismissPopupWindow
     * clears it only when it is still showing.
     */
    private PopupWindow popupWindow;
    /**
     * Content view of the latest popup, inflated anew on each show.
     */
    private View mView;

    @Override
    protected void findViews() {
        super.findViews();
        mLoadSelfRefGridView = (LoadSelfRefGridView) findViewById(R.id.maintain_loadData);
        formatGridView(mLoadSelfRefGridView.getGridView());
        // afterPopulate calls refreshData on the adapter created here without a null check.
        setAdapter();
    }
    private void formatGridView(PullToRefreshGridView gridView) {
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(ResFileUtil.getDimenByResId(R.dimen.d23));
        gridView.setVerticalSpacing(ResFileUtil.getDimenByResId(R.dimen.d23));
        // DISABLED mode turns off the inner grid's own pull gestures.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void setAdapter() {
        mLoadSelfListAdapter = new LoadSelfListAdapter<MaintainBean>(this) {
            @Override
            protected int getItemLayout() {
                return R.layout.item_oa;
            }

            @Override
            protected void convert(final LoadSelfListAdapter<MaintainBean>.ViewHolder viewHolder, final MaintainBean item, int position) {
                final CornersImageView itemImg = (CornersImageView) viewHolder.getView(R.id.itemOa_img);
                final ToggleButton info = (ToggleButton) viewHolder.getView(R.id.itemOa_info);
                RoundImageView headImg = (RoundImageView) viewHolder.getView(R.id.itemOa_headImg);
                ImageButton view = (ImageButton) viewHolder.getView(R.id.itemOa_statue);
                final TextView itemOa_showPopupddd = (TextView) viewHolder.getView(R.id.itemOa_showPopupddd);
                headImg.setBackgroundResource(R.drawable.head_default);
                itemImg.setBackgroundResource(R.drawable.oa_item_defalut);
                LayoutUtil.formatCompoundDrawablesBottomD(info, R.drawable.oa_txt_selector, R.dimen.d23, R.dimen.d15, R.dimen.d15);
                LayoutUtil.setText(info, item.getOrderTitle());
                // Title and content are captured on each bind, so the popup shows this item's
                // values and not those of the row the view was recycled from.
                setTBtnListener(info, itemOa_showPopupddd, item.getOrderContent(), item.getOrderTitle());
            }
        };
        mLoadSelfRefGridView.getGridView().setAdapter(mLoadSelfListAdapter);
    }

    private void setTBtnListener(final ToggleButton info, final View showPopupddd, final String content, final String title) {
        // Clearing first matters: otherwise a recycled toggle would keep the previous item's
        // listener, and an item with empty content would still open the previous item's popup.
        info.setOnCheckedChangeListener(null);
        // Items with null or empty content get no listener, so checking their toggle opens
        // nothing.
        if (!TextUtils.isEmpty(content)) {
            info.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        showPopupWindow(showPopupddd, content, title);
                        // This replaces the dismiss listener set inside showPopupWindow, so
                        // closing the popup by back key or outside touch unchecks the toggle. The
                        // resulting unchecked callback calls dismissPopupWindow, which finds the
                        // popup no longer showing and does nothing.
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                info.setChecked(false);
                            }
                        });
                    } else {
                        dismissPopupWindow();
                    }
                }
            });
        }
    }

    private void showPopupWindow(View view, String content, String title) {
        // A popup opened from another item is closed first, so only one is on screen.
        dismissPopupWindow();
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_popupwindow, null);
        TextView textView = (TextView) mView.findViewById(R.id.oaPopup_content);
        LayoutUtil.setText(textView, "设备问题:" + content);
        TextView textView1 = (TextView) mView.findViewById(R.id.oaPopup_title);
        LayoutUtil.setText(textView1, title);
        // measure(0, 0) passes UNSPECIFIED specs, so the content takes its natural size, which
        // then becomes the popup's width and height.
        mView.measure(0, 0);
        int w = mView.getMeasuredWidth();
        int h = mView.getMeasuredHeight();
        popupWindow = new PopupWindow(w, h);
        // Being focusable with a background drawable set lets the back key and outside touches
        // close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(mView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
            }
        });
        //此处利用PopupWindow的showAtLocation()定位方法，其中第一个参数要求是一个View，其实是想要找到一个父控件，否则无法定位。
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void dismissPopupWindow() {
        // Only a showing popup is dismissed and nulled. One the user already closed keeps its
        // reference until the next showPopupWindow replaces it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup before the activity is torn down.
        dismissPopupWindow();
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Refresh and load-more both reload the whole list the same way. The page number and the
        // append flag are ignored, and item clicks do nothing.
        mLoadSelfRefGridView.setOnLoadGridViewListener(new LoadSelfRefGridView.OnLoadGridViewListener() {
            @Override
            public void onRefreshDataListener(View view) {
                populateData();
            }

            @Override
            public void onLoadDataListener(int pageNo, boolean isAppend) {
                populateData();
            }

            @Override
            public void onItemClickListener(AdapterView<?> parent, View view, int position) {

            }
        });
    }

    @Override
    protected void populateData() {
        super.populateData();
        getUserQuestions();
    }

    private String getJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("bluetoothName", Constant.bluetoothName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    private void getUserQuestions() {
        // No request code is given, and the grid wrapper goes with the request. The reply arrives
        // in afterPopulate.
        new UrlAsynTask(this, mLoadSelfRefGridView).execute(Urls.BASE + Urls.getMaintainingRecord, getJson());
    }

    @Override
    public void afterPopulate(ResponseResult result, int requestCode) {
        super.afterPopulate(result, requestCode);
        if (result != null) {

            Log.i("TAG", "维保申请:" + result.getRows());
            Log.i("TAG", "维保返回码:" + result.getDataShape());

            if (result != null) {
                Logger.i("netdata", "技术答疑：" + result.getRows());
                // Rows are parsed as a JSON array of MaintainBean. A null or empty list falls
                // through to setEmpty.
                mMaintainBeans = JSON.parseArray(result.getRows(), MaintainBean.class);
                if (mMaintainBeans != null && mMaintainBeans.size() > 0) {
                    mLoadSelfListAdapter.refreshData(mMaintainBeans, false);
                } else {
                    setEmpty();
                }
            } else {
                Logger.i("netdata", "接口有问题：技术答疑");
            }
        }
    }

    private void setEmpty() {
        // Earlier empty views are removed, so repeated empty replies do not stack messages.
        mLoadSelfRefGridView.getEmptyContainer().removeAllViews();
        TextView tv = new TextView(getActivity());
        tv.setGravity(Gravity.CENTER);
        tv.setText(ResFileUtil.getStringByResId(R.string.maintain_empty));
        tv.setTextColor(ResFileUtil.getColorByResId(R.color.common_red));
        mLoadSelfRefGridView.getEmptyContainer().addView(tv);
        mLoadSelfRefGridView.refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_EMPTY);
    }

    @Override
    protected void onTitleSecondLeftListener() {
        super.onTitleSecondLeftListener();
        getActivity().finish();
    }

    @Override
    protected void onActivityResult(int requstCode, int responseCode, Intent data) {
        super.onActivityResult(requstCode, responseCode, data);
        // 1008 matches the code used in onTitleSecondRightListener, so only a successful
        // submission on the apply screen reloads the list.
        if (requstCode == 1008 && responseCode == Activity.RESULT_OK) {
            Log.i("TAG", "返回值:responseCode:" + responseCode + ",requstCode" + requstCode);
            populateData();
        }
    }

    // 动态调整ListView高度
    public static void setListViewHeightBasedOnChildren(LoadSelfRefGridView listView, LoadSelfListAdapter listAdapter) {
        // 固定列宽，有多少列
        int col = 2;
        // Sums the height of the first item in each row of col items. With 5 items, i takes 0, 2
        // and 4, so three rows are measured; if each is 100px, the sum is 300.
        int totalHeight = 0;
        int temp = 0;
        // i每次加col，每一行只计算一次item的高度
        for (int i = 0; i < listAdapter.getCount(); i += col) {
            // 获取每一行的第一个item
            View listItem = listAdapter.getView(i, null, listView);
            // Each item is inflated fresh (null convertView) and measured at its natural size.
            listItem.measure(0, 0);
            // 获取item的高度和
            totalHeight += listItem.getMeasuredHeight();
            // temp ends as the last measured row height, and the final height adds col times it,
            // so the example gives 300 + 100 * 2 = 500. An empty adapter gives 0. The grid's
            // layout params must be MarginLayoutParams for the margin cast to succeed.
            temp = listItem.getMeasuredHeight();
        }
        // 获取listview的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 设置高度
        params.height = totalHeight + temp * col;
        // 设置margin
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        // 设置参数
        listView.setLayoutParams(params);
    }

    @Override
    protected void onTitleSecondRightListener() {
        super.onTitleSecondRightListener();
        // Opens the apply screen for a result under code 1008, which onActivityResult checks.
        ActivityUtils.jumpToForResult(getActivity(), MaintainApplyActivity.class, false, 1008);
    }

    @Override
    protected String setTitleRightTxt() {
        return ResFileUtil.getStringByResId(R.string.oa_apply);
    }

    @Override
    protected String setTitle() {
        return ResFileUtil.getStringByResId(R.string.supportMaintian_apply);
    }

    @Override
    protected TitleSecondManager getTitleStoreManager() {
        return new TitleSecondManager(getActivity());
    }

    @Override
    protected FrameBaseActivity getActivity() {
        // The popup inflater and the empty-message TextView use this instance as their context.
        return MaintainActivity.this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_maintain;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return MaintainActivity.class;
    }
}
