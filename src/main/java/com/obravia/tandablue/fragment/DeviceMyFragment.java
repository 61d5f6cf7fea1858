/*
 * Shows the current user's attendance records in a list that has pull gestures turned off.
 * findViews prepares the list, setListener builds the row adapter and sends the list's refresh and
 * load callbacks to populateDataById, and populateData starts the first request for page 1. Each
 * request posts the user ID as JSON through UrlAsynTask. afterPopulate parses the response rows
 * into CheckRecordBean objects and either replaces the adapter's data or shows an empty message.
 * The phone number and nickname in every row come from static Constant fields, not from the
 * record.
 */
package com.obravia.tandablue.fragment;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.appview.RoundImageView;
import com.obravia.tandablue.FrameBaseFragment;
import com.obravia.tandablue.R;
import com.obravia.tandablue.adapter.LoadSelfListAdapter;
import com.obravia.tandablue.bean.CheckRecordBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.utils.ResFileUtil;
import com.obravia.tandablue.utils.TimeUtils;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考勤信息
 */
public class DeviceMyFragment extends FrameBaseFragment {

	/**
	 * Passed to UrlAsynTask with each request, and its empty container holds the message built by
	 * setEmpty.
	 */
	private LoadSelfRefListView listView;
	/**
	 * Created in setAdapter, so afterPopulate relies on setListener having run before any response
	 * arrives; until then it is null.
	 */
	private LoadSelfListAdapter<CheckRecordBean> mLoadListAdapter;

	@Override
	protected void findViews(View viewContainer) {
		super.findViews(viewContainer);
		listView = (LoadSelfRefListView) findViewById(R.id.deviceMy_loadData);
		listView.getListView().setDivider(null);
		listView.getListView().setSelector(android.R.color.transparent);
		// Pull gestures are off, so loading is started by populateData and by the list's load
		// callback.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
	}

	@Override
	protected void setListener() {
		super.setListener();
		// The adapter is built before the listener is attached, so it already exists when the
		// first response reaches afterPopulate.
		setAdapter(activity);
		listView.setOnLoadListViewListener(new LoadSelfRefListView.OnLoadListViewListener() {

			@Override
			public void OnRefreshDataListener(View view) {
				// A refresh restarts at page 1 without appending.
				populateDataById(1, false);
			}

			@Override
			public void OnLoadDataListener(int page, boolean isAppend) {
				// The page and append flag are passed on, although the request body built by
				// getJson carries only the user ID.
				populateDataById(page, isAppend);
			}

			@Override
			public void OnItemClickListener(AdapterView<?> arg0, View arg1,
					int arg2) {
			}
		});
	}

	@Override
	protected void populateData() {
		super.populateData();
		populateDataById(1, false);
	}

	@Override
	public void refreshData() {
		super.refreshData();
	}

