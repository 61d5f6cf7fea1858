/*
 * Bridges Volley callbacks to a subclass by handing out response and error listeners. These drive
 * the loading state of an optional layout, list or grid view, then call the subclass hooks. Each
 * constructor stores at most one view and puts it into the loading state at once, so the view must
 * be non-null. On a response, non-empty rows go to onSucess and null or empty rows go to onFailed,
 * with views marked succeeded either way. On an error, onError runs before the views are marked as
 * errored, and both paths hide the prompt window through refreshComplete.
 */
package com.obravia.tandablue.utils.http;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.smile.applibrary.appview.LoadSelfRefGridView;
import com.smile.applibrary.appview.LoadSelfRefLayout;
import com.smile.applibrary.appview.LoadSelfRefListView;
import com.obravia.tandablue.utils.PromptWindowUtil;

public abstract class HttpListener {

    private LoadSelfRefLayout loadSelfRefLayout;
    private LoadSelfRefListView loadSelfRefListView;
    private LoadSelfRefGridView loadSelfRefGrid;

    /**
     * With no view given, only the subclass callbacks and the prompt-window hide take effect.
     */
    public HttpListener() {
    }

    public HttpListener(LoadSelfRefLayout loadSelfRefLayout) {
        this.loadSelfRefLayout = loadSelfRefLayout;
        loadSelfRefLayout.refreshStatus(LoadSelfRefLayout.LoadLayoutDataStatue.STATUS_LOADING);
    }

    public HttpListener(LoadSelfRefListView loadSelfRefListView) {
        this.loadSelfRefListView = loadSelfRefListView;
        loadSelfRefListView.refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_LOADING);
    }

    public HttpListener(LoadSelfRefGridView loadSelfRefGrid) {
        this.loadSelfRefGrid = loadSelfRefGrid;
        loadSelfRefGrid.refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_LOADING);
    }

    public abstract void onSucess(ResponseResult result);

    /**
     * Default no-op, reached when rows is null or empty; override it to react.
     */
    public void onFailed() {

    }

    public void onError(VolleyError volleyError) {

    }

    /**
     * Static and shared by all instances. getSucessListener does not assign it.
     */
    public static Response.Listener<ResponseResult> sucessListener;

    /**
     * Each call creates a new listener bound to this instance. The views are marked succeeded
     * before the hook runs, and refreshComplete runs after it.
     */
    public Response.Listener<ResponseResult> getSucessListener() {
        Response.Listener<ResponseResult> listener = new Response.Listener<ResponseResult>() {

            @Override
            public void onResponse(ResponseResult resultData) {
                String dataStr = resultData.getRows();
                if (!TextUtils.isEmpty(dataStr)) {
                    refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_SUCCEED);
                    refreshStatus(LoadSelfRefLayout.LoadLayoutDataStatue.STATUS_SUCCEED);
                    refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_SUCCEED);
                    onSucess(resultData);
                } else {
                    refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_SUCCEED);
                    refreshStatus(LoadSelfRefLayout.LoadLayoutDataStatue.STATUS_SUCCEED);
                    refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_SUCCEED);
                    onFailed();
                }
                refreshComplete();
            }
        };
        return listener;
    }

    public static Response.ErrorListener errorListener;

    public Response.ErrorListener getErrorListener() {
        Response.ErrorListener listener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Here the hook runs first, and refreshComplete comes before the error state is
                // applied, the reverse of the order on the success path.
                onError(volleyError);
                refreshComplete();
                refreshStatus(LoadSelfRefGridView.LoadGridStatue.STATUS_ERROR);
                refreshStatus(LoadSelfRefLayout.LoadLayoutDataStatue.STATUS_ERROR);
                refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue.STATUS_ERROR);
            }
        };
        return listener;
    }

    private void setExceptionTxt(String errorMsg) {

    }

    /**
     * Each overload does nothing when its view was not given, which lets the listeners call all
     * three unconditionally.
     */
    private void refreshStatus(LoadSelfRefLayout.LoadLayoutDataStatue statue) {
        if (loadSelfRefLayout != null) {
            loadSelfRefLayout.refreshStatus(statue);
        }
    }

    private void refreshStatus(LoadSelfRefListView.LoadSelfRefListDataStatue statue) {
        if (loadSelfRefListView != null) {
            loadSelfRefListView.refreshStatus(statue);
        }
    }

    private void refreshStatus(LoadSelfRefGridView.LoadGridStatue statue) {
        if (loadSelfRefGrid != null) {
            loadSelfRefGrid.refreshStatus(statue);
        }
    }

    /**
     * PromptWindowUtil.hide is called whichever view is set, so it also runs for the no-argument
     * constructor.
     */
    private void refreshComplete() {
        PromptWindowUtil.hide();
        if (loadSelfRefLayout != null) {
            loadSelfRefLayout.refreshComplete();
        }
        if (loadSelfRefListView != null) {
            loadSelfRefListView.refreshComplete();
        }
        if (loadSelfRefGrid != null) {
            loadSelfRefGrid.refreshComplete();
        }
    }
}
