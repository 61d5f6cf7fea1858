/*
 * Frame screen that loads a fixed entry URL, set in getBundle, into a WebView with JavaScript on
 * and the JsAndroidUtils bridge exposed as "jsAndroidUtils". The page shows only after loading
 * finishes, with a progress bar until then. The client keeps navigation inside the view only for
 * URLs that begin with the entry URL. Back walks the WebView history first, and onDestroy hides
 * the view and destroys it after a delay.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.JsAndroidUtils;

/**
 * 子项
 */
public class ServiceTrainWebItemActivity extends FrameBaseActivity {
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private TextView title;

    /**
     * Passed straight to populateData to decide whether zoom is enabled; it keeps its default of
     * false because nothing in this class assigns it.
     */
    private boolean supportZoom;
    private String url;


    private Handler messageHandler = new Handler();

    @Override
    protected void getBundle() {
        super.getBundle();
        // The entry URL is fixed here rather than read from the intent. It is also the prefix that
        // shouldOverrideUrlLoading uses to decide which pages stay in the view.
        url = "http://portal.example/PushManage/mobileWeb/";
    }

    @Override
    protected void findViews() {
        super.findViews();
        this.webView = (WebView) findViewById(R.id.serviceTrainWeb_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.serviceTrainWeb_progressBar_common);
        this.title = (TextView) findViewById(R.id.serviceTrainWeb_title);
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
            // 在WebView销毁前，先隐藏，防止webview和zoom之类的报错
            webView.setVisibility(View.GONE);
            // 延时 清除 webview ，确保清除成功，防止乱报错
            long time = ViewConfiguration.getZoomControlsTimeout();
            // Destruction is postponed by the zoom controls timeout, and the runnable re-checks
            // webView because it sets the field to null after destroying it.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                }
            }, time);
        }
    }

    @Override
    public void onBackPressed() {
        // History navigation is skipped on the bundled error page, so back there leaves through
        // the activity.
        if (webView != null && webView.canGoBack() && !webView.getUrl().equals("file:///android_asset/html/errorpage.html")) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    private void populateData(String url, boolean supportZoom) {
        // The view stays hidden until onPageFinished reveals it.
        this.webView.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.VISIBLE);
        // 动画 Progressbar，提升体验
        progressBar.getLayoutParams().width = 192;
        progressBar.getLayoutParams().height = 128;

         /* installCacheWebView */
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8388608L);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        /* 允许webView缩放 */
        if (supportZoom) {
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        webView.setWebViewClient(new OSWebViewClient());
        webView.loadUrl(url);
        // The bridge is attached for every page this view loads; the URL prefix filter limits
        // which pages can be reached.
        this.webView.addJavascriptInterface(new JsAndroidUtils(this), "jsAndroidUtils");
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_menu_servicetrain_web_item;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ServiceTrainWebItemActivity.class;
    }


    /***************************************************************************************
     * 监听WebView加载过程*
     **************************************************************************************/
    private class OSWebViewClient extends WebViewClient {
        // 只在本页面内打开入口地址下的页面
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The check is a plain prefix match on the whole entry URL, including its trailing
            // slash. Pages below that path stay in the view, while the path without the slash, any
            // other site or a null URL is cancelled.
            return url == null || !url.startsWith(ServiceTrainWebItemActivity.this.url);
        }

        // 重写onPageStarted方法，finished方法，更改progressbar的状态
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(getClass().getSimpleName(), "WebKit开始加载网络路径" + url);
            // 处理网络图片在进入页面时未加载的现象
            webView.getSettings().setBlockNetworkImage(true);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // 处理网络图片在进入页面时未加载的现象
            webView.getSettings().setBlockNetworkImage(false);
            progressBar.setVisibility(View.GONE);
            // Only the first finished page needs to reveal the view; later pages find it already
            // visible.
            if (webView.getVisibility() != View.VISIBLE) {
                webView.setVisibility(View.VISIBLE);
            }
            webView.requestFocus();
        }

        // WebView加载页面错误
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
