/*
 * Hosts a hybrid web page inside a fragment and adds native behaviour around it. Arguments read in
 * onCreateImpl (title, URL, source tag, share URL) must be set before onCreateViewImpl, which
 * builds the HybirdWebView, picks title-bar buttons from the source tag, wraps the base web
 * clients and loads the URL. The page's file inputs go through a camera-or-gallery dialog, the
 * permission service and onActivityResult, and the result is handed back with
 * setFileChooserResult. Share flows run through two dialogs and ShareService, and their listeners
 * start background requests through loadData, which are handled in onProcess, onGet and onFail.
 * Share fields are filled by startFreedomTask and read by the share listeners.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.cyvorio.scanthing.utils.ImageUtils;
import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.app.widget.WebChromeClientWrapper;
import com.solsabex.framework.app.widget.WebViewClientWrapper;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineGetRewardInfo;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.im.dialog.ShareIMGroupFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.profile.SuggestionFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.live.dailog.LiveShareWebDialog;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The class overrides hooks of BaseWebFragment (startFreedomTask, onCallMethodImpl,
 * onShowFileChooser, onClickSSwebShare, onSendImWebMessage), and each override calls the base
 * version before adding its own behaviour.
 */
@Scene("webFragment")
@SuppressLint("NewApi")
public class WebFragment extends BaseWebFragment {
    /**
     * The two request codes must differ, because onActivityResult tells camera results from
     * gallery results only by this value.
     */
    private static final int REQCODE_CAMERA = 160;
    private static final int REQCODE_PICKER = 161;
    private PermissionService mPermissionService;
    /**
     * The camera writes its photo to this file, and onActivityResult reads it back for
     * compression. If a file already exists at the path, it is deleted and a new name is
     * generated, so each capture targets an unused path.
     */
    private File mTempHeadPhotoFile;
    private OnFinishListener mOnFinishListener;
    /**
     * Kept as a field so the item-click and cancel listeners can check whether the dialog is still
     * shown and dismiss it.
     */
    private CommonDialog mSelectDialog;
    /**
     * Action id for the report-log request. It and ACTION_GET_REWARD (2) are the two ids that
     * onProcess, onGet and onFail dispatch on.
     */
    private static final int ACTION_NOTIFY_XUEQQING = 1;
    protected HybirdWebView mWebView;
    /**
     * False until the fragment first becomes visible. That first visibility only sets it, and
     * every later one calls into the page's JavaScript.
     */
    private boolean mCallBackJs;
    /**
     * mTotal and mPosition make up the "title position/total" heading on rank-detail pages, and
     * mPosition is updated from the page through onCallMethodImpl.
     */
    protected String mTotal;
    protected String mPosition;
    protected String mTitle;
    protected String mWebUrl;
    /**
     * Source tag from the arguments. It selects the title-bar button, the rank-detail JavaScript
     * handling, and extra actions on resume, reload and destroy.
     */
    protected String mFrom;
    /**
     * Set by startFreedomTask. It is sent as resource_id in both share log events and as the id in
     * the reward URL, so it stays null until that task has run.
     */
    public String mId;
    /**
     * Argument keys that callers put into the Bundle. They are public static but not final.
     */
    public static String TITLE = "title";
    public static String WEBURL = "weburl";
    public static String FROM = "from";
    public static String DESCRIPTION = "description";
    public static String SHAREURL = "shareUrl";
    public static String SHARETITLE = "shareTitle";
    public static String SLIDABLE = "slidable";
    /**
     * Read from the arguments, then replaced by startFreedomTask, then extended with query
     * parameters in onClickSSwebShare before any share uses it.
     */
    protected String shareUrl;
    private NewShareDialog mShareDialog;
    /**
     * Receives the NewShareDialog choice. Results 1 to 4 share to WeChat, WeChat Moments, QQ and
     * QZone; any other value shares nothing, and the dialog is dismissed in every case.
     */
    protected DialogUtils.OnShareDialogListener mOnShareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int result) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = "最新学情报告出炉，打开看看吧！";
            // The text and comment come from mDescription, which only startFreedomTask sets, so
            // they can be null before that call.
            shareContent.text = mDescription;
            shareContent.url = shareUrl;
            shareContent.titleUrl = shareUrl;
            shareContent.comment = mDescription;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example/ss/";
            if (result == 1) {
                mShareService.shareToWechat(getActivity(), shareContent, mShareListener);
            } else if (result == 2) {
                mShareService.shareToWechatMoments(getActivity(), shareContent, mShareListener);
            } else if (result == 3) {
                mShareService.shareToQQ(getActivity(), shareContent, mShareListener);
            } else if (result == 4) {
                mShareService.shareToQZone(getActivity(), shareContent, mShareListener);
            }
            dialog.dismiss();
        }
    };
    /**
     * Listener for the report share. Only a completed share from a "showReport" page starts
     * further work; an error or a cancel only shows a toast.
     */
    protected ShareListener mShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            ToastUtil.showToast(getActivity(), "分享成功");
            if (!TextUtils.isEmpty(mFrom) && "showReport".equals(mFrom)) {
                // Starts the report-log request. onProcess picks its URL, and onFail chains the
                // reward request if it fails.
                loadData(ACTION_NOTIFY_XUEQQING, ACTION_GET_REWARD);
            }
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            ToastUtil.showToast(getActivity(), "分享失败");

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            ToastUtil.showToast(getActivity(), "分享取消");
        }
    };
    protected ShareService mShareService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The base setup runs first so the fragment is initialised before the arguments are
        // applied.
        super.onCreateImpl(savedInstanceState);
        // Sliding is enabled when there are no arguments or when the key is absent.
        setSlideable(getArguments() != null ? getArguments().getBoolean(SLIDABLE, true) : true);
        // The permission listener is registered here and removed in onDestroyViewImpl.
        mPermissionService = (PermissionService)getSystemService("service_permission");
        mPermissionService.getObserver().addListener(mPermissionRequestListener);
        // These reads require arguments to be present; only the slidable read above tolerates a
        // null Bundle.
        mTitle = getArguments().getString(TITLE);
        // Defaults to "" so mWebUrl is never null when onCreateViewImpl calls contains on it.
        mWebUrl = getArguments().getString(WEBURL, "");
        // Common parameters are appended before the hideTitleBar check and before loading, so both
        // see the final URL.
        mWebUrl = OnlineServices.appendCommonParams(mWebUrl);
        mFrom = getArguments().getString(FROM);
        shareUrl = getArguments().getString(SHAREURL);
        BoxLogUtils.logEventWithParams("8094", null, false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The share service is obtained only when the view is created, so the share listeners rely
        // on the view already existing.
        mShareService = (ShareService)getActivity().getSystemService("service_share");
        // This matches the raw URL, while onReceivedTitle matches the decoded one. For example,
        // "hideTitleBar%3Dtrue" is missed here but hides the bar once the page title arrives.
        if (mWebUrl.contains("hideTitleBar=true")) {
            mTitle = "";
        }
        mTempHeadPhotoFile = getTempHeadImageFile();
        if (!TextUtils.isEmpty(mTitle)) {
            getTitleBar().setTitleVisible(true);
            // For a rank-detail page with mTitle "Rank", mPosition "3" and mTotal "40", the title
            // becomes "Rank3/40".
            if (!TextUtils.isEmpty(mFrom) && "studentRankDetail".equals(mFrom)) {
                getTitleBar().setTitle(mTitle + mPosition + "/" + mTotal);
            } else {
                getTitleBar().setTitle(mTitle);
            }
            // Only two source tags get a right-side action: "feedback" opens SuggestionFragment,
            // and "showReport" shows a share icon that opens the NewShareDialog. Every other tag
            // gets no action.
            if (!TextUtils.isEmpty(mFrom) && "feedback".equals(mFrom)) {
                getUIFragmentHelper().getTitleBar().setRightText("反馈", new OnBaseClickListener() {
                    @Override
                    public void onBaseClick(View view) {
                        SuggestionFragment suggestionFragment = (SuggestionFragment) Fragment
                                .instantiate(getActivity(), SuggestionFragment.class.getName());
                        showFragment(suggestionFragment);
                    }
                });
            } else if (!TextUtils.isEmpty(mFrom) && "showReport".equals(mFrom)) {
                getUIFragmentHelper().getTitleBar().setRightImage(R.drawable.show_report_share, new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // The analytics agent is notified before the click is handled.
                        VdsAgent.onClick(this, v);
                        showShareDialog();
                    }
                });
            }
        } else {
            getTitleBar().setTitleVisible(false);
        }
        // A RelativeLayout root holds the web view at full width and height.
        RelativeLayout rootView = new RelativeLayout(getContext());
        mWebView = new HybirdWebView(getActivity());
        rootView.addView(mWebView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Hands the view to the base fragment so its bridge features act on this web view.
        setWebView(mWebView);
        // A zoom of 100 keeps the page's text size independent of the system font scale.
        mWebView.getSettings().setTextZoom(100);
        // Wraps the base chrome client so its behaviour is kept while the title handling is
        // changed.
        mWebView.setWebChromeClient(new WebChromeClientWrapper(mWebChromeClient) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // If decoding fails, url stays "", so the title bar is shown with the page title.
                String url = "";
                try {
                    url = URLDecoder.decode(mWebUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(url) && url.contains("hideTitleBar=true")) {
                    getTitleBar().setTitleVisible(false);
                } else {
                    getTitleBar().setTitleVisible(true);
                    getTitleBar().setTitle(title);
                }
                // The wrapped client is called last, so it still receives every title.
                super.onReceivedTitle(view, title);
            }
            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress updates are bracketed by analytics agent calls around the wrapped
                // client.
                VdsAgent.onProgressChangedStart(webView, i);
                super.onProgressChanged(webView, i);
                VdsAgent.onProgressChangedEnd(webView, i);
            }
        });


        // Wraps the base web view client. Two kinds of URL are turned into intents, and all other
        // URLs go to the wrapped client.
        mWebView.setWebViewClient(new WebViewClientWrapper(mWebViewClient) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!TextUtils.isEmpty(url)){
                    // A tel: link opens the dialer. True is returned even if starting the activity
                    // throws (the exception is swallowed), so the web view never tries to load the
                    // link itself.
                    if(url.startsWith("tel:")){

                        try{
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }catch(Exception e){

                        }
                        return true;
                    }else if(url.contains("https://datayi.cn")){
                        Intent intent=new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // The page is loaded only after both clients are set, so callbacks from the first load
        // already go through the overrides above.
        mWebView.loadUrl(mWebUrl);
        return rootView;
    }

    @Override
    public void onShowFileChooser(boolean isCapture) {
        super.onShowFileChooser(isCapture);
        selectPicFile();
    }

    private static final int ACTION_GET_REWARD = 2;
    @Override
    public BaseObject onProcess(int actionId, int type, Object... objects) {
        String url = "";
        if (actionId == ACTION_NOTIFY_XUEQQING) {
            url = OnlineServices.getShareXueqingReportLogUrl();
        } else if (actionId == ACTION_GET_REWARD) {
            // Builds the reward URL from the fixed 4 and mId.
            url = OnlineServices.getRewardUrl(4, mId, "");
            return new DataAcquirer<OnlineGetRewardInfo>().get(url, new OnlineGetRewardInfo());
        }
        return new DataAcquirer<BaseObject>().get(url, new BaseObject());
    }

    @Override
    public void onGet(int actionId, int type, BaseObject result, Object... objects) {
        if (actionId == ACTION_GET_REWARD) {
            OnlineGetRewardInfo rewardInfo = (OnlineGetRewardInfo) result;
            if (rewardInfo != null && rewardInfo.experience > 0) {
                ToastUtil.showToast(getActivity(),
                        getResources().getString(R.string.achieve_task_tip) + rewardInfo.experience + "经验值");
            }
        }
    }

    @Override
    public void onFail(int actionId, int type, BaseObject result, Object... objects) {
        super.onFail(actionId, type, result, objects);
        if (actionId == ACTION_NOTIFY_XUEQQING) {
            loadData(ACTION_GET_REWARD, ACTION_GET_REWARD);
        }
    }

    @Override
    public boolean onCallMethodImpl(String funName, Hashtable<String, String> props) {
        // On rank-detail pages, the page reports a zero-based "index" through the bridge. For
        // example, index "2" makes mPosition "3". A missing or non-numeric index makes parseInt
        // throw. Other calls go to the base.
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("studentRankDetail") && "indexchange".equals(funName)) {
            mPosition = "" + (Integer.parseInt(props.get("index")) + 1);
            getTitleBar().setTitle(mTitle + mPosition + "/" + mTotal);
            return true;
        }
        return super.onCallMethodImpl(funName, props);
    }

    @Override
    public void onPreAction(int actionId, int type) {

    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            if (mCallBackJs) {
                runJs("handleJSByNative");
            } else {
                mCallBackJs = true;
            }
        }
    }

    /**
     * Public entry for callers. The null check covers calls made before the view exists. The
     * homework-change broadcast for the summer-vacation source is sent even when there is no web
     * view.
     */
    public void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
        if ("FROM_SUMMER_VACATION".equalsIgnoreCase(mFrom)) {
            ActionUtils.sendHomeworkChange();
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        // Resuming and pausing the web view is tied to the fragment's resume and pause, guarded by
        // an SDK check.
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onResume();
        }
        if (TextUtils.equals(mFrom, "from_open_screen")) {
            BoxLogUtils.logEvent("lsqp1a");
        }
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (Build.VERSION.SDK_INT >= 11) {
            mWebView.onPause();
        }
    }


    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mPermissionService != null) {
            mPermissionService.getObserver().removeListener(mPermissionRequestListener);
        }

    }

    @Override
    protected Animation getAnimationOut() {
        if (!isInited()) {
            return null;
        }
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(300);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }

    /**
     * Creates a bottom NewShareDialog, attaches the report share listener, and shows it only if it
     * is not already showing.
     */
    private void showShareDialog() {
        mShareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
        mShareDialog.setOnShareDialogListener(mOnShareDialogListener);
        if (mShareDialog != null && !mShareDialog.isShown()) {
            mShareDialog.show(this);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (TextUtils.equals(mFrom, "from_register_create_class")) {
            ActionUtils.sendClassInfoChange();
        }
        if (mOnFinishListener != null) {
            mOnFinishListener.onFinish();
        }

    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        mOnFinishListener = onFinishListener;
    }

    /**
     * Callback for code that needs to know when this fragment has been destroyed, set through
     * setOnFinishListener.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    protected LiveShareWebDialog mLiveShareWebDialog;
    /**
     * Content type set by startFreedomTask and logged as content_id. A value of 1 makes a
     * completed school share request the reward.
     */
    public int mType=0;
    @Override
    protected void onClickSSwebShare(View view) {
        super.onClickSSwebShare(view);
        if (getArguments() != null) {
            dotClickShare();
            Map<String, String> params = new ArrayMap<>();
            params.put("sourceFrom", "share");
            if (!TextUtils.isEmpty(shareUrl) && !shareUrl.contains("token=")) {
                try {
                    params.put("token", URLEncoder.encode(Utils.getCurrentUserId(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // shareUrl is reassigned here, so the share listener below builds its channel URLs
            // from the extended value.
            shareUrl = Utils.appendQueryParams(shareUrl, params);
            // A centre dialog is given the bottom animation style and the onShareToListener below,
            // then shown only if it is not already showing.
            mLiveShareWebDialog = FrameDialog.createCenterDialog(getActivity(),LiveShareWebDialog.class, 0, null);
            mLiveShareWebDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
            mLiveShareWebDialog.setOnShareToListener(onShareToListener);
            if(mLiveShareWebDialog!=null&&!mLiveShareWebDialog.isShown()) {
                mLiveShareWebDialog.show(this);
            }
        }
    }
    /**
     * Types 1 to 4 pick WeChat, WeChat Moments, QQ and QZone, and each appends its own
     * "&shareFrom=" tag. For example, "...?sourceFrom=share" becomes
     * "...?sourceFrom=share&shareFrom=QQ". Any other type leaves url unset and shares nothing.
     */
    private LiveShareWebDialog.OnShareToListener onShareToListener = new LiveShareWebDialog.OnShareToListener() {
        @Override
        public void onShare(int type) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = shareTitle;
            shareContent.text = mDescription;
            shareContent.titleUrl = shareUrl;
            shareContent.comment = mDescription;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.example/ss/";
            if (type == 1) {
                shareContent.url = shareUrl + "&shareFrom=WX";
                mShareService.shareToWechat(getActivity(), shareContent, mSchollServerShareListener);
            } else if (type == 2) {
                shareContent.url = shareUrl + "&shareFrom=WXCircle";
                mShareService.shareToWechatMoments(getActivity(), shareContent, mSchollServerShareListener);
            } else if (type == 3) {
                shareContent.url = shareUrl + "&shareFrom=QQ";
                mShareService.shareToQQ(getActivity(), shareContent, mSchollServerShareListener);
            } else if (type == 4) {
                shareContent.url = shareUrl + "&shareFrom=QQZone";
                mShareService.shareToQZone(getActivity(), shareContent, mSchollServerShareListener);
            }
            // The dialog is dismissed after every choice, including unknown types.
            if(mLiveShareWebDialog!=null&&mLiveShareWebDialog.isShown()){
                mLiveShareWebDialog.dismiss();
            }
        }
    };
    /**
     * Listener for shares started from the live-share dialog. A completed share logs its channel
     * and requests the reward only when mType is 1.
     */
    protected ShareListener mSchollServerShareListener = new ShareListener() {
        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            ToastUtils.showShortToast(getActivity(), "分享成功");
            // The listener's integer argument is logged as the sharing channel.
            dotSelectShare(arg1);
            if (mType==1) {
                loadData(ACTION_GET_REWARD, ACTION_GET_REWARD);
            }
        }

        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            ToastUtils.showShortToast(getActivity(), "分享失败");

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            ToastUtils.showShortToast(getActivity(), "分享取消");
        }
    };
    /**
     * 点击分享按钮打点
     */
    private void dotClickShare() {
        // Logs the share click with the content type and resource id. The resource id is null if
        // startFreedomTask has not run.
        HashMap<String, String> params = BoxLogUtils.getCommonParams();
        params.put("content_id", mType + "");
        params.put("resource_id", mId);
        BoxLogUtils.logEventWithParams("jxkj06", params, false);
    }

    /**
     * 分享成功后打点
     */
    private void dotSelectShare(int channel) {
        HashMap<String, String> params = BoxLogUtils.getCommonParams();
        params.put("content_id", mType + "");
        params.put("resource_id", mId);
        params.put("sharing_channels", channel + "");
        BoxLogUtils.logEventWithParams("jxkj07", params, false);
    }

    protected String shareTitle;
    protected String mDescription;
    @Override
    protected void startFreedomTask(String shareTitle, String description, String shareUrl, int type, String id) {
        super.startFreedomTask(shareTitle, description, shareUrl, type, id);
        if(!TextUtils.isEmpty(shareTitle)){
            this.shareTitle=shareTitle;
            this.mDescription=description;
            this.shareUrl=shareUrl;
            this.mType=type;
            this.mId=id;
        }
    }

    /**
     * Builds a two-item list: position 0 is the camera and position 1 is the gallery.
     */
    private void selectPicFile() {
        List<DialogUtils.DialogListItem> list = new ArrayList<DialogUtils.DialogListItem>();
        list.add(new DialogUtils.DialogListItem("拍照", ""));
        list.add(new DialogUtils.DialogListItem("相册", ""));
        mSelectDialog = DialogUtils.showListDialog(getActivity(),
                "", list, new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        if (position == 0) {
                            // With camera permission, the capture starts immediately. Without it,
                            // permission is requested, and onGranted repeats the same capture
                            // steps.
                            if (mPermissionService.checkPermission(WebFragment.this, Manifest.permission.CAMERA)) {
                                if(mTempHeadPhotoFile.exists()){
                                    mTempHeadPhotoFile.delete();
                                    mTempHeadPhotoFile=getTempHeadImageFile();
                                }
                                Intent takePhotoIntent = new Intent(
                                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera app gets read access to the output Uri, which is a
                                // FileProvider content Uri on Android 7.0 and above.
                                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(mTempHeadPhotoFile));
                                startActivityForResult(takePhotoIntent, REQCODE_CAMERA);
                            } else {
                                mPermissionService.requestPermissions(WebFragment.this, new String[]{Manifest.permission.CAMERA});
                            }
                        } else if (position == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                            startActivityForResult(intent, REQCODE_PICKER);
                        }
                        // The dialog is closed after either choice.
                        if(mSelectDialog.isShown()) {
                            mSelectDialog.dismiss();
                        }

                    }
                });
        // On cancel, the page's pending file request is answered with null, but only while the
        // dialog is still shown, so the page's file input can be used again.
        mSelectDialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> finishType) {
                if(!mSelectDialog.isShown())
                    return;
                mWebView.setFileChooserResult((Uri[]) null);
            }
        });
        // Shows the dialog only when it exists and is not already showing.
        if(mSelectDialog!=null&&!mSelectDialog.isShown()) {
            mSelectDialog.show(this);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        if(resultCode==Activity.RESULT_CANCELED&&(reqCode==REQCODE_CAMERA||reqCode==REQCODE_PICKER)){
            mWebView.setFileChooserResult((Uri[]) null);
        }
        if (reqCode == REQCODE_CAMERA
                && resultCode == Activity.RESULT_OK) {
            Uri[] takePhotoFilePath = new Uri[]{Uri.fromFile(new File(ImageUtils.compressImage(mTempHeadPhotoFile.getAbsolutePath(), 300, 300)))};
                mWebView.setFileChooserResult(takePhotoFilePath);
        }else if(reqCode==REQCODE_PICKER&&resultCode == Activity.RESULT_OK){
            // Assumes the picker returns an Intent with data whenever the result is OK.
            Uri[] choosePath=new Uri[]{data.getData()};
            mWebView.setFileChooserResult(choosePath);
        }
    }

    /**
     * Names the file as milliseconds, an underscore and a random number from 0 to 9999 with a
     * .jpeg suffix, e.g. "12345_678.jpeg", in the app's image directory.
     */
    private File getTempHeadImageFile() {
        long mils = System.currentTimeMillis();
        int random = (int) (Math.random() *10000);
        File tmpHeadImgFile = new File(DirContext.getImageDir(),
                mils + "_" + random + ".jpeg");
        return tmpHeadImgFile;
    }

    /**
     * Handles permission results. A rationale is ignored, a camera grant starts the capture, and a
     * denial explains the need and offers the app settings.
     */
    private PermissionRequestListener mPermissionRequestListener = new PermissionRequestListener() {

        @Override
        public void onRationale(String permission) {
        }

        @Override
        public void onGranted(String permission) {
            // Only the camera permission leads to a capture; grants for other permissions do
            // nothing here.
            if(permission.equals(Manifest.permission.CAMERA)){
                if(mTempHeadPhotoFile.exists()){
                    mTempHeadPhotoFile.delete();
                    mTempHeadPhotoFile=getTempHeadImageFile();
                }
                Intent takePhotoIntent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(mTempHeadPhotoFile));
                startActivityForResult(takePhotoIntent, REQCODE_CAMERA);
            }
        }

        @Override
        public void onDenied(String permission) {

            // Any button dismisses the dialog, and only result 0 ("go to settings") opens the app
            // settings.
            CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置", "取消",
                    "示例家长想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int result) {
                                dialog.dismiss();
                                if (result == 0) mPermissionService.openAppSettings(WebFragment.this);
                        }
                    });
            // The dialog cannot be closed by touching outside it.
            commonDialog.setCanceledOnTouchOutside(false);
            commonDialog.show(WebFragment.this);
        }
    };

    /**
     * Android 7.0 及以上通过 FileProvider 提供文件 Uri
     */
    private Uri getUriForFile(File newFile){
        // On Android 7.0 and above, file Uris cannot be passed to other apps, so a FileProvider
        // content Uri is used. The authority string must match the provider declared for the app.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(BaseApp.getAppContext(),
                    "cn.cyvorio.rc.teacher.fileprovider", newFile);
        } else {
            return Uri.fromFile(newFile);
        }
    }

    @Override
    protected void onSendImWebMessage(String data, String callback, IMMessageListener listener) {
        super.onSendImWebMessage(data, callback, listener);
        // The page's share content and the listener are given to the group picker so it can send the
        // web message and report the outcome.
        ShareIMGroupFragment fragment = ShareIMGroupFragment.newFragment(getActivity(), ShareIMGroupFragment.class);
        fragment.shareJson = data;
        fragment.messageListener = listener;
        // The group picker slides in from the bottom.
        fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
        showFragment(fragment);
    }
}
