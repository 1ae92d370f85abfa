/*
 * Hosts a hybrid web page and answers the page's native calls, which arrive in onCallMethodImpl by
 * method name. An optional intercept listener sees each call first. Calls it does not claim are
 * handled inline or passed to the inner JSInterface, and results go back through runJs on callback
 * names the page supplies. A study card exchange runs as a request: the dialog's confirm starts
 * loadData, and onGet or onFail then reports to the page. Friend scene intents, visibility changes
 * and pausing also drive JavaScript callbacks, background audio and the playback listener kept in
 * mPlayStatusChangeListener.
 */
package com.cyvorio.enmodule.base;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MathUtils;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchOverviewFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnDialogUtils;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.enmodule.widgets.video.VideoPlayerFragment;
import com.cyvorio.enmodule.widgets.web.WebFragment;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.bean.studycard.StudyCardExchangeResult;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardDetailDialog;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardExchangeDialog;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardUseConfirmDialog;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.commons.services.CardService;
import com.cyvorio.rc.commons.services.Manual.ManualService;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.commons.widgets.BoxTitleBar;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.CommonSceneIds;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.ImageUtil;
import com.cyvorio.rc.commons.xutils.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview容器，预留接口实现业务模块级别定制化需求
 */
@Scene("baseWebViewFragment")
public class BaseWebViewFragment extends BaseWebFragment<EnUIFragmentHelper> {
    /**
     * Starts true and becomes false only when the page calls pauseBgMusic. After that,
     * setVisibleToUser pauses the audio again whenever the page returns to view, and openNewWindow
     * passes the flag on as isPlayBGM.
     */
    private boolean mIsPlayingBackground = true;
    /**
     * Cleared on the first visible event after init, so the page gets onVisible only on later
     * returns and not on first display.
     */
    private boolean mIsFirstLoad = true;
    /**
     * One listener shared by controlVideoPlayback and onPauseImpl, so whichever runs can remove
     * the listener currently registered with the helper.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener;
    /**
     * Keeps the alert opened by showAlert, so that a newer alert can dismiss it if it is still
     * shown.
     */
    private CommonDialog mCurrentDialog;

    // Service相关
    private ShareService mShareService;
    /**
     * The service fields are looked up by string key in onCreateImpl; the page handlers read them
     * directly, so onCreateImpl must have run before any page call arrives.
     */
    private ModuleManager mModuleManager;
    private CardService mCardService;
    private ManualService mManualService;

    /**
     * Request id for the study card exchange; onGet and onFail compare against it to pick out that
     * request's result.
     */
    public static final int ACTION_TO_EXCHANGE_STUDY_CARD = 0x88;
    
    /**
     * Page callback names kept between a native step and its result; mStudyCardBuyResultCallback
     * is the one run with "1" or "0" in onFriendsDataChange.
     */
    protected String mPaymentResultCallback;
    protected String mStudyCardBuyCallback;
    protected String mStudyCardBuyResultCallback;
    protected int mFrom = 3;
    /**
     * Holds the latest exchange reply, assigned in onGet before the card counts are copied from
     * it.
     */
    StudyCardExchangeResult mStudyCardExchangeResult;
    //兑换魔法卡
    StudyCardExchangeDialog studyCardExchangeDialog;

    /**
     * Resolves the share, card, manual and module services through getSystemService with string
     * keys, after the base fragment's own creation step.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        mCardService = (CardService) getActivity().getSystemService("com.cyvorio.card");
        mManualService = (ManualService) getActivity().getSystemService("com.cyvorio.wb_manual");
        mModuleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");
    }

    /**
     * Returns a fixed list of scene ids, including CommonSceneIds.mainTeachingSceneId, that the
     * base class treats as this scene's friends; intents from friends arrive in
     * onFriendsDataChange.
     */
    @Override
    public String[] getFriendIds(Bundle params) {
        return new String[]{
                "exerciseHomePage",
                "exerciseSecondaryHomePage",
                "exerciseChinesePkHomePage",
                "exerciseChineseHomePage",
                "exerciseChineseSecondaryHomePage",
                "exercisePkHome",
                "scene_graded_task_result",
                CommonSceneIds.mainTeachingSceneId
        };
    }

    /**
     * Builds a new EnUIFragmentHelper on every call rather than caching one.
     */
    @Override
    public EnUIFragmentHelper getUIFragmentHelper() {
        return new EnUIFragmentHelper(this);
    }

