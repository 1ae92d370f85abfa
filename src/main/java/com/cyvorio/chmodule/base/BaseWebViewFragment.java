/*
 * Hosts H5 pages in a hybrid web view and turns named calls from page script into native actions
 * such as sharing, card and coin counts, alerts, audio, scene navigation, payment and per-user
 * preferences. onCallMethodImpl receives a method name with string parameters. It first offers the
 * call to an optional intercept listener, then either handles it inline or hands it to a new
 * JSInterface. Answers go back to the page through runJs, using a callback name the page supplied.
 * Services are fetched once in onCreateImpl and shared by the handlers. Some callback names are
 * kept in fields so later events can answer the page. A landscape request made in onCreateImpl is
 * undone in onDestroyViewImpl.
 */
package com.cyvorio.chmodule.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.chmodule.utils.ChUtils;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardDetailDialog;
import com.cyvorio.rc.commons.dialog.studyCard.StudyCardExchangeDialog;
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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原则上，给H5用的JSInterface都放在这边进行统一处理。
 */
@Scene("baseWebViewFragment")
public class BaseWebViewFragment extends BaseWebFragment<ChUIFragmentHelper> {

    /**
     * Share service used by JSInterface.shareContent. It is fetched in onCreateImpl, so it is only
     * available after creation.
     */
    private ShareService mShareService;

    /**
     * Card service for study card, cartoon card and coin counts. Some branches check it for null
     * before use and others call it directly.
     */
    private CardService mCardService;

    /**
     * Manual service that receives numeric values from updateManual.
     */
    private ManualService mManualService;

    private ModuleManager mModuleManager;

    /**
     * Optional hook that gets the first chance at every page call. When it returns true, the call
     * counts as handled and normal dispatch is skipped.
     */
    private OnCallMethodInterceptListener mOnCallMethodInterceptListener;

    /**
     * Cleared by the pauseBgMusic call. While false, the fragment pauses background audio again
     * each time it becomes visible. The value is also passed to new windows as isPlayBGM.
     */
    private boolean mIsPlayingBackground = true;

    /**
     * Keeps the page from receiving onVisible on the first time the fragment becomes visible. Only
     * later returns to visibility trigger it.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Current listener for playVideo audio. It is replaced on each "play" and unregistered on
     * pause, on stop, or when playback completes.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener;

    /**
     * Read from the fragment arguments in onCreateImpl. When true, landscape is requested on
     * create and portrait is restored on view destroy.
     */
    private boolean mIsScreenOrientation_Landspace = false;

    /**
     * Most recent alert opened by showAlert. It is dismissed before a new alert is created, so
     * this fragment tracks at most one alert.
     */
    private CommonDialog mCurrentDialog;

    /**
     * 触发兑换学习卡的事件
     * */
    public static final int ACTION_TO_EXCHANGE_STUDY_CARD = 0x88;

    /**
     * Callback name stored by buyStudyCard for later use.
     */
    protected String mStudyCardBuyCallback;

    // 学习卡购买结果回调函数名(1为成功;0为失败)
    protected String mStudyCardBuyResultCallback;

    /**
     * Callback name stored by openPayment before it opens the payment scene.
     */
    protected String mPaymentResultCallback;

    protected int mFrom = 3;

    StudyCardExchangeDialog studyCardExchangeDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // Base setup runs first. The service lookups below then rely on getActivity() returning
        // the host activity.
        super.onCreateImpl(savedInstanceState);
        // Each service is fetched by string key and cast to its type. A registered object of a
        // different type would throw ClassCastException here.
        mShareService = (ShareService) getActivity()
                .getSystemService("service_share");
        mCardService = (CardService) getActivity().getSystemService("com.cyvorio.card");
        mManualService = (ManualService) getActivity().getSystemService("com.cyvorio.wb_manual");
        mModuleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");

