/*
 * Support-and-maintenance menu screen showing the user's project name as a title and three buttons
 * that open the maintenance request, feedback and OAActivity screens. It fills the MenuActivity
 * hooks in order: findViews binds the views and registers the screen with setRayMenu, formatViews
 * sets the title and header offset, and setListener wires the buttons. Each hook calls its super
 * version first, so base-class setup happens before this screen's own.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smile.applibrary.screenadapter.ActivityUtils;
import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;
import com.obravia.tandablue.view.HeadView;

public class SupportMaintainActivity extends MenuActivity {

	@Override
	protected FrameBaseActivity getActivity() {
		return this;
	}

	@Override
	protected int getLayoutView() {
		return R.layout.activity_menu_supportmaintain;
	}

	private TextView title;
	private LinearLayout titleContainer;
	private Button applyBtn;
	private Button feedbackBtn;
	private Button QABtn;
	private HeadView headView;
	@Override
	protected void findViews() {
		super.findViews();
		setRayMenu(this);
		title = (TextView) findViewById(R.id.supportMaintian_title);
		applyBtn = (Button) findViewById(R.id.supportMaintian_apply);
		feedbackBtn = (Button) findViewById(R.id.supportMaintian_feedback);
		QABtn = (Button) findViewById(R.id.supportMaintian_QA);
		headView = (HeadView) findViewById(R.id.supportMaintian_headView);
		titleContainer = (LinearLayout) findViewById(R.id.supportMaintian_personalInfoContainer);

	}

	@Override
	protected void formatViews() {
		super.formatViews();
		// Constant.UserProject is loaded by SplashActivity.initUserInfo and may be null when no
		// project was stored.
		LayoutUtil.setText(title, Constant.UserProject);
		ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) titleContainer
						.getLayoutParams();
		// Offsets the header by the status-bar height measured at startup, so the title sits below
		// the status bar.
		titleParams.topMargin = AppContext.screenStatusHeight;
	}

	@Override
	protected void setListener() {
		super.setListener();

		applyBtn.setOnClickListener(new View.OnClickListener() {
			 // Each listener keeps its own lastClick, so the throttle is per button. The first
			 // click passes because lastClick starts at 0, and a later click within
			 // Constant.jumpLongTime milliseconds of the last accepted one is ignored.
			 long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getActivity(), MaintainActivity.class, false);
				}
			}
		});
		feedbackBtn.setOnClickListener(new View.OnClickListener() {
			 long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getActivity(), FeedbackActivity.class, false);
				}
			}
		});
		QABtn.setOnClickListener(new View.OnClickListener() {
			 long lastClick = 0;
			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(getActivity(), OAActivity.class, false);
				}

			}
		});
	}


	@Override
	protected Class<? extends Activity> getAbsClass() {
		return SupportMaintainActivity.class;
	}


}