    /**
     * Reads the action extra of a friend intent. The close action finishes this page. A study card
     * payment result runs the stored buy-result callback with "1" for success or "0" for failure.
     * Other actions and a null intent get only the base handling.
     */
    @Override
    public void onFriendsDataChange(Intent mIntent) {
        super.onFriendsDataChange(mIntent);
        if (mIntent != null) {
            String action = mIntent.getStringExtra(EnActionUtils.friendActionName);
            if (EnActionUtils.closeWebAction.equals(action)) {
                finish();
            }else if(TextUtils.equals(EnActionUtils.studyCardPaySuccessAction,action)){
                runJs(mStudyCardBuyResultCallback,"1");
            }else if(TextUtils.equals(EnActionUtils.studyCardPayFailAction,action)){
                runJs(mStudyCardBuyResultCallback,"0");
            }
        }
    }

    /**
     * Calls super first and then applies this page's settings on top of the attached web view.
     */
    @Override
    public void setWebView(HybirdWebView webView) {
        super.setWebView(webView);
        // Remote debugging is turned on only when both conditions hold: API 19 or newer, where
        // setWebContentsDebuggingEnabled exists, and an app built with the debuggable flag.
        if (Build.VERSION.SDK_INT >= 19
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // Appends tokens to the default user agent instead of replacing it, so a page can detect
        // the host app and its version name while the WebView's own tokens stay.
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + " AppOS/android AppFrom/cyvoRio AppVersion/"
                + VersionUtils.getVersionName(getActivity()));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        // 8388608 bytes is 8 × 1024 × 1024, an 8 MB app cache limit, kept under the activity's
        // cache directory.
        webView.getSettings().setAppCacheMaxSize(8388608L);
        String cachePath = getActivity().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cachePath);
        webView.getSettings().setAllowFileAccess(true);
    }

    /**
     *  实现自己的hybrid接口回调方法
     */
    @Override
    public boolean onCallMethodImpl(final String method, Hashtable<String, String> params) {
        LogUtil.e("devtag" ,"onCallMethod : " +method);
        // 回调自定义的业务差异化接口方法
        if(mOnCallMethodInterceptListener != null && mOnCallMethodInterceptListener.interceptCallMethod(method ,params)) {
            return true;
        }

        // 回调hybrid标准接口方法
        JSInterface jsInterface = new JSInterface();
        if ("doShare".equals(method)) {
            jsInterface.shareContent(params.get("platform"), params.get("data"), params.get("jsCallBack"));
        } else if ("setCardCount".equals(method)) {
            // 设置魔法道具个数
            try {
                // A cardCount that is not a decimal integer is dropped silently, and the card
                // count stays unchanged.
                jsInterface.setCardCount(Integer.parseInt(params.get("cardCount")));
            } catch (NumberFormatException e) {
            }
        } else if ("updateManual".equals(method)) {
            // 设置诀窍个数
            jsInterface.updateManual(params.get("manualValue"));
        } else if ("showRightMenu".equals(method)) {
            // 设置右上角按钮
            jsInterface.addTitleBarButton(params == null ? "" : params.get("txt"), params == null ? "" : params.get("jsCallBack"));
        } else if ("doHomework".equals(method)) {
            jsInterface.startHomework(params.get("homeworkId"), params.get("subject"), params.get("jsCallBack"));
        } else if ("showAlert".equals(method)) {
            final String temp_js = params.get("jsCallBack");
            final String temp_confrim = params.get("confirmTxt");
            final String temp_nagetive = params.get("cancelTxt");
            String temp_title = params.get("title");
            String temp_msg = params.get("msg");
            // Only one alert stays open; one that is still shown is dismissed before the field
            // points at the new one.
            if (mCurrentDialog != null && mCurrentDialog.isShown()) {
                mCurrentDialog.dismiss();
            }
            // When the page gives neither label, the dialog uses fixed confirm and cancel labels;
            // if it gives at least one, the labels are used as given.
            if (TextUtils.isEmpty(temp_confrim) && TextUtils.isEmpty(temp_nagetive)) {
                mCurrentDialog = EnDialogUtils.showCommonDialog(getActivity(),
                        temp_title, "确定", "取消", temp_msg,
                        new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog dialog, int which) {
                                // Button index 0 sends "confirm" to the callback, and every other
                                // index sends "cancel"; the dialog then closes itself if it is
                                // still shown.
                                if (which == 0) {
                                    runJs(temp_js, "confirm");
                                } else {
                                    runJs(temp_js, "cancel");
                                }
                                if (dialog != null && dialog.isShown()) {
                                    dialog.dismiss();
                                }
                            }
                        });
            } else {
                mCurrentDialog = EnDialogUtils.showCommonDialog(getActivity(),
                        temp_title, temp_confrim, temp_nagetive, temp_msg,
                        new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog dialog, int which) {
                                if (which == 0) {
                                    runJs(temp_js, "confirm");
                                } else {
                                    runJs(temp_js, "cancel");
                                }
                                if (dialog != null && dialog.isShown()) {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
            // The dialog built in either branch is shown on this fragment.
            mCurrentDialog.show(this);
        } else if ("openNewWindow".equals(method)) {
            jsInterface.openNewWindow(params.get("title"), params.get("url"), params.get("hasAnim"), params.get("slidable"));
        } else if ("playMusic".equals(method)) {
            String type = params.get("type");
            String music = params.get("name");
            if (!TextUtils.isEmpty(music)) {
                // A named track takes priority over type. looper "1" makes it loop and any other
                // value plays it once. The branch returns at once, so type is ignored.
                getUIFragmentHelper().setBgAudio(music, ("1".equals(params.get("looper")) ? true : false));
                return true;
            }
            // Without a name, type "0" loops the bundled combat track and type "1" plays the click
            // sound once; any other type does nothing but still counts as handled.
            if ("0".equals(type)) {
                getUIFragmentHelper().setBgAudio("music/combat_music.mp3", true);
            } else if ("1".equals(type)) {
                getUIFragmentHelper().setBgAudio("music/button_click.mp3", false);
            }
        } else if ("closeMusic".equals(method)) {
            // closeMusic switches to a looping bundled track instead of stopping all audio.
            getUIFragmentHelper().setBgAudio("music/fem_talk.mp3", true);
        }else if ("playVideoStart".equals(method)) {
            // playVideoStart plays the mp3 url. playVideoStop passes an empty url because the
            // pause path never reads it.
            jsInterface.controlVideoPlayback(params.get("mp3"),params.get("jsCallBack"), "play");
        }else if("playVideoStop".equals(method)){
            jsInterface.controlVideoPlayback("", params.get("jsCallBack"),"pause");
        } else if ("exit".equals(method)) {
            // 关闭页面，refresh为1时刷新上一个web页面
            if (params == null) {
                // With no params the page closes and nothing is refreshed.
                finish();
                return true;
            }
            String refresh = params.get("refresh");
            // The page finishes first; the parent reloads only when refresh is exactly "1" and the
            // parent is a WebFragment.
            finish();
            if ("1".equals(refresh) && getParent() != null) {
                WebFragment parentFragment = null;
                if (getParent() instanceof WebFragment) {
                    parentFragment = (WebFragment) getParent();
                    parentFragment.reload();
                }

            }
            return true;
        } else if ("openBrowser".equals(method)) {
            // Opens the url with ACTION_VIEW so the system picks the app that handles it; an empty
            // url is ignored but still reported as handled.
            String url = params.get("url");
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            return true;
        } else if ("setCartoonCardCnt".equals(method)) {
            //设置魔法道具个数
            String cardCount = params.get("cardCount");
            jsInterface.setCartoonCardCount(MathUtils.parseInt(cardCount));
        } else if ("setCoin".equals(method)) {
            String coin = params.get("coin");
            mCardService.setCoinCount(MathUtils.parseInt(coin));
        } else if ("openMainHomeWorkTab".equals(method)) {
            jsInterface.openMainHomeWorkTab();
        } else if ("pauseBgMusic".equals(method)) {
            // Records the pause, so setVisibleToUser keeps the music paused when this page becomes
            // visible again.
            getUIFragmentHelper().pauseBgAudio();
            mIsPlayingBackground = false;
        } else if ("playVideo".equals(method)) {
            // Without a network the page gets a toast and nothing opens. On a mobile network there
            // is only a warning, and the player still opens.
            if (!NetworkHelpers.isNetworkAvailable(getActivity())) {
                ToastUtils.showShortToast(getActivity(), "手机网络不通畅，暂时无法播放");
                return true;
            }
            if (NetworkHelpers.isMobileNetwork(getActivity())) {
                ToastUtils.showShortToast(getActivity(), "您正在使用移动网络");
            }
            String url = params.get("url");
            String name = params.get("name");
            Bundle bundle = new Bundle();
            bundle.putString(VideoPlayerFragment.BUNDLE_ARGS_TITLE, name);
            bundle.putString(VideoPlayerFragment.BUNDLE_ARGS_PATH_URI, url);
            // The player gets its title and url through arguments and is shown as a new fragment
            // on top of this page.
            VideoPlayerFragment videoPlayFragment = newFragment(getActivity(), VideoPlayerFragment.class);
            videoPlayFragment.setArguments(bundle);
            showFragment(videoPlayFragment);
        } else if ("getAppValue".equals(method)) {// 获取app存储的值
            jsInterface.getAppValue(params);
        } else if ("setAppValue".equals(method)) {// 设置app存储的值
            jsInterface.setAppValue(params);
        } else if ("toDotRead".equals(method)) {
            jsInterface.toDotRead();
        } else if ("getNetworkStatus".equals(method)) { // 网络状态
            jsInterface.getNetworkStatus(params);
        } else if ("getAppVersion".equals(method)) {
            jsInterface.queryAppVersion(params);
        } else if ("exchageStudyCard".equals(method)) {
            jsInterface.showStudyCardExchangeDialog(params);
        }else if("buyStudyCard".equals(method)){
            jsInterface.showStudyCardDetailDialog(params.get("jsCallback"));
        }else if("openPayment".equals(method)){
            jsInterface.openPaymentPage(params);
        }else if("showStudentOverview".equals(method)){//查看同步课堂学生总览页面
            jsInterface.showStudentOverview(params.get("studentId"),params.get("matchId"));
        }else {
            // Unknown names return false so the caller knows no handler ran; every handled branch
            // ends in true.
            return false;
        }
        return true;
    }

    public void onButtonClick() {

    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Acts only when becoming visible after init; hiding the page changes nothing here.
        if (isVisibleToUser && isInited()) {
            if (!mIsPlayingBackground) {
                getUIFragmentHelper().pauseBgAudio();
            }
            if (!mIsFirstLoad) {
                runJs("onVisible");
            }
            mIsFirstLoad = false;
        }
    }

    /**
     * 本地存储数据
     *
     * @param webView webView对象
     * @param key     本地储存数据key
     * @param value   数据
     */
    public void writeLocalStorageData(WebView webView, String key, String value) {
        // Only the value is escaped. The key is joined into the script without quotes, so the
        // caller passes it as a JavaScript expression, such as a quoted literal.
        String safeValue = escapeJsString(value);
        String jsCode = "window.localStorage.setItem(" + key + ",'" + safeValue + "');";
        String jsCode2 = "javascript:(function(){var localStorage = window.localStorage;"
                + "localStorage.setItem(" + key + ",'" + safeValue
                + "')" + "})()";
        // On API 19 and newer, evaluateJavascript runs the statement in place. Older versions load
        // a javascript: URL, pass the same URL to VdsAgent, and then reload the page.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(jsCode, null);
        } else {
            webView.loadUrl(jsCode2);
            VdsAgent.loadUrl((View) webView, jsCode2);
            webView.reload();
        }

    }

    // 转义引号、反斜杠和换行，避免数据被当作脚本执行
    private static String escapeJsString(String value) {
        // null passes through unchanged, so the script receives the text null inside quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslashes added later for quotes and line
        // breaks are not doubled again. For example, a'b\c becomes a\'b\\c, which a single-quoted
        // JavaScript literal reads back as a'b\c.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }


    /**
     * Handlers called from onCallMethodImpl; as an inner class each one reads the fragment's
     * services and fields and calls runJs directly.
     */
    public class JSInterface {
        /**
         * 调用分享
         *
         * @param data     分享参数 JSON格式
         */
        public void shareContent(String platform, String data, String callback) {
            // Parses data as JSON first; if that fails it URL-decodes data and parses again, and
            // if that also fails the callback gets "fail". For example,
            // %7B%22text%22%3A%22hi%22%7D fails the first parse and decodes to {"text":"hi"}.
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(data);
                shareByPlatform(platform, jsonObj, callback);
            } catch (JSONException e) {
                try {
                    String realData = URLDecoder.decode(data);
                    jsonObj = new JSONObject(realData);
                    shareByPlatform(platform, jsonObj, callback);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (!TextUtils.isEmpty(callback)) {
                        runJs(callback, "fail");
                    }
                }

            }
        }

        /**
         * Copies JSON fields into ShareContent, and optString turns any missing key into an empty
         * string; the description comes from the key spelled "decription".
         */
        private void shareByPlatform(String platform, JSONObject jsonObj, final String callback) {
            ShareContent content = new ShareContent();
            content.text = jsonObj.optString("text");
            content.url = jsonObj.optString("url");
            content.description = jsonObj.optString("decription");
            // imgPath holds base64 image data; when it decodes to a bitmap, the bitmap is saved
            // and the file path goes into imagePath.
            Bitmap mBitmap = ImageUtil.decodeBase64Bitmap(jsonObj.optString("imgPath"));
            if (mBitmap != null) {
                content.imagePath = FileUtils.saveScreenshot(mBitmap);
            }
            content.imageUrl = jsonObj.optString("imageUrl");
            content.title = jsonObj.optString("title");
            content.titleUrl = jsonObj.optString("titleUrl");
            content.site = jsonObj.optString("site");
            content.siteUrl = jsonObj.optString("siteUrl");
            // Each share outcome reaches the page as "success", "fail" or "cancel", but only when
            // a callback name was given.
            ShareListener mListener = new ShareListener() {
                @Override
                public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                    if (!TextUtils.isEmpty(callback)) {
                        runJs(callback, "success");
                    }
                }

                @Override
                public void onError(Platform platform, int action, Throwable t) {
                    if (!TextUtils.isEmpty(callback)) {
                        runJs(callback, "fail");
                    }
                }

                @Override
                public void onCancel(Platform platform, int action) {
                    if (!TextUtils.isEmpty(callback)) {
                        runJs(callback, "cancel");
                    }
                }
            };
            // The keys "QQ", "QQZone", "WX" and "WXCircle" each pick one ShareService method; any
            // other key shares nothing, and the callback never runs.
            if ("QQ".equals(platform)) {
                mShareService.shareToQQ(getActivity(), content, mListener);
            } else if ("QQZone".equals(platform)) {
                mShareService.shareToQZone(getActivity(), content, mListener);
            } else if ("WX".equals(platform)) {
                mShareService.shareToWechat(getActivity(), content, mListener);
            } else if ("WXCircle".equals(platform)) {
                mShareService.shareToWechatMoments(getActivity(), content, mListener);
            }
        }

        /* 设置驱魔卡数量 */
        public void setCardCount(int cardCount) {
            // The card setters do nothing if the card service was not found in onCreateImpl.
            if (mCardService != null) {
                mCardService.setPowerCard(cardCount);
            }
        }

        public void setCartoonCardCount(int cartoonCardCount) {
            if (mCardService != null) {
                mCardService.setCartoonCard(cartoonCardCount);
            }
        }

        /** 更新诀窍*/
        public void updateManual(String manualValue) {
            // An empty value refreshes the power display through the helper; otherwise the value
            // is parsed as an integer, and any failure is ignored.
            if (TextUtils.isEmpty(manualValue)) {
                getUIFragmentHelper().refreshPower();
            } else {
                try {
                    mManualService.setManualValue(Integer.parseInt(manualValue));
                } catch (Exception e) {
                }
            }
        }

        /** 打开新页面*/
        public void openNewWindow(String title, String redirect, String hasAnim, String slidable) {
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("weburl", redirect);
            // slidable为1时不可滑动返回，默认可以滑动返回
            bundle.putBoolean("slidable", !"1".equals(slidable));
            // "from" is copied from this fragment's own arguments, so a chain of pages keeps the
            // first page's origin.
            bundle.putString("from", getArguments().getString("from"));
            bundle.putBoolean("isPlayBGM", mIsPlayingBackground);
            bundle.putBoolean("isPreviousWeb", true);
            AnimType defaulType = AnimType.RIGHT_TO_LEFT;
            // hasAnim "0" turns the transition off; any other value, null included, keeps the
            // right-to-left slide.
            if ("0".equals(hasAnim)) {
                defaulType = AnimType.ANIM_NONE;
            }
            getUIFragmentHelper().openWebScene(bundle, BaseWebViewFragment.this, defaulType);
        }

        /**
         * 设置标题栏的按钮
         */
        public void addTitleBarButton(String txt, final String callback) {
            // The cast requires the title bar to be a BoxTitleBar; the right text's click runs the
            // page callback with no arguments.
            BoxTitleBar titleBar = (BoxTitleBar) getTitleBar();
            titleBar.setRightText(txt, new View.OnClickListener() {

                @Override
                @Instrumented
                public void onClick(View v) {
                    // The click is reported to VdsAgent before the page callback runs.
                    VdsAgent.onClick(this, v);
                    runJs(callback);
                }
            });
        }

        public void startHomework(String homeworkId, String subject, final String callback) {
            OnlineHomeworkInfo.HomeworkInfo homework = new OnlineHomeworkInfo.HomeworkInfo();
            homework.homeworkId = homeworkId;
            // Negative subject values are clamped to 0; for example, -3 becomes 0.
            homework.subject = MathUtils.parseInt(subject);
            if(homework.subject<0){
                homework.subject = 0;
            }
            // When offline, a toast is shown and the page gets no callback at all.
            if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
                getUIFragmentHelper().showNoNetworkToast();
                return;
            }
            getUIFragmentHelper().startSimpleScene(homework.homeworkId, homework.subject,"params_from_homework", new EnUIFragmentHelper.SceneCloseListener() {
                @Override
                public void onSceneClosed(BaseObject result) {
                    // A non-null result from the closed scene counts as "submit"; a null result
                    // counts as "cancel".
                    runJs(callback, (result != null) ? "submit" : "cancel");
                }
            });
        }

        /** 打开首页 */
        public void openMainHomeWorkTab() {
            Bundle args = new Bundle();
            // Friends get a tab change with tabId 1, and then all fragments are removed; the
            // notification is sent before the removal.
            args.putString(EnActionUtils.friendActionName, EnActionUtils.tabChangeAction);
            args.putSerializable("tabId", 1);
            notifyFriendsDataChange(args);
            removeAllFragment();
        }
        /**
         * Each params entry maps a preference key to a callback name, and each callback receives
         * the key and a value. The value is read from AppPreferences only when the key is the
         * current user's id plus "/syncChineseAndEnglishRead"; every other key gets null.
         */
        public void getAppValue(Hashtable<String, String> params){
            Iterator iter = params.entrySet().iterator();
            String key = "";
            String jsCallBack = "";
            String jsParam = "";
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                key = (String) entry.getKey();
                jsCallBack = (String) entry.getValue();
                // 网页只能读到它自己写的同步阅读状态，其余的偏好不交给网页
                jsParam = TextUtils.equals(Utils.getCurrentUserId() + "/syncChineseAndEnglishRead", key) ? AppPreferences.getString(key, null) : null;
                runJs(jsCallBack,key,jsParam);
            }

        }
        /**
         * Each params entry maps a key to a value, and each pair goes to syncReadState, which
         * stores only the current user's sync key.
         */
        public void setAppValue(Hashtable<String, String> params){
            Iterator iter = params.entrySet().iterator();
            String key = "";
            String jsParam = "";
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                key = (String) entry.getKey();
                jsParam =(String) entry.getValue();
                syncReadState(key,jsParam);
            }

        }

        /**
         * 保存同步语文英语阅读的状态，值为1时通知其它页面
         */
        private void syncReadState(String key, String value) {
            // The key is per user; for example, user id 42 gives "42/syncChineseAndEnglishRead".
            String uId = Utils.getCurrentUserId() + "/syncChineseAndEnglishRead";
            if (TextUtils.equals(uId, key)) {
                AppPreferences.setValue(uId, value);
                // Only the value "1" notifies friend scenes; any other value is stored without a
                // notification.
                if(TextUtils.equals("1",value)){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(EnActionUtils.friendActionName, "com.cyvorio.rc.action_main_block_rank_red_gone");
                    notifyFriendsDataChange(bundle);
                }
            }
        }

        public void controlVideoPlayback(String mp3Url, String callBackJs, String action) {
            // On play, the old listener is unregistered and dropped so that a new one captures
            // this call's callBackJs. On pause, the existing listener is reused, so the one that
            // was registered is the one removed.
            if (mPlayStatusChangeListener != null && "play".equals(action)) {
                getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
                mPlayStatusChangeListener = null;
            }
            if (mPlayStatusChangeListener == null) {
                mPlayStatusChangeListener = new PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(Song info, int status) {
                        // 状态为7时回调js暂停，并停止播放、移除监听
                        if (status == 7 && mPlayStatusChangeListener != null) {
                            runJs(callBackJs, "pause");
                            getUIFragmentHelper().stopAudio();
                            getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
                        }
                    }
                };
            }
            // On play the listener is registered before playAudio is called.
            if ("play".equals(action)) {
                getUIFragmentHelper().addPlayStatusListener(mPlayStatusChangeListener);
                getUIFragmentHelper().playAudio(mp3Url);
            } else {
                // pause
                getUIFragmentHelper().stopAudio();
                getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
            }
        }

        public void queryAppVersion(Hashtable<String, String> params) {

            // Null params give an empty package name and an empty callback name.
            String packageName = (params == null) ? "" : params.get("packageName");
            String jsCallback = (params == null) ? "" : params.get("jsCallBack");
            int versionCode = EnUtils.getInstalledVersionCode2(packageName);
            // The installed version code is sent as a decimal string; for example, 120 arrives as
            // "120".
            runJs(jsCallback, versionCode + "");
        }

        /**
         * 网络状态，移动网络回调0，否则回调1
         */
        public void getNetworkStatus(Hashtable<String, String> params) {// 网络状态
            // Null params give an empty callback name, so there is no named function for the
            // result.
            String jsCallback = (params == null) ? "" : params.get("jsCallBack");
            int type = NetworkHelpers.isMobileNetwork(getActivity()) ? 0 : 1;
            runJs(jsCallback, type + "");
        }

        /** 跳转到点读*/
        public void toDotRead() {
            // Opens the module registered as "dotread" on top of this fragment, with no arguments.
            mModuleManager.showModule(BaseWebViewFragment.this, "dotread", null);
        }

        public void showStudyCardExchangeDialog(final Hashtable<String, String> params) {
            studyCardExchangeDialog = FrameDialog.createCenterDialog(getActivity(), StudyCardExchangeDialog.class, 0);
            // The dialog shows the current study card count from the card service. isVip and
            // withDiscount are compared against "1" with equals, so both keys must be present.
            studyCardExchangeDialog.setData(
                    params.get("title"),
                    "",
                    mCardService.getStudyCard(),
                    params.get("productId"),
                    params.get("discountPrice"),
                    params.get("couponPrice"),
                    params.get("vipPrice"),
                    params.get("cardDiscountPrice"),
                    params.get("cardCouponPrice"),
                    params.get("cardVipPrice"),
                    params.get("isVip").equals("1"),
                    params.get("withDiscount").equals("1"));
            studyCardExchangeDialog.setConfirmListener(new StudyCardUseConfirmDialog.OnViewClickListener() {
                @Override
                public void onConfirm() {
                    // The trailing loadData arguments are productId, title, jsCallback and
                    // productFrom in that order; onGet and onFail read the title as params[1] and
                    // the callback as params[2].
                    loadData(ACTION_TO_EXCHANGE_STUDY_CARD, 2, params.get("productId"), params.get("title"),params.get("jsCallback"), params.get("productFrom"));
                }
            });
            studyCardExchangeDialog.show(BaseWebViewFragment.this);
            // The callback name is stored after the dialog is shown; the exchange flow itself
            // reports through the loadData arguments.
            mStudyCardBuyCallback = params.get("jsCallback");
        }
        public void showStudyCardDetailDialog(String jsCallback){
            // Shows the card detail dialog and keeps the page callback in mStudyCardBuyCallback.
            StudyCardDetailDialog dialog = FrameDialog.createCenterDialog(getActivity(),StudyCardDetailDialog.class,0);
            dialog.show(BaseWebViewFragment.this);
            mStudyCardBuyCallback = jsCallback;
        }

        /**
         * 打开支付页面
         */
        public void openPaymentPage(final Hashtable<String, String> params) {


            Bundle bundle = new Bundle();
            bundle.putString("productID", params.get("productId"));
            bundle.putString("product_name", params.get("productName"));
            bundle.putString("product_desc", params.get("productDesc"));
            // comeFrom and needCardAmount are read with Integer.parseInt, so both must hold
            // decimal integers.
            bundle.putInt("payment_come_from",Integer.parseInt(params.get("comeFrom")));
            bundle.putString("product_price",params.get("discountPrice"));
            bundle.putString("vip_price",params.get("vipPrice"));
            bundle.putString("coupon_price",params.get("couponPrice"));
            bundle.putString("payment_product_need_card", params.get("cardDiscountPrice"));
            bundle.putString("payment_discount_need_card", params.get("cardCouponPrice"));
            bundle.putString("payment_vip_need_card", params.get("cardVipPrice"));
            bundle.putString("payment_buy_protocol", params.get("buyProtocol"));
            // Here withDiscount and isVip are true unless they are exactly "0", so a missing value
            // counts as true; the exchange dialog instead needs "1".
            bundle.putBoolean("is_with_discount", !"0".equals(params.get("withDiscount")));// 是否有新课优惠
            bundle.putBoolean("is_vip", !"0".equals(params.get("isVip")));//是否是vip
            bundle.putBoolean("ad_is_show", false);//是否展示广告
            bundle.putInt("bundel_args_needed_study_card",Integer.parseInt(params.get("needCardAmount")));
            // The callback is stored before the scene opens. If "doNewPay" is not found the
            // exception is printed, no page opens, and the stored callback stays.
            mPaymentResultCallback = params.get("jsCallback");
            try {
                getUIFragmentHelper().openScene("doNewPay",bundle);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * 查看学生同步课堂的成绩单
         */
        public void showStudentOverview(String studentId,String matchId){
            // Passes the student and match ids as arguments to a new overview fragment, which is
            // shown on top of this page.
            Bundle bundle = new Bundle();
            bundle.putString("bundle_args_student_id",studentId);
            bundle.putString("bundle_args_match_id",matchId);
            EnDubbingMatchOverviewFragment enDubbingMatchOverviewFragment = BaseUIFragment.newFragment(getActivity(), EnDubbingMatchOverviewFragment.class);
            enDubbingMatchOverviewFragment.setArguments(bundle);
            showFragment(enDubbingMatchOverviewFragment);

        }


    }

    @Override
    public BaseObject onProcess(int requestId, int type, Object... params) {
        // Adds nothing; every request is processed by the base class.
        return super.onProcess(requestId, type, params);
    }

    @Override
    public void onGet(int requestId, int type, BaseObject baseObject, Object... params) {
        super.onGet(requestId, type, baseObject, params);
        if (requestId == ACTION_TO_EXCHANGE_STUDY_CARD) {
            // The loadData call in the exchange confirm put the callback name at index 2 and the
            // title at index 1.
            String js = (String) params[2];
            mStudyCardExchangeResult = (StudyCardExchangeResult) baseObject;
            // A null reply leaves the card counts unchanged, keeps the exchange dialog open and
            // sends no callback.
            if (mStudyCardExchangeResult != null) {
                mCardService.setStudyCard(mStudyCardExchangeResult.studyCards);
                mCardService.setStudyCardGiven(mStudyCardExchangeResult.cardGiveNum);
                showExchangeSuccessDialog(js,(String) params[1]);
                // The exchange dialog closes only after the success dialog has been shown.
                studyCardExchangeDialog.dismiss();
            }
        }
    }

    @Override
    public void onFail(int requestId, int errno, BaseObject baseObject, Object... params) {
        super.onFail(requestId, errno, baseObject, params);
        String js;
        // Only the exchange request is handled; its callback gets "fail" when a name was passed.
        if (requestId == ACTION_TO_EXCHANGE_STUDY_CARD) {
            js = (String) params[2];
            if(! TextUtils.isEmpty(js)){
                runJs(js,"fail");
            }

        }
    }
    /**
     * The success dialog shows the product title; its confirm closes the dialog and then sends
     * "success" and "0" to the callback, if one was given.
     */
    private void showExchangeSuccessDialog(final String js, String title){
        final StudyCardUseSuccessDialog studyCardUseSuccessDialog = FrameDialog.createCenterDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        studyCardUseSuccessDialog.setData(title,new StudyCardUseSuccessDialog.OnViewClickListener() {
            @Override
            public void onConfirm() {
                studyCardUseSuccessDialog.dismiss();
                if(! TextUtils.isEmpty(js)){
                    runJs(js,"success","0");
                }
            }
        });
        studyCardUseSuccessDialog.show(BaseWebViewFragment.this);
    }

    /**
     * 设置拦截JS回调监听器
     */
    public void setOnCallMethodInterListener(OnCallMethodInterceptListener listener){
        // Replaces any earlier listener; setting null turns interception off.
        mOnCallMethodInterceptListener = listener;
    }

    private OnCallMethodInterceptListener mOnCallMethodInterceptListener;

    /**
     * 回调方法拦截，实现业务自定义需求
     */
    public interface OnCallMethodInterceptListener{
        /**
         * Return true to claim a call and skip the built-in handling; return false to let
         * onCallMethodImpl dispatch it as usual.
         */
        public boolean interceptCallMethod(String method, Hashtable<String, String> params);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Each pause stops audio and unregisters the listener. The field keeps its reference, and
        // the next play call removes it again and makes a new one.
        getUIFragmentHelper().stopAudio();
        if (mPlayStatusChangeListener != null) {
            getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
        }
    }
}
