/*
 * Lets the learner read a poem line aloud and shows a score for the recording. bindInfo parses the
 * question's JSON into the verse text and audio plus the title and author, renders the verse in
 * the QuestionTextView with custom blocks, and starts evaluation on the VoiceKeyBoard. The
 * keyboard reports back through recordListener; onResult stores the VoxResult, shows a score badge
 * and colours the text. next() copies the stored result into the ChPoetryInfo, which isRight
 * reads, and getAnswer serialises the same result as JSON.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.OnlinePoetryInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.ChivoxService;
import com.cyvorio.rc.commons.services.chivox.IVoiceRecordListener;
import com.cyvorio.rc.commons.services.voxeval.VoxEvalService;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChPoetrySpeakView extends BaseChPoetryView {

    private VoiceKeyBoard voiceKeyBoard;
    private ImageView scoreTips;
    private AudioServiceGraded audioService;
    private PlayerBusService playerBus;

    private TextView indexText;
    private TextView authorText;

    /**
     * Latest evaluation result. bindInfo clears it and it stays null until onResult runs; while it
     * is null, getAnswer returns an empty object.
     */
    private VoxResult voxResult;
    protected QuestionTextView questionText;

    /**
     * Shadows the base class's poetryInfo: this field holds the bound ChPoetryInfo, while
     * super.poetryInfo holds the title and author that parseInfo builds.
     */
    private ChPoetryInfo poetryInfo; //诗词信息

    public ChPoetrySpeakView(Context context, CoreTextBlockBuilder.ParagraphStyle style) {
        super(context, style);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(activity).inflate(R.layout.layout_question_chpoetry_speak, this);
        questionText = (QuestionTextView) findViewById(R.id.question_content);
        voiceKeyBoard = (VoiceKeyBoard) findViewById(R.id.voice_keyboard);
        scoreTips = (ImageView) findViewById(R.id.iv_homework_score_tips);
        indexText = (TextView) findViewById(R.id.question_index);
        authorText = (TextView) findViewById(R.id.question_author);

        audioService = (AudioServiceGraded) activity.getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) activity.getSystemService("player_bus");
    }

    @Override
    public View bindInfo(BaseChPoetryView.ChPoetryInfo info) {
        // The base bindInfo is not called here; parseInfo fills super.poetryInfo instead.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }

        if (questionText != null) {
            poetryInfo = info;
            voxResult = null;
            parseInfo();
            // Usable line width is the screen width less 40 × Const.DP_1; for example, 1080 px
            // with Const.DP_1 of 3 gives 960.
            int paddingH = Const.DP_1 * 40;
            int w = getContext().getResources().getDisplayMetrics().widthPixels - paddingH;
            builder = questionText.getPageBuilder(poetryInfo.verseText);
            builder.setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T newBlock(TextEnv env, String strType, String strText) {
                    // Blank blocks get a centring rule: a monopoly-aligned blank placed at x 0
                    // moves to (spacing - width) / 2, so a spacing of 960 and a width of 200 put
                    // it at 380.
                    if ("blank".equals(strType)) {
                        return (T) new BlankBlock(env, strText) {
                            @Override
                            public void setX(int x) {
                                int ox = x;
                                if (this.getAlignStyle()
                                        == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY
                                        && x == 0) {
                                    ox = (getTextEnv().getSpacing() - getWidth()) / 2;
                                }
                                super.setX(ox);
                            }
                        };
                    } else if ("para_begin".equals(strType)) {
                        // Paragraph starts use this view's paragraphStyle; any other type falls
                        // through to the default maker.
                        return (T) newParagraphBlock(ChPoetrySpeakView.this.paragraphStyle, env, strText);
                    }
                    return super.newBlock(env, strType, strText);
                }

                @Override
                public CYTextBlock newTextBlock(TextEnv env, String text) {
                    // Plain text runs are built as ColorTextBlock instances.
                    return new ColorTextBlock(env, text);
                }
            }).setSpacing(w).setEditable(true).build();

        }
        // The listener is set before startEvaluation so that its callbacks cover this evaluation.
        voiceKeyBoard.setVoiceRecordListener(recordListener);
        voiceKeyBoard.setActivity(activity);
        // Evaluates the first verse's text against its reference audio, using the sentence id and
        // index from the bound info.
        voiceKeyBoard.startEvaluation(VoxEvalService.VoxType.cn_sent_score, VoxEvalService.VoxType.enSentLines, poetryInfo.verseText,
                poetryInfo.verseAudio, poetryInfo.sentenceId, poetryInfo.sentenceIndex);

        indexText.setText("2、跟读古诗");
        // Reads title and author from super.poetryInfo, which parseInfo has just rebuilt; if
        // parsing failed, they hold whatever a new OnlinePoetryInfo holds.
        authorText.setText("《" + super.poetryInfo.titleText + "》" + " -" + super.poetryInfo.authorText);
        return this;
    }

    /**
     * Reads the chinese_read object. Only the first entry of verses is used, and the title and
     * author are each optional. optString yields an empty string for a missing key; any exception,
     * such as malformed JSON, is printed and leaves the remaining fields unset.
     */
    private void parseInfo() {
        // Replaced before parsing, so values from an earlier bind never linger.
        super.poetryInfo = new OnlinePoetryInfo();
        try {
            JSONObject jsonObject = new JSONObject(poetryInfo.jsonData).optJSONObject("chinese_read");
            if (jsonObject != null) {
                JSONArray verses = jsonObject.optJSONArray("verses");
                if (verses != null && verses.length() > 0) {
                    poetryInfo.verseText = verses.optJSONObject(0).optString("text");
                    poetryInfo.verseAudio = verses.optJSONObject(0).optString("audio");
                }
                JSONObject title = jsonObject.optJSONObject("title");
                if (title != null) {
                    super.poetryInfo.titleText =  title.optString("text");
                    super.poetryInfo.titleAudio = title.optString("audio");
                }
                JSONObject author = jsonObject.optJSONObject("author");
                if (author != null) {
                    super.poetryInfo.authorText =  author.optString("text");
                    super.poetryInfo.authorAudio = author.optString("audio");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //评测回调
    private IVoiceRecordListener recordListener = new IVoiceRecordListener() {
        @Override
        public void onRecordStart() {
            // Stops player bus audio so that it doesn't play over the recording.
            stopPlayback();
        }

        @Override
        public void onRecordError() {
            // A failed recording disables titleView and hides any earlier score badge.
            titleView.setEnabled(false);
            scoreTips.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRecordStop() {
        }

        @Override
        public void onRecordCancel() {
            stopPlayback();
        }

        @Override
        public void onResult(VoxResult result) {
            // Locks on VoiceQuestionView.class, so this block is serialised with any other code
            // that synchronises on that class.
            synchronized (VoiceQuestionView.class) {
                voxResult = result;
                showScore(voxResult.overall);
                // Colours the verse from the result's colorNote; the flag passed is true unless
                // questionType is 2.
                QuestionRenderHelper.highlightText(questionText, poetryInfo.verseText,
                        poetryInfo.questionType != 2, voxResult.colorNote);
                titleView.setEnabled(true);
                // The cast requires titleView's parent to be a LinearLayout; that container turns
                // white once a result exists.
                LinearLayout submitContainer = (LinearLayout) titleView.getParent();
                submitContainer.setBackgroundColor(getResources().getColor(R.color.color_white_100));
            }
        }
    };

    private void showScore(final int score) {
        scoreTips.setVisibility(View.VISIBLE);
        scoreTips.setImageResource(scoreToIcon(score));
        // Slides the badge in from an offset of its own width to 0 over 300 ms; the attached
        // listener does nothing.
        ObjectAnimator animator = ObjectAnimator.ofFloat(scoreTips, "translationX", scoreTips.getWidth(), 0);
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
     * Score bands: 85 and up is excellent, 70–84 good, 60–69 standard and below 60 fail; for
     * example, 72 gives the good badge.
     */
    private int scoreToIcon(int score) {
        int resId;
        if (score >= 85) {
            resId = R.drawable.bg_vox_score_excellent;
        } else if (score >= 70 && score < 85) {
            resId = R.drawable.bg_vox_score_good;
        } else if (score >= 60 && score < 70) {
            resId = R.drawable.bg_vox_score_standard;
        } else {
            resId = R.drawable.bg_vox_score_fail;
        }
        return resId;
    }

    public void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isRight() {
        // Uses the same pass line of 60 as scoreToIcon; overallScore is copied from the result
        // only in next(), so it reflects the last result saved there.
        return poetryInfo.overallScore >= 60;
    }

    @Override
    public String getAnswer() {
        // Returns "{}" when there is no result yet; otherwise it holds audioUrl, colorNote,
        // appraise and audioScore.
        JSONObject jsonObject = new JSONObject();
        try {
            if (voxResult != null) {
                jsonObject.put("audioUrl", voxResult.audioUrl);
                jsonObject.put("colorNote", voxResult.colorNote);
                jsonObject.put("appraise", voxResult.appraise);
                jsonObject.put("audioScore", voxResult.overall);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public boolean next() {
        // Finishes an active recording first, then saves the result into poetryInfo, resets the
        // keyboard to READY and silences audio.
        if (voiceKeyBoard.isRecording()) {
            voiceKeyBoard.stopRecord();
        }
        if (voxResult != null && poetryInfo != null) {
            poetryInfo.resultText = voxResult.resultText;
            poetryInfo.audioUrl = voxResult.audioUrl;
            poetryInfo.overallScore = voxResult.overall;
            poetryInfo.colorNote = voxResult.colorNote;
            poetryInfo.appraise = voxResult.appraise;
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

    /**
     * Delegates to the keyboard; this method and the three recording methods below let outside
     * callers drive the VoiceKeyBoard.
     */
    public ChivoxService.VoiceState getVoiceState() {
        return this.voiceKeyBoard.getState();
    }

    public void startRecording() {
        voiceKeyBoard.startRecording();
    }

    public void stopRecording() {
        voiceKeyBoard.stopRecord();
    }

    public void cancelRecording() {
        voiceKeyBoard.cancelRecord();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            // On becoming visible, stops the graded audio service after 100 ms and repaints the
            // last result's colouring onto the verse.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.stopAudio();
                }
            }, 100);
            if (this.questionText != null && voxResult != null && poetryInfo != null) {
                QuestionRenderHelper.highlightText(questionText, poetryInfo.verseText,
                        poetryInfo.questionType != 2, voxResult.colorNote);
            }
        }
    }
}
