/*
 * Loads one student's role-reading homework details and shows them in an EnRoleStudentDetailView,
 * with an optional share action in the title bar. onViewCreatedImpl reads the ids from the
 * arguments, sets the title, obtains the share service and starts loading. onProcess fetches the
 * details and starts downloading the answer audio, and onGet either fills the view or shows the
 * empty state. The detailsInfo field is written by onProcess and read by onGet and by the share
 * dialog listener. The download helper started in onProcess is released in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngRoleStudentDetailsInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper.EnAudioDownloadHelper;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.dialog.NewShareDialog;

import java.util.HashMap;

/**
 *
 * 英语角色朗读答案详情
 *
 */
public class EnRoleStudentDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Bundle keys that loadArguments reads, so callers must store each value under these exact
     * keys.
     */
    public static String homeWorkIdKey = "home_work_id";

    public static String questionPackageIdKey = "question_package_id";

    public static String rolesKey = "roles";

    public static String studentIdKey = "student_id";

    public static String studentNameKey = "student_name";

    /**
     * Set only from the fragment arguments; when there are no arguments these fields stay null and
     * are passed into the URL builder and the title as they are.
     */
    private String homeWorkId;

    private String questionPackageId;

    private String roles;

    private String studentId;

    private String studentName;

    private EnRoleStudentDetailView detailView;

    /**
     * Null until onProcess stores the fetch result, and still null if the fetch returns nothing.
     */
    private OnlineEngRoleStudentDetailsInfo detailsInfo;

    private ShareService shareService;

    /**
     * Fills a ShareContent from detailsInfo.shareInfo. This listener is only reachable through the
     * share button, which setupShareAction adds only after onGet saw a non-null shareInfo, so
     * these reads have data to use.
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int shareTo) {
            ShareContent shareContent = new ShareContent();
            shareContent.title = detailsInfo.shareInfo.title;
            shareContent.text = detailsInfo.shareInfo.desc;
            shareContent.titleUrl = detailsInfo.shareInfo.url;

            // The same share URL goes into both titleUrl and url, and desc is reused as both text
            // and comment.
            shareContent.url = detailsInfo.shareInfo.url;
            shareContent.comment = detailsInfo.shareInfo.desc;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://share.example/ss/";
            // Codes 1 to 4 each pick one share target, and each branch records the click with both
            // event loggers before handing off to the share service. Any other code shares
            // nothing.
            if (shareTo == 1) {
                UmengUtils.onEvent(EventConsts.clickShareWechat);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.shareWechat);
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if (shareTo == 2) {
                UmengUtils.onEvent(EventConsts.clickShareMoments);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.shareMoments);
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            } else if (shareTo == 3) {
                UmengUtils.onEvent(EventConsts.clickShareQq);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.shareQq);
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if (shareTo == 4) {
                UmengUtils.onEvent(EventConsts.clickShareQzone);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.shareQzone);
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            }
            // Runs after every branch, so the dialog also closes for an unknown code.
            dialog.dismiss();
        }
    };

    /**
     * Turns the share outcome into a toast for success, failure or cancel; the platform and the
     * int code are ignored.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform,
                               int i, HashMap<String, Object> stringObjectHashMap) {
            ToastUtil.showToast(getActivity(), "分享成功");
        }

        @Override
        public void onError(Platform platform,
                            int i, Throwable throwable) {
            ToastUtil.showToast(getActivity(), "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtil.showToast(getActivity(), "分享取消");
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_en_roles_student_details, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Must come before the title line and before loadData, because the title uses studentName
        // and onProcess builds the request URL from these ids.
        loadArguments();
        getUIFragmentHelper().getTitleBar().setTitle(studentName + " " + getString(R.string.tv_home_work_details));
        // Looked up before any share can start; shareDialogListener calls this service and would
        // have nothing to call without it.
        shareService = (ShareService) getSystemService("service_share");
        bindViews(view);
        // The action 0 and task type 1 are not examined by onProcess or onGet here.
        loadData(0, 1);
    }

    private void loadArguments() {
        if (getArguments() != null) {
            homeWorkId = getArguments().getString(homeWorkIdKey);
            questionPackageId = getArguments().getString(questionPackageIdKey);
            roles = getArguments().getString(rolesKey);
            studentId = getArguments().getString(studentIdKey);
            studentName = getArguments().getString(studentNameKey);
        }
    }

    private void bindViews(View view) {
        detailView = (EnRoleStudentDetailView) view.findViewById(R.id.enRoleStudentDetailView);
    }

    @Override
    public BaseObject onProcess(int action, int taskType, Object... params) {
        // Builds the details URL from the four argument values, parses the response into a new
        // OnlineEngRoleStudentDetailsInfo, and keeps it in detailsInfo as well as returning it.
        DataAcquirer<OnlineEngRoleStudentDetailsInfo> acquirer = new DataAcquirer<>();
        String url = OnlineServices.getEnRoleStudentDetailsUrl(homeWorkId, studentId, questionPackageId, roles);
        detailsInfo = acquirer.get(url, new OnlineEngRoleStudentDetailsInfo());
        if (detailsInfo != null) {
            // Audio download starts only for a non-null result, with null as the second argument.
            EnAudioDownloadHelper.getInstance().startDownload(detailsInfo.answers, null);
        }
        return detailsInfo;
    }

    @Override
    public void onGet(int action, int taskType, BaseObject result, Object... params) {
        super.onGet(action, taskType, result, params);
        // The list needs at least one student; a null result or an empty list shows the empty view
        // instead. The share check below is separate, so a share button can appear even when the
        // list is empty.
        if (detailsInfo != null && detailsInfo.students != null && detailsInfo.students.size() != 0) {
            detailView.setData(detailsInfo);
        } else {
            getUIFragmentHelper().getBoxEmptyView().showEmpty("暂无内容");
        }
        if (detailsInfo != null && detailsInfo.shareInfo != null) {
            setupShareAction();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Releases the shared download helper that onProcess started.
        EnAudioDownloadHelper.getInstance().release();
    }

    private void setupShareAction() {
        // Colours the right-hand title text and then sets it; a click opens the share dialog first
        // and then logs the click event.
        getUIFragmentHelper().getTitleBar().setRightTextColor(getResources().getColor(R.color.color_01affe));
        getUIFragmentHelper().getTitleBar().setRightText(getString(R.string.tv_share), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
                UmengUtils.onEvent(EventConsts.clickShareButton);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.clickShare);
            }
        });
    }

    private void showShareDialog() {
        // Creates a bottom dialog and attaches the listener before show, so a choice made in the
        // dialog reaches shareDialogListener.
        NewShareDialog shareDialog = FrameDialog.createBottomDialog(
                getActivity(), NewShareDialog.class, 0, null);
        shareDialog.setOnShareDialogListener(shareDialogListener);
        shareDialog.show(this);
    }
}
