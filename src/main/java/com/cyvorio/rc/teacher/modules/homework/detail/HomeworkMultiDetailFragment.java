/*
 * Shows one student's answers to a homework, with a header of portrait, name, accuracy, rank and
 * time spent, plus an optional replay bar for the teacher's recorded voice comment. Data arrives
 * through the framework task callbacks: onProcess fetches a detail object whose type depends on
 * subjectType, and onGet flattens it into detailList and hands it to the adapter. The voice bar
 * plays through the activity's shared PlayerBusService; player status changes come back through
 * playStatusListener and messageHandler, which stop the icon animation. onCreateImpl must run
 * before onViewCreatedImpl, because the view setup reads rankItem, remarksMap and isSelf that it
 * prepares.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.dialog.ReadTipDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.BaseWebFragment;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业详情页
 */
public class HomeworkMultiDetailFragment extends BaseWebFragment {

    private SwipeRefreshLayout swipeRefresh;

    private LoadMoreListView homeworkList;

    private HomeworkMultiDetailAdapter adapter;

    private ImageView studentPortrait;

    private TextView studentName, rateText, rankText, speedTimeText;

    /**
     * Starts as an empty instance, so the header and title still have an object to read when the
     * arguments lack the serialized item.
     */
    private HomeworkRankItem rankItem = new HomeworkRankItem();

    /**
     * Rebuilt from scratch on every successful load, so a refresh replaces the rows rather than
     * appending to them.
     */
    private List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> detailList;

    private PlayerBusService playerBus;

    private ImageView commentResultTips;

    private TextView commentResultTime;

    private View bottomLayout, commentResultLayout;

    private TextView addCommentButton;

    /**
     * Maps a student id to the teacher's remark name for that student; it is loaded once in
     * onCreateImpl and used only to pick the title name.
     */
    private Map<String, String> remarksMap;

    /**
     * True only after playerBus.play returned without throwing; it is cleared by stopPlayback or
     * by a terminal player status in messageHandler, and the comment icon's click handler reads it
     * to choose between starting and stopping.
     */
    private boolean isPlaying = false;

    // 可重播的老师评语录音url
    private String recorderUrl;

    // 可重播的老师评语录音时长
    private int recorderTime;

    // 录音结果view的最大长度
    private int maxRecordLength;

    // 录音结果view的最小长度
    private int minRecordLength;

    private String homeworkId;

    // 0:数学题
    public String subjectType = "0";

    /**
     * Created on the first playback and reused after that, so its duration comes from recorderTime
     * at the first play.
     */
    private ValueAnimator playAnimator;

    private String questionType;

    private int displayMode; // 1是竞赛排名展示 2是普通作业结果展示

