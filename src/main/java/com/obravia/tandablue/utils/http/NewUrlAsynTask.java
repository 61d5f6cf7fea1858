/*
 * Sends one POST off the main thread through HttpConnUtils.sendnewPost and wraps the raw reply
 * string as the rows of a ResponseResult. It then hands that result, with requestCode, to
 * PopulateResultInterface.afterPopulate on the main thread. The constructors choose optional
 * feedback: a loading dialog shown as soon as the task is constructed, or a list or grid view.
 * That view enters the loading state in onPreExecute and the succeeded state in onPostExecute.
 * execute needs at least two strings, with the url first.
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

public class NewUrlAsynTask extends AsyncTask<String, Integer, ResponseResult> {
    private String parame;
    /**
     * Stays -1 unless a constructor supplies a code; it is passed back to afterPopulate so one
     * handler can tell tasks apart.
     */
    private int requestCode = -1;
    private Dialog mDialog;
    private String urlName;
    private PopulateResultInterface mPopulateResultInterface;
    private LoadSelfRefGridView mLoadSelfRefGridView = null;
    private LoadSelfRefListView mLoadSelfRefListView = null;

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface) {
        this.mPopulateResultInterface = mPopulateResultInterface;
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, int requestCode) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.requestCode = requestCode;
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, Activity activity) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        // The dialog is shown here, from the thread that constructs the task and before execute is
        // called.
        showDialog(activity);
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, Activity activity, int requestCode) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.requestCode = requestCode;
        showDialog(activity);
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, LoadSelfRefGridView mainGridPullRefreshView) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.mLoadSelfRefGridView = mainGridPullRefreshView;
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, LoadSelfRefGridView mainGridPullRefreshView, int requestCode) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.mLoadSelfRefGridView = mainGridPullRefreshView;
        this.requestCode = requestCode;
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, LoadSelfRefListView mainListPullRefreshView) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.mLoadSelfRefListView = mainListPullRefreshView;
    }

    public NewUrlAsynTask(PopulateResultInterface mPopulateResultInterface, LoadSelfRefListView mainListPullRefreshView, int requestCode) {
        this.mPopulateResultInterface = mPopulateResultInterface;
        this.mLoadSelfRefListView = mainListPullRefreshView;
        this.requestCode = requestCode;
    }


    /**
     * 关闭动画
     */
    public void dimissLoading() {
        // Repeat calls do nothing once the dialog is hidden. onPostExecute reaches this three
        // times: twice through refreshStatus and once directly.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 打开动画
     *
     * @param activity
     */
    private void showDialog(Activity activity) {
        // An existing dialog is reused and only shown again when hidden, so a second call does not
        // stack dialogs.
        if (mDialog == null || !mDialog.isShowing()) {
            if (mDialog == null) {
                mDialog = new Dialog(activity, R.style.loading_dialog);
            }
            mDialog.setContentView(R.layout.view_loading);
            mDialog.show();
        }
    }


    @Override
    protected ResponseResult doInBackground(String... params) {
        // Throws ArrayIndexOutOfBoundsException unless execute received at least two arguments;
        // params[1] is stored in parame.
        urlName = params[0];
        parame = params[1];
        // Runs on the background thread; whatever string comes back becomes rows unchanged.
        String result = HttpConnUtils.sendnewPost(urlName, Urls.Appkey);
        Log.i("TAG", "sendnewPostresult:" + result);
        ResponseResult mResponseResult = new ResponseResult();
        mResponseResult.setRows(result);
        return mResponseResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Views enter the loading state before beforePopulate is called.
        refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_LOADING);
        refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_LOADING);
        mPopulateResultInterface.beforePopulate();
    }

    @Override
    protected void onPostExecute(ResponseResult result) {
        super.onPostExecute(result);
        // Views are marked succeeded whatever the reply contains; the interface decides how to
        // treat empty rows.
        refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_SUCCEED);
        refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_SUCCEED);
        mPopulateResultInterface.afterPopulate(result, requestCode);
        dimissLoading();
    }

    /**
     * Copies dataShape and rows only when the key is present and not JSON null. A JSONException
     * keeps the fields set so far, and a null json gives null.
     */
    private ResponseResult parseResonse(JSONObject json) {
        ResponseResult mResponseResult = null;
        if (json == null) {
            Logger.w("netdata", "解析出错");
            return null;
        } else {
            mResponseResult = new ResponseResult();
            try {
                if (!json.isNull("dataShape") && json.getString("dataShape") != null) {
                    mResponseResult.setDataShape(json.getString("dataShape"));
                }
                if (!json.isNull("rows") && json.getString("rows") != null) {
                    mResponseResult.setRows(json.getString("rows"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return mResponseResult;
        }
    }

    /**
     * Calls refreshComplete unless the status is loading, even when this view is null. That ends
     * every refresh and dismisses the dialog.
     */
    private void refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue statue) {
        if (mLoadSelfRefListView != null) {
            mLoadSelfRefListView.refreshStatus(statue);
        }
        if (statue != LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_LOADING) {
            refreshComplete();
        }
        Log.i("TAG", "刷新方法");
    }

    /**
     * Mirrors the list overload for the grid view.
     */
    private void refreshStatus(LoadSelfRefGridView.LoadGridStatue statue) {
        if (mLoadSelfRefGridView != null) {
            mLoadSelfRefGridView.refreshStatus(statue);
        }
        if (statue != LoadSelfRefGridView.LoadGridStatue.STATUS_LOADING) {
            refreshComplete();
        }
    }

    /**
     * Stops whichever views were given, then hides the dialog if it is showing.
     */
    private void refreshComplete() {
        if (mLoadSelfRefListView != null) {
            mLoadSelfRefListView.refreshComplete();
            Log.i("TAG", "停止刷新方法");
        }
        if (mLoadSelfRefGridView != null) {
            mLoadSelfRefGridView.refreshComplete();
        }
        dimissLoading();
    }
}
