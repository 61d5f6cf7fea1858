/*
 * Base Activity that registers itself with the AppManager stack after creation and unregisters
 * before destruction. Subclasses must report their own class through getAbsClass.
 */
package com.smile.applibrary.screenadapter;

import android.app.Activity;
import android.os.Bundle;

/**
 * 不带Fragment的界面基类：加入AppManager的界面栈，销毁时移出
 */
public abstract class AbstractActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/** 当前界面的class */
	protected abstract Class<? extends Activity> getAbsClass();
}
