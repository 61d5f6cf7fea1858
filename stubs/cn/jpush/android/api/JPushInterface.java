/*
 * Stand-in for the push service SDK's JPushInterface (the SDK jar is not served). It keeps only
 * the five members the app calls; no push messages arrive. The registration id is a random id
 * made once per install and kept in SharedPreferences.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static boolean debug;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		String id = getRegistrationID(context);
		if (debug) {
			Log.d(TAG, "init, registration id " + id);
		}
	}

	public static void onResume(Context context) {
		if (debug) {
			Log.d(TAG, "onResume " + context.getClass().getSimpleName());
		}
	}

	public static void onPause(Context context) {
		if (debug) {
			Log.d(TAG, "onPause " + context.getClass().getSimpleName());
		}
	}

	public static String getRegistrationID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
