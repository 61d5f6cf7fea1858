/*
 * Loads a caller-supplied URL into a WebView, with an optional title and optional zoom, all read
 * from the intent extras in getBundle. populateData configures the WebView and starts the load
 * while the view is hidden. OSWebViewClient toggles the progress bar and image blocking around
 * each page load and reveals the WebView when a page finishes. Back presses walk the page history,
 * the left title button moves on to ServiceTrainWeb1Activity, and onDestroy hides the WebView and
 * destroys it after a delay posted on messageHandler.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.smile.applibrary.screenadapter.AppManager;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.TitleSecondActivity;
import com.obravia.tandablue.manager.TitleSecondManager;

/**
 * 功能描述 公共WebView界面
 */
public class CommonWebActivity extends TitleSecondActivity {
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private TitleSecondManager mTitleSecondManager;

    //跳转界面需要的数据
    public static final String Data_Key_Title = "title";
    public static final String Data_Key_Url = "url";
    /**
     * Read only when present, with false as the fallback, so zoom stays off unless the caller asks
     * for it.
     */
    public static final String Data_Key_SupportZoom = "supportZoom";

    private String title;
    private String url;
    private boolean supportZoom;
    /**
     * Created with the activity on the main thread, so the delayed destroy posted in onDestroy
     * runs on that thread as well.
     */
    private Handler messageHandler = new Handler();

    @Override
    protected void getBundle() {
        super.getBundle();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            getActivity().finish();
        } else {
            if (bundle.containsKey(Data_Key_Title)) {
                title = bundle.getString(Data_Key_Title);
            }
            if (bundle.containsKey(Data_Key_Url)) {
                url = bundle.getString(Data_Key_Url);
            }
            if (bundle.containsKey(Data_Key_SupportZoom)) {
                supportZoom = bundle.getBoolean(Data_Key_SupportZoom, false);
            }
        }
    }

    @Override
    protected void findViews() {
        super.findViews();

        webView = (WebView) findViewById(R.id.webview_webview);
        progressBar = (ProgressBar) findViewById(R.id.webview_progressBar_common);
    }

    @Override
    protected void formatViews() {
        super.formatViews();

        // title stays null when the extra is absent, and in that case the title manager is left
        // untouched.
        if (!TextUtils.isEmpty(title)) {
            mTitleSecondManager.refreshTitle(title);
        }
    }

    @Override
    protected void populateData() {
        super.populateData();

        populateData(url, supportZoom);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            // The destroy is postponed by the zoom-controls timeout, the time the framework's zoom
            // controls stay visible, and the null check inside the Runnable guards against the
            // field having been cleared in the meantime.
            long timeout = ViewConfiguration.getZoomControlsTimeout();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                }
            }, timeout);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {// 表示按返回键网页时回退
            // When the current page is the bundled asset error page, the press falls through to
            // the default handling instead of going back in the page history.
            if (!webView.getUrl().equals("file:///android_asset/html/errorpage.html")) {
                webView.goBack();
            } else
                super.onBackPressed();
        } else
            super.onBackPressed();
    }

    /**
     * Overloads the lifecycle populateData() with the values read in getBundle; the WebView stays
     * hidden and the progress bar visible until OSWebViewClient.onPageFinished swaps them.
     */
    private void populateData(String url, boolean supportZoom) {
        webView.setVisibility(View.GONE);// 网页未加载完成前不显示网页
        progressBar.setVisibility(View.VISIBLE);
        // 设置Webview进度条样式
        progressBar.getLayoutParams().width = 192;
        progressBar.getLayoutParams().height = 128;

        // 设置Web视图
        webView.getSettings().setDomStorageEnabled(true);
        // Cache limit of 8 MB: 1024 * 1024 * 8 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置是否支持手动缩放
        if (supportZoom) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        // The client is set before loadUrl so that the first page's start and finish callbacks
        // reach it.
        webView.setWebViewClient(new OSWebViewClient());
        webView.loadUrl(url);//通过WebView加载URL
    }

    /**
     * 加载网页的Client
     */
    private class OSWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Network images are held back while a page loads and are released again in
            // onPageFinished.
            Log.d(getClass().getSimpleName(), "WebKit开始加载网络路径" + url);
            webView.getSettings().setBlockNetworkImage(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webView.getSettings().setBlockNetworkImage(false);
            progressBar.setVisibility(View.GONE);
            // The WebView was hidden in populateData, so only the first finished page has to
            // reveal it; later pages find it already visible.
            if (webView.getVisibility() != View.VISIBLE)
                webView.setVisibility(View.VISIBLE);
            webView.requestFocus();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Errors get only the default WebViewClient handling here.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    protected void onTitleSecondLeftListener() {
        super.onTitleSecondLeftListener();

        // Instead of just finishing, the left button opens ServiceTrainWeb1Activity and then calls
        // AppManager.finishAllActivity().
        Intent intent = new Intent(this,ServiceTrainWeb1Activity.class);
        startActivity(intent);
        AppManager.getAppManager().finishAllActivity();
    }

    @Override
    protected TitleSecondManager getTitleStoreManager() {
        mTitleSecondManager = new TitleSecondManager(getActivity());
        return mTitleSecondManager;
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.common_webview;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return CommonWebActivity.class;
    }
}