        // Without arguments the flag stays false, so no orientation change is requested.
        if (getArguments() != null) {
            mIsScreenOrientation_Landspace = getArguments().getBoolean("bundle_args_screen_orientation_landspace", false);
        }
        if (mIsScreenOrientation_Landspace) {
            setScreenOrientation(true);
        }
    }

    @Override
    public ChUIFragmentHelper getUIFragmentHelper() {
        // Each call builds a new ChUIFragmentHelper bound to this fragment. Every
        // getUIFragmentHelper() call in this class gets a fresh instance.
        return new ChUIFragmentHelper(this);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Scene ids given to the base class's friend mechanism. Data changes broadcast through it
        // reach onFriendsDataChange.
        return new String[]{"exerciseHomePage", "exerciseSecondaryHomePage", "exerciseChinesePkHomePage","exerciseChineseHomePage","exerciseChineseSecondaryHomePage","exercisePkHome","scene_graded_task_result", CommonSceneIds.mainTeachingSceneId};
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        if (data != null) {
            // A null or unknown action matches none of the branches, so nothing happens.
            String action = data.getStringExtra(ChActionUtils.friendAction);
            if (ChActionUtils.exerciseJumpFromProfileMarketAction.equals(action)) {
                finish();
            } else if (TextUtils.equals(ChActionUtils.studyCardPaySuccessAction, action)) {
                // Success and failure of the study card purchase are sent to the page's stored
                // result callback as "1" or "0".
                runJs(mStudyCardBuyResultCallback, "1");
            } else if (TextUtils.equals(ChActionUtils.studyCardPayFailAction, action)) {
                runJs(mStudyCardBuyResultCallback, "0");
            }
        }
    }

    @Override
    public void setWebView(HybirdWebView webView) {
        super.setWebView(webView);
        // Remote inspection of web contents is enabled only on API 19 or later and only when the
        // app is built debuggable. The setting is static and applies to every WebView in the
        // process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends app tokens to the default user agent, giving for example "<default UA>
        // AppOS/android AppFrom/sampleapp AppVersion/<versionName>". Pages can then tell which
        // host app and version they run in.
        webView.getSettings().setUserAgentString(userAgent + " AppOS/android AppFrom/sampleapp" + " AppVersion/" + VersionUtils.getVersionName(getActivity()));
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        // DOM storage must be on for window.localStorage, which writeLocalStorageData writes into.
        webView.getSettings().setDomStorageEnabled(true);
        //应用缓存上限 8MB
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        // The application cache is stored in the activity's cache directory. The cap set above is
        // 1024 * 1024 * 8 = 8388608 bytes.
        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);

    }

    @Override
    public boolean onCallMethodImpl(String methodName, Hashtable<String, String> params) {
        // Every incoming page call is logged at error level under the "webdev" tag.
        LogUtil.e("webdev", "onCallMethod : " + methodName);

        // A true return from the intercept listener ends handling at once and reports the call as
        // handled.
        if (mOnCallMethodInterceptListener != null && mOnCallMethodInterceptListener.interceptCallMethod(methodName, params)) {
            return true;
        }

        // JSInterface has no fields of its own, so a new instance per call is enough. All state
        // lives in the outer fragment.
        JSInterface jSInterface = new JSInterface();
        if ("doShare".equals(methodName)) {
            // Most branches call params.get directly, so they need a non-null table. Only
            // showRightMenu, getAppVersion and getNetworkStatus replace a null table with empty
            // strings.
            jSInterface.doShare(params.get("platform"), params.get("data"), params.get("jsCallBack"));
        } else if ("setCardCount".equals(methodName)) {
            jSInterface.setCardCount(MathUtils.parseInt(params.get("cardCount")));
        } else if ("updateManual".equals(methodName)) {
            jSInterface.updateManual(params.get("manualValue"));
        } else if ("showRightMenu".equals(methodName)) {
            // If params is null, an empty title and empty callback name are passed instead.
            jSInterface.showRightMenu(params == null ? "" : params.get("txt"), params == null ? "" : params.get("jsCallBack"));
        } else if ("doHomework".equals(methodName)) {
            jSInterface.doHomework(params.get("homeworkId"), params.get("subject"), params.get("jsCallBack"));
        } else if ("showAlert".equals(methodName)) {
            String title = params.get("title");
            String msg = params.get("msg");
            final String jsCallback = params.get("jsCallBack");
            String sureTxt = params.get("confirmTxt");
            String cancelTxt = params.get("cancelTxt");
            // A previous alert that is still showing is dismissed first, so replacing
            // mCurrentDialog leaves no orphaned dialog on screen.
            if (mCurrentDialog != null && mCurrentDialog.isShown()) {
                mCurrentDialog.dismiss();
            }
            // When both button texts are empty, the default Chinese confirm/cancel labels are
            // used. The two listeners are otherwise identical.
            if (TextUtils.isEmpty(sureTxt) && TextUtils.isEmpty(cancelTxt)) {
                mCurrentDialog = ChDialogUtils.showCommonDialog(getActivity(), title,
                        "确定", "取消", msg, new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog commonDialog, int which) {
                                // Button index 0 reports "confirm". Any other index reports
                                // "cancel". Afterwards the dialog closes itself if it is still
                                // showing.
                                if (which == 0) {
                                    runJs(jsCallback, "confirm");
                                } else {
                                    runJs(jsCallback, "cancel");
                                }

                                if (commonDialog != null && commonDialog.isShown()) {
                                    commonDialog.dismiss();
                                }
                            }
                        });
            } else {
                mCurrentDialog = ChDialogUtils.showCommonDialog(getActivity(), title,
                        sureTxt, cancelTxt, msg, new CommonDialogUtils.OnDialogButtonClickListener() {
                            @Override
                            public void onButtonClick(FrameDialog commonDialog, int which) {
                                if (which == 0) {
                                    runJs(jsCallback, "confirm");
                                } else {
                                    runJs(jsCallback, "cancel");
                                }

                                if (commonDialog != null && commonDialog.isShown()) {
                                    commonDialog.dismiss();
                                }
                            }
                        });
            }
            // The dialog is built above and shown here with this fragment as its host.
            mCurrentDialog.show(this);
        } else if ("openNewWindow".equals(methodName)) {
            // The page's hasAnim value becomes the animType argument, where "0" means no
            // animation.
            jSInterface.openNewWindow(params.get("title"), params.get("url"), params.get("hasAnim"), params.get("slidable"));
        } else if ("playMusic".equals(methodName)) {
            String type = params.get("type");
            String mode = params.get("name");
            // A non-empty "name" takes precedence. That asset plays, looping only when looper is
            // "1", and the method returns early. For example, name "a.mp3" with looper "1" gives
            // setBgAudio("a.mp3", true).
            if (!TextUtils.isEmpty(mode)) {
                if ("1".equals(params.get("looper"))) {
                    getUIFragmentHelper().setBgAudio(mode, true);
                } else {
                    getUIFragmentHelper().setBgAudio(mode, false);
                }
                return true;
            }
            // Without a name, type "0" loops one bundled track and type "1" plays another once.
            // Any other type does nothing but is still reported as handled.
            if ("0".equals(type)) {
                getUIFragmentHelper().setBgAudio("music/combat_music.mp3", true);
            } else if ("1".equals(type)) {
                getUIFragmentHelper().setBgAudio("music/button_click.mp3", false);
            }
        } else if ("closeMusic".equals(methodName)) {
            // closeMusic does not stop audio. It switches background audio to a different looping
            // asset.
            getUIFragmentHelper().setBgAudio("music/fem_talk.mp3", true);
        } else if ("playVideoStart".equals(methodName)) {
            // Both video calls go through playVideo. Start passes the page's "mp3" source with
            // action "play", and stop passes an empty source with "pause".
            jSInterface.playVideo(params.get("mp3"), params.get("jsCallBack"), "play");
        } else if ("playVideoStop".equals(methodName)) {
            jSInterface.playVideo("", params.get("jsCallBack"), "pause");
        } else if ("exit".equals(methodName)) {
            String refresh = params.get("refresh");
            // The fragment finishes first. When refresh is "1" and the parent is a WebFragment,
            // the parent page is then reloaded.
            finish();
            if ("1".equals(refresh) && getParent() != null && getParent() instanceof WebFragment) {
                ((WebFragment) getParent()).reload();
            }
        } else if ("openBrowser".equals(methodName)) {
            String url = params.get("url");
            // A missing or empty url is ignored. Otherwise the url is opened with an ACTION_VIEW
            // intent. startActivity throws ActivityNotFoundException when no app can handle the
            // uri.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

        } else if ("setCartoonCardCnt".equals(methodName)) {
            int count = MathUtils.parseInt(params.get("cardCount"));
            jSInterface.setCartoonCardCount(count);
        } else if ("setCoin".equals(methodName)) {
            String coin = params.get("coin");
            mCardService.setCoinCount(MathUtils.parseInt(coin));

        } else if ("onButtonClick".equals(methodName)) {
            // Forwards to the onButtonClick hook below.
            onButtonClick();

        } else if ("openMainHomeWorkTab".equals(methodName)) {
            jSInterface.openMainHomeWorkTab();
        } else if ("openGradedMainPage".equals(methodName)) {
            jSInterface.openGradedMainPage();
        } else if ("openGradedBuyPage".equals(methodName)) {
            jSInterface.openGradedBuyPage();
        } else if ("pauseBgMusic".equals(methodName)) {
            getUIFragmentHelper().pauseBgAudio();
            // Remembers the pause so setVisibleToUser keeps the music paused when the fragment
            // shows again.
            mIsPlayingBackground = false;
        } else if ("getAppValue".equals(methodName)) {
            jSInterface.getAppValue(params);
        } else if ("setAppValue".equals(methodName)) {
            jSInterface.setAppValue(params);
        } else if ("toDotRead".equals(methodName)) {
            jSInterface.toDotRead();
        } else if ("getNetworkStatus".equals(methodName)) {
            jSInterface.getNetworkStatus(params);
        } else if ("getAppVersion".equals(methodName)) {
            jSInterface.getAppVersion(params);
        } else if ("buyStudyCard".equals(methodName)) {
            jSInterface.buyStudyCard(params.get("jsCallback"));
        } else if ("refreshStudyCard".equals(methodName)) {
            if (mCardService != null) {
                mCardService.refreshCardInfo();
            }
        } else if ("doChineseMatch".equals(methodName)) {
            jSInterface.doChineseMatch(params.get("matchId"), params.get("homeworkId"), params.get("subject"), params.get("questionType"), params.get("jsCallBack"));
        } else if ("openPayment".equals(methodName)) {
            jSInterface.openPayment(params);
        } else if ("openBukeListenCourseDetail".equals(methodName)) {
            jSInterface.openBukeListenCourseDetail(params.get("courseId"));
        } else if ("openPk".equals(methodName)) {
            jSInterface.openPk();
        } else {
            // Names not listed here return false, which tells the caller the call was not handled.
            return false;
        }
        return true;
    }

    /**
     * Empty hook run for the page's "onButtonClick" call. Subclasses can override it to react.
     */
    public void onButtonClick() {


    }
    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Runs only when the fragment becomes visible after init. The first such time just clears
        // mIsFirstLoad. Each later time calls the page's onVisible function.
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

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Audio stops whenever the fragment pauses, and the playVideo listener is unregistered.
        // The field keeps its reference, so a later "pause" call removes it again.
        getUIFragmentHelper().stopAudio();
        if (mPlayStatusChangeListener != null) {
            getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
        }
    }

    /**
     * The key is placed into the script unquoted, so callers must pass it as a JS expression such
     * as a quoted literal. Only the value is escaped and wrapped in quotes. For example, key "'k'"
     * and value "it's" give window.localStorage.setItem('k','it\'s');
     */
    public void writeLocalStorageData(WebView webView, String key, String value) {
        String safeValue = escapeJsString(value);
        String executeJs = "window.localStorage.setItem(" + key + ",'" + safeValue + "');";
        String executeJs1 = "javascript:(function(){" + "var localStorage = window.localStorage;" + "" + "" + "" + "localStorage.setItem(" + key + ",'" + safeValue + "')" + "})()";

        // API 19 and later run the script directly. Older versions load it as a javascript: URL,
        // report the load through VdsAgent, then reload the page. A null value becomes the literal
        // 'null', because Java string concatenation writes null as "null".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(executeJs, null);
        } else {
            webView.loadUrl(executeJs1);
            VdsAgent.loadUrl((View) webView,  executeJs1);
            webView.reload();
        }
    }

    // 转义单引号字符串中的特殊字符，避免注入脚本
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    @Override
    public void onDestroyViewImpl() {
        // Portrait is requested before the base class tears down the view. Portrait is always
        // requested, not whatever orientation the activity had before.
        if (mIsScreenOrientation_Landspace) {
            setScreenOrientation(false);
        }
        super.onDestroyViewImpl();
    }

    private void setScreenOrientation(boolean isLandspace) {
        // Does nothing once the fragment is detached and has no activity.
        if (getActivity() != null) {
            if (isLandspace) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * Handlers called from onCallMethodImpl. As an inner class it reaches the fragment's services,
     * fields and runJs.
     */
    public class JSInterface {
        public void doShare(String platform, String data, final String jsCallback) {
            // The data is parsed as JSON first. If that fails, it is URL-decoded and parsed again.
            // A second failure reports "fail" to the callback when a callback name is given.
            try {
                JSONObject obj = new JSONObject(data);
                shareContent(platform, obj, jsCallback);
            } catch (JSONException e) {
                try {
                    String decodeData = URLDecoder.decode(data);
                    JSONObject obj = new JSONObject(decodeData);
                    shareContent(platform, obj, jsCallback);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "fail");
                    }
                }
            }

        }

        /**
         * Maps the payload into ShareContent. The description is read from the key "decription" as
         * spelled. imgPath holds a base64 image that is decoded and saved to a file, and imagePath
         * is set only when decoding gives a bitmap.
         */
        private void shareContent(String platform, JSONObject obj, final String jsCallback) {
            ShareContent shareContent = new ShareContent();
            shareContent.text = obj.optString("text");
            shareContent.url = obj.optString("url");
            shareContent.description = obj.optString("decription");

            Bitmap bitmap = ImageUtil.decodeBase64Bitmap(obj.optString("imgPath"));
            if (bitmap != null) {
                shareContent.imagePath = FileUtils.saveScreenshot(bitmap);
            }
            shareContent.imageUrl = obj.optString("imageUrl");
            shareContent.title = obj.optString("title");
            shareContent.titleUrl = obj.optString("titleUrl");
            shareContent.site = obj.optString("site");
            shareContent.siteUrl = obj.optString("siteUrl");

            // Each share outcome reports "success", "fail" or "cancel" to the page, but only when
            // it supplied a callback name.
            ShareListener shareListener = new ShareListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "success");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "fail");
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "cancel");
                    }
                }
            };

            // The platform must match one of four names exactly. Any other value shares nothing
            // and sends no callback.
            if ("QQ".equals(platform)) {
                mShareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if ("QQZone".equals(platform)) {
                mShareService.shareToQZone(getActivity(), shareContent, shareListener);
            } else if ("WX".equals(platform)) {
                mShareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if ("WXCircle".equals(platform)) {
                mShareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            }
        }

        /**
         * Skipped when the card service was not found.
         */
        public void setCardCount(int count) {
            if (mCardService != null) {
                mCardService.setStudyCard(count);
            }
        }

        public void setCartoonCardCount(int count) {
            if (mCardService != null) {
                mCardService.setCartoonCard(count);
            }
        }


        /**
         * An empty value refreshes the power display instead of setting it. A non-numeric value
         * fails in parseInt and is swallowed, so nothing changes.
         */
        public void updateManual(String value) {
            if (TextUtils.isEmpty(value)) {
                getUIFragmentHelper().refreshPower();
            } else {
                try {
                    mManualService.setManualValue(Integer.parseInt(value));
                } catch (Exception e) {

                }
            }
        }

        /**
         * 开启全屏webview
         *
         * @param animType 动画             0：无动画；其他：右到左
         * @param isSlidable 是否可滑动关闭,1不可滑动关闭,其他可滑动关闭
         */
        public void openNewWindow(String title, String weburl, String animType, String isSlidable) {
            // Copies "from" out of this fragment's own arguments, so getArguments() must not be
            // null. slidable is true unless the page sends "1", and the animation is none only for
            // "0".
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("weburl", weburl);
            bundle.putBoolean("slidable", !"1".equals(isSlidable));
            bundle.putString("from", getArguments().getString("from"));
            bundle.putBoolean("isPlayBGM", mIsPlayingBackground);
            bundle.putBoolean("isPreviousWeb",true);
            AnimType type = AnimType.RIGHT_TO_LEFT;
            if ("0".equals(animType)){
                type = AnimType.ANIM_NONE;
            }
            getUIFragmentHelper().openWebScene(bundle,BaseWebViewFragment.this,type);
        }

        public void showRightMenu(String title, final String jsCallback) {
            // Assumes the title bar is a BoxTitleBar. A click runs the page callback with no
            // arguments.
            BoxTitleBar titleBar = (BoxTitleBar) getTitleBar();
            titleBar.setRightText(title, new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    runJs(jsCallback);
                }
            });
        }

        /**
         * A negative parsed subject is clamped to 0. With no network, a toast is shown and the
         * page gets no callback. When the homework scene closes, the page receives "submit" if
         * data came back, otherwise "cancel".
         */
        public void doHomework(String homeworkId, String obSubjectId, final String jsCallback) {
            final OnlineHomeworkInfo.HomeworkInfo homeworkInfo = new OnlineHomeworkInfo.HomeworkInfo();
            homeworkInfo.homeworkId = homeworkId;
            homeworkInfo.subject = MathUtils.parseInt(obSubjectId);
            if (homeworkInfo.subject < 0) {
                homeworkInfo.subject = 0;
            }
            if (!NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
                getUIFragmentHelper().showNoNetworkToast();
                return;
            }

            getUIFragmentHelper().openHomeworkDefault(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_homework"
                    , new ChUIFragmentHelper.SceneCloseListener() {
                        @Override
                        public void onSceneClosed(BaseObject data) {
                            runJs(jsCallback, data != null ? "submit" : "cancel");
                        }
                    });
        }

        /**
         * A negative parsed subject defaults to 1. With no network, a toast is shown and nothing
         * opens.
         */
        public void doChineseMatch(String matchId, String homeworkId, String subjectID, String questionType, final String jsCallback) {

            final OnlineHomeworkInfo.HomeworkInfo homeworkInfo = new OnlineHomeworkInfo.HomeworkInfo();
            homeworkInfo.homeworkId = homeworkId;
            homeworkInfo.subject = MathUtils.parseInt(subjectID);
            if (homeworkInfo.subject < 0) {
                homeworkInfo.subject = 1;
            }
            if (!NetworkProvider.getInstance().getNetworkStatus().isAvailable()) {
                getUIFragmentHelper().showNoNetworkToast();
                return;
            }

            // Passes this page's own weburl argument on to the scene, using "" when it is absent.
            // This fragment finishes when that scene closes.
            String url = getArguments().getString("weburl");
            if (url == null) {
                url = "";
            }
            getUIFragmentHelper().openScene(BaseWebViewFragment.this,matchId,homeworkId,questionType,url,new ChUIFragmentHelper.SceneCloseListener() {
                @Override
                public void onSceneClosed(BaseObject data) {
                    finish();
                }
            });
        }

        public void openMainHomeWorkTab() {
            // Tells the friend scenes to switch to tab 1, then removes all fragments so that tab
            // shows.
            Bundle bundle = new Bundle();
            bundle.putString(ChActionUtils.friendAction, ChActionUtils.tabChangeAction);
            bundle.putSerializable("tabId", 1);
            notifyFriendsDataChange(bundle);
            removeAllFragment();
        }

        public void openGradedMainPage() {
            // Looks the manager up again instead of using mModuleManager. The same holds for the
            // other module openers below.
            ModuleManager manager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
            manager.showModuleWithArg(BaseWebViewFragment.this, "graded", "scene_graded_main", null);
        }

        public void openGradedBuyPage() {
            ModuleManager manager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
            manager.showModuleWithArg(BaseWebViewFragment.this, "graded", "scene_graded_pay", null);
        }

        public void getAppValue(Hashtable<String, String> params) {
            // Each entry maps a preference name to the callback that should receive it. The page
            // gets runJs(callback, name, value). For example, for user "42" only the key
            // "42/syncChineseAndEnglishRead" returns a stored value, and any other name returns
            // null.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey();
                String jsCallBack = entry.getValue();
                // 网页只能读到它自己写的同步阅读状态，其余的偏好不交给网页
                String value = TextUtils.equals(Utils.getCurrentUserId() + "/syncChineseAndEnglishRead", name) ? AppPreferences.getString(name, null) : null;
                runJs(jsCallBack, name, value);
            }
        }

        public void setAppValue(Hashtable<String, String> params) {
            // Each entry is a name and value pair. Entries other than the current user's sync key
            // are dropped by syncChineseAndEnglishRead.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String name = entry.getKey();
                String value = entry.getValue();
                syncChineseAndEnglishRead(name, value);
            }
        }

        private void syncChineseAndEnglishRead(String name, String value) {
            // Stores the value only when the name equals the current user's sync key.
            if (TextUtils.equals(Utils.getCurrentUserId() + "/syncChineseAndEnglishRead", name)) {
                AppPreferences.setValue(Utils.getCurrentUserId() + "/syncChineseAndEnglishRead", value);
                // Only the value "1" triggers the broadcast. Other values are stored without
                // notifying anyone.
                if (TextUtils.equals("1", value)) {
                    // 发通知去掉小红点
                    Bundle extra = new Bundle();
                    extra.putSerializable(ChActionUtils.friendAction, "com.cyvorio.rc.action_main_block_rank_red_gone");
                    notifyFriendsDataChange(extra);
                }
            }

        }

        public void playVideo(String mp3, final String callback, String action) {
            // On "play", the old listener is unregistered before a new one, bound to this call's
            // callback, replaces it. This way a completed track reports only to the latest caller.
            if ("play".equals(action) && mPlayStatusChangeListener != null) {
                getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
            }
            // When stopping with no listener yet, one is still created, so the removal below
            // always gets a non-null listener.
            if (mPlayStatusChangeListener == null || "play".equals(action)) {
                mPlayStatusChangeListener = new PlayStatusChangeListener() {
                    @Override
                    public void onStatusChange(Song song, int status) {
                        // 7: 播放完成
                        if (status == 7) {
                            // On completion the page hears "pause", audio stops, and the listener
                            // unregisters itself.
                            if (mPlayStatusChangeListener != null) {
                                runJs(callback, "pause");
                                getUIFragmentHelper().stopAudio();
                                getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
                            }
                        }
                    }
                };
            }

            if ("play".equals(action)) {
                getUIFragmentHelper().addPlayStatusListener(mPlayStatusChangeListener);
                getUIFragmentHelper().playAudio(mp3);
            } else {
                getUIFragmentHelper().stopAudio();
                getUIFragmentHelper().removePlayStatusListener(mPlayStatusChangeListener);
            }
        }

        public void getAppVersion(Hashtable<String, String> params) {
            String packageName = (params == null ? "" : params.get("packageName"));
            String jsCallBack = (params == null ? "" : params.get("jsCallBack"));
            // The version code is returned to the page as a decimal string.
            int version = ChUtils.getAppVersionCode(packageName);
            runJs(jsCallBack, "" + version);
        }

        public void getNetworkStatus(Hashtable<String, String> params) {
            String jsCallBack = (params == null ? "" : params.get("jsCallBack"));
            // The page receives 0 when Wi-Fi is connected and 1 otherwise, including when there is
            // no connection at all.
            int type = NetworkHelpers.isWifiConnected(getActivity())?0:1;
            runJs(jsCallBack, "" + type);
        }

        public void toDotRead() {
            mModuleManager.showModule(BaseWebViewFragment.this, "dotread", null);
        }

        public void buyStudyCard(String stringExtra) {
            // The detail dialog opens first and then the callback name is saved. Nothing here
            // calls it.
            FrameDialog.createCenterDialog(getActivity(), StudyCardDetailDialog.class, 0).show(BaseWebViewFragment.this);
            mStudyCardBuyCallback = stringExtra;
        }

        public void openPayment(Hashtable<String, String> params) {
            Bundle args = new Bundle();
            args.putString("productID", params.get("productId"));
            args.putString("product_name", params.get("productName"));
            args.putString("product_desc", params.get("productDesc"));
            // comeFrom and needCardAmount must be decimal integer strings. Integer.parseInt throws
            // NumberFormatException otherwise, and only SceneNotFoundException is caught below.
            args.putInt("payment_come_from", Integer.parseInt(params.get("comeFrom")));
            args.putString("product_price", params.get("discountPrice"));
            args.putString("vip_price", params.get("vipPrice"));
            args.putString("coupon_price", params.get("couponPrice"));
            args.putString("payment_product_need_card", params.get("cardDiscountPrice"));
            args.putString("payment_discount_need_card", params.get("cardCouponPrice"));
            args.putString("payment_vip_need_card", params.get("cardVipPrice"));
            args.putString("payment_buy_protocol", params.get("buyProtocol"));
            // withDiscount and isVip are true unless the page sends "0", so a missing value counts
            // as true.
            args.putBoolean("is_with_discount", !"0".equals(params.get("withDiscount")));
            args.putBoolean("is_vip", !"0".equals(params.get("isVip")));
            args.putBoolean("ad_is_show", false);
            args.putInt("bundel_args_needed_study_card", Integer.parseInt(params.get("needCardAmount")));
            // The callback name is saved before the scene opens. A missing "doNewPay" scene is
            // only logged.
            mPaymentResultCallback = params.get("jsCallback");
            try {
                getUIFragmentHelper().openScene("doNewPay", args);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }

        }

        public void openBukeListenCourseDetail(String courseId) {
            Bundle bundle = new Bundle();
            ModuleManager manager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
            bundle.putString("bundle_args_from", "bundle_args_from_url_intent");
            bundle.putString("bundle_args_url", "hybird://method/openBukeListenCourseDetail?courseId=" + courseId);
            manager.showModuleWithArg(BaseWebViewFragment.this, "bukelistening", "BukeListeningHomeFragment", bundle);
        }

        public void openPk() {
            Bundle extra = new Bundle();
            ModuleManager moduleManager = (ModuleManager) getSystemService("com.cyvorio.module_manager");
            // Opens the arena module with an empty argument bundle.
            moduleManager.showModuleWithArg(BaseWebViewFragment.this, "arena", "mainArenaFragment", extra);
        }
    }

    /**
     * Implementations return true to claim a page call. onCallMethodImpl then skips its own
     * handling.
     */
    public interface OnCallMethodInterceptListener {
        boolean interceptCallMethod(String methodName, Hashtable<String, String> params);
    }


}
