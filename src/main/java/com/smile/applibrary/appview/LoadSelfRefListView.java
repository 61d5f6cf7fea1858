/*
 * List variant of LoadSelfRefBase that uses a PullToRefreshListView as its content. Retries,
 * pull-downs, pull-ups and item clicks become calls on one optional OnLoadListViewListener. A page
 * counter is reset to 1 by refreshes and advanced by pull-ups, and setMode can switch pulling off
 * entirely.
 */
package com.smile.applibrary.appview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.smile.applibrary.appview.PullToRefresh.PullToRefreshBase;
import com.smile.applibrary.appview.PullToRefresh.PullToRefreshListView;

/**
 * 带加载中/空数据/失败状态和下拉刷新、上拉加载的列表。下拉刷新回到第1页，上拉加载下一页。
 */
public class LoadSelfRefListView extends LoadSelfRefBase {
	/** 全局默认资源id(drawable) */
	public static int emptyInitBg, refreshInitBg, progressBarInitBg, emptyCompoundInitBg, refreshCompoundInitBg;
	/** 全局默认资源id(string) */
	public static int emptyCompoundTxt, refreshCompoundTxt;

	/**
	 * The order must match LoadSelfRefBase's state constants, since refreshStatus passes the
	 * ordinal directly.
	 */
	public enum LoadSelfRefListDataStatue {
		STATUS_LOADING, STATUS_SUCCEED, STATUS_ERROR, STATUS_EMPTY
	}

	public interface OnLoadListViewListener {
		void OnRefreshDataListener(View v);

		void OnLoadDataListener(int currentPage, boolean isAppend);

		void OnItemClickListener(AdapterView<?> parent, View view, int position);
	}

	private final PullToRefreshListView listView;
	private OnLoadListViewListener listener;
	private int currentPage = 1;

	public LoadSelfRefListView(Context context) {
		this(context, null);
	}

	public LoadSelfRefListView(Context context, AttributeSet attrs) {
		// Reads this class's own static defaults, which are separate from the grid's. Values
		// changed later only affect views constructed afterwards.
		super(context, attrs, emptyInitBg, refreshInitBg, progressBarInitBg, emptyCompoundInitBg, emptyCompoundTxt,
				refreshCompoundInitBg, refreshCompoundTxt);
		listView = new PullToRefreshListView(context);
		setContent(listView);
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					listener.OnItemClickListener(parent, view, position);
				}
			}
		});
	}

	/**
	 * Returns the inner ListView rather than the pull wrapper, so adapters are set directly on it.
	 */
	public ListView getListView() {
		return listView.getRefreshableView();
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		listView.setMode(mode);
	}

	public void setOnLoadListViewListener(OnLoadListViewListener listener) {
		this.listener = listener;
	}

	public void refreshStatus(LoadSelfRefListDataStatue statue) {
		showState(statue.ordinal());
	}

	@Override
	void onRetry(View v) {
		onRefresh(v);
	}

	@Override
	void onPullDown() {
		onRefresh(this);
	}

	private void onRefresh(View v) {
		// Only OnRefreshDataListener is called here. The reset means the next pull-up requests
		// page 2.
		currentPage = 1;
		if (listener != null) {
			listener.OnRefreshDataListener(v);
		}
	}

	@Override
	void onPullUp() {
		if (listener != null) {
			// Because of the pre-increment, the pages requested after each refresh run 2, 3 and so
			// on, always with isAppend true.
			listener.OnLoadDataListener(++currentPage, true);
		}
	}
}
