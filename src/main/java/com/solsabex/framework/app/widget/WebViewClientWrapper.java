/*
 * Passes four WebViewClient callbacks to a wrapped client and uses the default WebViewClient
 * behavior when the wrapped client is null. Callbacks not overridden here go only to the base
 * class, not to the wrapped client.
 */
package com.solsabex.framework.app.widget;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 包装另一个WebViewClient, 子类只覆盖需要的回调, 其余转给被包装者
 */
public class WebViewClientWrapper extends WebViewClient {

    /**
     * May be null. It is protected so that subclasses can reach the wrapped client from their own
     * overrides.
     */
    protected WebViewClient wrappedClient;

    public WebViewClientWrapper(WebViewClient client) {
        wrappedClient = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When a wrapped client is present, its return value alone decides whether the WebView
        // skips loading the url.
        return wrappedClient != null ? wrappedClient.shouldOverrideUrlLoading(view, url)
                : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (wrappedClient != null) {
            wrappedClient.onPageStarted(view, url, favicon);
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (wrappedClient != null) {
            wrappedClient.onPageFinished(view, url);
        } else {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (wrappedClient != null) {
            wrappedClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
