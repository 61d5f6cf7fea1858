/*
 * Lazily created singleton holding the list of live activities, which AbstractActivity adds to and
 * removes from.
 */
package com.smile.applibrary.screenadapter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面栈：基类在创建时加入、销毁时移出
 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every registered activity that is not finishing yet and empties the stack.
	 */
	public void finishAllActivity() {
		// Iterating over a copy and clearing the list first keeps later removeActivity calls from
		// changing the list being looped over.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
