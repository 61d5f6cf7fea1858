/*
 * Supplies a plain GridView as the refreshable view of PullToRefreshBase and forwards the column
 * count, spacing and adapter setters to it.
 */
package com.smile.applibrary.appview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新的GridView；常用的GridView设置直接转给内部的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		this(context, null);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// This runs during the PullToRefreshBase constructor, so it relies only on the given
		// context.
		return new GridView(context);
	}

	public void setNumColumns(int numColumns) {
		getRefreshableView().setNumColumns(numColumns);
	}

	public void setHorizontalSpacing(int spacing) {
		getRefreshableView().setHorizontalSpacing(spacing);
	}

	public void setVerticalSpacing(int spacing) {
		getRefreshableView().setVerticalSpacing(spacing);
	}

	public void setAdapter(ListAdapter adapter) {
		// Setting the adapter here or on getRefreshableView() has the same effect.
		getRefreshableView().setAdapter(adapter);
	}
}
