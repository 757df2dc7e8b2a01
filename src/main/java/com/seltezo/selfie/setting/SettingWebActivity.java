/*
 * Shows a web page in a WebView, taking the page URL and title from the "http" and "text" intent
 * extras. A network check decides whether the loading animation or the error panel shows first.
 * The WebViewClient hides the loader when a page finishes and shows the error panel on a load
 * error. The retry button repeats the network check and reloads the same URL.
 */
package com.seltezo.selfie.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.util.AppGlobals;

@Activity(path = "SettingWebActivity")
public class SettingWebActivity extends BaseActivity {
    private ImageView loadingImage;
    private ImageView backButton;
    private TextView titleView;
    private WebView webView;
    private LinearLayout networkErrorView;
    private TextView retryButton;
    private String url;
    private String title;
    /**
     * Loaded into the WebView in place of a page that failed to load.
     */
    private String errorHtml = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_web);
        Intent i = getIntent();
        // A null or empty title leaves the layout's own title text in place.
        title = i.getStringExtra("text");
        Log.e("WebDebug", title + "==mText");
        url = i.getStringExtra("http");
        initViews();
    }


    private void initViews() {
        loadingImage = (ImageView) findViewById(R.id.loading_image);
        // The image's drawable must be an AnimationDrawable for this cast to succeed.
        final AnimationDrawable loadingImageAnimation = (AnimationDrawable) loadingImage.getDrawable();
        networkErrorView = (LinearLayout) findViewById(R.id.about_network);
        retryButton = (TextView) findViewById(R.id.about_network_error_retry);
        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // As click feedback, the pressed overlay is shown and then hidden again 100 ms
                // later through the activity's handler.
                findViewById(R.id.about_network_error_retry_press).setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.about_network_error_retry_press).setVisibility(View.INVISIBLE);

                    }
                }, 100);
                // This is the same check as at startup: with no network, only the error panel is
                // shown and nothing is loaded.
                if (!AppGlobals.isNetworkAvailable(getApplicationContext())) {
                    networkErrorView.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);

                } else {
                    networkErrorView.setVisibility(View.GONE);
                    loadingImage.setVisibility(View.VISIBLE);
                    loadingImageAnimation.start();
                    webView.loadUrl(url);
                }


            }
        });

        // Only visibility is decided here. The page load below runs either way, and if it fails,
        // onReceivedError shows the error panel.
        if (!AppGlobals.isNetworkAvailable(getApplicationContext())) {
            networkErrorView.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        } else {
            networkErrorView.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingImageAnimation.start();
        }


        backButton = (ImageView) findViewById(R.id.setting_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The ripple background needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            backButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        titleView = (TextView) findViewById(R.id.web_txt);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);

        }
        webView = (WebView) findViewById(R.id.setting_web);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.requestFocus();

        // Caching is off, so every load, retries included, fetches from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(url);

        // The page's own title is not shown; the title from the intent stays.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e("WebDebug", "start");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                Log.e("WebDebug", "onPageFinished");
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the loader, replaces the page content and shows the error panel, which
                // puts the retry button in view.
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                view.loadData(errorHtml, "text/html", "UTF-8");
                networkErrorView.setVisibility(View.VISIBLE);
                Log.e("WebDebug", "error");
            }

        });

    }

}
