/*
 * Shows the class-wide practice overview for one English dubbing homework: it reads the homework
 * item from the fragment arguments, builds the title, a header view and a student list, then
 * starts loading. onProcess runs the request for an action, either posting a coin claim (action 1)
 * or fetching the submit results, and onGet applies each result to the header, the video player
 * and the list adapter. overviewDetail is set only by the submit-results load, and the list,
 * notification and coin click handlers all read it. Claiming coins goes from the header's
 * receive-coin text through coinClickListener back into loadData.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCoinReceiveInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingOverviewDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnDubbingVideoDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.dialog.HomeworkCoinGainedDialog;
import com.cyvorio.rc.teacher.modules.dialog.HomeworkCoinInvalidDialog;
import com.cyvorio.rc.teacher.modules.dialog.HomeworkCoinReceiveDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.EnSelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter.EnDubbingOverviewAnsweredAdapter;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 全班练习情况
 */
public class EnDubbingOverviewFragment extends EnDubbingVideoBaseFragment {

    /**
     * Comes from the "homework_detail" argument; its ids, subject and isSelf flag feed the title,
     * every click handler's logging and bundles, and both request URLs in onProcess.
     */
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    /**
     * Replaced as a whole by each successful submit-results load; the coin-claim result then
     * patches only coinCount and coinStatus in place.
     */
    private OnlineDubbingOverviewDetailInfo overviewDetail;
    private EnDubbingVideoHeaderView headerView;
    private EnDubbingOverviewAnsweredAdapter answeredAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read before super builds the view, so homeworkItem is set before
        // onViewCreatedImpl uses it.
        if (getArguments() != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
        }
        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Views are injected first so that fields such as assignAgainButton, divider and
        // videosList are bound before this method touches them.
        Utils.injectViews(this, getView());
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("练习概览");
        getUIFragmentHelper().getTitleBar().setSubTitle(homeworkItem.subTitle, getActivity().getResources().getColor(R.color.color_949aa2));
        // Only homework the teacher assigned (isSelf) can be assigned again; for other homework
        // both the button and its divider are hidden.
        if(homeworkItem.isSelf){
            assignAgainButton.setText("再次布置");
        }else{
            assignAgainButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        headerView = new EnDubbingVideoHeaderView(getContext());
        answeredAdapter = new EnDubbingOverviewAnsweredAdapter(getActivity());
        videosList.setAdapter(answeredAdapter);
        // The header is added as non-selectable, so it takes list position 0 and every student row
        // sits one position after its index in studentList.
        videosList.addHeaderView(headerView, null, false);

        // Reassigning opens class selection with reuse set to true and the original homework,
        // group and class ids, so the new assignment starts from this homework.
        assignAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HashMap<String, String> map = new HashMap<>();
                map.put("subject", homeworkItem.subject);
                map.put("homeworkType", "" + homeworkItem.homeworkType);
                BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.ASSIGN_AGAIN, map, false);
                Bundle args = new Bundle();
                args.putString("from", "homework_type_english_dubbing");
                args.putString("subject_type", "2");
                args.putString("homework_type", "homework_type_normal");
                args.putInt("homework_assign_type", 23);
                args.putString("homework_id", homeworkItem.homeworkId);
                args.putString("group_id", homeworkItem.groupId);
                args.putString("group_name", homeworkItem.groupName);
                args.putString("bundle_args_class_id", homeworkItem.classId);
                args.putString("assigned_class_id", homeworkItem.classId);
                args.putBoolean("reuse", true);
                EnSelectClassFragment selectClassFragment = BaseUIFragment.newFragment(getActivity(),
                        EnSelectClassFragment.class);
                selectClassFragment.setArguments(args);
                showFragment(selectClassFragment);
            }
        });
        // Position 0 is the header, so row i maps to studentList index i - 1 (position 3 opens
        // index 2); a student whose rightRate is "-1" does not open a detail page.
        videosList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the header view
                if(i> 0 && !"-1".equals(overviewDetail.submitData.studentList.get(i-1).rightRate)){

                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", homeworkItem.subject);
                    map.put("homeworkType", "" + homeworkItem.homeworkType);
                    map.put("questionType", homeworkItem.questionType);
                    map.put("dictationType", homeworkItem.questionType);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.STUDENT_DETAIL, map, false);

                    Bundle bundle = new Bundle();
                    bundle.putString("homeworkId",overviewDetail.homeworkId);
                    bundle.putString("videoName",overviewDetail.videoName);
                    bundle.putBoolean("isSelf", homeworkItem.isSelf);
                    // The student object is passed whole, along with homework id, video name and
                    // isSelf, so the detail page can render without looking the student up again.
                    bundle.putSerializable("student", overviewDetail.submitData.studentList.get(i - 1));
                    EnDubbingStudentOverviewFragment studentOverviewFragment = BaseUIFragment.newFragment(getActivity(),
                            EnDubbingStudentOverviewFragment.class);
                    studentOverviewFragment.setArguments(bundle);
                    showFragment(studentOverviewFragment);
                }
            }
        });
        // Sharing the homework notification only happens while notificationStatus is 0; for any
        // other status the click just builds the map and does nothing else.
        homeworkDetailButton.setOnClickListener(new View.OnClickListener() {
            private HashMap<String, String> map;

            @Override
            public void onClick(View v) {
                map = new HashMap<>();
                map.put("subject", "2");
                if (overviewDetail.notificationStatus == 0) {
                    UmengUtils.onEvent(UmengUtils.SHARE_HOMEWORK_NOTIFICATION, map);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.SHARE_NOTIFICATION, map, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("homeworkId", overviewDetail.homeworkId);
                    bundle.putString("subject_type", "2");
                    bundle.putBoolean("from_share_homework_notification", true);
                    HomeworkNotificationFragment shareHomeworkNotificationDialog =
                            BaseUIFragment.newFragment(getActivity(), HomeworkNotificationFragment.class);
                    shareHomeworkNotificationDialog.setArguments(bundle);
                    showFragment(shareHomeworkNotificationDialog);
                }
            }
        });
        // Starts the first load of the overview; the coin text and list data only become usable
        // once this result reaches onGet.
        loadDefaultData(1);

    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        // Action 1 posts the coin claim for this homework id; every other action fetches the
        // homework's submit results.
        if (action == 1) {
            String url = OnlineServices.sendAssignHomeworkCoinUrl();
            return new DataAcquirer<OnlineCoinReceiveInfo>().post(url, OnlineServices.buildHomeworkIdParams(homeworkItem.homeworkId), new OnlineCoinReceiveInfo());
        } else {
            String url = OnlineServices.buildDailyHomeworkSubmitResultUrl(homeworkItem.homeworkId);
            return new DataAcquirer<OnlineDubbingOverviewDetailInfo>().get(url, new OnlineDubbingOverviewDetailInfo());
        }
    }

    @Override
    public void onGet(int action, int flag, BaseObject obj, Object... objects) {
        super.onGet(action, flag, obj, objects);
        // A null result leaves the screen and overviewDetail untouched for either action.
        if (obj != null) {
            if (action == 1) {
                OnlineCoinReceiveInfo coinReceiveInfo = (OnlineCoinReceiveInfo) obj;
                // Copying the new count and status into overviewDetail makes the next tap on the
                // coin text take the matching branch, for example the "already received" toast
                // once status becomes 2.
                overviewDetail.coinCount = coinReceiveInfo.coinCount;
                overviewDetail.coinStatus = coinReceiveInfo.coinStatus;

                HomeworkCoinGainedDialog gainedDialog = newFragment(getActivity(), HomeworkCoinGainedDialog.class);
                gainedDialog.setAnimationType(AnimType.ANIM_NONE);
                Bundle bundle = new Bundle();
                bundle.putString("coin_count", coinReceiveInfo.coinCount);
                gainedDialog.setArguments(bundle);
                showFragment(gainedDialog);

                headerView.updateCoinStatus(overviewDetail.coinCount, overviewDetail.coinStatus);

                // Notifies other screens that this homework changed after a successful claim.
                ActionUtils.sendHomeworkChange();
            } else {
                overviewDetail = (OnlineDubbingOverviewDetailInfo) obj;
                // The overview is converted into a video-detail object because that is the type
                // the header's setData takes.
                OnlineEnDubbingVideoDetail item = new OnlineEnDubbingVideoDetail();
                item.copyFromOverview(overviewDetail);

                headerView.setData(item);

                // An empty or "0" submit count shows the no-submission view instead of the summary
                // content.
                if(TextUtils.isEmpty(overviewDetail.submitData.submitCount) || "0".equals(overviewDetail.submitData.submitCount)){
                    headerView.showNoCommitView();
                }else{
                    headerView.showCommitContent();
                    headerView.setCommitContentData(overviewDetail);
                }

                headerView.updateCoinStatus(overviewDetail.coinCount, overviewDetail.coinStatus);
                // The coin listener is attached only after an overview has arrived, so
                // coinClickListener never runs while overviewDetail is still null.
                headerView.receiveCoinText.setOnClickListener(coinClickListener);

                loadVideo(overviewDetail.videoUrl, overviewDetail.coverUrl, overviewDetail.videoName);

                answeredAdapter.setItems(overviewDetail.submitData.studentList);
                // A notificationStatus of 1 hides the share button and its divider; any other
                // value shows them again on each reload.
                if(overviewDetail.notificationStatus == 1){
                    homeworkDetailButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }else{
                    homeworkDetailButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Handles the header's receive-coin text by coinStatus: 1 means claimable, 2 already claimed,
     * 3 invalid; other values do nothing. When claimable and coinCount equals coinMax as strings
     * (for example "10" and "10"), it claims at once without asking.
     */
    private View.OnClickListener coinClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.homework_receive_coin) {
                if (overviewDetail.coinStatus == 1) {
                    if (overviewDetail.coinCount.equals(overviewDetail.coinMax)) {
                        // Calls loadData(1, 2); onProcess's action 1 branch is the one that posts
                        // the coin claim, and the return skips the confirmation dialog.
                        loadData(1, 2);
                        return;
                    }

                    // Otherwise a confirmation dialog shows student count, maximum and current
                    // coins, and the claim is sent only when the teacher confirms.
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_key_student_count", overviewDetail.submitData.studentCount);
                    bundle.putString("bundle_key_coin_max", overviewDetail.coinMax);
                    bundle.putString("bundle_key_coin_count", overviewDetail.coinCount);
                    HomeworkCoinReceiveDialog confirmDialog = FrameDialog.createCenterDialog(getActivity(),
                            HomeworkCoinReceiveDialog.class, 0, bundle);
                    confirmDialog.setConfirmListener(new HomeworkCoinReceiveDialog.OnConfirmReceiveListener() {
                        @Override
                        public void onConfirm() {
                            loadData(1, 2);
                        }
                    });
                    confirmDialog.show(EnDubbingOverviewFragment.this);
                } else if (overviewDetail.coinStatus == 2) {
                    ToastUtils.showShortToast(getActivity(), "金币已经领取");
                } else if (overviewDetail.coinStatus == 3) {
                    HomeworkCoinInvalidDialog avatarConfirmDialog = FrameDialog.createCenterDialog(getActivity(),
                            HomeworkCoinInvalidDialog.class, 0, null);
                    avatarConfirmDialog.show(EnDubbingOverviewFragment.this);
                }
            }
        }
    };

    /**
     * Only delegates to the base class; no data is reloaded on resume.
     */
    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
    }

    /**
     * Each broadcast first sets the video view's render mode to 2, then reloads the overview only
     * when its "friend_action" extra is "action_top_refresh"; a missing bundle skips the reload.
     */
    @Override
    public void onFriendsDataChange(Intent data) {
        Bundle bundle = data.getExtras();
        videoView.setRender(2);
        if (bundle != null) {
            if ("action_top_refresh".equals(bundle
                    .getString("friend_action"))) {
                loadDefaultData(2);
            }
        }
    }
}
