package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.en.oral.OralEvalServiceHelper;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音题
 */
public class AudioReadView extends RelativeLayout implements IQuestionView {


    protected QuestionTextView questionView;
    protected ICYEditable editable;
    private VoxResult voxResult;
    private ImageView scoreTipView;
    private String questionText;
    private ImageView audioTipView;
    private Activity activity;

    private NextClickListener nextClickListener;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private AudioServiceGraded gradedAudioService;
    private QuestionService questionService;
    private AudioReadQuestionInfo questionInfo;
    private IndexChangeListener indexChangeListener;
    private CYSinglePageView.Builder builder;
    private VoiceKeyBoard voiceKeyBoard;
    private View recordButton;

    public AudioReadView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        super(context);
        // The context must be an Activity because system services and the recording keyboard both
        // use it.
        this.activity = (Activity) context;
        this.paragraphStyle = paragraphStyle;
        gradedAudioService = (AudioServiceGraded) activity.getSystemService("srv_bg_audio_graded");
        questionService = (QuestionService) activity.getSystemService("com.cyvorio.questionType");
        playerBus = (PlayerBusService) activity.getSystemService("player_bus");
        // The listener is added here and removed only in release(), which onDetachedFromWindow
        // calls.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        AppPreferences.getString("key_type_oral_cn", null);
        tipFile = new File(DirContext.getTmpDir(), tipAudioName);
        initViews();
    }

    private PlayerBusService playerBus;
    private AnimationDrawable speakerAnimation;
    private final String tipAudioName = "audio_read_tip.mp3";
    private File tipFile;

    private void initViews() {
        View.inflate(getContext(), R.layout.layout_question_audio_read, this);
        questionView = (QuestionTextView) findViewById(R.id.voice_question_content);
        voiceKeyBoard = (VoiceKeyBoard) findViewById(R.id.voice_keyboard);
        scoreTipView = (ImageView) findViewById(R.id.iv_homework_score_tips);
        audioTipView = (ImageView) findViewById(R.id.audio_tip_view);
        speakerAnimation = (AnimationDrawable) activity.getResources()
                .getDrawable(R.drawable.icon_audio_read);
        audioTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTipAudio();
            }
        });
        prepareTipFile();
    }

    @Override
    public View getView(Object typedInfo) {
        return bindQuestion((AudioReadQuestionInfo) typedInfo);
    }

    @Override
    public void addKeyBoard(View keyBoardView) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    /**
     * The index listener is told right away that this question can advance (-1, 0, true) without
     * filling anything.
     */
    public View bindQuestion(AudioReadQuestionInfo questionInfo) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        if (questionView != null) {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            String question = questionInfo.content;
            // The content may be JSON with "text" and "audio"; if parsing fails, the raw string is
            // used as the text and questionAudioUrl keeps its old value.
            try {
                JSONObject json = new JSONObject(question);
                question = json.optString("text");
                questionInfo.questionAudioUrl = json.optString("audio");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            builder = questionView.getPageBuilder(question);
            questionText = question;
            LogUtil.d("question xxx " + question);
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                public CYTextBlock createTextBlock(TextEnv env,
                                     String str) {
                    return new ColorTextBlock(env, str);
                }

                @Override
                protected <T extends CYBlock> T createBlock(TextEnv env, String tag, String attributes) {
                    if ("blank".equals(tag)) {
                        BlankBlock blankBlock = new BlankBlock(env, attributes) {
                            @Override
                            public void setX(int x) {
                                // 独占一行的空格居中
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    // A blank that sits alone on a line and starts at x = 0 is
                                    // moved to the centre of the line width.
                                    int space_X = (getTextEnv().getSpacing() - getWidth()) / 2;
                                    x = space_X;
                                }
                                super.setX(x);
                            }
                        };
                        return (T) blankBlock;
                    } else if ("para_begin".equals(tag)) {
                        return (T) newParagraphBlock(paragraphStyle, env,
                                attributes);
                    } else {
                        return super.createBlock(env, tag, attributes);
                    }
                }
            }).setSpacing(width - Const.DP_1 * 40)
                    .setEditable(true).build();
        }
        this.questionInfo = questionInfo;

        // The editable is resolved only once per view, so rebinding keeps the first blank that was
        // found.
        if (editable == null) {
            // Blank id 1 is used when the answer list gives no id.
            int blankId = 1;
            if (questionInfo.answerList != null && questionInfo.answerList.size() > 0) {
                blankId = questionInfo.answerList.get(0).order;
            }

            editable = questionView.findEditableByTabId(blankId);
            if (editable != null) {
                questionView.setFocus(blankId);
            }
        }

        voiceKeyBoard.setVoiceRecordListener(voiceRecordListener);
        voiceKeyBoard.setActivity(activity);
        voiceKeyBoard.startEvaluation(VoxEvalService.VoxType.cn_sent_score,
                VoxEvalService.VoxType.enSentLines,
                this.questionInfo.evalText,
                this.questionInfo.questionAudioUrl,
                this.questionInfo.questionId,
                this.questionInfo.questionType);
        playQuestionAudio();
        return this;
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(Song song, int state) {
            // Only events for the tip audio file drive the speaker animation; any other song stops
            // it.
            if (song.getLocalFile() != null && tipAudioName.equals(song.getLocalFile().getName())) {
                // Events that arrive while the view is hidden are ignored, so the animation state
                // may stay the same.
                if (!AudioReadView.this.isShown())
                    return;

                switch (state) {
                    case 4:
                        // The player may report status from another thread, so drawable changes
                        // are posted to the UI thread.
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setTipAnimating(true);
                            }
                        });
                        break;
                    case 5:
                    case 6:
                    case 8:

                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setTipAnimating(false);
                            }
                        });

                        break;
                    case -1:
                    case 7:
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setTipAnimating(false);
                            }
                        });
                        break;
                    default:
                        break;
                }
            } else {
                // This branch is also posted to the UI thread, whatever thread delivers the event.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setTipAnimating(false);
                    }
                });
            }
        }
    };

    private void playQuestionAudio() {
        try {
            playerBus.play(new Song(true, questionInfo.questionAudioUrl, ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playTipAudio() {
        // The tip audio is not played during recording so the microphone does not pick it up.
        if (OralEvalServiceHelper.getInstance().getEvalService(activity).isRecording()) {
            return;
        }
        try {
            // prepareTipFile copies the file in the background under the same lock, so the exists
            // check here waits until that copy has finished.
            synchronized (tipFile) {
                if (!tipFile.exists()) {
                    tipFile.createNewFile();
                    FileUtils.writeToFile(
                            getContext().getAssets().open(
                                    "sound/" + tipAudioName),
                            tipFile);
                }
            }
            playerBus.play(new Song(false, "", tipFile.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareTipFile() {
        // Copies the tip audio from assets into the cache directory off the UI thread, only when
        // the file is not there yet.
        new Thread() {

            @Override
            public void run() {
                super.run();

                synchronized (tipFile) {
                    if (!tipFile.exists()) {
                        try {
                            tipFile.createNewFile();
                            FileUtils.writeToFile(
                                    getContext().getAssets().open(
                                            "sound/" + tipAudioName),
                                    tipFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            tipFile.delete();
                        }
                    }
                }
            }
        }.start();
    }

    private void setTipAnimating(boolean isAnimating) {
        if (isAnimating) {
            if (speakerAnimation != null) {
                audioTipView.setImageDrawable(speakerAnimation);
                if (!speakerAnimation.isRunning()) {
                    speakerAnimation.start();
                }
            }
        } else {
            if (speakerAnimation != null) {
                if (speakerAnimation.isRunning()) {
                    speakerAnimation.stop();
                }
                audioTipView.setImageResource(R.drawable.audio_read_3);
            }
        }
    }

    @Override
    public void onKeyDown(final String keyboard, boolean isLongPress) {

    }

    /**
     * Stores the latest evaluation into questionInfo, resets the keyboard, and stops playback. It
     * always returns false, so moving on is never blocked.
     */
    @Override
    public boolean next() {
        // voiceKeyBoard is used before the null check a few lines below, so that check never
        // guards this call.
        if (voiceKeyBoard.isRecording()) {
            voiceKeyBoard.stopRecord();
        }
        if (voxResult != null && questionInfo != null) {
            questionInfo.voxRawResult = voxResult.resultText;
            questionInfo.audioUrl = voxResult.audioUrl;
            questionInfo.score = voxResult.overall;
            questionInfo.colorNote = voxResult.colorNote;
            questionInfo.appraise = voxResult.appraise;
        }
        if (voiceKeyBoard != null) {
            voiceKeyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }
        try {
            playerBus.stop();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isRight() {
        // A score of 60 or more counts as correct, which matches the lowest passing drawable band
        // in getScoreDrawable.
        return questionInfo.score >= 60; // 语音判正确分数标准
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void setAnswer(String answer) {

    }

    /**
     * Returns "{}" until an evaluation result has arrived.
     */
    @Override
    public String getAnswer() {
        JSONObject json = new JSONObject();
        try {
            if (voxResult != null) {
                json.put("audioUrl", voxResult.audioUrl);
                json.put("colorNote", voxResult.colorNote);
                json.put("appraise", voxResult.appraise);
                json.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public void release() {
        setTipAnimating(false);
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {
        this.nextClickListener = nextClickListener;

    }

    public ChivoxService.VoiceState getVoiceState() {
        return voiceKeyBoard.getState();
    }

    public void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
                gradedAudioService.stopAudio();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public AudioReadView setRecordButton(TextView recordButton) {
        this.recordButton = recordButton;
        return this;
    }

    private void showScore(final int score) {
        scoreTipView.setVisibility(View.VISIBLE);
        scoreTipView.setImageResource(getScoreDrawable(score));

        // The score badge slides in from one view width to the right, so its width must already be
        // measured for the motion to show.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreTipView, "translationX",
                scoreTipView.getWidth(), 0);
        animator.setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * The bands are 85 and up for excellent, 70 to 84 for good, 60 to 69 for standard, and below
     * 60 for fail.
     */
    private int getScoreDrawable(int score) {
        if (score >= 85) {
            return R.drawable.bg_vox_score_excellent;
        } else if (score < 85 && score >= 70) {
            return R.drawable.bg_vox_score_good;
        } else if (score < 70 && score >= 60) {
            return R.drawable.bg_vox_score_standard;
        } else {
            return R.drawable.bg_vox_score_fail;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // The graded audio service is stopped 100 ms after the window becomes visible again.
            UiThreadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    gradedAudioService.stopAudio();
                }
            }, 100);

            // The colour highlight is applied again when the view returns, so the evaluation marks
            // are kept.
            if (questionView != null && voxResult != null && questionText != null) {
                QuestionRenderHelper.highlightText(
                        questionView,
                        questionInfo.evalText,
                        questionInfo.textType != 2,
                        voxResult.colorNote);
            }
        } else {
            if (playerBus != null) {
                try {
                    playerBus.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private IVoiceRecordListener voiceRecordListener = new IVoiceRecordListener() {

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onRecordStart() {
            stopAudio();
        }

        @Override
        public void onResult(VoxResult result) {
            // The lock is on the VoiceQuestionView class object, which is shared with any other
            // code that locks the same class.
            synchronized (VoiceQuestionView.class) {
                voxResult = result;

                // The recorded result enables the record button and resets its parent background;
                // the parent must be a LinearLayout.
                showScore(voxResult.overall);
                QuestionRenderHelper.highlightText(
                        questionView,
                        questionInfo.evalText,
                        questionInfo.textType != 2,
                        voxResult.colorNote);

                recordButton.setEnabled(true);
                ((LinearLayout) recordButton.getParent()).setBackgroundColor(
                        getResources().getColor(R.color.color_white_100));

            }
        }

        @Override
        public void onRecordError() {
            stopAudio();
        }

        @Override
        public void onRecordCancel() {
            // A cancelled recording disables the button and hides the score badge, but voxResult
            // keeps the earlier result.
            recordButton.setEnabled(false);
            scoreTipView.setVisibility(View.INVISIBLE);
        }
    };

    public static class AudioReadQuestionInfo {
        public String questionId;
        public String content;
        public int questionType;
        public List<VoiceQuestionView.AnswerInfo> answerList;
        public String voxRawResult;
        public String audioUrl;
        public int score;
        public String appraise;
        public String colorNote;
        public int textType;
        public String evalText;
        public String description;
        public String questionAudioUrl;
    }
}
