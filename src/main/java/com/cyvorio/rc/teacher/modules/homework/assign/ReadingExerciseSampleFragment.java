/*
 * Runs a sample reading or poem-recitation exercise: it renders a fixed question, lets the user
 * record speech through the voice keyboard, then shows a score image and highlights the text from
 * the evaluation result. onViewCreatedImpl builds the question, renders it with a custom block
 * maker, wires the keyboard listener and starts a main-looper handler. The handler ticks every 500
 * ms to update the elapsed-time label and to end a recording that has run longer than 200 s. The
 * record callbacks share recordStartTime and the cover view with that tick. onDestroyViewImpl
 * resets the keyboard, stops playback, cancels the tick and removes the player listener.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ColorTextBlock;
import com.cyvorio.rc.teacher.modules.utils.CoreTextBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.QuestionRenderHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.keyboard.ChivoxService;
import com.cyvorio.rc.teacher.widgets.keyboard.IVoiceRecordListener;
import com.cyvorio.rc.teacher.widgets.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.teacher.widgets.keyboard.VoxEvalKeyBoard;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.List;

public class ReadingExerciseSampleFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Focused editable block, looked up by tab id only while it is still null.
     */
    protected ICYEditable editable;
    @AttachViewId(R.id.ib_play_homework_back)
    View backButton;

    @AttachViewId(R.id.tv_play_homework_cost_time)
    TextView costTimeView;

    /**
     * Read in onViewCreatedImpl to choose the poem or the passage, and during recording to decide
     * on the cover, so it must be set before the view is created.
     */
    public boolean recitePoem = false;
    // 答题计时起点
    protected long startTime = SystemClock.elapsedRealtime();

    /**
     * Created in onViewCreatedImpl; message what 1 is the only tick it handles.
     */
    protected Handler handler;

    private QuestionTextView questionView;
    private VoiceKeyBoard keyBoard;
    private TextView nextButton;
    private ImageView scoreTipsView;
    private VoxEvalService voxEvalService;
    private PlayerBusService playerBus;
    private VoxResult voxResult;
    private CYSinglePageView.Builder pageBuilder;
    private View coverView;
    private VoiceQuestionInfo questionInfo;
    /**
     * Assigned and shown by RetryDialogTask.
     */
    CommonDialog dialog;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_sample_exercise_reading, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        questionView = (QuestionTextView) view.findViewById(R.id.voice_question_content);
        keyBoard = (VoiceKeyBoard) view.findViewById(R.id.voice_keyboard);
        scoreTipsView = (ImageView) view.findViewById(R.id.iv_homework_score_tips);
        nextButton = (TextView) view.findViewById(R.id.tv_play_common_next);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        coverView = view.findViewById(R.id.homework_cover_bg);
        // Consuming every touch lets the cover, while visible, block input to the views beneath
        // it.
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Stays disabled until onRecordResult enables it, and onRecordStart disables it again.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(finishClickListener);

        playerBus = (PlayerBusService) this.getSystemService("player_bus");
        // This listener is removed in unregisterPlayStatusListener when the view is destroyed.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

        voxEvalService = (VoxEvalService) this.getContext().getSystemService("vox_eval_srv");
        voxEvalService.init(this.getContext());
        questionInfo = new VoiceQuestionInfo();
        questionInfo.audioUrl = "";
        questionInfo.evalMode = 0;
        questionInfo.questionType = 4;
        if (recitePoem) {
            // The rich text wraps paragraphs in "#{...}#" JSON tags. The plain text holds the same
            // sentences without markup and is what onRecordResult passes to highlightText.
            questionInfo.richText = "#{\"type\":\"para_begin\",\"style\":\"chinese_guide\"}#" +
                    "背诵题" +
                    "#{\"type\":\"para_end\"}#" +
                    "#{\"type\":\"para_begin\",\"style\":\"chinese_recite_poem\"}#" +
                    "日照香炉生紫烟，" +
                    "#{\"type\":\"P\"}#遥看瀑布挂前川。" +
                    "#{\"type\":\"P\"}#飞流直下三千尺，" +
                    "#{\"type\":\"P\"}#疑是银河落九天。" +
                    "#{\"type\":\"para_end\"}#";
            questionInfo.plainText = "日照香炉生紫烟，遥看瀑布挂前川。" +
                    "飞流直下三千尺，疑是银河落九天。";
        } else  {
            questionInfo.richText = "#{\"type\":\"para_begin\",\"style\":\"chinese_guide\"}#" +
                    "朗读题" +
                    "#{\"type\":\"para_end\"}#" +
                    "#{\"type\":\"para_begin\",\"style\":\"chinese_paratext\"}#" +
                    "几对燕子飞倦了，落在电线上。蓝蓝的天空，电杆之间连着几痕细线，" +
                    "多么像五线谱啊！停着的燕子成了音符，谱成了一支正在演奏的春天的赞歌。" +
                    "#{\"type\":\"para_end\"}#";
            questionInfo.plainText = "几对燕子飞倦了，落在电线上。蓝蓝的天空，电杆之间连着几" +
                    "痕细线，多么像五线谱啊！停着的燕子成了音符，谱成了一支正在演奏的" +
                    "春天的赞歌。";
        }

        // onRecordResult passes answerStatus != 2 to the highlighter; with 1 that argument is
        // true.
        questionInfo.answerStatus = 1;
        questionInfo.imageUrl = "";
        if (questionView != null) {
            // Text width is the screen width less 40 dp. For example, 1080 px wide with DP_1 equal
            // to 3 gives 1080 - 120 = 960.
            int maxWidth = getContext().getResources().getDisplayMetrics().widthPixels
                    - Const.DP_1 * 40;
            pageBuilder = questionView.getPageBuilder(questionInfo.richText);
            // Only the blank and para_begin tags are built here; every other tag falls through to
            // the default builder.
            pageBuilder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T newBlock(TextEnv textEnv, String tag, String attributes) {
                    if ("blank".equals(tag)) {
                        return (T) new BlankBlock(textEnv, attributes) {
                            @Override
                            public void setX(int x) {
                                // Centres a monopoly-aligned blank that would start at x 0. With
                                // spacing 960 and width 200, x becomes (960 - 200) / 2 = 380.
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY
                                        && x == 0) {
                                    x = (getTextEnv().getSpacing() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }
                        };
                    } else if ("para_begin".equals(tag)) {
                        return (T) createVoiceParagraphBlock(ParagraphStyle.EDIT_DEFAULT, textEnv, attributes);
                    }
                    return super.newBlock(textEnv, tag, attributes);
                }

                @Override
                public CYTextBlock newTextBlock(TextEnv env, String text) {
                    // Every plain text run is built as a ColorTextBlock.
                    return new ColorTextBlock(env, text);
                }
            }).setSpacing(maxWidth).setEditable(true).build();

        }

        if (editable == null) {
            // answers is never assigned in this fragment, so focus goes to tab id 1.
            int focusIndex = 1;
            if (questionInfo.answers != null && questionInfo.answers.size() > 0) {
                focusIndex = questionInfo.answers.get(0).answerIndex;
            }

            editable = questionView.findEditableByTabId(focusIndex);
            if (editable != null) {
                questionView.setFocus(focusIndex);

            }

        }
        // The listener and activity are set before setData, so the keyboard is fully wired once it
        // has the question.
        keyBoard.setVoiceRecordListener(voiceRecordListener);
        keyBoard.setActivity(getActivity());
        keyBoard.setData(questionInfo);

        // Using the main looper makes onTick, and therefore the view updates, run on the UI
        // thread. The first message is sent at once so the label shows immediately.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                onTick(msg);
            }
        };
        handler.sendEmptyMessage(1);
    }


    public static class AnswerInfo implements Serializable {
        public int answerIndex;
        public String answerText;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            AnswerInfo that = (AnswerInfo) o;

            if (answerIndex > 0 && answerIndex == that.answerIndex && answerText != null && answerText.equals(that
                    .answerText)) {
                return true;
            }

            return false;
        }
    }

    public static class VoiceQuestionInfo {
        public String audioUrl;
        public String imageUrl;

        public String plainText;
        public String richText;  // 富文本样式，以"#{}#" 开始，"#{}#"结束，做一些描述

        public String extraInfo;
        public List<AnswerInfo> answers;

        public int questionType;
        public int evalMode;

        public int answerStatus;
    }

    /**
     * Re-posts itself every 500 ms while refreshCostTime returns true, which it always does.
     * Ticking therefore continues until onDestroyViewImpl removes message 1.
     */
    protected void onTick(Message msg) {
        if (msg.what == 1) {
            if (refreshCostTime()) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    }

    /**
     * Zero means no recording is in progress. onRecordStart sets it, and stop, result, error, end
     * and the timeout clear it.
     */
    private long recordStartTime = 0;

    private boolean refreshCostTime() {
        // Whole seconds since startTime; for example, 125,900 ms gives 125.
        long cost = (SystemClock.elapsedRealtime() - startTime) / 1000;

        // Timeout check: with a recording started at 10,000 ms, a tick at 210,500 ms sees 200,500
        // > 200,000 and fires.
        if (recordStartTime != 0
                && SystemClock.elapsedRealtime() - recordStartTime > 200 * 1000) {
            // Clearing the start time first makes the timeout fire only once per recording.
            recordStartTime = 0;
            if (!NetworkHelpers.isNetworkAvailable((BaseApp.getAppContext()))) {
                ToastUtil.showToast(getContext(), "无网络，请稍后再试！");
                // 录音超时且无网络时，重置录音状态
                keyBoard.initView();
                keyBoard.updateWordPlay();
                keyBoard.setState(VoxEvalKeyBoard.VoxState.READY);

            } else {
                // 停止录音
                voxEvalService.stopRecord();
                // 设定状态
                keyBoard.setState(VoxEvalKeyBoard.VoxState.REPLAY);
            }
        }

        // Runs on every tick, including ticks that handled a timeout.
        String costText = formatTime((int) cost);
        costTimeView.setText(costText);
        return true;
    }


    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            finish();
        }
    };

    /**
     * Splits seconds into minutes and seconds. For example, 125 gives "02:05", and 6000 gives
     * "100:00" because minutes are not capped. Zero or negative input gives "00:00".
     */
    public String formatTime(int time) {
        if (time <= 0) {
            return "00:00";
        }
        int mins = time / 60;
        int seconds = time % 60;

        return padTwoDigits(mins) + ":" + padTwoDigits(seconds);
    }

    /*
     * 不足两位的非负数补前导零
     */
    public String padTwoDigits(int number) {
        // Only 0 to 9 get a leading zero: 7 becomes "07", while 42 and -3 are returned unchanged.
        if (number >= 0 && number < 10) {
            String num = Integer.toString(number);
            return "0" + num;
        } else {
            return "" + number;
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Returns the keyboard to its ready state before playback is stopped and the tick is
        // cancelled.
        if (voxEvalService != null) {
            keyBoard.initView();
            keyBoard.updateWordPlay();
            keyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }
        // Failures here are only printed, so the rest of the teardown still runs.
        try {
            playerBus.stop();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroyViewImpl();

        // Stops the pending tick so it cannot touch costTimeView or keyBoard after the view is
        // gone.
        if (handler != null) {
            handler.removeMessages(1);
        }
        unregisterPlayStatusListener();
    }

    public void unregisterPlayStatusListener() {
        if (null != playerBus) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }

    }

    /**
     * Called from onRecordStart and onRecordEnd so that playback does not run during recording;
     * any failure is printed and ignored.
     */
    public void stopAudio() {
        if (null != playerBus) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int state) {
            // On status 4, a keyboard that is recording is reset, and one showing a result has its
            // word playback refreshed.
            if (state == 4) {
                if (keyBoard.getState() == ChivoxService.VoiceState.RECORDING) {
                    keyBoard.initView();
                } else if (keyBoard.getState() == ChivoxService.VoiceState.RESULT) {
                    keyBoard.updateWordPlay();
                }
            }

        }


    };
    /**
     * Keyboard callbacks that keep the cover, the timeout start time, the next button and the
     * score tip in step with the recording.
     */
    private IVoiceRecordListener voiceRecordListener = new IVoiceRecordListener() {

        @Override
        public void onRecordStart() {
            nextButton.setEnabled(false);
            recordStartTime = SystemClock.elapsedRealtime();
            stopAudio();
            // The cover appears only in poem mode while the keyboard reports RECORDING; in every
            // other case it is hidden.
            if (recitePoem && keyBoard.getState() == ChivoxService.VoiceState.RECORDING) {
                coverView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(coverView, View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(coverView, View.GONE);
            }
        }

        @Override
        public void onRecordStop() {
            recordStartTime = 0;
            coverView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(coverView, View.GONE);
        }

        @Override
        public void onRecordResult(VoxResult result) {
            // Locks on the class object, so results are serialized across all instances of this
            // fragment.
            synchronized (ReadingExerciseSampleFragment.class) {
                voxResult = result;
                coverView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(coverView, View.GONE);
                recordStartTime = 0;
                // The overall score picks the tip image, and colorNote drives the text
                // highlighting.
                showScoreTip(voxResult.overall);
                QuestionRenderHelper.highlightText(questionView,
                        questionInfo.plainText, questionInfo.answerStatus != 2, voxResult.colorNote);
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void onRecordError() {
            coverView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(coverView, View.GONE);
            recordStartTime = 0;
            // INVISIBLE hides the score tip but keeps its layout space.
            scoreTipsView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRecordEnd() {
            recordStartTime = 0;
            stopAudio();
        }
    };

    /**
     * 显示评测分数
     */
    private void showScoreTip(int score) {
        scoreTipsView.setVisibility(View.VISIBLE);
        scoreTipsView.setImageResource(scoreToDrawable(score));

        // Slides in from its own width to 0 over 300 ms. If the view has not been laid out yet,
        // the width is 0 and no slide is visible.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreTipsView, "translationX", new
                float[]{(float) scoreTipsView.getWidth(), 0});
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Score bands are 85 and above, 70 to 84, 60 to 69, and below 60. For example, 72 maps to good
     * and 59 to fail.
     */
    private int scoreToDrawable(int score) {
        if (score >= 85) {
            return R.drawable.bg_vox_score_excellent;
        } else if (score >= 70 && score < 85) {
            return R.drawable.bg_vox_score_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.bg_vox_score_standard;
        } else {
            // 小于60分
            return R.drawable.bg_vox_score_fail;
        }
    }
}