    private boolean isSelf;//是否是自己发的作业

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        // The key "homework_detail_studentid" holds the whole serialized HomeworkRankItem, not
        // just an id; the recording URL and time are copied out of it as the first values to
        // replay.
        if (args != null && args.containsKey("homework_detail_studentid")) {
            rankItem = (HomeworkRankItem) args.getSerializable("homework_detail_studentid");
            recorderUrl = rankItem.recorderUrl;
            recorderTime = rankItem.recorderTime;

            questionType = args.getString("homework_question_type");
            homeworkId = args.getString("homework_id");
            subjectType = args.getString("subject_type");
            // When the flag is missing, the student is treated as belonging to the current
            // teacher, so the add-comment bar is shown.
            isSelf = args.getBoolean("isSelf",true);
            // An absent or empty subject falls back to "0", which makes onProcess and onGet take
            // the math branch.
            if(TextUtils.isEmpty(subjectType)){
                subjectType = "0";
            }
        }
        playerBus = (PlayerBusService) getActivity().getSystemService("player_bus");
        // Registered here and removed in onDestroyImpl, so the shared player never keeps a
        // callback into a destroyed fragment.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        maxRecordLength = getResources().getDimensionPixelSize(R.dimen.comment_result_max_length);
        minRecordLength = getResources().getDimensionPixelSize(R.dimen.comment_result_min_length);
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_student_rank_detail_multi, null);
        return view;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        // Uses the teacher's remark for this student when one exists and is non-empty, and the
        // account user name otherwise.
        String name = TextUtils.isEmpty(remarksMap.get(rankItem.studentId)) ? rankItem.userName :remarksMap.get(rankItem.studentId);
        // Only the presence of "isMatches" matters, not its value: with the key the title ends in
        // 题目详情 and displayMode is 1, without it the title ends in 作答详情 and displayMode is 2.
        if(getArguments() != null && getArguments().containsKey("isMatches")){
            displayMode = 1;
            getUIFragmentHelper().getTitleBar().setTitle(name + " 题目详情");
        }else{
            displayMode = 2;
            getUIFragmentHelper().getTitleBar().setTitle(name + " 作答详情");
        }

        View header = View.inflate(getActivity(), R.layout.layout_student_rank_detail_header, null);
        studentPortrait = (ImageView) header.findViewById(R.id.student_portrait);
        ImageUtil.displayImage(rankItem.headPhoto, studentPortrait, R.drawable.default_headphoto_img);
        studentName = (TextView) header.findViewById(R.id.student_name);
        studentName.setText(rankItem.userName);
        rateText = (TextView) header.findViewById(R.id.right_rate_text);
        // The rate is appended to " %" before formatting, so a rightRate of 85 renders as a bold
        // "85 %".
        String rateMeg = String.format("<font color=\"#535353\">正确率 </font><b><font color=\"#535353\">%s</font></b>",
                rankItem.rightRate + " %");
        rateText.setText(Html.fromHtml(rateMeg));
        rankText = (TextView) header.findViewById(R.id.rank_text);
        String rankMsg = String.format("<font color=\"#535353\">名次 </font><b><font color=\"#535353\">第 %s 名</font></b>",
                rankItem.rank);
        rankText.setText(Html.fromHtml(rankMsg));
        speedTimeText = (TextView) header.findViewById(R.id.speed_time_text);
        // A negative spendTime leaves the time text as the layout defines it.
        if (rankItem.spendTime >= 0) {
            String timeMsg = String.format("<font color=\"#535353\">用时 </font><b><font color=\"#535353\">%s</font></b>",
                    DateUtils.formatDuration((long)rankItem.spendTime));
            speedTimeText.setText(Html.fromHtml(timeMsg));
        }

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads with argument 2, while the first load at the end of
                // onViewCreatedImpl passes 1.
                loadDefaultData(2);
            }

        });

        homeworkList = (LoadMoreListView) view.findViewById(R.id.homework_list);
        homeworkList.addHeaderView(header);
        adapter = new HomeworkMultiDetailAdapter(this, getActivity(), subjectType);
        homeworkList.setAdapter(adapter);
        homeworkList.setOnItemClickListener(itemClickListener);

        bottomLayout = view.findViewById(R.id.rl_bottom);
        addCommentButton = (TextView) view.findViewById(R.id.add_comment_btn);
        addCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openRecorder();
            }
        });
        // Only the teacher who set the homework gets the add-comment bar; refreshRecordView may
        // hide it again right after if a recording already exists.
        if(isSelf){
            bottomLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
        }
        commentResultLayout = view.findViewById(R.id.comment_result);
        commentResultTips = (ImageView) view.findViewById(R.id.comment_result_tips);
        commentResultTips.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (!isPlaying) {
                            startPlayback();
                        } else {
                            stopPlayback();
                        }
                    }
                }
        );
        commentResultTime = (TextView) view.findViewById(R.id.comment_result_time);

        // Runs before the load so a recording that came in with the arguments is shown at once.
        refreshRecordView();
        loadDefaultData(1);
    }

    @Override
    public void onPreAction(int taskType, int taskStep) {
        super.onPreAction(taskType, taskStep);
        // Only step 2 has extra handling here; it shows the content view before the task runs.
        switch (taskStep) {
            case 2:
                showContent();
                break;
        }
    }

    @Override
    public BaseObject onProcess(int taskType, int taskStep, Object... param) {
        // Runs off the UI thread under the framework's task model; the object type returned here
        // must match the cast in onGet, which switches on the same subjectType.
        switch (subjectType){
            case "0":
                //数学
                String mathurl = OnlineServices.getHomeworkResultUrl(homeworkId, rankItem.studentId, 2);
                return new DataAcquirer<OnlineMathHomeworkDetailInfo>().get(mathurl, new OnlineMathHomeworkDetailInfo());
            default:
                String url = OnlineServices.homeworkResultUrl(homeworkId, rankItem.studentId);
                return new DataAcquirer<OnlineMultiHomeworkDetailInfo>().get(url, new OnlineMultiHomeworkDetailInfo());
        }

    }

    @Override
    public void onGet(int taskType, int taskStep, BaseObject baseObject, Object... param) {
        super.onGet(taskType, taskStep, baseObject, param);
        // Clears the spinner whether the load came from a swipe or from the first load.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
        detailList = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
        switch (subjectType){
            case "0":
                OnlineMathHomeworkDetailInfo mathInfo = (OnlineMathHomeworkDetailInfo)baseObject;
                detailList.addAll(mathInfo.details);
                break;
            default:
                OnlineMultiHomeworkDetailInfo info = (OnlineMultiHomeworkDetailInfo)baseObject;
                detailList.addAll(info.getDetailList());
                //显示阅读提示框
                if(info.showReadTip && subjectType.equals("1")){
                    showReadTipOnce();
                }
                break;
        }
        // Each row is stamped with the page's subject before it reaches the adapter, so the rows
        // carry the subject as well.
        setSubjectTypeToItems(detailList,subjectType);
        adapter.setItems(detailList);
    }

    private void setSubjectTypeToItems(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> items,String subjectType){
        for(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo itemInfo : items){
            itemInfo.subjectType = subjectType;
        }
    }

    @Override
    public void onFail(int taskType, int taskStep, BaseObject baseObject, Object... param) {
        super.onFail(taskType, taskStep, baseObject, param);
        // On failure only the spinner is cleared; the rows from the last success stay in the list.
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row tap is only reported to the analytics agent and has no other effect.
            VdsAgent.onItemClick(this, parent, view, position, id);
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        LogUtil.d("HomeworkMultiDetailFragment", "onFriendsDataChange");
        // Carries a new recording's URL and length in seconds; a missing "recorderTime" reads as
        // 0, which getRecordWidth widens to the minimum bar.
        Bundle args = intent.getExtras();
        if (args != null) {
            recorderUrl = args.getString("recorderUrl");
            recorderTime = args.getInt("recorderTime");
            LogUtil.d("HomeworkMultiDetailFragment", "mRecorderUrl = " + recorderUrl + " mRecorderTime = " + recorderTime);
            refreshRecordView();
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        LogUtil.d("HomeworkMultiDetailFragment", "isVisibleToUser = " + isVisibleToUser);
        // Redraws the voice bar whenever the page comes back into view, so a recording made in
        // another screen appears without a reload.
        if (isVisibleToUser) {
            refreshRecordView();
        }
    }

    @Override
    public void onStopImpl() {
        super.onStopImpl();
        // Leaving the screen stops both the audio and the icon animation.
        stopPlayback();
    }

    private static final String KEY_READ_TIP = "pref_read_tip";
    private ReadTipDialog readTipDialog;
    //显示新功能阅读提示框，每个用户只显示一次
    private void showReadTipOnce(){
        // The user id is prefixed to the key, so each account on the device sees the tip once.
        String key = Utils.getCurrentUserId() + KEY_READ_TIP;
        if(!PreferencesController.getDefaultInstance().getBoolean(key,false)){
            // The flag is saved before the dialog is built, so the tip is never offered again even
            // if showing it fails.
            PreferencesController.getDefaultInstance().putBoolean(key,true);
            // A dialog still on screen is dismissed before the field is overwritten, so the old
            // one does not stay shown.
            if (readTipDialog != null && readTipDialog.isShown()) {
                readTipDialog.dismiss();
            }
            readTipDialog = DialogUtils.showReadTipDialog(getActivity());
            readTipDialog.show(this);
        }
    }

    PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int what) {
            // The player bus may call from another thread; the status code is posted to
            // messageHandler so view changes happen on the thread that created the handler.
            Message msg = new Message();
            msg.what = what;
            messageHandler.sendMessage(msg);
        }
    };

    /**
     * Built with the no-argument constructor during fragment creation, so it is bound to that
     * thread's looper.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 这些播放状态下停止动画并恢复静止图标
                case -1:
                case 5:
                case 6:
                case 7:
                    // Resets the icon to its resting level 2 and marks playback over, so the next
                    // tap starts playback instead of stopping it.
                    if (playAnimator != null && playAnimator.isRunning()) {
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

    private void refreshRecordView() {
        // Does nothing without a recording URL, so this method never shows the add-comment bar
        // again; it only swaps it for the replay bar.
        if (!TextUtils.isEmpty(recorderUrl)) {
            bottomLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
            commentResultLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(commentResultLayout, View.VISIBLE);
            // 关闭或打开后，得到的状态可能是动画执行状态，此时需要修正为初始静止状态
            commentResultTips.setImageLevel(2);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentResultTips.getLayoutParams();
            params.width = getRecordWidth(recorderTime);
            commentResultTips.setLayoutParams(params);
            // Shows the length in seconds with a double-quote mark, so 12 becomes 12".
            commentResultTime.setText(recorderTime + "\"");
        }
    }

    private int getRecordWidth(int recordTime) {
        // Width grows in proportion to duration, with 60 seconds reaching maxRecordLength; for
        // example with a maximum of 600 px, 30 seconds gives 0.5 × 600 = 300 px, and any result at
        // or below minRecordLength is raised to it.
        int width = (int) ((recordTime / 60.0f) * maxRecordLength);
        if (width <= minRecordLength)
            width = minRecordLength;
        return width;
    }

    private void openRecorder() {
        Bundle args = new Bundle();
        // The recorder gets the associated homework id from the rank item, not homeworkId from the
        // arguments.
        args.putString("associatedHomeworkId", rankItem.associatedHomeworkId); //关联的作业id
        args.putString("studentID", rankItem.studentId);
        RecorderFragment fragment = (RecorderFragment) RecorderFragment.instantiate(
                getActivity(), RecorderFragment.class.getName(), args);
        showPopFragment(fragment);
        UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuCommentRecord);
    }

    private void startPlayback() {
        if (playAnimator == null) {
            // The animated value runs from 0 to the length in milliseconds at linear speed, so it
            // tracks elapsed play time.
            playAnimator = ValueAnimator.ofInt(new int[]{0, recorderTime * 1000});
            playAnimator.setDuration(recorderTime * 1000);
            playAnimator.setInterpolator(new LinearInterpolator());
            playAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    // Changes the icon every 300 ms and wraps every 900 ms: a value of 0 to 299
                    // gives level 0, 300 to 599 level 1, 600 to 899 level 2, and 900 starts over
                    // at 0.
                    int level = (value / 300) % 3;
                    commentResultTips.setImageLevel(level);
                }
            });
        }
        // A second tap while the animator runs neither restarts the animation nor sends a second
        // play request.
        if (playAnimator.isRunning()) return;
        playAnimator.start();
        // The local file name is the MD5 of the URL, so each recording URL maps to one .mp3 file
        // in the music directory.
        File mp3Path = new File(MusicDir.getMusicDir(), MD5Util.md5(recorderUrl) + ".mp3");
        Song resource = new Song(true, recorderUrl, mp3Path.getAbsolutePath());
        try {
            playerBus.play(resource);
            isPlaying = true;
            UmengUtils.onEvent(UmengUtils.bHomeworkDetailsStuRecordPlay);
        } catch (Exception e) {
            // If play throws, stopPlayback cancels the animation just started and restores the
            // resting icon before the failure toast appears.
            stopPlayback();
            Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayback() {
        try {
            // Stop is sent to the shared player only when this fragment started playback, so other
            // audio on the bus is left alone.
            if (isPlaying) {
                playerBus.stop();
                isPlaying = false;
            }
            if (playAnimator != null && playAnimator.isRunning()) {
                playAnimator.cancel();
            }
            // 关闭或打开后，得到的状态可能是动画执行状态，此时需要修正为初始静止状态
            commentResultTips.setImageLevel(2);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The listener is removed and pending messages are dropped before the views go away, so a
        // late player status cannot reach commentResultTips after destroy.
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        messageHandler.removeCallbacksAndMessages(null);
        if (playAnimator != null && playAnimator.isRunning()) {
            playAnimator.cancel();
        }
        try {
            // Unlike stopPlayback, this stops the shared player regardless of isPlaying and logs
            // any exception instead of hiding it.
            playerBus.stop();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
