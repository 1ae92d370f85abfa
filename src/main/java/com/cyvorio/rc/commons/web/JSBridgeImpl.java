/*
 * Carries out page-requested actions for a web fragment: sharing to one of four platforms, adding
 * a title-bar button, pausing background audio, opening a video player, reporting an installed
 * app's version and showing a confirm dialog. Results go back to the page by calling the named
 * JavaScript function through fragment.runJs with a string such as success, fail, cancel or
 * confirm. The fragment given to the constructor supplies the activity, title bar and helper for
 * every call.
 */
package com.cyvorio.rc.commons.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.commons.video.VideoPlayerFragment;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.ImageUtil;
import com.cyvorio.rc.commons.xutils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JSBridgeImpl implements JSBridge {
    /**
     * Last dialog shown by showDialog, kept so the next call can dismiss it before opening
     * another.
     */
    private CommonDialog dialog;
    private BaseWebFragment<? extends CommonUIFragmentHelper> fragment;
    public JSBridgeImpl(BaseWebFragment<? extends CommonUIFragmentHelper> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void share(String platform, String data, String callbackFunction) {
        // Parses data as JSON first and, if that fails, URL-decodes it and parses again, so raw or
        // percent-encoded JSON both work; e.g. %7B%7D fails the first parse and decodes to {}.
        try {
            JSONObject jsonData = new JSONObject(data);
            shareContent(platform, jsonData, callbackFunction);
        } catch (JSONException e) {
            try {
                //异常后再解析
                String decodeData = URLDecoder.decode(data);
                JSONObject jsonData = new JSONObject(decodeData);
                shareContent(platform, jsonData, callbackFunction);
            } catch (JSONException e1) {
                e1.printStackTrace();
                // The page hears fail only when both parses fail and a callback name was given; an
                // empty callback gets no reply.
                if (!TextUtils.isEmpty(callbackFunction)) {
                    fragment.runJs(callbackFunction, "fail");
                }
            }
        }
    }

    /**
     * Builds the share payload from the JSON, where optString gives an empty string for any
     * missing key, then hands it to the share service with a listener that reports the outcome.
     */
    private void shareContent(String platform, JSONObject jsonData,
                              final String callbackFunction) {
        ShareContent shareContent = new ShareContent();
        shareContent.text = jsonData.optString("text");
        shareContent.url = jsonData.optString("url");
        // The description is read from the key spelled decription, so the page must send that
        // exact key.
        shareContent.description = jsonData.optString("decription");
        String imgPath = jsonData.optString("imgPath");
        Bitmap bitmap = ImageUtil.decodeBase64Bitmap(imgPath);
        // A string that decodes to a bitmap is saved to a file and shared by path; otherwise
        // imagePath stays unset and only imageUrl can supply an image.
        if (bitmap != null) {
            shareContent.imagePath = FileUtils.saveScreenshot(bitmap);
        }
        shareContent.imageUrl = jsonData.optString("imageUrl");
        shareContent.title = jsonData.optString("title");
        shareContent.titleUrl = jsonData.optString("titleUrl");

        shareContent.site = jsonData.optString("site");
        shareContent.siteUrl = jsonData.optString("siteUrl");

        // Each outcome maps to one reply string, error to fail, complete to success and cancel to
        // cancel, sent only when a callback name was given.
        ShareListener listener = new ShareListener() {

            @Override
            public void onError(Platform sharePlatform, int action, Throwable throwable) {
                if (!TextUtils.isEmpty(callbackFunction)) {
                    fragment.runJs(callbackFunction, "fail");
                }
            }

            @Override
            public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
                if (!TextUtils.isEmpty(callbackFunction)) {
                    fragment.runJs(callbackFunction, "success");
                }
            }

            @Override
            public void onCancel(Platform sharePlatform, int action) {
                if (!TextUtils.isEmpty(callbackFunction)) {
                    fragment.runJs(callbackFunction, "cancel");
                }
            }
        };
        ShareService shareService = (ShareService) BaseApp.getAppContext().getSystemService("service_share");
        // Platform names match case-sensitively; any other value, e.g. Weibo, shares nothing and
        // no callback is ever sent.
        if ("QQ".equals(platform)) {
            shareService.shareToQQ(fragment.getActivity(), shareContent, listener);
        } else if ("QQZone".equals(platform)) {
            shareService.shareToQZone(fragment.getActivity(), shareContent, listener);
        } else if ("WX".equals(platform)) {
            shareService.shareToWechat(fragment.getActivity(), shareContent, listener);
        } else if ("WXCircle".equals(platform)) {
            shareService.shareToWechatMoments(fragment.getActivity(), shareContent, listener);
        }

    }

    //添加右上角的按钮
    @Override
    public void addTitleButton(String text, final String callback) {
        // The button is added only when the title bar exists and is a BoxTitleBar; otherwise the
        // request is ignored without a reply.
        if (fragment.getTitleBar() != null && fragment.getTitleBar() instanceof BoxTitleBar) {
            ((BoxTitleBar) fragment.getTitleBar()).setMenuItem(text, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Reports the click to the analytics agent before running the page's callback,
                    // which is called with no arguments.
                    VdsAgent.onClick(this, v);
                    fragment.runJs(callback);

                }
            });
        }
    }

    @Override
    public void pauseBgMusic() {
        fragment.getUIFragmentHelper().pauseBgAudio();
    }

    @Override
    public void playVideo(String videoUrl, String videoName) {
        // With no network the user gets a toast and no player opens; on a mobile network a warning
        // toast is shown but playback still goes ahead.
        if (!NetworkHelpers.isNetworkAvailable(fragment.getActivity())) {
            ToastUtils.showLongToast(fragment.getActivity(), "手机网络不通畅，暂时无法播放");
            return;
        }
        if (NetworkHelpers.isMobileNetwork(fragment.getActivity())) {
            ToastUtils.showLongToast(fragment.getActivity(), "您正在使用移动网络");
        }
        Bundle bundle = new Bundle();
        bundle.putString(VideoPlayerFragment.ARG_TITLE, videoName);
        bundle.putString(VideoPlayerFragment.ARG_PATH_URI, videoUrl);
        // This local variable shadows the field, so the hosting web fragment is reached through
        // this.fragment on these lines.
        VideoPlayerFragment fragment = BaseWebFragment.newFragment(this.fragment.getActivity(), VideoPlayerFragment.class);
        fragment.setArguments(bundle);
        this.fragment.showFragment(fragment);
    }

    @Override
    public void getAppVersion(String packageName, String callback) {
        int versionCode = Utils.getInstalledVersionCode(packageName);
        // The version code reaches the page as a decimal string, e.g. 42 becomes "42".
        fragment.runJs(callback, versionCode + "");
    }

    @Override
    public void showDialog(String title, String msg, String confirmTxt, String cancelTxt,
                           final String callback) {
        // Dismisses a still-visible earlier dialog so a new one does not stack on top of it.
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }

        // Default labels are used only when both texts are empty; if just one is empty, both given
        // texts are passed through unchanged.
        if (TextUtils.isEmpty(confirmTxt) && TextUtils.isEmpty(cancelTxt)) {
            dialog = CommonDialogUtils.showCommonDialog(this.fragment.getActivity(), title, "确定", "取消", msg,
                    new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog frameDialog, int which) {
                            // Button index 0 replies confirm and every other index replies cancel;
                            // the dialog is then dismissed if still shown.
                            if (which == 0) {
                                fragment.runJs(callback, "confirm");
                            } else {
                                fragment.runJs(callback, "cancel");
                            }
                            if (frameDialog != null && frameDialog.isShown()) {
                                frameDialog.dismiss();
                            }
                        }
                    });
        } else {

            dialog = CommonDialogUtils.showCommonDialog(this.fragment.getActivity(), title, confirmTxt, cancelTxt, msg,
                    new CommonDialogUtils.OnDialogButtonClickListener() {
                        @Override
                        public void onButtonClick(FrameDialog frameDialog, int which) {
                            if (which == 0) {
                                fragment.runJs(callback, "confirm");
                            } else {
                                fragment.runJs(callback, "cancel");
                            }
                            if (frameDialog != null && frameDialog.isShown()) {
                                frameDialog.dismiss();
                            }
                        }
                    });
        }
        dialog.show(this.fragment);
    }

}
