/*
 * Base class for screens. onCreate registers the activity with AppManager and then runs the hooks
 * before and after setContentView; onDestroy removes the activity again. Every hook except
 * getLayoutView and getAbsClass does nothing unless overridden.
 */
package com.smile.applibrary;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.smile.applibrary.screenadapter.AppManager;

/**
 * 界面基类。onCreate依次调用 getBundle → setContentView(getLayoutView()) → findViews →
 * formatViews → setListener → populateData，并把界面加入AppManager的界面栈。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	protected FragmentManager fragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, which runs before the superclass tears down.
		AppManager.getAppManager().addActivity(this);
		fragmentManager = getSupportFragmentManager();
		// getBundle runs before the layout and the other hooks so they can use what it reads;
		// fragmentManager is already set when it runs.
		getBundle();
		setContentView(getLayoutView());
		findViews();
		formatViews();
		setListener();
		populateData();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 读取启动参数 */
	protected void getBundle() {
	}

	/** 查找控件 */
	protected void findViews() {
	}

	/** 设置控件样式 */
	protected void formatViews() {
	}

	/** 设置监听 */
	protected void setListener() {
	}

	/** 加载数据 */
	protected void populateData() {
	}

	/** 布局资源id */
	protected abstract int getLayoutView();

	/** 当前界面的class */
	protected abstract Class<? extends Activity> getAbsClass();
}
