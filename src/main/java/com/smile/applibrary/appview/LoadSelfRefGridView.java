/*
 * Grid variant of LoadSelfRefBase that uses a PullToRefreshGridView as its content. Retries,
 * pull-downs, pull-ups and item clicks become calls on one optional OnLoadGridViewListener. A page
 * counter is reset to 1 by refreshes and advanced by pull-ups.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.smile.applibrary.appview.PullToRefresh.PullToRefreshGridView;

/**
 * 带加载中/空数据/失败状态和下拉刷新、上拉加载的宫格。下拉刷新回到第1页，上拉加载下一页。
 */
public class LoadSelfRefGridView extends LoadSelfRefBase {
	/** 全局默认资源id(drawable) */
	public static int emptyInitBg, refreshInitBg, progressBarInitBg, emptyCompoundInitBg, refreshCompoundInitBg;
	/** 全局默认资源id(string) */
	public static int emptyCompoundTxt, refreshCompoundTxt;

	/**
	 * The constant order matches LoadSelfRefBase's LOADING, SUCCEED, ERROR, EMPTY, because
	 * refreshStatus passes the ordinal directly.
	 */
	public enum LoadGridStatue {
		STATUS_LOADING, STATUS_SUCCEED, STATUS_ERROR, STATUS_EMPTY
	}

	public interface OnLoadGridViewListener {
		void onRefreshDataListener(View view);

		void onLoadDataListener(int page, boolean isAppend);

		void onItemClickListener(AdapterView<?> parent, View view, int position);
	}

	private final PullToRefreshGridView gridView;
	private OnLoadGridViewListener listener;
	private int currentPage = 1;

	public LoadSelfRefGridView(Context context) {
		this(context, null);
	}

	public LoadSelfRefGridView(Context context, AttributeSet attrs) {
		// The static defaults are read here, so changing them affects only views created
		// afterwards. A value of 0 leaves that resource unset.
		super(context, attrs, emptyInitBg, refreshInitBg, progressBarInitBg, emptyCompoundInitBg, emptyCompoundTxt,
				refreshCompoundInitBg, refreshCompoundTxt);
		gridView = new PullToRefreshGridView(context);
		setContent(gridView);
		gridView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.onItemClickListener(parent, view, position);
				}
			}
		});
	}

	public PullToRefreshGridView getGridView() {
		return gridView;
	}

	public void setOnLoadGridViewListener(OnLoadGridViewListener listener) {
		this.listener = listener;
	}

	public void refreshStatus(LoadGridStatue statue) {
		showState(statue.ordinal());
	}

	@Override
	void onRetry(View v) {
		onRefresh(v);
	}

	@Override
	void onPullDown() {
		// A pull-down reports this view itself, while a retry reports the empty or error layer
		// that was clicked.
		onRefresh(this);
	}

	private void onRefresh(View v) {
		currentPage = 1;
		if (listener != null) {
			listener.onRefreshDataListener(v);
		}
	}

	@Override
	void onPullUp() {
		if (listener != null) {
			// The counter is advanced before the call, so the first pull-up after a refresh
			// requests page 2 and the next one page 3. isAppend is always true here.
			listener.onLoadDataListener(++currentPage, true);
		}
	}
}
