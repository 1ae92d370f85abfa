/*
 * Runs the photo homework-correction entry screen. Its buttons open the shooting flow, the
 * correction record list, a question-type web page and a sharing path, and it can show a banner
 * taken from the online config service. When the view is created it requests the share-page config
 * as action 1. The framework's onProcess, onGet and onFail callbacks handle that request and fill
 * one shared ShareContent plus the coin-reward fields. The sharing entry then opens a bottom share
 * dialog or a separate share fragment, depending on the redirect type from that config. When a
 * share completes while share text is set, a coin request (action 2) is posted, and its success
 * clears the reward state; a broadcast refresh clears the same state.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.beans.SwitchInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.share.OcrHomeworkShareFragment;
import com.cyvorio.rc.teacher.modules.share.OcrShareInfo;
import com.cyvorio.rc.teacher.modules.share.OnShareListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.HashMap;

import org.apache.http.NameValuePair;

@Scene("takePhotoCorrectHomework")
public class MainShootFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Action id for loading the share-page config. onProcess, onGet and onFail branch on it, while
     * the coin request uses the literal 2.
     */
    public static final int ACTION_GET_CONFIG = 0x01;
    /**
     * Bundle key under which mOCRShareInfo is passed to the record and share fragments. The value
     * is null if the config request has not yet succeeded.
     */
    public static final String SHARE_CONTENT = "share_content";

    private ImageView mBannerIv;
    private View mRlAssignOcrHomework;
    private View mRlShareToTeacher;
    private TextView mTvShareCoinNum;
    private TextView mQuestionType;
    private ShareContent mShareContent;
    /**
     * Replaced by the config's wxShareType in onGet. The WeChat share branch below uses it to
     * decide which link fields to clear.
     */
    private int mWXShareType = 2; // 分享文案配置类型
    /**
     * Coin count shown in the reward toast. It is reset to 0 once the reward has been granted or
     * refreshed away.
     */
    private int mCanGetCoin;
    private int mCurrentShareType = -1;
    /**
     * When this is 1, the share entry opens the bottom share dialog; any other value, including
     * the default 0, opens OcrHomeworkShareFragment.
     */
    private int mRedirectType;
    /**
     * Non-empty means a coin reward is still pending. It decides whether the coin label shows,
     * what text the share dialog gets, and whether a completed share posts the coin request.
     */
    private String mShareText;
    private OnlineConfigService mConfigService;
    private ShareService mShareService;
    private ShareListener mShareListener;
    /**
     * The loaded config object. It is handed to other fragments and its reward fields are cleared
     * in place, so fragments opened later see the reward as gone.
     */
    private OcrShareInfo mOCRShareInfo;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle paramBundle) {
        return View.inflate(getActivity(), R.layout.fragment_main_shoot, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Must be assigned before setBannerIv and setShareStatus run below: showDrainage
        // dereferences it without a null check.
        mConfigService = (OnlineConfigService) getSystemService("service_config");
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.action).setOnClickListener(this);
        view.findViewById(R.id.tv_ocr_record).setOnClickListener(this);
        mBannerIv = (ImageView) view.findViewById(R.id.id_banner);
        mRlAssignOcrHomework = view.findViewById(R.id.rl_assign_ocr_homework);
        mRlShareToTeacher = view.findViewById(R.id.tv_share_to_teacher);
        mTvShareCoinNum = (TextView) view.findViewById(R.id.txt_share_coin_num);
        mQuestionType = (TextView) view.findViewById(R.id.tv_question_type);
        mQuestionType.setOnClickListener(this);
        // 开关打开时显示分享入口
        if (SwitchInfo.getInstance().shareToTeacherEnabled) {
            // setShareStatus, called at the end of this method, sets this visibility again from
            // the drainage flag. The switch still decides whether the click listener is attached.
            mRlShareToTeacher.setVisibility(View.VISIBLE);
            mRlShareToTeacher.setOnClickListener(this);
        } else {
            mRlShareToTeacher.setVisibility(View.INVISIBLE);
        }
        mShareService = (ShareService) getSystemService("service_share");
        // The same listener is passed to every platform share. Each outcome is logged with the
        // shareType parameter, and a completed share can trigger the coin request instead of the
        // default completion handling.
        mShareListener = new ShareListener() {
            // One map is reused by all callbacks, so the shareType key is simply overwritten on
            // each event.
            private HashMap<String, String> shareParams = new HashMap<String, String>();

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                shareParams.put("shareType", mCurrentShareType + "");
                BoxLogUtils.logEventWithParams("ocr005", shareParams, false);
                // With no pending share text there is no reward to claim, so the interface's
                // default completion handling runs. Otherwise action 2 posts the coin request, and
                // its toast comes from onGet.
                if (TextUtils.isEmpty(mShareText)) {
                    // ShareListener.super calls the interface's default method, so ShareListener
                    // must declare default implementations for these callbacks.
                    ShareListener.super.onComplete(platform, action, result);
                } else {
                    loadData(2, 1);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                shareParams.put("shareType", mCurrentShareType + "");
                BoxLogUtils.logEventWithParams("ocr006", shareParams, false);
                ShareListener.super.onError(platform, action, throwable);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                shareParams.put("shareType", mCurrentShareType + "");
                BoxLogUtils.logEventWithParams("ocr007", shareParams, false);
                ShareListener.super.onCancel(platform, action);
            }
        };

        // Created before the config request so that onGet can fill it. Only the site fields are
        // fixed here; the title, links, image and text come from the config.
        mShareContent = new ShareContent();
        mShareContent.siteUrl = "http://ssapp.example/ss/";
        mShareContent.site = "小盒老师";

        // Starts the config request. Its result arrives in onGet or onFail with the same action
        // id.
        loadData(ACTION_GET_CONFIG, 1);

        // Both calls read the notice info already held by the config service, not the share-page
        // request that was just started.
        setBannerIv();

        setShareStatus();
    }

    /**
     * With drainage on, the share entry is visible. With it off, both the entry and the coin label
     * are removed from layout (GONE).
     */
    public void setShareStatus() {
        if (showDrainage()) {
            mRlShareToTeacher.setVisibility(View.VISIBLE);
        } else {
            mRlShareToTeacher.setVisibility(View.GONE);
            mTvShareCoinNum.setVisibility(View.GONE);
        }
    }

    /**
     * 是否展示引流文案
     *
     * @return boolean
     */
    private boolean showDrainage() {
        // Any null along the chain gives false, and only a drainageSwitch of exactly 1 counts as
        // enabled.
        return mConfigService.getNoticeInfo() != null && mConfigService.getNoticeInfo().settings != null
                && mConfigService.getNoticeInfo().settings.drainageSwitch == 1;
    }

    public void setBannerIv() {
        // The banner is hidden when the service, notice info, settings, photoCheck or banner list
        // is missing, or when the list is empty.
        if (mConfigService != null && mConfigService.getNoticeInfo() != null
                && mConfigService.getNoticeInfo().settings != null
                && mConfigService.getNoticeInfo().settings.photoCheck != null
                && mConfigService.getNoticeInfo().settings.photoCheck.ocrBannerList != null
                && mConfigService.getNoticeInfo().settings.photoCheck.ocrBannerList.size() > 0) {
            // Only the first banner in the list is used, even when the list holds more.
            final OnlineConfigSettingsInfo.OcrBannerList bannerItem = mConfigService.getNoticeInfo().settings.photoCheck.ocrBannerList.get(0);

            // A banner needs both an image and a target link; if either is empty, the banner is
            // hidden.
            if (TextUtils.isEmpty(bannerItem.pic) || TextUtils.isEmpty(bannerItem.url)) {
                mBannerIv.setVisibility(View.GONE);
                return;
            }

            final HashMap<String, String> maps = new HashMap<String, String>();
            maps.put("url", bannerItem.url);

            mBannerIv.setVisibility(View.VISIBLE);
            ImageFetcher.getInstance().loadImage(bannerItem.pic, mBannerIv, 0);
            mBannerIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // Common query parameters are appended to the banner link with no extra pairs
                    // before it opens in a WebFragment.
                    bundle.putString("weburl", OnlineServices.appendCommonParams(bannerItem.url, new NameValuePair[0]));
                    WebFragment webFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }
            });

        } else {
            mBannerIv.setVisibility(View.GONE);
        }


    }

    @Override
    public void onPreAction(int actionId, int arg) {
        super.onPreAction(actionId, arg);
        // The content view is shown as soon as any request begins.
        showContent();
    }

    @Override
    public BaseObject onProcess(int actionId, int arg, Object... paramVarArgs) {
        // Action 1 fetches the share-page config with a GET into a new OcrShareInfo.
        if (actionId == ACTION_GET_CONFIG) {
            String requestUrl = OnlineServices.getSharePageConfigUrl();
            return new DataAcquirer<OcrShareInfo>().get(requestUrl, new OcrShareInfo());
        }

        // Action 2 posts the base parameters to the coin URL. The reply is read only as a
        // BaseObject, and onGet reads none of its fields.
        if (actionId == 2) {
            return new DataAcquirer<BaseObject>().post(
                    OnlineServices.getShareCoinUrl(), OnlineServices.buildBaseParams(), new BaseObject());
        }

        // Any other action id falls through to the framework's default handling.
        return super.onProcess(actionId, arg, paramVarArgs);
    }

    @Override
    public void onGet(int actionId, int arg, BaseObject paramBaseObject, Object... paramVarArgs) {
        super.onGet(actionId, arg, paramBaseObject, paramVarArgs);
        // A null result changes nothing. Both webpageUrl and url are filled from the same
        // h5ShareUrl.
        if (actionId == ACTION_GET_CONFIG && paramBaseObject != null) {
            OcrShareInfo ocrShareInfo = (OcrShareInfo) paramBaseObject;
            mOCRShareInfo = ocrShareInfo;
            mWXShareType = ocrShareInfo.wxShareType;
            mShareContent.title = ocrShareInfo.title;
            mShareContent.miniProgramPath = ocrShareInfo.miniAppPath;
            mShareContent.miniProgramUserName = ocrShareInfo.miniAppUserName;
            mShareContent.webpageUrl = ocrShareInfo.h5ShareUrl;
            mShareContent.imageUrl = ocrShareInfo.urlImage;
            mShareContent.text = ocrShareInfo.subTitle;
            mShareContent.url = ocrShareInfo.h5ShareUrl;
            mShareText = ocrShareInfo.shareText;
            mRedirectType = ocrShareInfo.redirectType;
            mCanGetCoin = ocrShareInfo.canGetCoin;

            // The coin label shows only when share text exists and drainage is on. Otherwise it is
            // made INVISIBLE, which keeps its layout space, unlike the GONE used in
            // setShareStatus.
            if (!TextUtils.isEmpty(mShareText)) {
                if (showDrainage()) {
                    mTvShareCoinNum.setVisibility(View.VISIBLE);
                    mTvShareCoinNum.setText(mShareText);
                } else {
                    mTvShareCoinNum.setVisibility(View.INVISIBLE);
                }
            } else {
                mTvShareCoinNum.setVisibility(View.INVISIBLE);
            }

        } else if (actionId == 2) {
            // The toast reads mCanGetCoin before it is reset; for example, canGetCoin 10 gives
            // "分享成功，获得10金币". Clearing mShareText then stops the next completed share from posting
            // again.
            ToastUtil.showToast(getActivity(), "分享成功，获得" + mCanGetCoin + "金币");
            mShareText = "";
            mCanGetCoin = 0;
            // mOCRShareInfo is non-null here: action 2 runs only when mShareText is non-empty, and
            // mShareText is set only in onGet from a non-null config.
            mOCRShareInfo.canGetCoin = 0;
            mOCRShareInfo.shareText = "";
            mTvShareCoinNum.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onFail(int actionId, int arg, BaseObject paramBaseObject, Object... paramVarArgs) {
        super.onFail(actionId, arg, paramBaseObject, paramVarArgs);
        // When the config request fails, the assign-homework row is hidden.
        if (actionId == ACTION_GET_CONFIG) {
            mRlAssignOcrHomework.setVisibility(View.GONE);
        }
        showContent();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.action:
                // The guide screen opens in place of the camera until this preference is true.
                if (PreferencesController.getBoolean("is_photo_guide_showed", false)) {
                    showFragment(newFragment(getActivity(), ShootFragment.class));
                } else {
                    showFragment(newFragment(getActivity(), HomeworkCheckGuideFragment.class));
                }

                // 拍摄批改
                BoxLogUtils.logEvent("600400");

                break;
            case R.id.tv_ocr_record:
                BoxLogUtils.logEvent("600226");// 拍摄批改记录
                ShootRecordFragment shootRecordFragment = newFragment(getActivity(), ShootRecordFragment.class);
                Bundle bundle3 = new Bundle();
                // The config is passed as it stands, possibly null, so the record screen must
                // handle a missing config.
                bundle3.putSerializable(SHARE_CONTENT, mOCRShareInfo);
                shootRecordFragment.setArguments(bundle3);
                showFragment(shootRecordFragment);
                break;
            case R.id.tv_question_type: {
                BoxLogUtils.logEvent("600399");
                // The explanation page link is read from preferences and opened with a fixed
                // title.
                String url = PreferencesController.getString("ocr_explain_url");
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, url);
                bundle.putString("title", "题型支持");
                WebFragment fragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
            break;
            case R.id.tv_share_to_teacher:
                BoxLogUtils.logEvent("pzfx01");
                // Redirect type 1 uses the in-place bottom dialog; the else branch opens the full
                // share fragment.
                if (mRedirectType == 1) {
                    BoxLogUtils.logEvent("pzfx03");
                    NewShareDialog shareDialog = FrameDialog.createBottomDialog(getActivity(), NewShareDialog.class, 0, null);
                    // The dialog gets the reward text only when a reward is pending.
                    if (!TextUtils.isEmpty(mShareText)) {
                        shareDialog.setShareText(mShareText);
                    }
                    shareDialog.setFromOcr(true);
                    shareDialog.initShareItems();
                    shareDialog.setOnShareListener(new OnShareListener() {
                        @Override
                        public void onShareWechat() {
                            // The first argument selects the platform: 0 WeChat, 1 Moments, 2 QQ,
                            // 3 QZone, 4 Weibo. The returned content is then adjusted for that
                            // platform.
                            ShareContent shareContent = OcrHomeworkShareFragment.buildShareContent(0, mWXShareType, mShareContent);
                            // wxShareType 1 or above 3 clears the mini-program fields, and 2 also
                            // clears the web page link. Any other value, such as 3 or 0, keeps all
                            // of them.
                            if (mWXShareType == 1 || mWXShareType > 3) {
                                shareContent.miniProgramUserName = "";
                                shareContent.miniProgramPath = "";
                            } else if (mWXShareType == 2) {
                                shareContent.miniProgramUserName = "";
                                shareContent.miniProgramPath = "";
                                shareContent.webpageUrl = "";
                            }
                            BoxLogUtils.logEvent("pzfx08");
                            mShareService.shareToWechat(getActivity(), shareContent, mShareListener);
                        }

                        @Override
                        public void onShareWechatMoments() {
                            // Every platform other than WeChat always has its mini-program fields
                            // cleared before sharing.
                            ShareContent shareContent = OcrHomeworkShareFragment.buildShareContent(1, mWXShareType, mShareContent);
                            shareContent.miniProgramUserName = "";
                            shareContent.miniProgramPath = "";
                            BoxLogUtils.logEvent("pzfx09");
                            mShareService.shareToWechatMoments(getActivity(), shareContent, mShareListener);
                        }

                        @Override
                        public void onShareQQ() {
                            ShareContent shareContent = OcrHomeworkShareFragment.buildShareContent(2, mWXShareType, mShareContent);
                            shareContent.miniProgramUserName = "";
                            shareContent.miniProgramPath = "";
                            BoxLogUtils.logEvent("pzfx10");
                            mShareService.shareToQQ(getActivity(), shareContent, mShareListener);
                        }

                        @Override
                        public void onShareQZone() {
                            ShareContent shareContent = OcrHomeworkShareFragment.buildShareContent(3, mWXShareType, mShareContent);
                            shareContent.miniProgramUserName = "";
                            shareContent.miniProgramPath = "";
                            BoxLogUtils.logEvent("pzfx11");
                            mShareService.shareToQZone(getActivity(), shareContent, mShareListener);
                        }

                        @Override
                        public void onShareWeibo() {
                            ShareContent shareContent = OcrHomeworkShareFragment.buildShareContent(4, mWXShareType, mShareContent);
                            shareContent.miniProgramUserName = "";
                            shareContent.miniProgramPath = "";
                            BoxLogUtils.logEvent("pzfx11");
                            mShareService.shareToWeibo(getActivity(), shareContent, mShareListener);
                        }
                    });
                    shareDialog.show(this);
                } else {
                    // Any redirect type other than 1 opens the share fragment, which receives the
                    // config under SHARE_CONTENT.
                    BoxLogUtils.logEvent("pzfx02");
                    Bundle bundle1 = new Bundle();
                    bundle1.putSerializable(SHARE_CONTENT, mOCRShareInfo);
                    OcrHomeworkShareFragment ocrHomeworkShareFragment = newFragment(getActivity(), OcrHomeworkShareFragment.class);
                    ocrHomeworkShareFragment.setArguments(bundle1);
                    showFragment(ocrHomeworkShareFragment);
                }

                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent paramIntent) {
        super.onFriendsDataChange(paramIntent);
        // Assumes the intent has extras, since getExtras() is not null-checked. The refresh clears
        // the pending coin reward the same way a successful coin request does, and skips
        // mOCRShareInfo while it is null.
        if ("action_refresh_ocr".equals(paramIntent.getExtras().getString("friend_action"))) {
            // The label is null until onViewCreatedImpl assigns it. While it is null, this refresh
            // clears none of the reward state.
            if (mTvShareCoinNum != null) {
                mTvShareCoinNum.setVisibility(View.GONE);
                mShareText = "";
                mCanGetCoin = 0;
                if (mOCRShareInfo != null) {
                    mOCRShareInfo.shareText = "";
                    mOCRShareInfo.canGetCoin = 0;
                }
            }
        }
    }
}