	/**
	 * 获取考勤信息的json串，根据userID
	 * 
	 * @return
	 */
	private String getJson() {
		JSONObject jsonObj = new JSONObject();
		try {
			// The ID is read from the global Constant.userId at the moment each request is built.
			jsonObj.put("userID", Constant.userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * 请求服务器考勤信息
	 * 
	 * @param page
	 * @param isAppend
	 */
	private void populateDataById(int page, boolean isAppend) {
		// The task is given this fragment and the list view together with the endpoint URL and the
		// JSON body.
		new UrlAsynTask(this, listView).execute(Urls.BASE + Urls.getRecord,
				getJson());
	}

	/**
	 * 设置适配器
	 * 
	 * @param activity
	 */
	private void setAdapter(Activity activity) {
		mLoadListAdapter = new LoadSelfListAdapter<CheckRecordBean>(activity) {

			// These view fields belong to the adapter, not to a row, and are reassigned on every
			// convert call, so they point only at the row bound most recently.
			private RoundImageView headImg; // 头像
			private ToggleButton statueToggle; // 状态
			private ToggleButton startTime; // 上班时间
			private ToggleButton endTime; // 下班时间
			private TextView nameTxt; // 考勤名字
			private TextView dateTxt; // 时间
			private TextView numberTxt; // 考勤号码

			@Override
			protected int getItemLayout() {
				return R.layout.item_device_my;
			}

			@Override
			protected void convert(ViewHolder viewHolder, CheckRecordBean item,
					int position) {
				headImg = ((RoundImageView) viewHolder
						.getView(R.id.deviceMy_headImg)); // 头像
				statueToggle = (ToggleButton) viewHolder
						.getView(R.id.deviceMy_statue); // 状态
				// The status toggle is switched on for every row, whatever the record holds.
				statueToggle.setChecked(true);
				startTime = (ToggleButton) viewHolder
						.getView(R.id.deviceMy_start_time);
				// Both time toggles get the same left drawable, sized by the three 28 arguments.
				LayoutUtil.formatCompoundDrawablesLeft(startTime,
						R.drawable.device_work_time_selector, 28, 28, 28);
				endTime = (ToggleButton) viewHolder
						.getView(R.id.deviceMy_end_time);
				LayoutUtil.formatCompoundDrawablesLeft(endTime,
						R.drawable.device_work_time_selector, 28, 28, 28);
				nameTxt = (TextView) viewHolder.getView(R.id.deviceMy_name);
				dateTxt = (TextView) viewHolder.getView(R.id.deviceMy_date);
				numberTxt = (TextView) viewHolder.getView(R.id.deviceMy_number);

				// A null item leaves the row's views showing what they already held.
				if (item != null) {
					// Phone and nickname are the logged-in user's globals, so they are the same on
					// every row; the log line prints Constant.UserProject.
					LayoutUtil.setText(numberTxt, Constant.userPhone);
					Log.i("TAG", "考勤名字" + Constant.UserProject);
					LayoutUtil.setText(nameTxt, Constant.userNickName);
					// With no clock-out time, the end-time template is filled with the fixed
					// not-signed-in text; otherwise the long value is formatted by
					// TimeUtils.getStringFromLongJian.
					if (item.getOffWorkTime() != null)
						LayoutUtil
								.setText(
										endTime,
										ResFileUtil
												.getStringByResId(
														R.string.device_my_end_time,
														TimeUtils
																.getStringFromLongJian(item
																		.getOffWorkTime())));
					else
						LayoutUtil.setText(endTime, ResFileUtil
								.getStringByResId(R.string.device_my_end_time,
										"未签到"));
					// Clock-in follows the same rule with the start-time template.
					if (item.getGoWorkTime() != null)
						LayoutUtil
								.setText(
										startTime,
										ResFileUtil
												.getStringByResId(
														R.string.device_my_start_time,
														TimeUtils
																.getStringFromLongJian(item
																		.getGoWorkTime())));
					else
						LayoutUtil.setText(startTime, ResFileUtil
								.getStringByResId(
										R.string.device_my_start_time, "未签到"));
					// A null timestamp leaves the date view unchanged; otherwise it is formatted
					// with the pattern yyyy/MM/dd.
					if (item.getTimestamp() != null)
						LayoutUtil.setText(dateTxt, TimeUtils.getStringFrom(
								item.getTimestamp(), "yyyy/MM/dd"));
				}
			}
		};

		listView.getListView().setAdapter(mLoadListAdapter);
	}

	@Override
	protected int getLayoutView() {
		return R.layout.fragment_device_my;
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result is ignored, so the list keeps whatever it showed before.
		if (result != null) {
			List<CheckRecordBean> mCheckRecordBeans = JSON.parseArray(
					result.getRows(), CheckRecordBean.class);
			// Null rows make fastjson's parseArray return null, so that case and an empty array
			// both reach setEmpty.
			if (mCheckRecordBeans != null && mCheckRecordBeans.size() > 0) {
				mLoadListAdapter.refreshData(mCheckRecordBeans, false);
			} else {
				setEmpty();
			}
		}
	}

	/**
	 * 返回空界面
	 */
	private void setEmpty() {
		// Clearing first keeps repeated empty responses from stacking several message views.
		listView.getEmptyContainer().removeAllViews();
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setText(ResFileUtil.getStringByResId(R.string.device_info_my));
		tv.setTextColor(ResFileUtil.getColorByResId(R.color.common_red));
		listView.getEmptyContainer().addView(tv);
		// Switches the list into its empty state so the container with the message is displayed.
		listView.refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_EMPTY);
	}

	@Override
	public void beforePopulate() {

	}
}
