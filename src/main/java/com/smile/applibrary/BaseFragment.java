/*
 * Base class for fragments. onCreateView inflates the subclass's layout without attaching it,
 * keeps it for findViewById, and runs the four optional hooks in order before returning it.
 * activity holds the host activity passed to onAttach.
 */
package com.smile.applibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类。onCreateView加载getLayoutView()，再依次调用 findViews → formatViews →
 * setListener → populateData。
 */
public abstract class BaseFragment extends Fragment {
	protected Activity activity;
	private View viewContainer;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false because the fragment manager adds the returned view to container itself.
		viewContainer = inflater.inflate(getLayoutView(), container, false);
		findViews(viewContainer);
		formatViews();
		setListener();
		populateData();
		return viewContainer;
	}

	/** 在本Fragment的布局中查找控件 */
	protected View findViewById(int id) {
		// Returns null until onCreateView has inflated the layout.
		return viewContainer == null ? null : viewContainer.findViewById(id);
	}

	/** 布局资源id */
	protected abstract int getLayoutView();

	protected void findViews(View viewContainer) {
	}

	protected void formatViews() {
	}

	protected void setListener() {
	}

	protected void populateData() {
	}
}
