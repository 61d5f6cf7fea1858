/*
 * Wraps one content view under three overlay layers (empty, error, progress) and switches which
 * ones are visible through showState. Subclasses pass their default resource ids to the
 * constructor and must call setContent during construction. They then receive retry and pull
 * events through the three abstract hooks. When the content is a PullToRefreshBase, its refresh
 * listener forwards to onPullDown and onPullUp, and refreshComplete closes its hints.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;

/**
 * 加载中、内容、空数据、加载失败四种状态的容器，LoadSelfRef*的共同部分。空数据和失败页点击后
 * 重新加载(onRetry)。背景、图标和文字取子类的全局默认资源id，为0时不设。
 */
abstract class LoadSelfRefBase extends FrameLayout {
	/**
	 * Subclasses pass their enum's ordinal straight to showState, so each subclass enum must list
	 * loading, succeed, error and empty in this order.
	 */
	static final int LOADING = 0, SUCCEED = 1, ERROR = 2, EMPTY = 3;
	private final FrameLayout emptyContainer;
	private final TextView errorView;
	private final ProgressBar progressBar;
	private View content;

	LoadSelfRefBase(Context context, AttributeSet attrs, int emptyBg, int refreshBg, int progressBg,
			int emptyCompound, int emptyTxt, int refreshCompound, int refreshTxt) {
		super(context, attrs);
		emptyContainer = new FrameLayout(context);
		if (emptyBg != 0) {
			emptyContainer.setBackgroundResource(emptyBg);
		}
		emptyContainer.addView(label(context, emptyCompound, emptyTxt, "暂无数据"));
		errorView = label(context, refreshCompound, refreshTxt, "加载失败，点击重试");
		if (refreshBg != 0) {
			errorView.setBackgroundResource(refreshBg);
		}
		progressBar = new ProgressBar(context);
		if (progressBg != 0) {
			progressBar.setIndeterminateDrawable(getResources().getDrawable(progressBg));
		}
		// One listener serves both the empty page and the error page. It switches to the loading
		// state first, then hands the clicked view to onRetry.
		OnClickListener retry = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showState(LOADING);
				onRetry(v);
			}
		};
		emptyContainer.setOnClickListener(retry);
		errorView.setOnClickListener(retry);
		addView(emptyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Children are added in this order, so the progress bar is drawn above the empty and error
		// layers.
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private TextView label(Context context, int compound, int txt, String defaultTxt) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setText(txt != 0 ? context.getString(txt) : defaultTxt);
		// The drawable goes in the top slot, above the text; an id of 0 leaves that slot empty.
		tv.setCompoundDrawablesWithIntrinsicBounds(0, compound, 0, 0);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return tv;
	}

	/** 内容控件放在最底层；拉动刷新时回调onPullDown/onPullUp */
	void setContent(View view) {
		content = view;
		// Index 0 puts the content under the three layers the constructor already added.
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (view instanceof PullToRefreshBase) {
			((PullToRefreshBase<?>) view).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onPullDownToRefresh() {
					onPullDown();
				}

				@Override
				public void onPullUpToRefresh() {
					onPullUp();
				}
			});
		}
		// showState reads content, so it must not run before this method has set it.
		showState(SUCCEED);
	}

	/** 加载中只叠加进度圈，其余状态各自只显示一层 */
	void showState(int state) {
		progressBar.setVisibility(state == LOADING ? VISIBLE : GONE);
		emptyContainer.setVisibility(state == EMPTY ? VISIBLE : GONE);
		errorView.setVisibility(state == ERROR ? VISIBLE : GONE);
		// In the loading state the content stays visible under the centered progress bar; the
		// empty and error states hide it.
		content.setVisibility(state == SUCCEED || state == LOADING ? VISIBLE : GONE);
	}

	/** 结束下拉/上拉的刷新状态 */
	public void refreshComplete() {
		if (content instanceof PullToRefreshBase) {
			((PullToRefreshBase<?>) content).onRefreshComplete();
		}
	}

	/** 空数据页，可清空后放入自定义提示 */
	public FrameLayout getEmptyContainer() {
		return emptyContainer;
	}

	abstract void onRetry(View v);

	abstract void onPullDown();

	abstract void onPullUp();
}
