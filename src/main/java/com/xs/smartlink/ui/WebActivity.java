/*
 * Shows the page named by the "webUrl" extra in a WebView, with the "title" extra in the toolbar
 * and a progress bar while pages load. onCreate initialises SdkPluginUtils, inflates activity_web,
 * binds the views and configures WebSettings, then initData attaches the two clients and starts
 * the load. MyWebViewClient keeps http and https navigation inside this WebView and shows or hides
 * the progress bar. MyWebChromeClient feeds load progress to that bar and confirms JavaScript
 * alerts. onDestroy releases the SDK plugin for this activity.
 */
package com.xs.smartlink.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.click.SslCancelListener;
import app.ui.click.SslProceedListener;
import app.ui.click.WebBackClickListener;
import app.util.StringUtils;

import com.renletor.renletor.SdkPluginUtils;
import com.xs.smartlink.R;

public class WebActivity extends AppCompatActivity {
    public Toolbar toolbar;
    public TextView textView;
    public WebView mWebView;
    public ProgressBar mProgressBar;

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState, @Nullable @org.jetbrains.annotations.Nullable PersistableBundle persistentState) {
        // This is the persistable-state variant of onCreate; like the single-argument one, it
        // initialises the SDK plugin before the superclass runs.
        SdkPluginUtils.instance.init(this);
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the init calls in onCreate, so the plugin is released once the activity is
        // gone.
        SdkPluginUtils.instance.destroy(this);
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        SdkPluginUtils.instance.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        mWebView = findViewById(R.id.wv_web_view);
        mProgressBar = findViewById(R.id.pb_web_progress);

        toolbar = findViewById(R.id.toolbar);
        textView = findViewById(R.id.title);

        ImageView navigationIcon = findViewById(R.id.toolbar_navigation_icon);
        // Back navigation is handled by WebBackClickListener, which is given this activity.
        navigationIcon.setOnClickListener(new WebBackClickListener(this));

        //不显示滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        //webSetting
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setSavePassword(true);

        // 设置允许不安全的内容加载
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 设置允许加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // This must run after mWebView and textView are bound, because initData uses both.
        initData();
    }

    private void initData() {
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        String webUrl = getIntent().getExtras().getString("webUrl");

        if (webUrl != null && !webUrl.startsWith("http://") && !webUrl.startsWith("https://")) {
            webUrl = StringUtils.joinStrings("https://", webUrl);
        }
        mWebView.loadUrl((webUrl == null) ? "" : webUrl);
        String title = getIntent().getExtras().getString("title");
        textView.setText(title);
    }

    // 点击返回图标关闭页面
    private void onNavigationClick(View view) {
        finish();
    }

    public class MyWebViewClient extends WebViewClient {

        //设置覆盖加载URL，避免出现应用外加载浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            if (scheme != null) {
                scheme = scheme.toLowerCase();
            }
            // Only http and https URLs are loaded, and they load into this same WebView. Because
            // the method returns true for every URL, other schemes such as tel: are neither loaded
            // nor handed to another app.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                mWebView.loadUrl(url);
            }
            return true;
        }

        /**
         * Load errors get no handling here, so the WebView shows its own result.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The progress bar is shown at each page start and hidden at each page finish;
            // onProgressChanged moves it in between.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
        }

        //证书错误时让用户选择继续或取消
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // The load waits until the user picks continue or cancel, and the matching listener
            // calls proceed or cancel on the handler.
            AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
            builder.setMessage("The security certificate of this page is not valid. Continue anyway?");
            builder.setPositiveButton("continue", new SslProceedListener(sslErrorHandler));
            builder.setNegativeButton("cancel", new SslCancelListener(sslErrorHandler));
            final android.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming and returning true ends the alert at once, so no alert dialog is shown to
            // the user.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //更新加载进度
            mProgressBar.setProgress(newProgress);
        }

        /**
         * The page's own title is ignored, so the toolbar keeps the title from the Intent.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
        }
    }
}
