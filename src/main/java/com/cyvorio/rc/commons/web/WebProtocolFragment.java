/*
 * Sets up a hybrid web view for app pages and routes the page's method calls to a JSBridgeImpl by
 * name. onCreateImpl creates the bridge, so dispatch relies on it having run first. An optional
 * interceptor sees each call before the switch and can claim it; every path except such a claim
 * returns false.
 */
package com.cyvorio.rc.commons.web;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;

import java.util.Hashtable;

public class WebProtocolFragment<T extends CommonUIFragmentHelper> extends BaseWebFragment<T> {

    private JSBridge jsBridge;
    
    /**
     * JS调用接口拦截器
     */
    private OnCallMethodInterceptListener interceptListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        jsBridge = new JSBridgeImpl(this);
    }

    
    @Override
    public void setWebView(HybirdWebView webview) {
        super.setWebView(webview);
        // Remote web debugging is turned on only on KitKat or later and only when the app is built
        // debuggable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Appends app tokens and the version name to the default user agent so pages can tell they
        // run inside this app.
        String ua = webview.getSettings().getUserAgentString() + " AppOS/android AppFrom/cyvoRio"
                + " AppVersion/" + VersionUtils.getVersionName(getActivity());
        webview.getSettings().setUserAgentString(ua);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setVerticalScrollBarEnabled(false);
        webview.getSettings().setDomStorageEnabled(true);
        // The app cache limit is 1024 * 1024 * 8 = 8,388,608 bytes, stored under the activity's
        // cache directory.
        webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(appCachePath);
        webview.getSettings().setAllowFileAccess(true);
    }

    @Override
    public boolean onCallMethodImpl(String method, Hashtable<String, String> attrs) {
        if (interceptListener != null) {
            // A true from the interceptor ends handling here, so the bridge never sees that call.
            if (interceptListener.onIntercept(method, attrs)) {
                return true;
            }
        }
        switch (method) {
            case "doShare":
                jsBridge.share(attrs.get("platform"), attrs.get("data"), attrs.get("jsCallBack"));
                return false;
            case "showRightMenu":
                // Null attrs yields empty text and callback instead of a lookup, and getAppVersion
                // below does the same.
                String text = attrs == null ? "" : attrs.get("txt");
                String callback = attrs == null ? "" : attrs.get("jsCallBack");
                jsBridge.addTitleButton(text, callback);
                return false;
            case "pauseBgMusic":
                jsBridge.pauseBgMusic();
                return false;
            case "playVideo":
                jsBridge.playVideo(attrs.get("url"), attrs.get("name"));
                return false;
            case "getAppVersion":
                String packageName = attrs == null ? "" : attrs.get("packageName");
                String callback1 = attrs == null ? "" : attrs.get("jsCallBack");
                jsBridge.getAppVersion(packageName, callback1);
                return false;
            // showAlert has no return of its own and ends at the shared return false below, as an
            // unknown method name also does.
            case "showAlert":
                String title = attrs.get("title");
                String msg = attrs.get("msg");
                String jsCallback = attrs.get("jsCallBack");
                String confirmTxt = attrs.get("confirmTxt");
                String cancelTxt = attrs.get("cancelTxt");
                jsBridge.showDialog(title, msg, confirmTxt, cancelTxt, jsCallback);
        }
        return false;
    }

}
