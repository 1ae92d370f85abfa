/*
 * Shows a dubbing exercise as a vertical layout: a video header above a list of sub-question rows,
 * with a preview button in the footer. Row callbacks and the playback service's progress updates
 * become handler messages. dispatchMessage runs each message, and each play or record request
 * cancels pending requests of the other kinds. The fields startTime, endTime, playState and
 * isPaused carry the current segment and mode between those callbacks. bindQuestion must run
 * before clicks, answers or isRight, since they read questionInfo; getAnswer serializes the
 * sub-questions into a JSON answer.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.PlayDubbingFragment;
import com.cyvorio.enmodule.playnative.homework.dubbing.adapter.EnDubbingListAdapter;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.player.question.EnglishRoleReadQuestionView;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.video.MultiAudioPlayService;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.commons.widgets.EnDubbingAnswerView;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnDubbingQuestionView extends LinearLayout implements IEnQuestionView,
        AdapterView.OnItemClickListener {

    private Context context;
    private EnDubbingVideoView videoView;
    private TextView previewButton;
    private ListView listView;
    private EnDubbingListAdapter listAdapter;
    private EnVoiceQuestionInfo questionInfo;
    private JSONArray answerList = new JSONArray();
    /**
     * Segment start of the selected row, narrowed from its voiceInfo time by an int cast;
     * bindQuestion sets it from the first row and onItemClick from the tapped row, and every
     * playSegment call reads it.
     */
    private int startTime;
    private int endTime;
    /**
     * STATUS_PLAY after a listen request, STATUS_RECORD after a record request; it decides which
     * icon setChildPlaying updates and whether a finished segment is replayed.
     */
    private int playState;

    /**
     * Sent as dubbingAnswerUrl by getAnswer; stays empty until setUploadRemoteUrl is called.
     */
    private String uploadRemoteUrl = "";
    private OnPreviewClickListener previewClickListener;
    private MultiAudioPlayService audioPlayService;
    /**
     * Arms a single automatic replay: listen taps clear it, the first finished segment in
     * STATUS_PLAY sets it and replays, and the next finished segment pauses the video instead.
     * stopPlayback also sets it.
     */
    private boolean isPaused;

    private IQuestionView.IndexChangeListener indexChangeListener;
    private IEnQuestionView.SubIndexChangeListener subIndexChangeListener;
    /**
     * Audio file queued on the service with every segment; supplied by setVideoSource.
     */
    private String mediaPath;

    public EnDubbingQuestionView(Context context) {
        super(context);
        // The service is looked up by name through the context; this view registers its progress
        // listener here and removes it in onDetachedFromWindow.
        audioPlayService = (MultiAudioPlayService) context.getSystemService("srv_multi_video_play");
        audioPlayService.setProcessUpdateListener(processUpdateListener);
        this.context = context;
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // The header layout's root must be an EnDubbingVideoView or this cast fails; its own
        // controls are hidden so playback is driven from this class.
        videoView = (EnDubbingVideoView) View.inflate(context, R.layout.layout_en_dubbing_question_header, null);
        videoView.hideControls();
        videoView.setStatusChangeListener(new EnDubbingVideoView.VideoStatusChangeListener() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                setChildPlaying(playing);
            }

            @Override
            public void onPlayClick() {
                // Resets isPaused so one automatic replay is allowed again, and restores full
                // volume, which playItemAudio may have set to zero.
                playState = STATUS_PLAY;
                isPaused = false;
                playSegment(startTime, endTime);
                audioPlayService.setVolume(1f, 1f, true);
            }
        });

        LayoutParams videoParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(videoView, videoParams);

        listView = new AccuracListView(context);
        listView.setSelector(R.color.transparent);
        listView.setDivider(getResources().getDrawable(R.color.color_d9e2ea));
        listView.setDividerHeight(UIUtils.dip2px(0.5f));
        View footer = View.inflate(context, R.layout.question_english_voice_list_footer, null);
        previewButton = footer.findViewById(R.id.tv_play_next);
        previewButton.setText("预览配音");
        // Stays disabled until onItemReached reports the last row.
        previewButton.setEnabled(false);
        previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEventWithParams("8067", null, false);
                if (previewClickListener != null)
                    previewClickListener.onPreviewClick(questionInfo);
            }
        });
        // Added as not selectable, so taps on the footer reach only the button, not onItemClick.
        listView.addFooterView(footer, null, false);

        listAdapter = new EnDubbingListAdapter(context);
        listAdapter.setOnChangeNextListener(changeNextListener);
        listAdapter.setOnClickCallBack(new EnDubbingAnswerView.OnClickCallBack() {
            @Override
            public void onPlayOrigin() {
                isPaused = false;
                // Sent through the handler so it also cancels any queued record-ready or
                // record-play request.
                handler.sendEmptyMessage(MSG_PLAY_ORI);
            }

            @Override
            public void onStartRecording(int pos) {
                // Playback stops at once, before the message is queued, so the clip restarts from
                // startTime in record mode.
                stopPlayback();
                Message msg = handler.obtainMessage();
                msg.what = MSG_PLAY;
                msg.arg1 = pos;
                handler.sendMessage(msg);
            }

            @Override
            public void onRecordReady() {
                handler.sendEmptyMessage(MSG_RECORD_READY);
            }

            @Override
            public void onRecordFinished(int pos) {
                // A finished recording replays the segment the same way as starting one, with the
                // row's own audio queued.
                onStartRecording(pos);
            }

            @Override
            public boolean isResourceReady() {
                return hasVideoFile();
            }
        });

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(listView, listParams);
    }

    /**
     * True only when the video view has a non-empty path that exists as a file; playSegment
     * returns early otherwise, so nothing plays before then.
     */
    private boolean hasVideoFile() {
        if (videoView == null || TextUtils.isEmpty(videoView.getVideoPath()))
            return false;
        String path = videoView.getVideoPath();
        return new File(path).exists();
    }

    /**
     * Setting isPaused here means a segment that finishes after a stop pauses the video rather
     * than replaying.
     */
    public void stopPlayback() {
        isPaused = true;
        audioPlayService.stopPlay();
        videoView.pausePlayback();
    }

    /**
     * Starts the service segment and the video over the same startTime to endTime range, then
     * queues mediaPath on the service; does nothing without a local video file.
     */
    private void playSegment(int startTime, int endTime) {
        if (!hasVideoFile())
            return;
        audioPlayService.playSegment(startTime, endTime, true);
        videoView.startPlay(startTime, endTime);
        audioPlayService.playQueued(PlayDubbingFragment.class.getName(), mediaPath, true);
    }

    /**
     * Picks the row's recording: by default a WAV path built from remark, or an AAC path built
     * from questionId and remark when the key_type_oral_en preference is 1. The path is played and
     * queued, then the service volume is set to zero.
     */
    private void playItemAudio(int pos) {
        EnVoiceQuestionInfo info = questionInfo.subQuestions.get(pos);
        String localPath = FileUtils.getRecordWavPath(context, info.remark);
        if (AppPreferences.getInt("key_type_oral_en", 0) == 1) {
            localPath = FileUtils.getDubbingAacPath(context, info.questionId, info.remark);
        }
        audioPlayService.play(PlayDubbingFragment.class.getName(), localPath, false);
        audioPlayService.playQueued(PlayDubbingFragment.class.getName(), localPath, false);
        audioPlayService.setVolume(0, 0, true);
    }

    @Override
    public boolean next() {
        return false;
    }

    public void hideView(TextView view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    public View getView(Object bean) {
        return bindQuestion((EnVoiceQuestionInfo) bean);
    }

    /**
     * Notifies the index listener with (-1, 0, true) before binding. With a non-empty sub-question
     * list, the first row becomes the selected one and its time range becomes the segment; a null
     * info or an empty list is still stored but leaves the adapter and times unchanged.
     */
    public View bindQuestion(EnVoiceQuestionInfo info) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        this.questionInfo = info;
        if (info != null && info.subQuestions != null && info.subQuestions.size() > 0) {
            listAdapter.setItems(questionInfo.subQuestions);
            info.subQuestions.get(0).isMine = true;
            startTime = (int) info.subQuestions.get(0).voiceInfo.startTime;
            endTime = (int) info.subQuestions.get(0).voiceInfo.endTime;
        }
        return this;
    }

    @Override
    public boolean canProceed() {
        return false;
    }

    /**
     * Codes handled by dispatchMessage; each of the first three removes pending copies of the
     * other two, so only the latest request runs.
     */
    private static final int MSG_PLAY_ORI = 1;
    private static final int MSG_RECORD_READY = 2;
    private static final int MSG_PLAY = 3;
    private static final int MSG_PAUSE_VIDEO = 4;

    /**
     * Values of playState.
     */
    private static final int STATUS_PLAY = 1;
    private static final int STATUS_RECORD = 2;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this view; service progress callbacks reach the views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EnDubbingQuestionView.this.dispatchMessage(msg);
        }
    };

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAY_ORI:
                // Listening cancels pending record messages so a late record request cannot
                // override it.
                handler.removeMessages(MSG_RECORD_READY);
                handler.removeMessages(MSG_PLAY);
                playState = STATUS_PLAY;
                playSegment(startTime, endTime);
                audioPlayService.setVolume(1f, 1f, true);
                break;
            case MSG_RECORD_READY:
                handler.removeMessages(MSG_PLAY_ORI);
                handler.removeMessages(MSG_PLAY);
                // Record-ready only stops playback and leaves playState as it was.
                stopPlayback();
                break;
            case MSG_PLAY:
                handler.removeMessages(MSG_PLAY_ORI);
                handler.removeMessages(MSG_RECORD_READY);
                // STATUS_RECORD makes setChildPlaying update the record icon and turns the
                // finished-segment callback into a pause instead of a replay.
                playState = STATUS_RECORD;
                playSegment(startTime, endTime);
                // arg1 is the row position set in onStartRecording.
                playItemAudio(msg.arg1);
                break;
            // No other case cancels this one; it pauses only the video and leaves the service
            // playback alone.
            case MSG_PAUSE_VIDEO:
                videoView.pausePlayback();
                break;
        }
    }

    MultiAudioPlayService.OnProcessUpdateListener processUpdateListener = new MultiAudioPlayService.OnProcessUpdateListener() {
        @Override
        public void onProcessUpdate(int progress, int state) {
            // Only state 2 is acted on and progress is ignored. For example, after onPlayOrigin
            // isPaused is false: the first state 2 sets it and sends MSG_PLAY_ORI, which keeps it
            // true, so the second state 2 sends MSG_PAUSE_VIDEO.
            if (state == 2) {
                // replay the original clip once, otherwise pause the video
                if (playState == STATUS_PLAY && !isPaused) {
                    isPaused = true;
                    handler.sendEmptyMessage(MSG_PLAY_ORI);
                } else {
                    handler.sendEmptyMessage(MSG_PAUSE_VIDEO);
                }
            }
        }
    };

    /**
     * Only the video view gets url; mediaPath is kept for playSegment to queue.
     */
    public void setVideoSource(String url, String mediaPath) {
        videoView.setVideoData(url);
        this.mediaPath = mediaPath;
    }

    public void setVideoCover(String url) {
        if (videoView == null)
            return;
        videoView.setupVideo(url, "");
    }

    private void buildAnswerList() {
        if (questionInfo == null)
            return;
        // Each call rebuilds the answerList field from scratch, so calling getAnswer twice gives the
        // same sub-answers. subQuestions must not be null here.
        answerList = new JSONArray();
        for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
            EnVoiceQuestionInfo info = questionInfo.subQuestions.get(i);
            try {
                JSONObject sub = new JSONObject();
                sub.put("questionId", info.questionId);
                // The id is written under both the questionId and the questionID key.
                sub.put("questionID", info.questionId);
                sub.put("type", 1);
                // subGroupName is sent as the answer; null text fields become empty strings, while
                // score is written unchanged.
                sub.put("answer", info.subGroupName == null ? "" : info.subGroupName);
                sub.put("isAdapt", 0);
                sub.put("redoAnswerID", "");
                sub.put("spendTime", 0);
                sub.put("colorNote", info.colorNote == null ? "" : info.colorNote);
                sub.put("appraise", info.appraise == null ? "" : info.appraise);
                sub.put("score", info.score);
                answerList.put(sub);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUploadRemoteUrl(String remoteUrl) {
        this.uploadRemoteUrl = remoteUrl;
    }

    @Override
    public String getAnswer() {
        buildAnswerList();
        JSONObject answer = new JSONObject();
        try {
            answer.put("dubbingAnswerUrl", uploadRemoteUrl);
            answer.put("stepQuestionList", answerList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return answer.toString();
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean isRight() {
        for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
            if (questionInfo.subQuestions.get(i).score < 55) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String getItemJson(int position) {
        JSONObject json = new JSONObject();
        try {
            EnVoiceQuestionInfo info = listAdapter.getItem(position);
            json.put("audioUrl", info.subGroupName);
            json.put("colorNote", info.colorNote);
            json.put("appraise", info.appraise);
            json.put("audioScore", info.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Marks the row as submitted and reports it using the same 55-point threshold as isRight; a
     * score of 60 reports right as true.
     */
    public void notifySubChanged(int index, boolean end) {
        EnVoiceQuestionInfo info = listAdapter.getItem(index);
        info.isSubmitted = true;
        boolean right = info.score >= 55;
        if (subIndexChangeListener != null) {
            subIndexChangeListener.onSubIndexChanged(-1, index, end, right);
        }
    }


    private OnChangeNextListener changeNextListener = new OnChangeNextListener() {
        @Override
        public void onNextRequested(EnVoiceQuestionInfo item) {

        }

        @Override
        public void onItemReached(EnVoiceQuestionInfo item) {
            List<EnVoiceQuestionInfo> list = listAdapter.getItems();
            int pos = 0;
            for (int i = 0; i < list.size(); i++) {
                if (item == list.get(i)) {
                    pos = i;
                    break;
                }
            }
            boolean end = pos == list.size() - 1;
            notifySubChanged(pos, end);
            if (end) {
                previewButton.setEnabled(true);
                previewButton.setAlpha(1f);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        List<EnVoiceQuestionInfo> list = listAdapter.getItems();
        if (list.get(position).isMine || isAnyAnswerRecording())
            return;
        for (int i = 0; i < position; i++) {
            if (TextUtils.isEmpty(list.get(i).colorNote))
                return;
        }
        resetAnswerViews();
        stopPlayback();
        // Flips isMine on every selected row and on the tapped one. With row 1 selected and row 3
        // tapped, row 1 becomes false, row 3 becomes true, and the segment switches to row 3's
        // times.
        for (int i = 0; i < list.size(); i++) {
            EnVoiceQuestionInfo info = list.get(i);
            if (info.isMine || position == i)
                info.isMine = !info.isMine;
            if (position == i) {
                startTime = (int) info.voiceInfo.startTime;
                endTime = (int) info.voiceInfo.endTime;
            }
        }
        listAdapter.notifyDataSetChanged();
        scrollToItem(position);
        // The 600 ms delay outlasts the 500 ms scroll in scrollToItem, letting it settle before
        // playFirstAnswer picks the first visible answer row.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                playFirstAnswer();
            }
        }, 600);
    }

    /**
     * Posted so the scroll runs after notifyDataSetChanged has laid the rows out again; positions
     * at or beyond getCount are ignored. The row is scrolled to the top over 500 ms where the API
     * level allows.
     */
    private void scrollToItem(final int pos) {
        if (pos >= listAdapter.getCount())
            return;
        post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= 11) {
                    listView.smoothScrollToPositionFromTop(pos, 0, 500);
                } else {
                    listView.smoothScrollToPosition(pos);
                }
            }
        });
    }

    /**
     * Only rows currently on screen are reset, since a ListView's children are its visible row
     * views.
     */
    public void resetAnswerViews() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof EnDubbingAnswerView) {
                ((EnDubbingAnswerView) child).reset();
            }
        }
    }

    /**
     * Does nothing while the window is not visible; otherwise it retries only the first visible
     * answer row.
     */
    public void playFirstAnswer() {
        if (getWindowVisibility() != VISIBLE)
            return;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof EnDubbingAnswerView) {
                ((EnDubbingAnswerView) child).onRetry();
                break;
            }
        }
    }

    /**
     * Only the first visible answer row is updated: its play icon in STATUS_PLAY, its record icon
     * in STATUS_RECORD, and nothing in any other state.
     */
    private void setChildPlaying(boolean playing) {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (!(child instanceof EnDubbingAnswerView))
                continue;
            if (playState == STATUS_PLAY) {
                ((EnDubbingAnswerView) child).setPlayIcon(playing);
            } else {
                if (playState == STATUS_RECORD) {
                    ((EnDubbingAnswerView) child).setRecordIcon(playing);
                }
            }
            break;
        }
    }

    /**
     * Reads only the first visible answer row's isRecording flag; returns false when no such row
     * is on screen.
     */
    public boolean isAnyAnswerRecording() {
        boolean recording = false;
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            if (child instanceof EnDubbingAnswerView) {
                recording = ((EnDubbingAnswerView) child).isRecording;
                break;
            }
        }
        return recording;
    }

    public void setPreviewClickListener(OnPreviewClickListener listener) {
        this.previewClickListener = listener;
    }

    public void setQuestionStatusChangeListener(QuestionStatusChangeListener statusChangeListener) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View keyBoard) {

    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    public void setSubIndexChangeListener(SubIndexChangeListener listener) {
        this.subIndexChangeListener = listener;
    }

    @Override
    public void onKeyDown(String keyLabel, boolean hasAnim) {

    }

    @Override
    public void release() {

    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener listener) {

    }

    public interface OnChangeNextListener extends EnglishRoleReadQuestionView.OnChangeNextListener {
    }

    public interface OnPreviewClickListener {
        void onPreviewClick(EnVoiceQuestionInfo info);
    }

    /**
     * getAudioPath, getStartTime and getEndTime index questionInfo.subQuestions directly, so
     * bindQuestion must have stored a list that contains pos.
     */
    public String getAudioPath(int pos) {
        return questionInfo.subQuestions.get(pos).remark;
    }

    public long getStartTime(int pos) {
        return questionInfo.subQuestions.get(pos).voiceInfo.startTime;
    }

    public long getEndTime(int pos) {
        return questionInfo.subQuestions.get(pos).voiceInfo.endTime;
    }

    /**
     * Calls the same callback as the footer button, without the button's enabled state or its
     * logged event.
     */
    public void firePreviewClick() {
        if (previewClickListener != null)
            previewClickListener.onPreviewClick(questionInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the service's listener stops progress updates from reaching this view's handler
        // after detach.
        super.onDetachedFromWindow();
        audioPlayService.setProcessUpdateListener(null);
    }
}
