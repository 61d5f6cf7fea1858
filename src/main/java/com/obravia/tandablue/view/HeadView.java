/*
 * Builds a header from an inflated layout that holds a round avatar, a name label and a circular
 * progress bar. The name is filled from Constant.userNickName at construction. When the progress
 * bar reports it can stop, the stored animation, if present, is started on it. The header
 * container ignores taps until setActivity is called; after that, taps open PersonalInfoActivity,
 * except those that come within Constant.jumpLongTime of the last accepted tap.
 */
package com.obravia.tandablue.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smile.applibrary.appview.RoundImageView;
import com.smile.applibrary.screenadapter.ActivityUtils;
import com.obravia.tandablue.R;
import com.obravia.tandablue.activity.PersonalInfoActivity;
import com.obravia.tandablue.utils.Constant;
import com.obravia.tandablue.utils.LayoutUtil;

public class HeadView extends RelativeLayout {

	private CircleProgressBar circleProgressBar;
	private RoundImageView workcheck_headImg;
	private TextView bluetooth_name;
	private FrameLayout headContainer;
	/**
	 * Animation started on the progress bar once it reports it can stop; while null, the bar is
	 * left as it is.
	 */
	private Animation forecastButtonAnimation;

	public HeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);

	}

	public HeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public HeadView(Context context) {
		super(context);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Inflates into this layout itself, so the findViewById calls below search the inflated
		// children.
		inflate(getContext(), R.layout.view_layout_head, this);

		workcheck_headImg = (RoundImageView) findViewById(R.id.bluetooth_headImg);
		bluetooth_name = (TextView) findViewById(R.id.bluetooth_name);
		headContainer = (FrameLayout) findViewById(R.id.bluebooth_headContainer);
		circleProgressBar = (CircleProgressBar) findViewById(R.id.bluetooth_headAnima);
		circleProgressBar.setBackgroundColor(Color.WHITE, Color.TRANSPARENT);

		// When the bar reports it can stop, forecastButtonAnimation, if set, is started on it.
		circleProgressBar.setOnProgressStopListener(new CircleProgressBar.OnProgressStopListener() {
			@Override
			public void onProgressCanStop() {
				if (forecastButtonAnimation != null) {
					circleProgressBar.startAnimation(forecastButtonAnimation);
				}
			}
		});
		setListener();
		workcheck_headImg.setBackgroundResource(R.drawable.head_default);
		LayoutUtil.setText(bluetooth_name, Constant.userNickName);
	}

	private void setListener() {

	}

	public void setActivity(final Activity activity) {
		headContainer.setOnClickListener(new OnClickListener() {
			// Time of the last accepted tap, kept per listener; starting at 0 lets the first tap
			// through.
			long lastClick = 0;

			@Override
			public void onClick(View v) {
				if (System.currentTimeMillis() - lastClick >= Constant.jumpLongTime) {
					lastClick = System.currentTimeMillis();
					ActivityUtils.jumpTo(activity, PersonalInfoActivity.class, false);
				}
			}
		});
	}

	/**
	 * Exposes the avatar so callers can replace the default head image set in initView.
	 */
	public RoundImageView getRoundImageView() {
		return workcheck_headImg;
	}

	public TextView getTextView() {
		return bluetooth_name;
	}
	
	public void startAnim(){
		
	}
}
