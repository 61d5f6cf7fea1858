/*
 * Variant of LoadSelfRefBase whose content is a pull-to-refresh ScrollView holding a FrameLayout
 * that callers fill through getLayoutContainer. It passes 0 for every resource, so no custom
 * backgrounds, icons or texts are set. Its status enum has no empty state.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;

/**
 * 带加载中/失败状态和下拉刷新、上拉加载的任意内容容器。每次拉动先回调简单的
 * onRefreshDataListener/onLoadDataListener，再回调分页的OnLoadDataListener(页码, 是否刷新)。
 */
public class LoadSelfRefLayout extends LoadSelfRefBase {

	public enum LoadLayoutDataStatue {
		STATUS_LOADING, STATUS_SUCCEED, STATUS_ERROR
	}

	public interface OnLoadLayoutListener {
		void onRefreshDataListener(View view);

		void onLoadDataListener();

		void OnLoadDataListener(int currentPage, boolean isRefresh);
	}

	private final FrameLayout layoutContainer;
	private OnLoadLayoutListener listener;
	private int currentPage = 1;

	public LoadSelfRefLayout(Context context) {
		this(context, null);
	}

	public LoadSelfRefLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 0, 0, 0, 0, 0, 0, 0);
		// This must be created before setContent's argument is built, because the
		// PullToRefreshBase constructor calls createRefreshableView, which adds this container.
		layoutContainer = new FrameLayout(context);
		setContent(new PullToRefreshBase<ScrollView>(context, null) {
			@Override
			protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
				ScrollView scrollView = new ScrollView(context);
				// Fill viewport stretches the container to at least the scroll view's height when
				// its content is shorter.
				scrollView.setFillViewport(true);
				scrollView.addView(layoutContainer);
				return scrollView;
			}
		});
	}

	/** 放置内容的容器 */
	public FrameLayout getLayoutContainer() {
		return layoutContainer;
	}

	public void setOnLoadLayoutListener(OnLoadLayoutListener listener) {
		this.listener = listener;
	}

	public void refreshStatus(LoadLayoutDataStatue statue) {
		showState(statue.ordinal());
	}

	@Override
	void onRetry(View v) {
		refresh(v);
	}

	@Override
	void onPullDown() {
		refresh(this);
	}

	private void refresh(View v) {
		currentPage = 1;
		if (listener != null) {
			listener.onRefreshDataListener(v);
			// Example: after pull-ups for pages 2 and 3, a pull-down or retry sends page 1 with
			// isRefresh true, right after the simple refresh callback.
			listener.OnLoadDataListener(currentPage, true);
		}
	}

	@Override
	void onPullUp() {
		if (listener != null) {
			listener.onLoadDataListener();
			listener.OnLoadDataListener(++currentPage, false);
		}
	}
}
