/*
 * Static helpers that build an explicit Intent for the target Activity, optionally with extras.
 * They start it normally or for a result, then finish the caller when isFinish is true.
 */
package com.smile.applibrary.screenadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转；isFinish为true时关闭当前界面
 */
public class ActivityUtils {

	public static void jumpTo(Activity from, Class<? extends Activity> to, boolean isFinish) {
		jumpTo(from, to, isFinish, null);
	}

	public static void jumpTo(Activity from, Class<? extends Activity> to, boolean isFinish, Bundle extras) {
		from.startActivity(intent(from, to, extras));
		if (isFinish) {
			from.finish();
		}
	}

	public static void jumpToForResult(Activity from, Class<? extends Activity> to, boolean isFinish, int requestCode) {
		jumpToForResult(from, to, isFinish, requestCode, null);
	}

	public static void jumpToForResult(Activity from, Class<? extends Activity> to, boolean isFinish, int requestCode,
			Bundle extras) {
		from.startActivityForResult(intent(from, to, extras), requestCode);
		if (isFinish) {
			from.finish();
		}
	}

	private static Intent intent(Activity from, Class<? extends Activity> to, Bundle extras) {
		Intent intent = new Intent(from, to);
		// A null Bundle adds nothing; otherwise all its entries are added to the Intent.
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
}
