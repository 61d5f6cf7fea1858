/*
 * Runs one POST off the main thread and hands the parsed ResponseResult to a
 * PopulateResultInterface. execute must receive the URL and the parameter string; doInBackground
 * posts them with Urls.Appkey, parses the reply as JSON and copies its dataShape and rows into the
 * result. Before the request, onPreExecute puts any given list or grid view into its loading state
 * and calls beforePopulate. Afterwards, onPostExecute marks those views succeeded, ends their
 * refresh, calls afterPopulate with the result and requestCode, and dismisses the loading dialog
 * that the Activity constructors show.
 */
package com.obravia.tandablue.utils.http;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;

import com.smile.applibrary.appview.LoadSelfRefGridView;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.smile.applibrary.utils.Logger;
import com.obravia.tandablue.R;
import com.obravia.tandablue.inter.PopulateResultInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求下来数据
 * 
 * 
 */
public class UrlAsynTask extends AsyncTask<String, Integer, ResponseResult> {
	private String urlName;
	private Dialog mDialog;
	private String parame;
	/**
	 * Stays -1 unless a constructor sets it. It is passed back unchanged to afterPopulate so one
	 * interface can tell its requests apart.
	 */
	private int requestCode = -1;
	private PopulateResultInterface mPopulateResultInterface;
	private LoadSelfRefListView mLoadSelfRefListView;
	private LoadSelfRefGridView mLoadSelfRefGridView;

	public UrlAsynTask(PopulateResultInterface valueResultInterface) {
		this.mPopulateResultInterface = valueResultInterface;
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			int requestCode) {
		this.mPopulateResultInterface = valueResultInterface;
		this.requestCode = requestCode;

	}

	/**
	 * Shows the dialog during construction, so this constructor must run on the UI thread with a
	 * live Activity.
	 */
	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			Activity activity) {
		this.mPopulateResultInterface = valueResultInterface;
		showDialog(activity);
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			Activity activity, int requestCode) {
		this.mPopulateResultInterface = valueResultInterface;
		this.requestCode = requestCode;
		showDialog(activity);
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			LoadSelfRefGridView mLoadSelfRefGridView) {
		this.mPopulateResultInterface = valueResultInterface;
		this.mLoadSelfRefGridView = mLoadSelfRefGridView;
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			LoadSelfRefGridView mLoadSelfRefGridView, int requestCode) {
		this.mPopulateResultInterface = valueResultInterface;
		this.mLoadSelfRefGridView = mLoadSelfRefGridView;
		this.requestCode = requestCode;
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			LoadSelfRefListView mLoadSelfRefListView) {
		this.mPopulateResultInterface = valueResultInterface;
		this.mLoadSelfRefListView = mLoadSelfRefListView;
	}

	public UrlAsynTask(PopulateResultInterface valueResultInterface,
			LoadSelfRefListView mLoadSelfRefListView, int requestCode) {
		this.mPopulateResultInterface = valueResultInterface;
		this.mLoadSelfRefListView = mLoadSelfRefListView;
		this.requestCode = requestCode;
	}

	/**
	 * 关闭拦截层
	 */
	public void dimissLoading() {

		// The guard makes repeat calls harmless; a single onPostExecute reaches this method three
		// times.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();

		}

	}

	/**
	 * 弹出拦截层
	 * 
	 * @param activity
	 */
	private void showDialog(Activity activity) {

		if (mDialog == null || !mDialog.isShowing()) {
			// An existing dialog is reused; only the first call creates one.
			if (mDialog == null) {
				mDialog = new Dialog(activity, R.style.loading_dialog);
			}
			mDialog.setContentView(R.layout.view_loading);
			mDialog.show();

		}
	}

	@Override
	protected ResponseResult doInBackground(String... arg0) {

		// Expects at least two arguments, the URL at index 0 and the parameter string at index 1.
		// Fewer than two throws ArrayIndexOutOfBoundsException.
		urlName = arg0[0];
		parame = arg0[1];
		String result = HttpConnUtils.sendPost(urlName, parame, Urls.Appkey);

		JSONObject json = null;
		Log.i("TAG", "result:" + result);
		// On a JSONException, json stays null and parseResonse then returns null, so afterPopulate
		// receives null whenever the reply is not a JSON object.
		try {
			json = new JSONObject(result);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ResponseResult mResponseResult = parseResonse(json);

		return mResponseResult;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Each view is set to loading only if that view was given.
		if (mLoadSelfRefListView != null) {
			mLoadSelfRefListView.refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_LOADING);
		}
		if (mLoadSelfRefGridView != null) {
			mLoadSelfRefGridView.refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_LOADING);
		}
		mPopulateResultInterface.beforePopulate();
	}

	@Override
	protected void onPostExecute(ResponseResult result) {
		super.onPostExecute(result);
		// Views are marked succeeded whatever the result, including null, so afterPopulate must
		// check the result itself. Each refreshStatus call also runs refreshComplete, so the
		// dialog is already dismissed when afterPopulate runs.
		refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_SUCCEED);
		refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_SUCCEED);
		mPopulateResultInterface.afterPopulate(result, requestCode);
		dimissLoading();
	}

	/**
	 * 解析数据
	 * 
	 * @param json_request_Resonse
	 * @return
	 */
	private ResponseResult parseResonse(JSONObject json_request_Resonse) {
		if (json_request_Resonse == null) {
			Logger.w("netdata", "解析出错");
			return null;

		}

		ResponseResult mResponseResult = new ResponseResult();
		try {

			// Each field is set only when its key is present and not JSON null; otherwise it keeps
			// its ResponseResult default. getString returns the value as text, so a JSON array
			// under rows, for example, is stored as its JSON string.
			if (!json_request_Resonse.isNull("dataShape")
					&& json_request_Resonse.getString("dataShape") != null) {
				mResponseResult
						.setDataShape(json_request_Resonse
								.getString("dataShape"));
			}
			if (!json_request_Resonse.isNull("rows")
					&& json_request_Resonse.getString("rows") != null) {
				mResponseResult.setRows(json_request_Resonse.getString("rows"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mResponseResult;

	}

	/**
	 * 刷新状态
	 */
	private void refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue succeed) {
		if (mLoadSelfRefListView != null) {
			mLoadSelfRefListView.refreshStatus(succeed);

		}
		// Both refreshStatus overloads call this, so each one completes both views, not just its
		// own.
		refreshComplete();

	}

	/**
	 * 刷新状态
	 */
	private void refreshStatus(LoadSelfRefGridView.LoadGridStatue succeed) {
		if (mLoadSelfRefGridView != null) {
			mLoadSelfRefGridView.refreshStatus(succeed);

		}
		refreshComplete();

	}

	/**
	 * Ends the refresh on whichever views exist, then closes the dialog.
	 */
	private void refreshComplete() {
		if (mLoadSelfRefListView != null) {
			mLoadSelfRefListView.refreshComplete();
		}
		if (mLoadSelfRefGridView != null) {
			mLoadSelfRefGridView.refreshComplete();

		}
		dimissLoading();
	}
}
