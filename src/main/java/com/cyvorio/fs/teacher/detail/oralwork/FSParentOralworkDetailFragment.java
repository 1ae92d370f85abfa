/*
 * Drives the oral-practice detail page on top of the shared detail base: it fills the header with
 * the publish and deadline times, builds a FSParentOralworkDetailBottomView for the commitor list,
 * and decides when the submit button appears. A submission passed in through the commitData
 * argument is shown at once as a pending own row at the top of the list. It is sent to
 * FSPublishService after the first detail load, and publish results come back through
 * onFriendsDataChange to the bottom view. Withdrawing posts a delete under action 98, then reloads
 * with action 0. Player callbacks and media taps are relayed between the player service, the
 * bottom view and a preview fragment.
 */
package com.cyvorio.fs.teacher.detail.oralwork;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.fs.bean.FSMultiInputInfo;
import com.cyvorio.fs.bean.parent.FS_OnlineParentOralworkDetailInfo;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.fs.preview.FSHomeworkAudioInfo;
import com.cyvorio.fs.preview.FSHomeworkInfo;
import com.cyvorio.fs.preview.FSHomeworkPicInfo;
import com.cyvorio.fs.preview.FSHomeworkVideoInfo;
import com.cyvorio.fs.preview.FSOralworkPreviewFragment;
import com.cyvorio.fs.service.publish.FSPublishService;
import com.cyvorio.fs.teacher.detail.FSParentDetailBaseFragment;
import com.cyvorio.fs.teacher.detail.IFSParentDetailBottom;
import com.cyvorio.fs.teacher.publish.FSMultiSubmitFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSBoxLogUtils;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSOnlineServices;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Scene("FSParentOralworkDetailFragment")
public class FSParentOralworkDetailFragment extends FSParentDetailBaseFragment<FS_OnlineParentOralworkDetailInfo> {

    /**
     * Action code for the delete request, kept apart from action 0, which onGet treats as the
     * detail load and which is also used to reload.
     */
    private static final int ACTION_DELETE_SUBMIT = 98;

    /**
     * Null until configBottom runs, hence the null checks in the player callbacks.
     */
    private IFSParentOralworkBottom bottomView;

    /**
     * Pending row for the parent's own in-flight submission. While it is non-null it is put first
     * in the list and the submit button stays hidden; it is cleared on publish success or on
     * withdraw.
     */
    private FS_OnlineParentOralworkDetailInfo.Commitor selfCommiting;

