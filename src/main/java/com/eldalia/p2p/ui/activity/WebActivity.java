/*
 * Shows a web page in a WebView, using the URL and optional title from the INTENT_URL and
 * INTENT_TITLE extras, with zoom, wide viewport, JavaScript and DOM storage turned on. When a page
 * finishes loading, its own title replaces the screen title.
 */
package com.eldalia.p2p.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldalia.p2p.R;
import com.eldalia.p2p.faq.LogUtils;
import com.eldalia.p2p.ui.base.BaseActivity;

public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setStatusBarColor(R.color.themeBlue);
        webView = findViewById(R.id.wv_web);
        //设置WebView的缩放功能
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false); //去除默认的缩放控制按钮

        //设置WebView控件自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true); //自适应屏幕

        // 启用支持JavaScript
        webSettings.setJavaScriptEnabled(true);

        //启用DOM存储
        webSettings.setDomStorageEnabled(true);

        Intent intent = getIntent();
        String url = intent.getStringExtra("INTENT_URL");
        String webTitle = intent.getStringExtra("INTENT_TITLE");

        LogUtils.logText(logTag, "url : " + url);
        LogUtils.logText(logTag, "title : " + webTitle);

        //当webview加载页面时，需要默认启动直接加载该页面，不需要跳转浏览器加载
        webView.setWebViewClient(new WebViewClient());
        // 设置默认的WebChromeClient
        webView.setWebChromeClient(new WebChromeClient());

        // Uses the passed title only when it is non-empty; otherwise the activity keeps its
        // default title until a page finishes.
        if (!TextUtils.isEmpty(webTitle)) {
            setTitle(webTitle);
        }
        webView.loadUrl(url);
        // Replaces the plain client set above. Navigation still stays inside this WebView, and
        // each finished page also updates the title and sets up the title bar.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setTitle(webView.getTitle());
                initTitleBar(R.id.tb_web_title);
            }
        });
    }
}
