/*
 * Shows one student's English dubbing result in one of two modes, chosen by the "from" argument: a
 * match mode that loads a match result by matchId and studentId, and a homework mode that loads
 * the homework result and also lets the teacher pin or unpin the student, record and play a spoken
 * comment, and share. Arguments are read in onCreateViewImpl, the header and footer are built in
 * onViewCreatedImpl, and onProcess fetches data that onGet then puts into the views, video and
 * list adapter. overviewInfo stays null until the first load returns, and both onGet and
 * onFriendsDataChange later change it in place. Playback of the comment is tracked by three things
 * together: isPlaying, playAnimator and the status callbacks from playerBus.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingOverviewDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingStudentOverviewInfo;
import com.cyvorio.rc.teacher.modules.dialog.BottomShareDialog;
import com.cyvorio.rc.teacher.modules.homework.detail.RecorderFragment;
import com.cyvorio.rc.teacher.modules.homework.englishdubbing.adapter.EnDubbingStudentOverviewAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.HashMap;

/**
 * 学生配音概览
 *
 */
public class EnDubbingStudentOverviewFragment extends EnDubbingVideoBaseFragment {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The base setup runs first, and only then is the fragment made slideable.
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
    }

    /**
     * homeworkId, videoName, studentItem and isSelf are filled only in homework mode, while
     * matchId, studentId and matchCategory are filled only in match mode.
     */
    private String homeworkId;
    private String homeworkType;
    private String studentId;
    private String videoName;
    /**
     * Defaults to true when the argument is absent. It decides whether the record-comment button
     * shows when no comment audio exists yet.
     */
    private boolean isSelf;

    private String matchId;
    private String matchCategory;

    /**
     * Set from the server response in onGet. Pin state, the current pinned student and the comment
     * audio details are all read from here afterwards.
     */
    private OnlineDubbingStudentOverviewInfo overviewInfo;
    private OnlineDubbingOverviewDetailInfo.StudentItem studentItem;

    //头部
    private ImageView studentPortrait;
    private ImageView rankTopIcon;
    private TextView studentName;
    private TextView rightRateText;
    private TextView rankText;
    private TextView speedTimeText;
    private LinearLayout commentResult;
    private ImageView commentResultTips;
    private TextView commentResultTime;

    /**
     * Holds the mode key. Only the value "match_category_dubbing" selects match mode, and any
     * other value, including the default empty string, selects homework mode.
     */
    private String from;
    /**
     * Built lazily on the first playback and then reused. Its running state is what stops a second
     * tap from restarting playback.
     */
    private ValueAnimator playAnimator;
    private PlayerBusService playerBus;

    /**
     * Pixel bounds for the width of the comment bubble. calcCommentWidth scales between them
     * according to comment length.
     */
    private int maxLength;
    private int minLength;

    private ShareService shareService;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // An empty default makes a missing "from" argument fall into homework mode.
            from = getArguments().getString("from", "");
            if (TextUtils.equals(from, "match_category_dubbing")){
                homeworkType = getArguments().getString("homeworkType");
                matchId = getArguments().getString("matchId");
                studentId = getArguments().getString("studentId");
                matchCategory = getArguments().getString("match_category");
            } else {
                homeworkId = getArguments().getString("homeworkId");
                videoName = getArguments().getString("videoName");
                studentItem = (OnlineDubbingOverviewDetailInfo.StudentItem) getArguments().getSerializable("student");
                isSelf = getArguments().getBoolean("isSelf", true);
            }
        }
        // The player service is fetched and the status listener registered here, before the view
        // exists. onDestroyImpl removes the listener again, so callbacks stop once the fragment is
        // gone.
        playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        shareService = (ShareService) getSystemService("service_share");
        // Dimensions are read once here so calcCommentWidth does not look them up on every layout.
        maxLength = getResources().getDimensionPixelSize(R.dimen.comment_result_max_length);
        minLength = getResources().getDimensionPixelSize(R.dimen.comment_result_min_length);

        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Views are injected before the base class sets itself up, so fields such as videosList
        // and assignAgainButton already exist when this method goes on to use them.
        Utils.injectViews(this, getView());
        super.onViewCreatedImpl(view, savedInstanceState);
        // Homework mode sets the title from the student item and adds a Share action. Tapping
        // Share does nothing until overviewInfo and its shareInfo have loaded.
        if (!TextUtils.equals(from, "match_category_dubbing")){
            getUIFragmentHelper().getTitleBar().setTitle(studentItem.userName + "练习概览");
            getUIFragmentHelper().getTitleBar().setRightTextColor(Color.parseColor("#8d969f"));
            getUIFragmentHelper().getTitleBar().setRightText("分享", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (overviewInfo != null && overviewInfo.shareInfo != null) {
                        getCachedVideoPath();
                    }
                }
            });
        }
        assignAgainButton.setVisibility(View.GONE);

        // The header holds portrait, name, score, rank and duration. It is added to the list
        // before onGet sets any adapter, and passing false makes the header row not selectable.
        View headView = View.inflate(getActivity(), R.layout.layout_en_dubbing_student_rank_header, null);
        studentPortrait = (ImageView) headView.findViewById(R.id.student_portrait);
        rankTopIcon = (ImageView) headView.findViewById(R.id.icon_rank_top);
        studentName = (TextView) headView.findViewById(R.id.student_name);
        rightRateText = (TextView) headView.findViewById(R.id.right_rate_text);
        rankText = (TextView) headView.findViewById(R.id.rank_text);
        speedTimeText = (TextView) headView.findViewById(R.id.speed_time_text);
        commentResult = (LinearLayout) headView.findViewById(R.id.comment_result);
        commentResultTips = (ImageView) headView.findViewById(R.id.comment_result_tips);
        commentResultTime = (TextView) headView.findViewById(R.id.comment_result_time);
        // The comment bubble stays hidden until a comment audio URL is known, either from onGet or
        // from onFriendsDataChange.
        commentResult.setVisibility(View.GONE);
        videosList.addHeaderView(headView, null, false);

        View footView = View.inflate(getActivity(), R.layout.layout_en_dubbing_student_rank_footer, null);
        setTopButton=(TextView)footView.findViewById(R.id.tv_set_top);
        setTopButton.setOnClickListener(clickListener);
        // Match mode hides the share action, the footer with its pin button, the bottom buttons,
        // the pin icon and the rank. No pin or comment action can be reached from there.
        if (TextUtils.equals(from, "match_category_dubbing")){
            getUIFragmentHelper().getTitleBar().getRightTextView().setVisibility(View.GONE);
            footView.setVisibility(View.GONE);
            bottomButtonView.setVisibility(View.GONE);
            rankTopIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.INVISIBLE);
            homeworkDetailButton.setVisibility(View.GONE);
        }else {
            // The footer button and the pin icon start out from the pin flag passed in with the
            // student item, and are corrected once the server response arrives.
            updateTopState(studentItem.sticky);
        }
        // The reused assign button here opens the comment recorder. clickListener sends it to the
        // recorder by its id.
        assignAgainButton.setText("录评语");
        assignAgainButton.setOnClickListener(clickListener);
        videosList.addFooterView(footView, null, false);
        homeworkDetailButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        // Match mode uses request type 2. Homework mode goes through loadDefaultData, and the
        // result lands in the last branch of onProcess and onGet.
        if (TextUtils.equals(from, "match_category_dubbing")){
            loadData(2, 1);
        }else {
            loadDefaultData(1);
        }
    }

    private TextView setTopButton;

    /**
     * Only the exact string "1" counts as pinned. Null, "0" or any other value shows the Pin label
     * and hides the icon.
     */
    private void updateTopState(String isTop) {
        if (TextUtils.equals(isTop,"1")){
            setTopButton.setText("取消置顶");
            rankTopIcon.setVisibility(View.VISIBLE);
        }else{
            setTopButton.setText("置顶");
            rankTopIcon.setVisibility(View.GONE);
        }

    }



    @Override
    public BaseObject onProcess(int requestType, int parms, Object... params) {
        // Request type 1 pins or unpins. params[0] carries "1" to pin or "2" to unpin, and both
        // the click handler and onGet rely on that same convention.
        if (1 == requestType) {
            String url = OnlineServices.buildStickTopStudentHomeworkUrl(homeworkId, studentItem.studentId, String.valueOf(params[0]));
            return new DataAcquirer<BaseObject>().get(url, new BaseObject());
        }else if (2 == requestType){
            String url = OnlineServices.buildEnglishMatchResultUrl(matchId,studentId);
            return new DataAcquirer<OnlineDubbingStudentOverviewInfo>().get(url, new OnlineDubbingStudentOverviewInfo());
        }
        // Any request type other than 1 or 2 fetches the daily homework result for the student in
        // studentItem.
        String url = OnlineServices.buildDailyHomeworkResultByStudentUrl(homeworkId, studentItem.studentId);
        return new DataAcquirer<OnlineDubbingStudentOverviewInfo>().get(url, new OnlineDubbingStudentOverviewInfo());
    }

    @Override
    public void onGet(int requestType, int reqkId, BaseObject resultObj, Object... params) {
        super.onGet(requestType, reqkId, resultObj, params);

        // A null result, such as a failed load, leaves every view as it was.
        if (resultObj == null) return;

        if (1 == requestType) {
            // After an unpin the rank goes back to the student's numeric rank, and stickStudentId
            // is cleared. The next pin then skips the replace-confirmation dialog in
            // clickListener.
            if ("2".equals(String.valueOf(params[0]))) {
                ToastUtils.showShortToast(getContext(), "已取消置顶");
                setTopButton.setText("置顶");
                // The flag is kept in both studentItem and overviewInfo, because the click handler
                // reads overviewInfo.sticky and updateTopState may be fed from either.
                studentItem.sticky = "0";
                overviewInfo.sticky = "0";

                rankText.setText(Html.fromHtml("名次 <b>第 " + studentItem.rank + " 名</b>"));
                rankTopIcon.setVisibility(View.GONE);
                overviewInfo.stickStudentId="";
            } else {
                ToastUtils.showShortToast(getContext(), "置顶成功");
                setTopButton.setText("取消置顶");
                studentItem.sticky = "1";
                overviewInfo.sticky = "1";
                rankText.setText(Html.fromHtml("名次 <b>置顶</b>"));
                rankTopIcon.setVisibility(View.VISIBLE);
                // Recording this student as the pinned one means a later pin attempt on another
                // student will show the replace confirmation.
                overviewInfo.stickStudentId=studentItem.studentId;
            }
            Bundle bundle = new Bundle();
            bundle.putString("friend_action", "action_top_refresh");
            // Tells the linked overview fragment, via the friend mechanism, to refresh its pin
            // state.
            notifyFriendsDataChange(bundle);
        }else if (2 == requestType){
            overviewInfo = (OnlineDubbingStudentOverviewInfo) resultObj;
            getUIFragmentHelper().getTitleBar().setTitle(overviewInfo.username + "配音概览");
            ImageUtil.displayImage(overviewInfo.headPhoto, studentPortrait, R.drawable.default_headphoto_img);
            studentName.setText(overviewInfo.username);
            rightRateText.setText("平均分数 " + overviewInfo.rightRate + "分");
            // Duration is shown only when it is not negative. For example, a value of "-1" leaves
            // the duration text empty.
            if (Integer.valueOf(overviewInfo.spendTime) >= 0){
                speedTimeText.setText("用时 " + DateUtils.formatDuration(Long.valueOf(overviewInfo.spendTime)));
            }

            assignAgainButton.setVisibility(View.GONE);

            // Match mode names the video from the response. Homework mode instead uses the
            // videoName argument.
            loadVideo(overviewInfo.videoCoverImg, overviewInfo.videoUrl, overviewInfo.videoName);
            EnDubbingStudentOverviewAdapter adapter = new EnDubbingStudentOverviewAdapter(getActivity(),
                    overviewInfo.questionList.get(0).subQuestions);
            videosList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            overviewInfo = (OnlineDubbingStudentOverviewInfo) resultObj;

            ImageUtil.displayImage(overviewInfo.headPhoto, studentPortrait, R.drawable.default_headphoto_img);
            studentName.setText(overviewInfo.username);
            rightRateText.setText("平均分数 " + overviewInfo.rightRate + "分");
            // The server's pin flag takes priority over the one passed in with the student item,
            // for both the rank text and the footer button.
            if ("1".equals(overviewInfo.sticky)) {
                rankText.setText(Html.fromHtml("名次 <b>置顶</b>"));
            } else {
                rankText.setText(Html.fromHtml("名次 <b>第 " + studentItem.rank + " 名</b>"));
            }

            updateTopState(overviewInfo.sticky);

            if (Integer.valueOf(studentItem.spendTime) >= 0){
                speedTimeText.setText("用时 " + DateUtils.formatDuration(Long.valueOf(studentItem.spendTime)));
            }
            // A missing comment, whether an empty string or the literal text "null", shows the
            // record button, but only when isSelf is set. An existing comment hides the button and
            // shows the playable bubble.
            if (TextUtils.isEmpty(overviewInfo.voiceUrl) || "null".equals(overviewInfo.voiceUrl)) {
                assignAgainButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
            } else {
                assignAgainButton.setVisibility(View.GONE);
                commentResult.setVisibility(View.VISIBLE);
                showCoverAndSaveProgress();
            }

            loadVideo(overviewInfo.videoCoverImg, overviewInfo.videoUrl, videoName);
            EnDubbingStudentOverviewAdapter adapter = new EnDubbingStudentOverviewAdapter(getActivity(),
                    overviewInfo.questionList.get(0).subQuestions);
            videosList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    //打开录评语页面
    private void adjustVideoHeight() {
        // Opens the comment recorder as a pop fragment, passing the homework id and the student
        // id. The recorded URL and length come back later through onFriendsDataChange.
        Bundle bundle = new Bundle();
        bundle.putString("associatedHomeworkId", overviewInfo.homeworkId);
        bundle.putString("studentID", studentItem.studentId);
        RecorderFragment fragment = (RecorderFragment) RecorderFragment.instantiate(getActivity(), RecorderFragment.class.getName(), bundle);
        showPopFragment(fragment);
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuCommentRecord);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_assign_again://录评语
                    BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.RECORD_COMMENT);
                    adjustVideoHeight();
                    break;
                // To pin, the "1" request is sent straight away when nobody else is pinned.
                // Otherwise the teacher must first confirm replacing
                // overviewInfo.stickStudentName. If the student is already pinned, the tap sends
                // the "2" unpin request instead.
                case R.id.tv_set_top://置顶
                    // The tap is ignored until overviewInfo has loaded.
                    if (overviewInfo == null) {
                        break;
                    }
                    if ("1".equals(overviewInfo.sticky)) {
                        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.CANCEL_TOP);
                        loadData(1, 1, "2");
                    } else {
                        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.SET_TOP);
                        if(TextUtils.isEmpty(overviewInfo.stickStudentId)){
                            loadData(1, 1, "1");
                        }else {
                            DialogUtils.showMessageDialog(getActivity(), "置顶确认", "确定", "取消", "置顶" + studentItem.userName + "后，" + overviewInfo.stickStudentName + "将被取代\n确认置顶吗？", new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int whichButton) {
                                    // Only button 0 confirms the pin. Either choice closes the
                                    // dialog.
                                    if (whichButton == 0) {
                                        loadData(1, 1, "1");

                                    }
                                    dialog.dismiss();
                                }
                            }).show(EnDubbingStudentOverviewFragment.this);
                        }
                    }
                    break;
            }
        }
    };

    private BottomShareDialog.OnShareDialogListener shareDialogListener = new BottomShareDialog.OnShareDialogListener() {
        @Override
        public void onShareSelected(FrameDialog dialog, int action) {
            // Builds the share content from the server's shareInfo. This dialog can only be opened
            // once the Share action has checked that shareInfo is not null.
            OnlineDubbingStudentOverviewInfo.ShareInfo shareInfo = overviewInfo.shareInfo;
            ShareContent shareContent = new ShareContent();
            shareContent.title = shareInfo.title;
            shareContent.text = shareInfo.description;
            shareContent.titleUrl = shareInfo.shareUrl;
            shareContent.url = shareInfo.shareUrl;
            shareContent.comment = shareInfo.description;
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(R.string.share_title);
            shareContent.siteUrl = "http://app.share-site.example/ss/";
            // Actions 1 to 4 map to WeChat Moments, WeChat, QQ and Weibo. Any other action shares
            // nothing but is still logged, and the dialog is still closed.
            if (action == 1) {
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            }
            else if (action == 2) {
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            }
            else if (action == 3) {
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            }
            else if (action == 4) {
                shareService.shareToWeibo(getActivity(), shareContent, shareListener);
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("platform", "" + action);
            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.SHARE, params, false);

            dialog.dismiss();
        }
    };

    private ShareListener shareListener = new ShareListener() {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ToastUtils.showShortToast(getActivity(), "分享成功");
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ToastUtils.showShortToast(getActivity(), "分享失败");
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ToastUtils.showShortToast(getActivity(), "分享取消");
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        // Expects "recorderUrl" and "recorderTime" in the extras. A missing time reads as 0, and a
        // missing URL reads as null, which shows the record button again.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }

        overviewInfo.voiceUrl = bundle.getString("recorderUrl");
        overviewInfo.voiceDuration = String.valueOf(bundle.getInt("recorderTime"));

        // Uses the same visibility rule as onGet, so a new recording makes the comment bubble
        // appear at once, with its width sized to the new length.
        if (TextUtils.isEmpty(overviewInfo.voiceUrl) || "null".equals(overviewInfo.voiceUrl)) {
            assignAgainButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        } else {
            assignAgainButton.setVisibility(View.GONE);
            commentResult.setVisibility(View.VISIBLE);
            showCoverAndSaveProgress();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Stops any comment that is playing when the fragment leaves the screen, then tells the
        // linked fragments so they can refresh.
        onIdle();
        notifyFriendsDataChange();
    }

    private boolean isPlaying = false;

    /**
     * 播放录评语进度回调
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Statuses -1, 5, 6 and 7 all end playback: the animation is cancelled, the icon
                // goes back to its resting level 2, and isPlaying is cleared. All other statuses
                // are ignored.
                case -1:
                case 5:
                case 6:
                case 7:
                    if(playAnimator != null && playAnimator.isRunning()){
                        playAnimator.cancel();
                    }
                    commentResultTips.setImageLevel(2);
                    isPlaying = false;
                    break;
                default:
                    break;
            }
        }
    };

    PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            Message msg = new Message();
            msg.what = status;
            playHandler.sendMessage(msg);
        }
    };


    /**
     * Wires the bubble as a toggle, where a tap starts playback when idle and stops it when
     * playing, and then sizes the bubble for the current comment.
     */
    private void showCoverAndSaveProgress() {
        commentResultTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    hideDownloadView();
                } else {
                    onIdle();
                }
            }
        });

        showDownloadView();
    }

    private void showDownloadView() {
        // Sets the icon to its resting level 2, sets the bubble width from the comment length in
        // seconds, and shows that length followed by a double-quote seconds mark, for example 12".
        if (!TextUtils.isEmpty(overviewInfo.voiceUrl) && !"null".equals(overviewInfo.voiceUrl)) {//录播语音暂停
            commentResultTips.setImageLevel(2);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) commentResultTips.getLayoutParams();
            layoutParams.width = calcCommentWidth(Integer.valueOf(overviewInfo.voiceDuration));
            commentResultTips.setLayoutParams(layoutParams);
            commentResultTime.setText(Integer.valueOf(overviewInfo.voiceDuration) + "\"");
        }
    }

    /**
     * Width grows in a straight line, reaching maxLength at 60 seconds, and is never below
     * minLength. For example, with maxLength 300 and minLength 60, a 30 s comment gives 150, while
     * a 10 s comment gives 50 and is raised to 60.
     */
    private int calcCommentWidth(int duration) {
        int result = (int) (((float) duration / 60.0f) * maxLength);
        if (result <= minLength) {
            return minLength;
        }
        return result;
    }

    // 播放录评语
    private void hideDownloadView() {
        if (playAnimator == null) {
            // The animator runs from 0 to the comment length in milliseconds over that same time,
            // so its value equals the elapsed milliseconds. It is built only once, so it keeps the
            // length that applied at the first play.
            playAnimator = ValueAnimator.ofInt(0, Integer.valueOf(overviewInfo.voiceDuration) * 1000);
            playAnimator.setDuration(Integer.valueOf(overviewInfo.voiceDuration) * 1000);
            playAnimator.setInterpolator(new LinearInterpolator());
            playAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int showImageValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                    // The icon level changes every 300 ms and cycles through 0, 1 and 2. For
                    // example, at 700 ms the value is 2 and the level is 2, while at 1000 ms the
                    // value is 3 and the level is 0.
                    int value = showImageValue / 300;
                    int showIndex = value % 3;
                    commentResultTips.setImageLevel(showIndex);
                }
            });
        }
        // If the animation is already running, this call does nothing, so a repeated tap never
        // starts a second playback.
        if (!playAnimator.isRunning()) {
            playAnimator.start();
        }else{
            return;
        }

        // The local file name is the MD5 of the comment URL plus ".mp3" inside the music
        // directory, so the same URL always maps to the same file path given to the player.
        File file = new File(MusicDir.getMusicDir(), MD5Util.md5(overviewInfo.voiceUrl) + ".mp3");
        Song song = new Song(true, overviewInfo.voiceUrl, file.getAbsolutePath());
        // If play throws, isPlaying stays false, the animation stops and the user is told.
        try {
            playerBus.play(song);
            isPlaying = true;
            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuRecordPlay);
        } catch (Exception e) {
            onIdle();
            ToastUtils.showShortToast(getActivity(), "播放失败");
        }
    }

    /**
     * Returns the UI to idle: it stops the player only if this fragment started it, cancels the
     * animation and resets the icon. Any exception is swallowed, so this can be called from
     * onStopImpl or after a failed play.
     */
    private void onIdle() {
        try {
            if (isPlaying) {
                playerBus.stop();
                isPlaying = false;
            }
            if(playAnimator != null && playAnimator.isRunning()){
                playAnimator.cancel();
            }
            commentResultTips.setImageLevel(2);
        } catch (Exception e) {

        }
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Names the fragment whose data changes this one wants to receive. The same class appears
        // in getFriendsTags.
        return new String[]{"EnDubbingOverviewFragment"};
    }

    @Override
    public void onDestroyImpl()
    {
        super.onDestroyImpl();
        // The listener is removed first, so stopping the player below cannot post a status to a
        // destroyed fragment.
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        if(playAnimator != null && playAnimator.isRunning()){
            playAnimator.cancel();
        }
        try {
            // Stops the player whether or not this fragment was playing, and only prints a
            // failure.
            playerBus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{EnDubbingOverviewFragment.class};
    }

    // 弹出分享对话框
    private void getCachedVideoPath() {
        // Opens the bottom share dialog. The chosen action is then handled in shareDialogListener.
        BottomShareDialog bottomShareDialog = FrameDialog.createBottomDialog(getActivity(), BottomShareDialog.class, 0, null);
        bottomShareDialog.setOnShareDialogListener(shareDialogListener);
        bottomShareDialog.show(this);
    }
}
