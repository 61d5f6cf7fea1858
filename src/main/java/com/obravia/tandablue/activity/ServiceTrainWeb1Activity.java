/*
 * Menu screen that loads the app server's mobile web page, Urls.Ip + "/PushManage/mobileWeb", in a
 * WebView with JavaScript on and JsAndroidUtils exposed under the name "jsAndroidUtils". The
 * WebView stays hidden behind a progress bar until a page finishes loading. Its client keeps a
 * navigation inside the view only when the target URL is Urls.Ip itself or lies under it. Back
 * steps through the WebView history before it leaves the screen, and onDestroy hides the view and
 * destroys it after a delay.
 */
package com.obravia.tandablue.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smile.applibrary.screenadapter.AppContext;
import com.obravia.tandablue.FrameBaseActivity;
import com.obravia.tandablue.R;
import com.obravia.tandablue.utils.JsAndroidUtils;
import com.obravia.tandablue.utils.http.Urls;

public class ServiceTrainWeb1Activity extends MenuActivity {
    private WebView webView = null;
    private ProgressBar progressBar = null;

    private Handler messageHandler = new Handler();

    private TextView title;

    @Override
    protected void findViews() {
        super.findViews();
        setRayMenu(this);
        this.title = (TextView) findViewById(R.id.serviceTrain_title);
        ((ViewGroup.MarginLayoutParams)this.title.getLayoutParams()).topMargin = AppContext.screenStatusHeight;
        this.webView = (WebView) findViewById(R.id.serviceTrainWeb_webview);
        this.progressBar = (ProgressBar) findViewById(R.id.serviceTrainWeb_progressBar_common);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // 在WebView销毁前，先隐藏，防止webview和zoom之类的报错
            webView.setVisibility(View.GONE);
            // 延时 清除 webview ，确保清除成功，防止乱报错
            long time = ViewConfiguration.getZoomControlsTimeout();
            // Destruction is deferred by the zoom controls timeout. The runnable checks webView
            // again because it sets the field to null once it has run.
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
        // Back navigates the WebView history unless the current page is the bundled error page; in
        // that case, or with no history, the activity handles back itself.
        if (webView != null && webView.canGoBack() && !webView.getUrl().equals("file:///android_asset/html/errorpage.html")) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    private void populateData(String url, boolean supportZoom) {
        // The WebView stays hidden until onPageFinished reveals it, so the user sees the progress
        // bar rather than a half-drawn page.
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
        // The bridge is attached for whatever page the view loads; the client's URL filter limits
        // in-view navigation to app-server pages.
        this.webView.addJavascriptInterface(new JsAndroidUtils(this), "jsAndroidUtils");
    }

    @Override
    protected void formatViews() {
        super.formatViews();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void populateData() {
        super.populateData();
        populateData(Urls.Ip + "/PushManage/mobileWeb", false);
    }

    @Override
    protected FrameBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_menu_servicetrain_web_1;
    }

    @Override
    protected Class<? extends Activity> getAbsClass() {
        return ServiceTrainWeb1Activity.class;
    }



    /***************************************************************************************
     * 监听WebView加载过程*
     **************************************************************************************/
    private class OSWebViewClient extends WebViewClient {
        // 已挂载 jsAndroidUtils，只允许在 WebView 内打开应用服务器的页面
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps a load inside this WebView, and true cancels it here. Only a
            // URL equal to Urls.Ip, or one starting with Urls.Ip + "/", stays in the view. For
            // example Urls.Ip + "/news" stays, but Urls.Ip + "1/news", any other site or a null
            // URL is refused.
            return url == null || !(url.equals(Urls.Ip) || url.startsWith(Urls.Ip + "/"));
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
            // Only the first finished page has to reveal the view; after that it is already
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
