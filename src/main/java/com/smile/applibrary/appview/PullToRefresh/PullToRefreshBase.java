/*
 * Vertical LinearLayout with a header hint, the refreshable view and a footer hint. Both hints
 * start at height 0, and the middle view takes the remaining space. onInterceptTouchEvent decides
 * whether a drag becomes a pull; onTouchEvent grows the matching hint and, on release, either
 * starts a refresh or collapses it. No new pull starts until the owner calls onRefreshComplete.
 */
package com.smile.applibrary.appview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的容器：头部提示、可刷新的控件T、尾部提示。控件滚到顶部时下拉、滚到底部时
 * 上拉，拉过阈值松手即进入刷新并通知OnRefreshListener，onRefreshComplete()收起提示。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 不能拉动 */
		DISABLED,
		/** 可下拉刷新，也可上拉加载 */
		BOTH
	}

	public interface OnRefreshListener {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	private static final float FRICTION = 2.0f;
	private final T refreshableView;
	private final TextView header, footer;
	private final int threshold, touchSlop;
	private Mode mode = Mode.BOTH;
	private OnRefreshListener onRefreshListener;
	private float startY;
	/** 1 下拉中，-1 上拉中，0 未拉动 */
	private int pulling;
	private int distance;
	private boolean refreshing;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The pull threshold is 60 dp converted to pixels; at density 2.0 it is 120 px.
		threshold = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = hintView(context);
		footer = hintView(context);
		// This is called from the base constructor, so a subclass override runs before the
		// subclass's own fields are initialized.
		refreshableView = createRefreshableView(context, attrs);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView hintView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 结束刷新，收起头部和尾部 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = 0;
		showHint(header, 0, "");
		showHint(footer, 0, "");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - startY;
			// A pull-down starts only once the finger has moved past the touch slop and the inner
			// view cannot scroll further up. The pull-up case mirrors this at the bottom.
			if (dy > touchSlop && !refreshableView.canScrollVertically(-1)) {
				pulling = 1;
			} else if (dy < -touchSlop && !refreshableView.canScrollVertically(1)) {
				pulling = -1;
			}
			if (pulling != 0) {
				// startY is reset here so the pull distance is measured from the point of
				// interception. Returning true routes the rest of the gesture to onTouchEvent.
				startY = ev.getY();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == 0 || refreshing) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Multiplying by pulling makes the distance positive in either direction, and dividing
			// by FRICTION halves it. For example, a 240 px drag gives 120 px, which meets a 120 px
			// threshold. Moving back past the start clamps the distance to 0.
			distance = Math.max(0, (int) ((ev.getY() - startY) * pulling / FRICTION));
			boolean past = distance >= threshold;
			if (pulling > 0) {
				showHint(header, distance, past ? "松开刷新" : "下拉刷新");
			} else {
				showHint(footer, distance, past ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never starts a refresh, even when the pull is past the threshold.
			if (distance >= threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setRefreshing(pulling > 0);
			} else {
				onRefreshComplete();
			}
			distance = 0;
			return true;
		default:
			return true;
		}
	}

	/** 进入刷新状态并通知监听：fromStart为true是下拉刷新，否则是上拉加载 */
	private void setRefreshing(boolean fromStart) {
		refreshing = true;
		// The hint stays open at the threshold height until onRefreshComplete sets it back to 0.
		showHint(fromStart ? header : footer, threshold, "正在加载…");
		if (onRefreshListener != null) {
			if (fromStart) {
				onRefreshListener.onPullDownToRefresh();
			} else {
				onRefreshListener.onPullUpToRefresh();
			}
		}
	}

	private void showHint(TextView hint, int height, String text) {
		hint.setText(text);
		hint.getLayoutParams().height = height;
		hint.requestLayout();
	}
}
