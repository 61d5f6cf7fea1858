/*
 * Startup screen that prepares process-wide state and then forwards to either the login screen or
 * the device screen. onCreate picks the target from the "isLogin" flag in AppContext.userInfoSP
 * and sets static defaults for the list, grid and dialog views. It copies the saved user id,
 * nickname and project into Constant, loads region data from an asset and starts an update check.
 * A delayed JumpToMain message on mHandler performs the jump after showTime, and initUrl first
 * loads the server settings saved by SettingActivity into Urls.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.smile.applibrary.appview.BannerView;
import com.smile.applibrary.appview.GuidePageView;
import com.smile.applibrary.appview.LoadSelfRefGridView;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.smile.applibrary.context.AppFunctionContext;
import com.smile.applibrary.screenadapter.AbstractActivity;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppContext;
import com.smile.applibrary.screenadapter.DeviceInfo;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.InitCacheData;
import com.obravia.tandablue.utils.http.ResponseResult;
import com.obravia.tandablue.utils.http.ServerProxy;
import com.obravia.tandablue.utils.http.Urls;

public class SplashActivity extends AbstractActivity {
	/**
	 * Start mode of the splash. parseCode returns the matching constant, or null for a code with
	 * no match, such as 2.
	 */
	private enum StartWay {
		WAY_SINGLEVIEW(0), WAY_GUIDE(1);

		private int code;

		private StartWay(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}

		public static StartWay parseCode(int c) {
			for (StartWay per : StartWay.values())
				if (per.getCode() == c)
					return per;
			return null;
		}
	}

	/**
	 * What-code of the delayed jump message. It only has to be distinct among the messages
	 * mHandler handles.
	 */
	private final int JumpToMain = 0x5D;

	/**
	 * True when the stored "isLogin" flag is false or missing, which sends the user to login
	 * instead of the device screen.
	 */
	private boolean isJumpLogin = false;

	private StartWay startWay = StartWay.WAY_SINGLEVIEW;

	/**
	 * Delay in milliseconds before the jump message is handled.
	 */
	private long showTime = 2000;

	/**
	 * Created during construction on the main thread, so it uses that thread's looper and
	 * handleMessage may start activities directly.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg != null)
				switch (msg.what) {
				case JumpToMain:
					if (isJumpLogin)
					{
						// initUrl runs on both branches, so Urls is filled from preferences before
						// either next screen makes requests.
						initUrl(); // url配置
						jumpToUserLoginActivity();
					} else {
						initUrl();
						jumpToMainActivity();
					}
					break;
				default:
					break;
				}
		}
	};

	private RelativeLayout splashContaner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		splashContaner = (RelativeLayout) findViewById(R.id.splashContaner);

		isJumpLogin = !AppContext.userInfoSP.getBoolean("isLogin", false);

		initView();
		checkUpdateApk();
		initCacheData();
	}

	private void initCacheData() {

		initAppBasic();
		initUserInfo();
		// 地区添加
		InitCacheData.getDataFromAssets(this, "region.txt");

	}

	/**
	 * Runs on every focus change, so device info is gathered again each time the window regains
	 * focus, not just once.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		InitCacheData.getDeviceInfo(this);
	}

	/**
	 * 初始化App必须的数据
	 */
	private void initAppBasic() {
		// 该处用于全局框架的搭建
		LoadSelfRefListView.emptyInitBg = R.drawable.loadselflistview_empty;
		LoadSelfRefListView.refreshInitBg = R.drawable.loadselftlistview_refresh;
		LoadSelfRefListView.progressBarInitBg = R.drawable.loading_progress_bar;
		LoadSelfRefListView.emptyCompoundInitBg = R.drawable.refresh_data;
		LoadSelfRefListView.emptyCompoundTxt = R.string.action_settings;
		LoadSelfRefListView.refreshCompoundInitBg = R.drawable.refresh_data;
		LoadSelfRefListView.refreshCompoundTxt = R.string.frame_tab_fragment_1;

		LoadSelfRefGridView.emptyInitBg = R.drawable.loadselflistview_empty;
		LoadSelfRefGridView.refreshInitBg = R.drawable.loadselftlistview_refresh;
		LoadSelfRefGridView.progressBarInitBg = R.drawable.loading_progress_bar;
		LoadSelfRefGridView.emptyCompoundInitBg = R.drawable.refresh_data;
		LoadSelfRefGridView.emptyCompoundTxt = R.string.action_settings;
		LoadSelfRefGridView.refreshCompoundInitBg = R.drawable.refresh_data;
		LoadSelfRefGridView.refreshCompoundTxt = R.string.frame_tab_fragment_1;

		AppFunctionContext.dialogBG = R.drawable.bg_border_white_corners;
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		// onCreate already posted the message through initView, and onResume follows it. The
		// hasMessages check stops a second jump from being queued on that first pass.
		if (startWay == StartWay.WAY_SINGLEVIEW && !mHandler.hasMessages(JumpToMain)) {
			mHandler.sendEmptyMessageDelayed(JumpToMain, showTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// Dropping the pending jump while paused keeps it from firing in the background. onResume
		// then re-posts it with a full showTime delay.
		mHandler.removeMessages(JumpToMain);
	}

	@Override
	protected void onDestroy() {
		mHandler.removeMessages(JumpToMain);
		super.onDestroy();
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		if (AppContext.userInfoSP != null) {
			// Missing values fall back to -1 for the id and null for nickname and project. Screens
			// reading Constant must cope with those.
			Constant.userId = AppContext.userInfoSP.getInt("userId", -1);// 用户Id
			Constant.userNickName = AppContext.userInfoSP.getString("nickname",
					null);// 用户昵称
            Constant.UserProject = AppContext.userInfoSP.getString("project",
                    null);// 用户项目
		}
	}

	protected void initView() {
		// startWay is private and only set by its initializer, so the WAY_SINGLEVIEW branch is the
		// one that runs here.
		switch (startWay) {
		case WAY_SINGLEVIEW:
			Message msg = mHandler.obtainMessage();
			msg.what = JumpToMain;
			mHandler.sendMessageDelayed(msg, showTime);
			break;
		case WAY_GUIDE:
			// The guide shows two pages, both using the launcher icon.
			int[] resIds = new int[] { R.drawable.ic_launcher,
					R.drawable.ic_launcher };
			GuidePageView guidePageView = new GuidePageView(this);
			formatGuidePage(guidePageView, resIds);
			setListener(guidePageView);
			splashContaner.addView(guidePageView);
			break;
		default:
			break;
		}
	}

	private void setListener(final GuidePageView guidePageView) {

	}

	private void formatGuidePage(final GuidePageView guidePageView,
			final int[] resIds) {
		guidePageView.setBannerAutoFling(false);
		guidePageView.setBannerCircleWidthAndGap(20, 8);
		guidePageView.setBannerShowCircle(false);
		guidePageView.startBannerAnimation(resIds);
		guidePageView.setOnBannerListener(new BannerView.OnBannerListener() {

			@Override
			public void OnBannerListener(int position) {
				// With two images the last index is 1. Reaching that page calls jumpToMainActivity
				// directly, without the login check or initUrl used by the handler path.
				if (resIds.length - 1 == position) // 最后一页
				{
					jumpToMainActivity();
				}
			}
		});
	}

	/**
	 * 向服务器发起请求：普通版本更新
	 */
	private void checkUpdateApk() {

		ServerProxy.checkUpdateApk(
				new Response.Listener<ResponseResult>() {
					@Override
					public void onResponse(ResponseResult response) {

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});

	}

	/**
	 * 获取设备的尺寸
	 */
	private void getDeviceInfo() {
		DeviceInfo mDeviceInfo = new DeviceInfo(this);
		AppContext.screenHeight = mDeviceInfo.getScreenHeight();
		AppContext.screenWidth = mDeviceInfo.getScreenWidth();
		AppContext.screenStatusHeight = mDeviceInfo.getDeviceStatusHeight(this);
		AppContext.screenTitleHeight = mDeviceInfo.getDeviceTitleHeight(this);
		AppContext.screenContentHeight = mDeviceInfo
				.getDeviceContentHeight(this);
	}

	/**
	 * 请求url
	 */
	private void initUrl() {
		// Reads the keys written by SettingActivity.save. The fallbacks match that screen's
		// defaults, and url_id holds the scheme-host-port prefix without the service path.
		SharedPreferences preferences = getSharedPreferences("My_url",MODE_PRIVATE);
		Urls.BASE = preferences.getString(
				"url",
				"http://www.iot-platform.example:5000/Brilabex/Things/AppServiceThing/Services/");
		Urls.Appkey = preferences.getString(
				"url_appkey",
				"YOUR_APP_KEY");

		Urls.Ip = preferences.getString("url_id", "http://www.iot-platform.example:5000");
	}

	private void jumpToMainActivity() {
		ActivityUtils.jumpTo(this, DeviceActivity.class, true);
	}

	private void jumpToUserLoginActivity() {
		ActivityUtils.jumpTo(this, UserLoginActivity.class, true);
	}

	@Override
	protected Class<? extends Activity> getAbsClass() {
		return SplashActivity.class;
	}
}
