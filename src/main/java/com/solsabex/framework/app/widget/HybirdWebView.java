/*
 * A WebView with JavaScript and DOM storage turned on that routes file-chooser requests through a
 * WebChromeClientWrapper. The listener and the wrapper may be set in either order: whichever is
 * set second hands the listener to the wrapper. Chosen files travel back through
 * setFileChooserResult, which forwards them to the tracked wrapper.
 */
package com.solsabex.framework.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 与页面交互的WebView: 开启JS, 页面选文件时通知ShowFileChooserListener, 选好的文件由setFileChooserResult交回
 */
public class HybirdWebView extends WebView {

    public interface ShowFileChooserListener {
        void onShowFileChooser(boolean isCapture);
    }

    private ShowFileChooserListener mShowFileChooserListener;
    /**
     * Holds only clients of type WebChromeClientWrapper; other clients are installed but not
     * tracked here.
     */
    private WebChromeClientWrapper mChromeClientWrapper;

    public HybirdWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public HybirdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setShowFileChooserListener(ShowFileChooserListener listener) {
        mShowFileChooserListener = listener;
        if (mChromeClientWrapper != null) {
            // Covers the case where the chrome client was set before the listener.
            mChromeClientWrapper.setFileChooserListener(listener);
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (client instanceof WebChromeClientWrapper) {
            mChromeClientWrapper = (WebChromeClientWrapper) client;
            // Covers the case where the listener was set first. A null listener is passed on as it
            // is.
            mChromeClientWrapper.setFileChooserListener(mShowFileChooserListener);
        }
        super.setWebChromeClient(client);
    }

    /**
     * 把选好的文件交给页面, null表示取消
     */
    public void setFileChooserResult(Uri[] uris) {
        // Without a tracked wrapper client, the result is dropped.
        if (mChromeClientWrapper != null) {
            mChromeClientWrapper.deliverFileUris(uris);
        }
    }
}
