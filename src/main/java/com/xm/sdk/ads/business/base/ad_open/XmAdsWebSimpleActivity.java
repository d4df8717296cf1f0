/*
 * Shows an ad landing page in a WSWebView whose title bar follows the page title, with an error
 * view that replaces the page after a failed load. initView finds the views, and initData and
 * initListener both use them. initData reads the URL and deep-link flag from the launching intent,
 * sets the clients and starts the load, and initListener wires the error view's retry. Non-web
 * links clicked in the page can be handed out as deep links, page downloads go to DownloadHelper,
 * and the web view is released in onDestroy.
 */
package com.xm.sdk.ads.business.base.ad_open;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.my.sxg.core_framework.utils.CheckUtils;
import com.xm.ads.R;
import com.xm.sdk.ads.common.base.XmAdsBaseActivity;
import com.xm.sdk.ads.common.download.core.DownloadHelper;
import com.xm.sdk.ads.common.download.system.SystemFileDownloadConfig;
import com.xm.sdk.ads.common.helper.WebViewUtils;
import com.xm.sdk.ads.common.widget.WSWebView;

public class XmAdsWebSimpleActivity extends XmAdsBaseActivity {

    /**
     * Intent extra keys, written by AdJumpHelper.openWebPage and read in initData.
     */
    public final static String URL_KEY = "URL";
    public final static String AUTO_DEEP_LINK_KEY = "AUTO_DEEP_LINK";
    private WSWebView webView;
    private LinearLayout errorLayout;

    private String url;
    private Intent intent;
    /**
     * Also the default when the intent carries no AUTO_DEEP_LINK extra.
     */
    private boolean autoDeepLink = false;

    /**
     * Set by any resource error and cleared only by the retry click. The view switch waits for
     * onPageFinished rather than happening when the error arrives.
     */
    private boolean loadError = false;
    // 上次按下返回键的时间  防误触: 返回键退出
    private long mPressedTime = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.xm_ads_activity_web_simple;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        webView = (WSWebView) findView(R.id.xm_ads_dwv);
        errorLayout = (LinearLayout) findView(R.id.xm_ads_ll_web_error);
        //是否硬件加速
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        intent = getIntent();
        url = intent.getStringExtra(URL_KEY);
        autoDeepLink = intent.getBooleanExtra(AUTO_DEEP_LINK_KEY, autoDeepLink);

        // A missing or blank URL closes the activity before any client is set or any load starts.
        if (CheckUtils.isBlank(url)) {
            close(true);
            return;
        }

        setBackIcon(R.drawable.xm_ads_ads_ic_black);
        setTitleColor(Color.parseColor("#222222"));

        WebViewUtils.configure(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                setTitleText(title);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With autoDeepLink on, every URL for which isWebUrl is false goes to
                // openDeepLink and is not loaded here. All other URLs get the default handling.
                if (autoDeepLink && !AdJumpHelper.isWebUrl(url)) {
                    AdJumpHelper.openDeepLink(XmAdsWebSimpleActivity.this, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every SSL error cancels the request, so no certificate error is proceeded past.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                refreshErrorView();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // Any download the page starts is passed to DownloadHelper with its URL. The user
                // agent, MIME type and size from the callback are not used.
                DownloadHelper.download(XmAdsWebSimpleActivity.this, SystemFileDownloadConfig.create(url, ""), true);
            }
        });
        webView.loadUrl(url);
    }

    private void refreshErrorView() {
        if (CheckUtils.isNull(errorLayout) || CheckUtils.isNull(webView)) {
            return;
        }
        // The error view and the page are shown in turn. The web view becomes INVISIBLE rather
        // than GONE, so it keeps its place in the layout.
        errorLayout.setVisibility(loadError ? View.VISIBLE : View.GONE);
        webView.setVisibility(loadError ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent is not read, so url and autoDeepLink keep the values from the first launch.
        super.onNewIntent(intent);
    }

    @Override
    protected void initListener() {
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared and the page shown as soon as the reload starts. A retry
                // that fails again shows the error view only once that load finishes.
                webView.reload();
                loadError = false;
                refreshErrorView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBackAction();
    }

    @Override
    protected void onTitleBackClick() {
        // The title-bar back button always closes, skipping the web history that the back key
        // walks.
        close(true);
    }

    @Override
    protected void onBackAction() {
        if (CheckUtils.isNull(webView)) {
            super.close(true);
            return;
        }
        if (webView.canGoBack()) {
            // When the page has history, a press goes back a page and records the time. A second
            // press within 2000 ms passes to the base back action. Presses at 0 and 1500 ms leave;
            // a press 2500 ms later is a first press again. Math.abs also covers a clock that moved
            // backwards.
            if (Math.abs(System.currentTimeMillis() - mPressedTime) > 2000) {
                // 重置点击的时间
                mPressedTime = System.currentTimeMillis();
                webView.goBack();
            } else {
                super.onBackAction();
            }
            return;
        }
        // With no history, the back key closes at once, without the double-press window.
        super.close(true);
    }

    @Override
    protected void onDestroy() {
        if (!CheckUtils.isNull(webView)) {
            // The web view is cleared and released only if initView found it.
            webView.clearContent();
            webView.release();
        }
        super.onDestroy();
    }

}
