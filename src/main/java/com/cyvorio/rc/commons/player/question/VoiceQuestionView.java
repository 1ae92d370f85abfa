/*
 * Shows one spoken-answer question: it renders the question text through a core-text page builder
 * and hosts a voice keyboard that records and evaluates the learner's speech. bindQuestion wires
 * the keyboard's record and replay listeners to this view. Those listeners disable the embedded
 * audio block while audio is busy, show a touch-blocking cover during recording, and on a result
 * show a score badge, recolor the text and enable submit. The latest evaluation is kept in
 * voxResult; next() copies it into the bound question and getAnswer() serializes it as JSON.
 * setSubmitView must be called before recording finishes or is cancelled, and release()
 * unregisters the player listener added in the constructor.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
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
import com.cyvorio.rc.commons.services.chivox.IVoiceReplayListener;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceQuestionView extends RelativeLayout implements IQuestionView {

    /**
     * Two answers are equal when they are the same object, or when both have the same positive
     * order and the same non-null answerKey; an answer with order 0 equals only itself.
     */
    public static class AnswerInfo implements Serializable {
        public String content;
        public int order;
        public String answerAudio;
        public String answerKey;

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;

            AnswerInfo other = (AnswerInfo) o;

            return order > 0 && order == other.order
                    && answerKey != null && answerKey.equals(other.answerKey);
        }
    }

    /**
     * Question data plus evaluation fields (evalNote, audioUrl, audioScore, colorNote, appraise)
     * that next() fills from the latest speech result.
     */
    public static class VoiceQuestionInfo {
        public String questionKey;
        public int questionType;
        public int questionIndex;
        public String questionText;
        public String renderData;
        public List<AnswerInfo> answers;
        public String extraInfo;
        public String remark;
        public String appraise;
        public String evalNote;
        public String audioUrl;
        public String colorNote;
        public int audioScore;
        public List<VoiceQuestionInfo> subQuestions;
        public int sortOrder;

        @Override
        public boolean equals(Object o) {
            // Because && binds tighter than ||, this is true when both keys are equal and
            // non-empty, or otherwise when Object identity holds.
            return !TextUtils.isEmpty(questionKey) && o != null
                    && TextUtils.equals(questionKey,
                    ((VoiceQuestionInfo) o).questionKey) || super.equals(o);
        }
    }

    /**
     * Splits a text into single-character strings and keeps an iterator and cursor for walking
     * them.
     */
    public static class QuestionStatus {
        private String sourceText;
        private String sourceKey;
        public List<String> answerChars = new ArrayList<String>();
        public Iterator<String> charIterator;
        public int cursor = 0;

        public QuestionStatus(String text, String key) {
            if (!TextUtils.isEmpty(text)) {
                text = text.trim();
                // Splitting on the empty pattern yields one piece per character; any empty piece
                // is dropped by the check below, so " ab " becomes ["a", "b"].
                String[] valueStrings = text.split("");
                for (String value : valueStrings) {
                    if (!TextUtils.isEmpty(value)) {
                        answerChars.add(value);
                    }
                }
            }
            // The iterator is taken only after the list is filled; adding to answerChars later
            // would make this iterator fail on its next use.
            charIterator = answerChars.iterator();

            sourceKey = key;
            sourceText = text;
        }
    }

    private Activity activity;

    protected ICYEditable editable;
    private CYSinglePageView.Builder builder;
    private CoreTextBlockBuilder.EnableBoxAudioBlock audioBlock;

    private PlayerBusService playerBus;
    private PlayStatusChangeListener playStatusListener;

    private VoiceQuestionInfo questionInfo;

    private IndexChangeListener indexChangeListener;
    private NextClickListener nextClickListener;

    protected QuestionTextView contentView;

    private VoiceKeyBoard keyBoard;
    private ImageView scoreTipView;

    /**
     * Checked by the player status listener to decide whether to replay the recording; onResult
     * clears it.
     */
    private boolean replayPending = false;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private View submitView;
    private ShowDialog showDialog;
    private QuestionService questionService;
    private String questionContent;

    public static interface ShowDialog {
        public void show();
    }

    private VoxResult voxResult;
    private AudioServiceGraded audioService;

    @Override
    public void setAnswer(String savedAnswer) {
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void onKeyDown(String key, boolean longFlag) {
    }

    @Override
    public void addKeyBoard(View parent) {
    }

    /**
     * The keyboard's dialog callback goes to the keyboard, while the second callback is kept for
     * the end-of-questions submit dialog; the context must be an Activity, since the constructor
     * casts it.
     */
    public VoiceQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle, VoiceKeyBoard.ShowDialog showDialog, ShowDialog showDialog1) {
        super(context);

        activity = (Activity) getContext();
        this.paragraphStyle = paragraphStyle;

        // Both services are looked up by name through the activity's getSystemService.
        audioService = (AudioServiceGraded) activity.getSystemService("srv_bg_audio_graded");
        questionService = (QuestionService) activity.getSystemService("com.cyvorio.questionType");
        this.showDialog = showDialog1;
        setupViews(showDialog);
    }

    private void setupViews(final VoiceKeyBoard.ShowDialog showDialog) {
        View.inflate(getContext(), R.layout.layout_question_voice, this);

        contentView = (QuestionTextView) findViewById(R.id.voice_question_content);
        keyBoard = (VoiceKeyBoard) findViewById(R.id.voice_keyboard);
        scoreTipView = (ImageView) findViewById(R.id.iv_homework_score_tips);
        keyBoard.setShowDialog(showDialog);

        coverView = findViewById(R.id.homework_cover_bg);
        // swallow touches while the cover is shown
        coverView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        playerBus = (PlayerBusService) activity.getSystemService("player_bus");
        // Runs on every player status change but replays the recording only while replayPending is
        // set.
        playStatusListener = new PlayStatusChangeListener() {
            @Override
            public void onStatusChange(Song info, int postion) {
                if (replayPending) {
                    keyBoard.replay();
                    replayPending = true;
                }
            }
        };
        // Stays registered for the life of the view until release() removes it.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return builder;
    }

    @Override
    public View getView(Object obj) {
        return bindQuestion((VoiceQuestionInfo) obj);
    }

    /**
     * Rebuilds the page for the given question, picks the answer field to focus, and hands the
     * question and listeners to the keyboard; returns this view.
     */
    public View bindQuestion(VoiceQuestionInfo data) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }

        if (contentView != null) {
            // Page spacing is the screen width minus 40 dp; for example, 1080 px with DP_1 = 3
            // gives 1080 - 120 = 960 px.
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            builder = contentView.getPageBuilder(data.questionText);
            questionContent = data.questionText;
            LogUtil.d("question xxx " + data.questionText);
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T buildBlock(TextEnv env, String blockType, String blockLayout) {
                    if ("blank".equals(blockType)) {
                        return (T) new BlankBlock(env, blockLayout) {
                            @Override
                            public void setX(int originX) {
                                // A blank placed at x 0 in monopoly alignment is centered on the
                                // line, so with spacing 960 and width 200, x becomes (960 - 200) /
                                // 2 = 380.
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY) {
                                    if (originX == 0) {
                                        originX = (getTextEnv().getSpacing() - getWidth()) / 2;
                                    }
                                }
                                super.setX(originX);
                            }
                        };
                    } else if ("para_begin".equals(blockType)) {
                        return (T) newParagraphBlock(paragraphStyle, env, blockLayout);
                    } else if ("audio".equals(blockType)) {
                        // The block is kept in audioBlock so record and replay events can disable
                        // it; when a page has several audio blocks, only the last one built is
                        // kept.
                        CoreTextBlockBuilder.EnableBoxAudioBlock block = new CoreTextBlockBuilder.EnableBoxAudioBlock(env, blockLayout, 1);
                        block.init(blockLayout, false);
                        audioBlock = block;
                        return (T) block;
                    } else {
                        return super.buildBlock(env, blockType, blockLayout);
                    }
                }

                @Override
                public CYTextBlock buildTextBlock(TextEnv env, String text) {
                    return new ColorTextBlock(env, text);
                }
            }).setSpacing(width - Const.DP_1 * 40).setEditable(true).build();
        }

        questionInfo = data;

        // The focused editable is chosen only on the first bind: the tab id is the first answer's
        // order, or 1 when there are no answers.
        if (editable == null) {
            int answerOrderNo = 1;
            if (data.answers != null && data.answers.size() > 0)
                answerOrderNo = data.answers.get(0).order;

            editable = contentView.findEditableByTabId(answerOrderNo);
            if (editable != null) {
                contentView.setFocus(answerOrderNo);
            }
        }

        keyBoard.setVoiceRecordListener(recordListener);
        keyBoard.setVoiceReplayListener(replayListener);
        keyBoard.setActivity(activity);
        keyBoard.setData(questionInfo);

        return this;
    }

    /**
     * Keeps the page's audio block disabled while the recording is replayed and re-enables it on
     * stop or completion.
     */
    private IVoiceReplayListener replayListener = new IVoiceReplayListener() {
        @Override
        public void onReplayStart() {
            if (audioBlock != null) {
                audioBlock.setEnabled(false);
            }
        }

        @Override
        public void onReplayStop() {
            if (audioBlock != null) {
                audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onReplayComplete() {
            if (audioBlock != null) {
                audioBlock.setEnabled(true);
            }
        }
    };

    private IVoiceRecordListener recordListener = new IVoiceRecordListener() {
        @Override
        public void onRecordStart() {
            stopPlayer();
            // The cover is shown only when this question is the service's current one and the
            // keyboard is in the recording state; otherwise it is hidden.
            if (questionInfo.questionIndex == questionService.getCurrentIndex() && keyBoard.getState() == ChivoxService.VoiceState.RECORDING) {
                coverView.setVisibility(View.VISIBLE);
            } else {
                coverView.setVisibility(View.GONE);
            }
            if (audioBlock != null) {
                audioBlock.setEnabled(false);
            }
        }

        @Override
        public void onRecordStop() {
            coverView.setVisibility(View.GONE);
            if (audioBlock != null) {
                audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onRecordCancel() {
            coverView.setVisibility(View.GONE);
            // Cancelling withdraws any prior chance to submit and hides the score badge, so
            // submitView must already be set.
            submitView.setEnabled(false);
            scoreTipView.setVisibility(View.INVISIBLE);
            if (audioBlock != null) {
                audioBlock.setEnabled(true);
            }
        }

        @Override
        public void onResult(VoxResult result) {
            // Locks on the class object, so results from every instance of this view are handled
            // one at a time.
            synchronized (VoiceQuestionView.class) {
                voxResult = result;
                replayPending = false;

                // The badge is chosen from the overall score before the text is recolored.
                showScoreTip(voxResult.overall);

                try {
                  // The last argument is the result's color note; questionType 2 passes false for
                  // the third argument. Any exception is caught so the cover, submit and audio
                  // steps below still run.
                  QuestionRenderHelper.highlightText(contentView, questionInfo.renderData, questionInfo.questionType != 2, voxResult.colorNote);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                coverView.setVisibility(View.GONE);

                // 激活submit
                submitView.setEnabled(true);
                ((LinearLayout) (submitView.getParent())).setBackgroundColor(getResources().getColor(R.color.color_white_100));
                // Only the last question in the service opens the submit dialog, and
                // showSubmitDialog adds a question-type check.
                if (questionInfo.questionIndex == questionService.getLastIndex()) {
                    showSubmitDialog();
                }

                if (audioBlock != null) {
                    audioBlock.setEnabled(true);
                }
            }
        }

        @Override
        public void onRecordError() {
            stopPlayer();
        }
    };

    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * Stops an active recording, copies the latest result into the question, resets the keyboard
     * to READY and stops playback; it always returns false.
     */
    @Override
    public boolean next() {
        if (keyBoard.isRecording()) {
            keyBoard.stopRecord();
        }

        // Without a result, the question keeps whatever evaluation fields it already had.
        if (voxResult != null && questionInfo != null) {
            questionInfo.evalNote = voxResult.resultText;
            questionInfo.audioUrl = voxResult.audioUrl;
            questionInfo.audioScore = voxResult.overall;
            questionInfo.colorNote = voxResult.colorNote;
            questionInfo.appraise = voxResult.appraise;
        }

        if (keyBoard != null) {
            keyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }

        // Player and audio-block errors are caught so that leaving the question cannot throw.
        try {
            playerBus.stop();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads audioScore from the question, which next() sets from the result; 60 matches the lowest
     * passing band in getScoreDrawable.
     */
    @Override
    public boolean isRight() {
        return questionInfo.audioScore >= 60;
    }

    /**
     * Returns a JSON object with audioUrl, colorNote, appraise and audioScore, or "{}" when
     * nothing has been evaluated yet.
     */
    @Override
    public String getAnswer() {
        JSONObject records = new JSONObject();
        try {
            if (voxResult != null) {
                records.put("audioUrl", voxResult.audioUrl);
                records.put("colorNote", voxResult.colorNote);
                records.put("appraise", voxResult.appraise);
                records.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records.toString();
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {
        nextClickListener = listener;
    }

    /**
     * Must be called before recording finishes or is cancelled, because the record listener
     * enables and disables this view.
     */
    public VoiceQuestionView setSubmitView(TextView submitView) {
        this.submitView = submitView;
        return this;
    }

    /**
     * These methods forward directly to the embedded keyboard.
     */
    public ChivoxService.VoiceState getVoiceState() {
        return keyBoard.getState();
    }

    public void startVoiceInput() {
        keyBoard.startRecording();
    }

    public void stopVoiceInput() {
        keyBoard.stopRecord();
    }

    public void replayVoice() {
        keyBoard.replay();
    }

    /**
     * Playback errors are only printed, so callers such as onRecordStart continue regardless.
     */
    public void stopPlayer() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the listener registered in setupViews.
     */
    @Override
    public void release() {
        playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
    }

    /**
     * Opens the dialog only when the question's type matches the type held by the question
     * service.
     */
    private void showSubmitDialog() {
        if (activity == null) {
            return;
        }

        if (questionInfo.questionType == questionService.getQuestionType()) {
            showDialog.show();
        }
    }

    /**
     * Full-screen cover that consumes all touches while a recording of the current question is in
     * progress.
     */
    private View coverView;

    /**
     * Each time the window becomes visible, graded audio is stopped 100 ms later and the last
     * result's coloring is applied again to the rebuilt text.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.stopAudio();
                }
            }, 100);

            if (contentView != null && voxResult != null && questionContent != null) {

                try {
                    QuestionRenderHelper.highlightText(contentView, questionInfo.renderData, questionInfo.questionType != 2, voxResult.colorNote);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showScoreTip(int score) {
        scoreTipView.setVisibility(View.VISIBLE);
        scoreTipView.setImageResource(getScoreDrawable(score));

        // Slides the badge in from one badge-width to the right back to its resting place over 300
        // ms; if the badge has not been laid out, its width is 0 and no slide is seen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreTipView, "translationX",
                new float[]{scoreTipView.getWidth(), 0});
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
     * Maps a score to a badge: 85 and up is excellent, 70–84 good, 60–69 standard, anything lower
     * fail; for example, 72 gives the good badge.
     */
    private int getScoreDrawable(int score) {
        if (score >= 85) {
            return R.drawable.bg_vox_score_excellent;
        } else if (score >= 70 && score < 85) {
            return R.drawable.bg_vox_score_good;
        } else if (score >= 60 && score < 70) {
            return R.drawable.bg_vox_score_standard;
        } else {
            return R.drawable.bg_vox_score_fail;
        }
    }
}
