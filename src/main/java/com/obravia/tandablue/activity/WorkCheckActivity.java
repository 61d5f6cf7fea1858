/*
 * Lets the user punch in and out for work and shows each punch time. From formatViews,
 * initWorkTime reads the current user's stored start and end timestamps from
 * AppContext.userInfoSP. If the start is not from today it clears both; otherwise it shows them
 * and disables the matching buttons. A click sets flag (0 start, 1 end), puts the current time in
 * the text and sends userID and flag through UrlAsynTask. afterPopulate parses the reply rows into
 * WorkCheckBean and hands the first record time to showWorkTime, which saves and animates it under
 * the branch flag selects; flag then goes back to -1.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.smile.applibrary.appview.AvailableButton;
import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.bean.WorkCheckBean;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.PromptWindowUtil;
import com.obravia.tandablue.utils.TimeUtils;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.UrlAsynTask;
import com.obravia.tandablue.utils.http.Urls;
import com.obravia.tandablue.view.HeadView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkCheckActivity extends MenuActivity {
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance through
	 * ThreadLocal.
	 */
	private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
	};
	private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		}
	};
	private HeadView headView;
	private Button workcheck_service;
	private AvailableButton startWorkBtn, endWorkBtn;
	private TextView startTimeTxt, endTimeTxt;
	/**
	 * Becomes true once a start punch is sent or restored for today; the end button refuses to
	 * send until it is true.
	 */
	private boolean isCheck = false;
	/**
	 * Which punch is in progress: 0 start, 1 end, -1 none. getJson and showWorkTime both read it,
	 * so it must be set before populateStartData and stay set until the reply arrives, which puts
	 * it back to -1.
	 */
	private Integer flag = -1;
	/**
	 * Duration in milliseconds of the slide-in animation of each time text.
	 */
	private int animTime = 500;

	@Override
	protected void findViews() {
		super.findViews();
		setRayMenu(this);
		headView = (HeadView) findViewById(R.id.workcheck_headView);
		workcheck_service = (Button) findViewById(R.id.workcheck_service);
		startWorkBtn = (AvailableButton) findViewById(R.id.workcheck_startWork);
		endWorkBtn = (AvailableButton) findViewById(R.id.workcheck_endWork);
		startTimeTxt = (TextView) findViewById(R.id.workcheck_startTime);
		endTimeTxt = (TextView) findViewById(R.id.workcheck_endTime);
		// Both time texts stay hidden until showWorkTime starts their slide-in animation, which
		// makes them visible.
		endTimeTxt.setVisibility(View.INVISIBLE);
		startTimeTxt.setVisibility(View.INVISIBLE);
		workcheck_service.setText(Constant.projectName);
	}

	@Override
	protected void formatViews() {
		super.formatViews();
		startWorkBtn.setAvailable();
		startWorkBtn.setAvailableText("");
		endWorkBtn.setAvailable();
		endWorkBtn.setAvailableText("");
		initWorkTime();
		((ViewGroup.MarginLayoutParams) headView.getLayoutParams()).topMargin = AppContext.screenStatusHeight;

	}

	/**
	 * 设置上下班时间
	 */
	private void initWorkTime() {
		// A stored value of 0 means no punch, and it is also the default when the key is missing.
		// The end key string must match the one used in showWorkTime and clearWorkTime.
		long startTime = AppContext.userInfoSP.getLong(Constant.userId
				+ "workTimeStart", 0l);
		long endTime = AppContext.userInfoSP.getLong(Constant.userId
				+ "workTimeEtart", 0l);
		// Compares calendar days, not instants. A start stored yesterday at 23:59 gives a
		// different day string from today, so both stored times are cleared. A start of 0 formats
		// to a 1970 day, so it never counts as today. The end time is only looked at when the
		// start is from today.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date start_date = new Date(startTime);
		String start_time = sdf.format(start_date);
		Date end_date = new Date(endTime);
		String end_time = sdf.format(end_date);
		Date now_date = new Date();
		String now_time = sdf.format(now_date);
		if (!start_time.equals(now_time)) {
			clearWorkTime();
		} else {
			if (startTime > 0l) {
				// flag is set only for the duration of the showWorkTime call so that it takes the
				// right branch. showWorkTime writes the same timestamp back to the preferences.
				flag = 0;
				isCheck = true;
				showWorkTime(startTime);
				startWorkBtn.setUnavailable();
				flag = -1;
			}
			if (endTime > 0l) {
				flag = 1;
				showWorkTime(endTime);
				endWorkBtn.setUnavailable();
				flag = -1;
			}
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		startWorkBtn
				.setOnAvailableClickListener(new AvailableButton.OnAvailableClickListener() {
					long lastClick = 0;

					@Override
					public void onAvailableClickListener(AvailableButton button) {
						// Clicks that come less than Constant.jumpLongTime milliseconds after the
						// last accepted click are ignored. Each listener keeps its own lastClick.
						if ((System.currentTimeMillis() - lastClick) >= Constant.jumpLongTime) {
							lastClick = System.currentTimeMillis();
							// This local time is shown right away. When the reply arrives,
							// showWorkTime replaces it with the record time from the server.
							startTimeTxt.setText(TimeUtils.getCurTime());
							button.setUnavailable();
							// flag must be 0 before populateStartData, because getJson sends it
							// and afterPopulate later reads it.
							flag = 0;
							isCheck = true;
							populateStartData();
						}
					}
				});

		endWorkBtn
				.setOnAvailableClickListener(new AvailableButton.OnAvailableClickListener() {
					long lastClick = 0;

					@Override
					public void onAvailableClickListener(AvailableButton button) {
						if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
							// The end punch is sent only after a start punch has been answered.
							// Otherwise lastClick is not updated, so the hint can show again at once.
							if (isCheck && flag != 0) {
								lastClick = System.currentTimeMillis();
								endTimeTxt.setText(TimeUtils.getCurTime());
								button.setUnavailable();
								// flag 1 makes getJson send an end punch and makes showWorkTime
								// store the reply under the end key.
								flag = 1;
								populateStartData();
							}else{
								Toast.makeText(WorkCheckActivity.this,"请先上班打卡", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * 显示打卡时间
	 * 
	 * @param date 打卡时间戳
	 */
	private void showWorkTime(Long date) {
		// flag 0 stores and shows the start time, and flag 1 the end time. With -1 nothing is
		// written, but the empty edit is still committed. commit writes synchronously.
		SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
		switch (flag) {
		case 0:
			editor.putLong(Constant.userId + "workTimeStart", date);
			startTimeTxt.setText(TimeUtils.getStringFromLong(date));
			setAnimationTimeStart();
			break;
		case 1:
			editor.putLong(Constant.userId + "workTimeEtart", date);
			endTimeTxt.setText(TimeUtils.getStringFromLong(date));
			setAnimationTimeEnd();
			break;
		default:
			break;
		}
		editor.commit();
	}

	/**
	 * 重置时间
	 */
	private void clearWorkTime() {
		// Sets both keys to 0, which initWorkTime reads as no punch recorded.
		SharedPreferences.Editor editor = AppContext.userInfoSP.edit();
		editor.putLong(Constant.userId + "workTimeStart", 0l);
		editor.putLong(Constant.userId + "workTimeEtart", 0l);
		editor.commit();
	}

	/**
	 * 提交打卡
	 */
	private void populateStartData() {
		Log.i("TAG", "打卡网址："+Urls.BASE+Urls.setRecord);
		Log.i("TAG", "打卡flag："+flag);
		// Posts the setRecord URL with the JSON body from getJson. The reply comes back through
		// afterPopulate.
		new UrlAsynTask(this, this).execute(Urls.BASE + Urls.setRecord,
				getJson(flag));
	}

	@Override
	public void afterPopulate(ResponseResult result, int requestCode) {
		// A null result means the request failed. flag is reset so that a later reply is not
		// treated as this punch.
		if (result == null) {
			PromptWindowUtil.toastContent("打卡失败");
			flag = -1;
			return;
		}
		Log.i("TAG", "打卡返回Rows:"+result.getRows());
		Log.i("TAG", "打卡返回getDataShape:"+result.getDataShape());
		// rows is parsed as a JSON array of WorkCheckBean. Only the first element is used, and a
		// null or empty list is reported as failure.
		List<WorkCheckBean> mWorkCheckBeans = JSON.parseArray(
				result.getRows(), WorkCheckBean.class);
		if (null != mWorkCheckBeans && mWorkCheckBeans.size() > 0) {
			// showWorkTime chooses the start or end branch from flag, so flag must still hold the
			// value set by the click that sent this request.
			showWorkTime(mWorkCheckBeans.get(0).getRecordTime());
		} else {
			PromptWindowUtil.toastContent("打卡失败");
		}
		flag = -1;
	}

	/**
	 * Builds a body such as {"userID":…, "flag":0}. The parameter shadows the field. A
	 * JSONException is only printed, and whatever keys were already added are still returned.
	 */
	private String getJson(Integer flag) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userID", Constant.userId);
			jsonObj.put("flag", flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	private void setAnimationTimeEnd() {
		endTimeTxt.setVisibility(View.VISIBLE);
		// Slides in from the right, starting one view width away and ending at x 0. Before layout
		// getWidth is 0, so restored times appear without moving.
		Animation mAnimation = new TranslateAnimation(endTimeTxt.getWidth(),
				0, 0, 0);
		mAnimation.setDuration(animTime);
		mAnimation.setFillAfter(false);
		endTimeTxt.startAnimation(mAnimation);
	}

	private void setAnimationTimeStart() {
		startTimeTxt.setVisibility(View.VISIBLE);
		// Mirror of setAnimationTimeEnd: a negative starting offset slides the start text in from
		// the left.
		Animation mAnimation = new TranslateAnimation(-startTimeTxt.getWidth(),
				0, 0, 0);
		mAnimation.setDuration(animTime);
		mAnimation.setFillAfter(false);
		startTimeTxt.startAnimation(mAnimation);
	}

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_menu_workcheck;
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return WorkCheckActivity.class;
	}
}
