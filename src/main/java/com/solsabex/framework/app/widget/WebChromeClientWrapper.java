/*
 * Sits between a WebView and an optional second WebChromeClient, forwarding every callback to it.
 * Callbacks that return nothing run the base WebChromeClient first and then the wrapped client.
 * Callbacks that return a value ask only the wrapped client when one is set, and otherwise fall
 * back to the base class. File picking works in two steps: onShowFileChooser keeps the page's
 * callback and tells the listener, and the chosen URIs reach the page later through
 * deliverFileUris.
 */
package com.solsabex.framework.app.widget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Turns off lint's API-level checks for the whole class, so overrides such as onShowFileChooser
 * compile without per-method suppressions.
 */
@SuppressLint("NewApi")
public class WebChromeClientWrapper extends WebChromeClient {

    /**
     * Pending page callbacks, held between a chooser request and deliverFileUris, which clears
     * each one after using it.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> multiFileCallback;


    /**
     * When null, every callback behaves exactly like a plain WebChromeClient; it is protected so
     * subclasses can reach the delegate directly.
     */
    protected WebChromeClient wrappedClient;

    /**
     * Leaves wrappedClient null until setWrappedClient is called.
     */
    public WebChromeClientWrapper() {
    }

    public WebChromeClientWrapper(WebChromeClient client) {
        setWrappedClient(client);
    }

    /**
     * The new client is used from the next callback on; passing null turns delegation off again.
     */
    public void setWrappedClient(WebChromeClient client) {
        wrappedClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The VdsAgent start and end calls bracket both the base and the wrapped handling, so any
        // work the wrapped client does falls between the two markers.
        VdsAgent.onProgressChangedStart(view, newProgress);
        super.onProgressChanged(view, newProgress);
        if (wrappedClient != null) {
            wrappedClient.onProgressChanged(view, newProgress);
        }
        VdsAgent.onProgressChangedEnd(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (wrappedClient != null) {
            wrappedClient.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        if (wrappedClient != null) {
            wrappedClient.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url,
                                       boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        if (wrappedClient != null) {
            wrappedClient.onReceivedTouchIconUrl(view, url, precomposed);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation,
                                 CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        if (wrappedClient != null) {
            wrappedClient.onShowCustomView(view, requestedOrientation, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        if (wrappedClient != null) {
            wrappedClient.onHideCustomView();
        }
    }

    /**
     * Value-returning callbacks follow this pattern: the wrapped client's answer replaces the base
     * one, and super is not called at all when a wrapped client exists.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        if (wrappedClient != null) {
            return wrappedClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        } else {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
        if (wrappedClient != null) {
            wrappedClient.onRequestFocus(view);
        }
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (wrappedClient != null) {
            wrappedClient.onCloseWindow(window);
        }
    }

    /**
     * If the wrapped client returns true, the WebView expects that client to confirm or cancel the
     * JsResult itself; returning false lets the WebView show its own dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        if (wrappedClient != null) {
            return wrappedClient.onJsAlert(view, url, message, result);
        } else {
            return super.onJsAlert(view, url, message, result);
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
                               JsResult result) {
        if (wrappedClient != null) {
            return wrappedClient.onJsConfirm(view, url, message, result);
        } else {
            return super.onJsConfirm(view, url, message, result);
        }
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        if (wrappedClient != null) {
            return wrappedClient.onJsPrompt(view, url, message, defaultValue, result);
        } else {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
                                    JsResult result) {
        if (wrappedClient != null) {
            return wrappedClient.onJsBeforeUnload(view, url, message, result);
        } else {
            return super.onJsBeforeUnload(view, url, message, result);
        }
    }

    /**
     * The base class and the wrapped client receive the same callback object, so whichever answers
     * the prompt decides the page's permission.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
        if (wrappedClient != null) {
            wrappedClient.onGeolocationPermissionsHidePrompt();
        }
    }

    @Override
    public boolean onJsTimeout() {
        if (wrappedClient != null) {
            return wrappedClient.onJsTimeout();
        } else {
            return super.onJsTimeout();
        }
    }

    /**
     * This is the older console overload; it is forwarded like the other void callbacks, while the
     * ConsoleMessage overload below returns the wrapped client's answer instead.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
        if (wrappedClient != null) {
            wrappedClient.onConsoleMessage(message, lineNumber, sourceID);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (wrappedClient != null) {
            return wrappedClient.onConsoleMessage(consoleMessage);
        } else {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    /**
     * The poster bitmap and the progress view below come only from the wrapped client when it is
     * set, even if it returns null.
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        if (wrappedClient != null) {
            return wrappedClient.getDefaultVideoPoster();
        } else {
            return super.getDefaultVideoPoster();
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (wrappedClient != null) {
            return wrappedClient.getVideoLoadingProgressView();
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    /**
     * Both the base class and the wrapped client receive the same history callback.
     */
    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
        if (wrappedClient != null) {
            wrappedClient.getVisitedHistory(callback);
        }
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                        long currentQuota, long estimatedSize, long totalUsedQuota,
                                        WebStorage.QuotaUpdater quotaUpdater) {

        // The same quota updater is handed to both handlers, so the wrapped client can still grant
        // or refuse the new quota after the base class has run.
        super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                estimatedSize, totalUsedQuota, quotaUpdater);
        if (wrappedClient != null) {
            wrappedClient.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
                    estimatedSize, totalUsedQuota, quotaUpdater);
        }
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                         WebStorage.QuotaUpdater quotaUpdater) {
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        if (wrappedClient != null) {
            wrappedClient.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
    }

    /**
     * Optional; when set, it is told whenever the page opens a chooser, and without a wrapped
     * client its presence makes onShowFileChooser report the request as handled.
     */
    private HybirdWebView.ShowFileChooserListener fileChooserListener;

    public void setFileChooserListener(HybirdWebView.ShowFileChooserListener listener) {
        fileChooserListener = listener;
    }

    /**
     * The callback is stored before the listener is notified, so a listener that opens a picker
     * can already rely on deliverFileUris reaching it. With no wrapped client, a set listener
     * makes this return true: the page's answer comes later through deliverFileUris.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // Each new request overwrites the previous pending callback, so only the latest request
        // receives URIs from deliverFileUris.
        multiFileCallback = filePathCallback;
        if (fileChooserListener != null) {
            // The listener always receives true here, whichever branch below decides the return
            // value.
            fileChooserListener.onShowFileChooser(true);
        }

        // A wrapped client's return value wins, even when a listener has been set.
        if (wrappedClient != null) {
            return wrappedClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        } else {
            // Example: no wrapped client and a listener set gives true without calling super; no
            // listener gives the base class's answer.
            return fileChooserListener != null
                    || super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * Delivers once to each pending callback and then clears it, so a second call is a no-op. uris
     * is null when the user chose nothing; when the single-Uri callback is set it must be
     * non-empty, because uris[0] is read.
     */
    public void deliverFileUris(Uri[] uris) {
        // The single-Uri callback is served first and gets only the first element; the array
        // callback then gets the whole array, null included.
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(uris[0]);
            singleFileCallback = null;
        }
        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(uris);
            multiFileCallback = null;
        }
    }
}
