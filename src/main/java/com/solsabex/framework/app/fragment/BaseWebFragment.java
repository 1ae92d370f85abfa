/*
 * Bridges a HybirdWebView and native code: setWebView installs this page's web and chrome clients
 * and a file chooser listener. URLs starting with the method scheme are intercepted and parsed
 * into a method name and decoded parameters for onCallMethodImpl. runJs sends calls the other way
 * as a javascript: URL with single-quoted string arguments. Page start and finish toggle the
 * loading view, and file chooser results return through the chrome client wrapper.
 */
package com.solsabex.framework.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.app.widget.WebChromeClientWrapper;

import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 网页页面: 页面以"hybird://method/方法名?k=v&..."调用原生方法(onCallMethodImpl), 原生以runJs调用页面方法
 */
public class BaseWebFragment<T extends BaseUIFragmentHelper> extends BaseUIFragment<T> {

    private static final String METHOD_SCHEME = "hybird://method/";

    private HybirdWebView mWebView;
    private boolean mShowLoadingWhenLoadPage = true;

    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith(METHOD_SCHEME)) {
                callMethod(url.substring(METHOD_SCHEME.length()));
                // Returning true stops the WebView from navigating to the bridge URL; any other
                // URL loads normally.
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The loading view is shown only when the flag is set, but onPageFinished hides it
            // regardless.
            if (mShowLoadingWhenLoadPage && getLoadingView() != null) {
                getLoadingView().showLoading();
            }
            BaseWebFragment.this.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getLoadingView() != null) {
                getLoadingView().setVisibility(android.view.View.GONE);
            }
            BaseWebFragment.this.onPageFinished();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BaseWebFragment.this.onError(errorCode, description, failingUrl);
        }
    };

    protected WebChromeClient mWebChromeClient = new WebChromeClientWrapper();

    /**
     * 解析"方法名?k=v&..."并交给onCallMethodImpl
     */
    private void callMethod(String call) {
        // Example: "share?title=a%20b&x" gives method "share" and params {title: "a b"}; "x" has
        // no '=' and is skipped. Limit -1 keeps empty values, so "k=" gives {k: ""}, while "a=b=c"
        // splits into three parts and is skipped. A repeated key keeps its last value.
        String method = call;
        Hashtable<String, String> params = new Hashtable<String, String>();
        int index = call.indexOf('?');
        try {
            if (index != -1) {
                method = call.substring(0, index);
                for (String pair : call.substring(index + 1).split("&")) {
                    String[] kv = pair.split("=", -1);
                    if (kv.length == 2 && !TextUtils.isEmpty(kv[0])) {
                        params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The boolean result is not used here.
        onCallMethodImpl(method, params);
    }

    /**
     * 处理页面调用的原生方法, 返回true表示已处理
     */
    public boolean onCallMethodImpl(String methodName, Hashtable<String, String> params) {
        return false;
    }

    /**
     * Must be called before content loads for interception and loading callbacks to apply. It also
     * stores the view that runJs writes to.
     */
    public void setWebView(HybirdWebView webView) {
        mWebView = webView;
        webView.setWebViewClient(mWebViewClient);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setShowFileChooserListener(new HybirdWebView.ShowFileChooserListener() {
            @Override
            public void onShowFileChooser(boolean isCapture) {
                BaseWebFragment.this.onShowFileChooser(isCapture);
            }
        });
    }

    public HybirdWebView getWebView() {
        return mWebView;
    }

    /**
     * 调用页面的js方法: methodName('p1','p2')
     */
    public void runJs(String methodName, String... params) {
        // Example: runJs("f", "it's", null) builds javascript:f('it\'s',''). Backslashes are
        // escaped first so those added before quotes are not doubled. Line breaks and
        // U+2028/U+2029 are escaped because they would end a JavaScript string literal. With no
        // params the result is javascript:f(), and with no web view nothing is sent.
        StringBuilder builder = new StringBuilder("javascript:").append(methodName).append("(");
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i > 0) {
                    builder.append(",");
                }
                builder.append("'").append(params[i] == null ? "" : params[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\r", "\\r").replace("\n", "\\n").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"))
                        .append("'");
            }
        }
        builder.append(")");
        if (mWebView != null) {
            mWebView.loadUrl(builder.toString());
        }
    }

    public void shouldShowLoadingWhenLoadPage(boolean show) {
        mShowLoadingWhenLoadPage = show;
    }

    public void onPageStarted() {
    }

    public void onPageFinished() {
    }

    public void onShowFileChooser(boolean isCapture) {
    }

    /**
     * 页面加载失败
     */
    public void onError(int errorCode, String description, String failingUrl) {
    }

    /**
     * 选择文件的结果交给页面
     */
    public void handleReceiveValue(boolean selectSuccess, Intent data) {
        // A failed or cancelled selection, or one without data, passes null. Only a single URI is
        // delivered, and only while the chrome client is still a WebChromeClientWrapper, because
        // subclasses can replace the protected field.
        Uri uri = selectSuccess && data != null ? data.getData() : null;
        if (mWebChromeClient instanceof WebChromeClientWrapper) {
            ((WebChromeClientWrapper) mWebChromeClient).deliverFileUris(uri != null ? new Uri[]{uri} : null);
        }
    }
}
