/*
 * Extends WebFragment so web pages can play video full screen. A custom WebChromeClient sends
 * onShowCustomView to showCustomView, which puts the page's video view in a black FullscreenHolder
 * on the activity's decor view, sets FLAG_FULLSCREEN and switches to landscape. onHideCustomView
 * and the back key undo this through hideCustomView. A non-null customView marks the full-screen
 * state. Otherwise, back walks the web history and then closes the fragment.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

/**
 * 学校教务 web
 */
public class SSWebFragment extends WebFragment {

    /**
     * Non-null only while a video is full screen; it guards against a second show and makes hide a
     * no-op.
     */
    private View customView;
    /**
     * Match-parent params shared by the holder and the video view it contains.
     */
    protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Starts as an empty frame laid over the page in onCreateViewImpl; each show replaces it with
     * a new holder, and hide sets it to null.
     */
    private FrameLayout fullscreenContainer;
    /**
     * Kept so hideCustomView can tell the WebView that the custom view is gone.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle bundle = getArguments();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {

        View view = super.onCreateViewImpl(savedInstanceState);
        fullscreenContainer = new FrameLayout(getContext());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                FrameLayout frameLayout = new FrameLayout(getContext());
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return frameLayout;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The view is moved into the holder before the orientation changes and before the
                // base class is called.
                showCustomView(view, customViewCallback);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onHideCustomView() {
                // The order mirrors show: restore the layout first, then go back to portrait.
                hideCustomView();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        });

        // Assumes the root from WebFragment is a ViewGroup; the empty container goes on top of it
        // at full size.
        ViewGroup group = (ViewGroup) view;
        if (group != null) {
            group.addView(fullscreenContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    /**
     * 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch, so taps on the full-screen video never reach views underneath
            // on the decor view.
            return true;
        }

    }

    /**
     * 视频播放全屏
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // While one video is full screen, a new request is ended at once and the current one
            // is kept.
            callback.onCustomViewHidden();
            return;
        }

        // Adding to the decor view makes the video cover the whole window, not just this
        // fragment's layout.
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(getActivity());
        fullscreenContainer.addView(view, FULL_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, FULL_SCREEN_PARAMS);
        customView = view;
        // false means full screen here: setFullscreenFlag(false) sets FLAG_FULLSCREEN.
        setFullscreenFlag(false);
        customViewCallback = callback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it leaves full screen first, then goes back in web history, and
        // finally finishes the fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (customView != null) {
                hideCustomView();
            } else if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 隐藏视频全屏
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }

        // true clears FLAG_FULLSCREEN before the holder leaves the decor view.
        setFullscreenFlag(true);
        FrameLayout decor = (FrameLayout) getActivity().getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // Called only after the holder is removed and the state is cleared, so the WebView takes
        // the view back from a settled state.
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mWebView, View.VISIBLE);
    }

    /**
     * 设置全屏标志
     */
    private void setFullscreenFlag(boolean on) {
        // With the FLAG_FULLSCREEN mask, on=true writes 0 and clears the flag, while on=false
        // writes the flag and sets it.
        int flag = on? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

}