    /**
     * Makes publish run only after the first action-0 result, not after every reload.
     */
    private boolean isFirst = true;
    /**
     * Submission parameters from the arguments; a non-null value means a publish is still to be
     * started.
     */
    private Bundle commitData;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        type = 1;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mTvType.setText("口头练习");
        // A commitData bundle found in the arguments is turned into the pending own row.
        if (getArguments() != null) {
            commitData = getArguments().getBundle("commitData");
            if (commitData != null) {
                selfCommiting = trans(commitData);
            }
        }
    }


    /**
     * Builds the pending row. Status 1 shows the in-progress label, the name and photo come from
     * stored preferences, isSelf enables the row's action button, and the content is parsed back
     * from the FSMultiInputInfo JSON.
     */
    private FS_OnlineParentOralworkDetailInfo.Commitor trans(Bundle commitData) {
        FS_OnlineParentOralworkDetailInfo.Commitor publishCommitor = new FS_OnlineParentOralworkDetailInfo.Commitor();
        FSMultiInputInfo multiInputInfo = (FSMultiInputInfo) commitData.getSerializable("publish_service_params_multi_view");
        publishCommitor.status = 1;
        publishCommitor.parentName = AppPreferences.getString("parent_name", null);
        publishCommitor.headPic = AppPreferences.getString("parent_headphoto", null);
        publishCommitor.isSelf = true;
        JSONObject contentJa = multiInputInfo.toJson();
        publishCommitor.content = new FS_ParentDetailContentInfo(contentJa.toString());
        return publishCommitor;
    }

    @Override
    public BaseObject onProcess(int action, int stype, Object... objects) {
        // For action 98, posts noticeId and adds oralId only when commitId is non-empty; every
        // other action goes to the base class.
        if (action == ACTION_DELETE_SUBMIT) {
            String commitId = (String) objects[0];
            String url = FSOnlineServices.buildUrl("/parent/oral/delete-oral");
            List<KeyValuePair> values = new ArrayList<>();
            values.add(new KeyValuePair("noticeId", noticeId));
            if (!TextUtils.isEmpty(commitId)) {
                values.add(new KeyValuePair("oralId", commitId));
            }
            return new DataAcquirer<BaseObject>().post(url, (List) values, new BaseObject());
        }
        return super.onProcess(action, stype, objects);
    }

    @Override
    public void onGet(int action, int stype, BaseObject result, Object... objects) {
        super.onGet(action, stype, result, objects);
        // After the first detail load (action 0), starts the publish once if a submission is
        // pending.
        if (action == 0) {
            if (isFirst && commitData != null) {
                publish();
                isFirst = false;
            }
        }
        // A finished delete triggers a fresh detail load.
        if (action == ACTION_DELETE_SUBMIT) {
            loadData(0, 2);
        }
    }

    /**
     * Hands commitData and noticeId to FSPublishService. From API 26 the service is started with
     * startForegroundService, and Android then requires it to call startForeground promptly.
     */
    private void publish() {
        FSBoxLogUtils.logEvent("hzxx640");
        Intent intent = new Intent(getContext(), FSPublishService.class);
        intent.putExtra("commitData", commitData);
        intent.putExtra("noticeId", noticeId);
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            getContext().startForegroundService(intent);
        } else {
            getContext().startService(intent);
        }
    }

    @Override
    public void configHeader(FSDetailFeedItemView headerView, FS_OnlineParentOralworkDetailInfo detailInfo) {
        // The end time is shown with a deadline suffix and no click handler.
        headerView
                .setHeadImage(detailInfo.classInfo.headUrl)
                .setTitle(detailInfo.classInfo.masterName)
                .setSubTitle(FSDateUtils.formatTimestamp(detailInfo.startTime) + "发布")
                .setEndTime(FSDateUtils.formatTimestamp(detailInfo.endTime) + "截止", null)
                .bind(detailInfo.content)
                .setExpandEnabled(false)
                .refreshExpandState();
    }

    @Override
    public IFSParentDetailBottom configBottom(FrameLayout flFooter, final FS_OnlineParentOralworkDetailInfo detailInfo) {
        // Inserts the pending row at index 0 of detailInfo's own list, which is why the bottom
        // view's publishSuccess and publishFail update index 0.
        if (selfCommiting != null) {
            detailInfo.commitors.add(0, selfCommiting);
        }
        bottomView = new FSParentOralworkDetailBottomView(getContext());
        bottomView.setOnMediaEventListener(new FSDetailFeedItemView.OnMediaEventListener() {
            @Override
            public void onImageClick(List<String> thumbnailUrls, int pos) {
                String url = thumbnailUrls.get(pos);
                ArrayList<FSHomeworkInfo> picInfoList = FSHomeworkInfo.buildInfoList(mDetailInfo.commitors);
                int picPos = 0;
                for (int i = 0; i < picInfoList.size(); i++) {
                    FSHomeworkInfo info = picInfoList.get(i);
                    if (info instanceof FSHomeworkPicInfo
                            && url.equals(((FSHomeworkPicInfo) info).picUrl)) {
                        picPos = i;
                        break;
                    }
                }
                FSOralworkPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", picInfoList);
                bundle.putInt("index", picPos);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }

            @Override
            public void onAudioClick(String audioUrl, boolean isPlaying) {
                if (isPlaying) {
                    try {
                        mPlayBusService.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Song song = new Song(true, audioUrl, "");
                    try {
                        if (playingAudioUrl.equals(audioUrl)) {
                            mPlayBusService.resume();
                        } else {
                            mPlayBusService.play(song);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMediaScaleClick(String audioUrl, boolean isPlaying) {
                ArrayList<FSHomeworkInfo> audioInfoList = FSHomeworkInfo.buildInfoList(mDetailInfo.commitors);
                int audioPos = 0;
                for (int i = 0; i < audioInfoList.size(); i++) {
                    FSHomeworkInfo info = audioInfoList.get(i);
                    if (info instanceof FSHomeworkAudioInfo
                            && audioUrl.equals(((FSHomeworkAudioInfo) info).audioUrl)) {
                        audioPos = i;
                        break;
                    }
                }
                FSOralworkPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", audioInfoList);
                bundle.putInt("index", audioPos);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }

            @Override
            public void onSeekTo(String audioUrl, long progress, long duration) {
                try {
                    mPlayBusService.seekTo(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoClick(String videoUrl, String firstFrame) {
                // Empty video URLs are ignored; other URLs are matched against video entries like
                // the other preview handlers.
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
                ArrayList<FSHomeworkInfo> videoInfoList = FSHomeworkInfo.buildInfoList(mDetailInfo.commitors);
                int videoPos = 0;
                for (int i = 0; i < videoInfoList.size(); i++) {
                    FSHomeworkInfo info = videoInfoList.get(i);
                    if (info instanceof FSHomeworkVideoInfo
                            && videoUrl.equals(((FSHomeworkVideoInfo) info).videoUrl)) {
                        videoPos = i;
                        break;
                    }
                }
                FSOralworkPreviewFragment fragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("list", videoInfoList);
                bundle.putInt("index", videoPos);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        bottomView.setRightBottomClickListener(new IFSParentOralworkBottom.OnRightBottomClickListener() {
            @Override
            public void onRightBottomClick(FS_OnlineParentOralworkDetailInfo.Commitor commitor) {
                // A tap on the own row at status 0 means withdraw.
                if (commitor.isSelf && commitor.status == 0) {
                    deleteSubmit(commitor);
                    return;
                }
                // Any other tap is handled as a resubmit. With no noticeId the detail is just
                // reloaded; otherwise publish starts again, the row goes to status 1, and setData
                // rebuilds the list so the row reads as in progress.
                if (TextUtils.isEmpty(noticeId)) {
                    loadData(0, 2);
                } else {
                    publish();
                    commitor.status = 1;
                    bottomView.setData(detailInfo);
                }
            }
        });
        bottomView.setData(detailInfo);
        return bottomView;
    }

    /**
     * Clears selfCommiting before the delete, so the reload afterwards neither re-inserts the
     * pending row nor keeps the submit button hidden. oralId reaches onProcess as objects[0].
     */
    private void deleteSubmit(FS_OnlineParentOralworkDetailInfo.Commitor commitor) {
        selfCommiting = null;
        loadData(ACTION_DELETE_SUBMIT, 2, commitor.oralId);
    }


    @Override
    public void configSubmit(TextView tvSubmit, FS_OnlineParentOralworkDetailInfo detailInfo) {
        // The submit button appears only when the practice is not finished, not yet committed,
        // isNotSpecialType holds and no own submission is pending.
        if (!detailInfo.isFinish && !detailInfo.isCommit && detailInfo.isNotSpecialType && selfCommiting == null) {
            tvSubmit.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvSubmit, View.VISIBLE);
            // Repair mode switches the label to make-up submission and uses a different background
            // color.
            if (detailInfo.isRepair) {
                tvSubmit.setText("补交练习");
                tvSubmit.setBackgroundColor(0xFFFF7575);
            } else {
                tvSubmit.setText("提交练习");
                tvSubmit.setBackgroundColor(0xFF43A5F3);
            }
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    // Opens the multi-input submit page for this noticeId, and this detail page
                    // finishes once the user publishes there.
                    VdsAgent.onClick(this, v);
                    FSMultiSubmitFragment fragment = BaseUIFragment
                            .newFragment(getActivity(), FSMultiSubmitFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("noticeId", noticeId);
                    bundle.putInt("type", 9);
                    fragment.setArguments(bundle);
                    fragment.setOnClickPublishListener(new FSMultiSubmitFragment.OnClickPublishListener() {
                        @Override
                        public void onPublishClick() {
                            finish();
                        }
                    });
                    showFragment(fragment);
                }
            });
        } else {
            tvSubmit.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvSubmit, View.GONE);
        }
    }

    /**
     * Player callbacks are forwarded to the list, but only once configBottom has created it.
     */
    @Override
    public void onPlayAudio(String audioUrl) {
        if (bottomView != null) {
            bottomView.playAudio(audioUrl);
        }
    }

    @Override
    public void onStopAudio(String audioUrl) {
        if (bottomView != null) {
            bottomView.stopAudio(audioUrl);
        }
    }

    @Override
    public void onCompleteAudio(String audioUrl) {
        if (bottomView != null) {
            bottomView.completeAudio(audioUrl);
        }
    }

    @Override
    public void onSeekAudio(String audioUrl, int localProgress, int localDuration) {
        if (bottomView != null) {
            bottomView.seekAudio(audioUrl, localProgress, localDuration);
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Only results whose notice id matches this page are handled; the local noticeId shadows
        // the field, hence this.noticeId. On success the pending row is dropped and row 0 is
        // marked published.
        if ("action_publish_success".equals(action)) {
            FSBoxLogUtils.logEvent("hzxx641");
            String noticeId = intent.getStringExtra("friend_params_share_notice_id");
            if (this.noticeId.equals(noticeId)) {
                selfCommiting = null;
                bottomView.publishSuccess(noticeId);
            }
        } else if ("action_publish_fail".equals(action)) {
            String noticeId = intent.getStringExtra("friend_params_share_notice_id");
            if (this.noticeId.equals(noticeId)) {
                bottomView.publishFail(noticeId);
            }
        }
    }
}
