/*
 * Shows the teacher how a holiday plan assignment turned out and lets them share it with parents
 * over WeChat, Moments, QQ or Qzone. The result bean comes in the fragment arguments in
 * onCreateImpl and is rendered in onViewCreatedImpl. Rendering also fills shareUrl, classNames and
 * hasMultipleClasses. A share click opens a channel dialog and stores the pick in shareChannel.
 * chooseClassAndShare then picks a class, through a dialog when there are several, rebuilds
 * shareUrl for it and hands the content to ShareService, whose callbacks log the outcome. The
 * complete button and the back key both clear the fragment stack and broadcast homework updates.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.commons.widgets.BebasNeueBoldTextView;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.dialog.AssignVacationShareDialog;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.SummerHolidayRecommendResultBean;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 寒暑假跳转分享成功控制页面（老师）
 */
public class SummerHolidayNotificationFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private ProgressCircleView progressView;
    private BebasNeueBoldTextView progressText, recommendedParentText;
    private TextView noRecommendedParentText, completeButton, shareButton;

    private String homeworkType;//作业类型
    private String subjectType;//科目类型

    //接受到的数据Bean
    public SummerHolidayRecommendResultBean recommendResult;

    /**
     * Holds the server URL once showRecommendResult runs. Before each share it is overwritten with
     * the per-class URL from buildShareUrl, and buildShareContent reads it from this field.
     */
    private String shareUrl;
    /**
     * groupId and classId are set only in buildShareContent and are read by onProcess to build its
     * report request.
     */
    private String groupId;
    private String classId;

    /**
     * One of weixin, friends_circle, qq or qq_zone. It is set in onShareTo before
     * chooseClassAndShare, because shareToPlatform and the ShareListener callbacks branch on it.
     */
    private String shareChannel;//分享渠道
    private ShareService shareService;//分享服务
    /**
     * Position last clicked in the class dialog. It starts at 0 and is not reset between dialogs,
     * so confirming without a click shares the first class or the one chosen last time.
     */
    private int selectedClassIndex;

    /**
     * Labels are built in classList order, so a dialog position indexes the same entry in
     * recommendResult.classList. Entries are only appended, never cleared.
     */
    private ArrayList<String> classNames = new ArrayList<>();//班级名称列表

    /**
     * Set true only when classList has more than one entry, and never set back.
     */
    private boolean hasMultipleClasses;


    /**
     * Binds the views and registers this fragment as the click listener of the complete and share
     * buttons; onClick tells them apart by id.
     */
    private void initViews(View view) {
        progressView = (ProgressCircleView) view.findViewById(R.id.progress);
        progressText = (BebasNeueBoldTextView) view.findViewById(R.id.tv_progress);
        recommendedParentText = (BebasNeueBoldTextView) view.findViewById(R.id.tv_recommended_parent);
        noRecommendedParentText = (TextView) view.findViewById(R.id.tv_no_recommended_parent);
        completeButton = (TextView) view.findViewById(R.id.tv_complete);
        completeButton.setOnClickListener(this);
        shareButton = (TextView) view.findViewById(R.id.tv_share_btn);
        shareButton.setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // The share service is looked up through the activity under a custom service name and
        // cast, so the hosting activity must provide it.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        // The arguments bundle must be present; a missing result key leaves recommendResult null,
        // and showRecommendResult then renders nothing.
        recommendResult = (SummerHolidayRecommendResultBean) getArguments().getSerializable("homework_assign_success_notice");
        homeworkType = getArguments().getString("homework_type");
        subjectType = getArguments().getString("subject_type");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_summer_holiday_notification, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Views must be bound before showRecommendResult writes into them.
        initViews(view);
        showRecommendResult(recommendResult);
        BoxLogUtils.logEventWithParams("hzxx715", null, false);

    }


    /**
     * Renders the rate and counts and fills shareUrl, classNames and hasMultipleClasses, which the
     * share flow depends on; a null bean leaves all of them at their defaults.
     */
    private void showRecommendResult(SummerHolidayRecommendResultBean data) {
        if (data != null) {
            // recommendRate must be a decimal integer string, e.g. "85" sets progress 85; for
            // anything else Integer.valueOf throws NumberFormatException.
            progressView.setProgress(Integer.valueOf(data.recommendRate));
            shareUrl = data.shareUrl;
            // A null classList adds no class names.
            if (data.classList != null) {
                for (SummerHolidayRecommendResultBean.ClassInfo classModel : data.classList) {
                    // A class named 3班 with 42 students gets the label "3班 (42人)".
                    classNames.add(classModel.className + " (" + classModel.studentNum + "人)");
                }
            }
            // Blank counts are replaced by "0" on the bean itself, so both text views show a
            // number.
            if (TextUtils.isEmpty(data.acceptCount)) {
                data.acceptCount = "0";
            }
            if (TextUtils.isEmpty(data.unAcceptCount)) {
                data.unAcceptCount = "0";
            }
            progressText.setText(data.recommendRate);
            recommendedParentText.setText(data.acceptCount);
            noRecommendedParentText.setText("仍有 " + data.unAcceptCount + " 位家长无法收到");
            //展示多个班级的处理
            if (data.classList != null && data.classList.size() > 1) {
                hasMultipleClasses = true;
            }
        }
    }


    /**
     * Requests the share report for the groupId and classId last stored by buildShareContent,
     * passing the acquirer that URL and a new BaseObject.
     */
    @Override
    public BaseObject onProcess(int action, int last, Object... params) {
        super.onProcess(action, last, params);
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
        BaseObject baseObject = acquirer.get(OnlineServices.getSummerHolidayShareReportUrl(groupId, classId)
                , new BaseObject());
        return baseObject;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks on any other view id are ignored.
        if (v.getId() == R.id.tv_share_btn) {
            showShareDialog();
        } else if (v.getId() == R.id.tv_complete) {
            exitToHomework();
        }
    }


    /**
     * Opens the bottom channel dialog; each pick records the channel, starts the share and then
     * logs two analytics events.
     */
    private void showShareDialog() {
        AssignVacationShareDialog shareDialog = FrameDialog
                .createBottomDialog(getActivity(), AssignVacationShareDialog.class, 0, null);

        shareDialog.setOnShareToListener(new AssignVacationShareDialog.OnShareToListener() {
            @Override
            public void onShareTo(int shareChannelType) {
                HashMap<String, String> map = new HashMap<String, String>();
                // Stays "0" for an unknown channel type; nothing is shared then, but both events
                // are still logged, the first without a shareType entry.
                String shareType = "0";
                map.put("subject", subjectType);
                map.put("homeworkType", homeworkType);

                switch (shareChannelType) {
                    case 1:
                        // shareChannel must be set before chooseClassAndShare, since
                        // shareToPlatform switches on it.
                        shareChannel = "weixin";
                        shareType = "1";
                        map.put("shareType", "微信");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatFriendsClick);
                        chooseClassAndShare();
                        break;
                    case 2:
                        shareChannel = "friends_circle";
                        shareType = "2";
                        map.put("shareType", "朋友圈");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareWechatMomentsClick);
                        chooseClassAndShare();
                        break;
                    case 3:
                        shareChannel = "qq";
                        shareType = "3";
                        map.put("shareType", "QQ");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqFriendsClick);
                        chooseClassAndShare();
                        break;
                    case 4:
                        shareChannel = "qq_zone";
                        shareType = "4";
                        map.put("shareType", "QQ空间");
                        UmengUtils.onEvent(UmengUtils.bHomeworkinfoShareQqQzoneClick);
                        chooseClassAndShare();
                        break;
                }
                BoxLogUtils.logEventWithParams("600222", map, false);

                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("source", shareType);
                BoxLogUtils.logEventWithParams("sjzy6", map1, false);
            }
        });
        shareDialog.show(this);
    }

    /**
     * 选择班级并分享，多个班级时弹窗选择
     */
    private void chooseClassAndShare() {
        // Nothing is shared while shareUrl is empty or there are no classes. After a first share,
        // shareUrl holds a built per-class URL, so later shares also pass this check.
        if (TextUtils.isEmpty(shareUrl) || recommendResult.classList == null || recommendResult.classList.size() == 0) {
            return;
        }

        if (recommendResult.classList.size() > 0) {
            // With several classes the share waits for the dialog's confirm; otherwise the only
            // class is shared at once.
            if (hasMultipleClasses && recommendResult.classList.size() > 1) {//有多个班级，进入选择班级处理
                final SummerHolidayShareClassChooseDialog dialog = FrameDialog
                        .createCenterDialog(getActivity(), SummerHolidayShareClassChooseDialog.class, 0, null);
                // The dialog lists classNames, whose positions match classList entries one to one.
                dialog.setupDialog("请选择您要分享的班级", classNames, new AdapterView.OnItemClickListener() {
                    @Override
                    @Instrumented
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        VdsAgent.onItemClick(this, parent, view, position, id);
                        selectedClassIndex = position;
                    }
                }, new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog fd, int result) {
                        // Only result 0 shares, while every result dismisses the dialog. The URL
                        // is rebuilt for the selected class before shareToPlatform because
                        // buildShareContent reads the shareUrl field.
                        if (result == 0) {
                            shareUrl = buildShareUrl(recommendResult.classList.get(selectedClassIndex), true);
                            shareToPlatform(recommendResult.classList.get(selectedClassIndex));
                        }
                        fd.dismiss();
                    }
                });
                dialog.show(this);
            } else {//只有一个班级、直接分享
                // Single-class case, with the same rebuild-then-share order as the dialog path.
                SummerHolidayRecommendResultBean.ClassInfo classInfo = recommendResult.classList.get(0);
                shareUrl = buildShareUrl(classInfo, false);
                shareToPlatform(classInfo);
            }
        }
    }


    /**
     * Splits the server URL at its first '#' and inserts a query carrying join state, app version,
     * channel, group, class and user id, then re-attaches the fragment. E.g. server URL A#B for a
     * joined class gives
     * A?isJoin=true&source=androidRCTeacher&version=…&channel=…&groupId=…&classId=…&token=…#B. The
     * URL must contain '#': with none, indexOf gives -1 and substring(0, -1) throws.
     */
    private String buildShareUrl(SummerHolidayRecommendResultBean.ClassInfo classData, boolean isManyClass) {
        boolean isJoin = classData.joined;
        String startIndex = recommendResult.shareUrl.substring(recommendResult.shareUrl.indexOf("#") + 1);
        // The base is always taken from the URL the server sent, so every share in the same
        // session builds from that URL rather than from a rebuilt one.
        String baseUrl = recommendResult.shareUrl.substring(0, recommendResult.shareUrl.indexOf("#"));
        StringBuffer sb = new StringBuffer(baseUrl);
        sb.append("?isJoin=" + isJoin)
                .append("&source=" + "androidRCTeacher")
                .append("&version=" + VersionUtils.getVersionCode(App.getAppContext()))
                .append("&channel=" + Utils.getChannelName())
                .append("&groupId=" + classData.groupId)
                .append("&classId=" + classData.classId)
                .append("&token=" + Utils.getCurrentUserId())
                .append("#" + startIndex);

        return sb.toString();
    }

    /**
     * Logs the share, calls loadDefaultData(2), then passes the content to the ShareService method
     * for shareChannel. A null content (empty shareUrl) or an unrecognised channel shares nothing.
     */
    private void shareToPlatform(SummerHolidayRecommendResultBean.ClassInfo classData) {
        BoxLogUtils.logEventWithParams("hzxx716", null, false);
        loadDefaultData(2);
        final ShareContent shareContent = buildShareContent(classData);
        switch (shareChannel) {
            case "qq":
                if (shareContent != null) {
                    shareService.shareToQQ(getActivity(), shareContent, shareListener);
                }
                break;
            case "qq_zone":
                if (shareContent != null) {
                    shareService.shareToQZone(getActivity(), shareContent, shareListener);
                }
                break;
            case "weixin":
                if (shareContent != null) {
                    shareService.shareToWechat(getActivity(), shareContent, shareListener);
                }
                break;
            case "friends_circle":
                if (shareContent != null) {
                    shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
                }
                break;
        }
    }

    /**
     * Returns null when shareUrl is empty. Otherwise it stores the class's groupId and classId for
     * onProcess and fills the title, text and both URL fields from the current shareUrl.
     */
    private ShareContent buildShareContent(SummerHolidayRecommendResultBean.ClassInfo classData) {
        String shareTitle;
        String shareContent;
        if (TextUtils.isEmpty(shareUrl)) {
            return null;
        }

        ShareContent shareData = new ShareContent();

        groupId = classData.groupId;
        classId = classData.classId;

        if (classData != null) {
            // The title is the class name followed by the fixed notice, e.g.
            // "3班暑期计划已经布置完成，请家长督促学生完成 ".
            shareTitle = classData.className + "暑期计划已经布置完成，请家长督促学生完成 ";
        } else {
            shareTitle = "暑期计划已经布置完成，请家长督促学生完成 ";
        }
        shareContent = "暑期计划如下，请家长查收";

        shareData.title = shareTitle;
        shareData.text = shareContent;
        // The comment repeats the title.
        shareData.comment = shareData.title;
        shareData.titleUrl = shareUrl;
        shareData.imageUrl = getString(R.string.logo_url);
        shareData.site = getResources().getString(R.string.share_title);
        shareData.url = shareUrl;
        shareData.siteUrl = "http://ssapp.example";
        return shareData;
    }


    /**
     * The three callbacks map shareChannel back to the labels used in onShareTo and each logs
     * under its own event id: 600223 on completion, 600224 on error and 600225 on cancel. Only
     * completion also fires the Umeng success event.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            UmengUtils.onEvent(UmengUtils.bHomeworkinfoSucessfulShare);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType);
            if ("weixin".equals(shareChannel)) {
                map.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                map.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                map.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600223", map, false);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType);
            if ("weixin".equals(shareChannel)) {
                map.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                map.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                map.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600224", map, false);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType);
            if ("weixin".equals(shareChannel)) {
                map.put("shareType", "微信");
            } else if ("friends_circle".equals(shareChannel)) {
                map.put("shareType", "朋友圈");
            } else if ("qq".equals(shareChannel)) {
                map.put("shareType", "QQ");
            } else if ("qq_zone".equals(shareChannel)) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };

    /**
     * Returns the fully qualified names of the main homework fragment and the assign fragment to
     * the base class.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        return new String[]{"com.cyvorio.rc.teacher.modules.homework.MainHomeworkFragment",
                "com.cyvorio.rc.teacher.modules.homework.assignew.MainAssignFragment"};
    }

    /**
     * Shared by the complete button and the back key: clears the fragment stack, broadcasts that
     * homework changed and that assignment succeeded, then finishes.
     */
    private void exitToHomework() {
        removeAllFragment();
        ActionUtils.sendHomeworkChange();
        ActionUtils.sendAssignHomeworkSucceed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not also run after
        // exitToHomework; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitToHomework();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
