/*
 * Plays one phonics question. The word is shown phoneme by phoneme, then revealed with its
 * picture, and the learner records it for a scored evaluation shown as up to three stars.
 * buildView wires the views and listeners, stores the question through setData and queues the
 * first step on WeakHandler. The handler and animatePhonemeColor then drive each other: every
 * colouring animation ends with a delayed STEP_NEXT, which advances phonemeIndex through
 * canProceed until the whole word is shown and playRevealAnimation runs. Recording goes through
 * the inherited voice base (startRecord, onReady, then onResultReceived), and onResultReceived
 * starts a chain of star animations; currentMode and playState tell the shared player callbacks
 * which button to update.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.EnBaseVoiceView;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Phonics skill practice question player.
 * Supports multi-phoneme decomposition, reveal animation, recording evaluation.
 */
public class EnPhonicsSkillQuestionView extends EnBaseVoiceView implements View.OnClickListener, IQuestionView {

    /**
     * Message codes for WeakHandler. STEP_COLOR_PHONEME and STEP_COLOR_PHONEME_REPEAT both start
     * the colouring animation of the current step, and STEP_NEXT ends a step, either advancing
     * phonemeIndex or, once past the last phoneme, starting the reveal.
     */
    private static final int STEP_COLOR_PHONEME = 1;
    private static final int STEP_COLOR_PHONEME_REPEAT = 2;
    private static final int STEP_NEXT = 3;
    /** 录音流程进行中，挡住重复点击 */
    private boolean isTrialMode;
    /**
     * Queued by canProceed only when phonemeIndex reaches phonemeCount + 1.
     */
    private static final int STEP_COLOR_END = 4;

    private EnQuestionInfo questionInfo;
    private EnQuestionInfo.PhonicsInfo phonicsInfo;

    private Context context;

    /**
     * Which sound the shared player is playing: 1 for the original word audio, 2 for the learner's
     * own recording, 3 for prompt and feedback clips. onPlayStopped and onPlayPaused branch on it,
     * so each playAudio call must set it first.
     */
    private int currentMode = 1;
    /**
     * Set to 4 while the original word audio plays through playOriginVoice, and 0 otherwise, so a
     * second tap on the origin button stops playback instead of restarting it.
     */
    private int playState;
    /**
     * One-shot flag: while true, the next updateOriginIcon call only clears it and leaves the icon
     * as it is.
     */
    private boolean suppressOriginIcon;

    private TextView phonemeText;
    private ImageView originPlayBtn;
    private ImageView recordBtn;
    private FrameLayout minePlayLayout;
    private ImageView stopRecordBtn;
    private ImageView wordImage;
    private LinearLayout recordingLayout;
    private RelativeLayout voiceControlLayout;
    private TextView wordText;
    private ImageView star1Image;
    private ImageView star2Image;
    private ImageView starThirdImage;
    private LottieAnimationView animViewLeft;
    private LottieAnimationView animViewRight;
    private LottieAnimationView loadingAnim;
    private LottieAnimationView starAnim1;
    private LottieAnimationView starAnim2;
    private LottieAnimationView starAnim3;
    /**
     * Holds the view through a weak reference, so queued step messages do not keep it alive;
     * release clears its queue.
     */
    private WeakHandler weakHandler = new WeakHandler(this);
    /**
     * Mirrors window visibility; the prompt audio at the end of each colouring step and after the
     * reveal plays only while this is true.
     */
    private boolean visible;

    private AnimationDrawable originPlayAnim;

    private View easelTop; // 画架顶部
    private View easelBottom; // 画架底部
    private View voicePanel; // 语音操控面板

    private ImageView playRecordBtn; // 回放录音
    private LottieAnimationView recordPlayAnim; // 回放录音动画

    private PlayerBusService playerBus;
    private VoxResult voxResult;
    private IQuestionView.IndexChangeListener indexChangeListener;
    private OnNextBtnEnableChangeListener nextBtnListener;
    /**
     * Zero-based. Values below phonemeCount select a phoneme; phonemeCount itself means the whole
     * word is being shown.
     */
    private int phonemeIndex; // 音素比对第几个
    private int phonemeCount; // 音素一共几个
    /**
     * Set by WeakHandler before each step to the current phoneme's clip, or to the whole word's
     * audio once phonemeIndex passes the last phoneme; animatePhonemeColor plays it when its
     * animation ends.
     */
    private String currentAudioUrl; // 当前音素音频url
    /**
     * Filled by the global layout listeners in buildView and read by playRevealAnimation, which
     * moves and scales the phoneme text onto the word text.
     */
    private float wordHeight; // 单词高度
    private float wordWidth; // 单词宽度
    private int wordCenterY; // 单词Y轴中心点
    private float phonemeHeight; // 音素高度
    private float phonemeWidth; // 音素宽度
    private int phonemeCenterY; // 音素Y轴中心点

    public EnPhonicsSkillQuestionView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(Object data) {
        return buildView((EnQuestionInfo) data);
    }

    /**
     * Builds the page for one question and returns the inflated hierarchy, which is this view
     * itself, because the layout is inflated with this as its root. The star listeners and click
     * listeners are attached before setData, and setData runs last.
     */
    public View buildView(EnQuestionInfo info) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }

        // The player is looked up by service name; when it is absent, no status listener is
        // registered and release skips stopping playback.
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");

        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        }
        playState = 0;

        View view = View.inflate(context, R.layout.layout_question_en_phonics_skill, this);
        phonemeText = (TextView) view.findViewById(R.id.tv_phonics_phoneme);
        originPlayBtn = (ImageView) view.findViewById(R.id.iv_phonics_voice_origin_play);
        recordBtn = (ImageView) view.findViewById(R.id.iv_phonics_voice_record);
        minePlayLayout = (FrameLayout) view.findViewById(R.id.fl_phonics_voice_mine_play);
        recordingLayout = (LinearLayout) view.findViewById(R.id.ll_phonics_recording);
        voiceControlLayout = (RelativeLayout) view.findViewById(R.id.rl_phonics_voice_control);
        wordImage = (ImageView) view.findViewById(R.id.iv_phonics_img);
        wordText = (TextView) view.findViewById(R.id.tv_phonics_word);
        playRecordBtn = (ImageView) view.findViewById(R.id.btn_play_record);
        stopRecordBtn = (ImageView) view.findViewById(R.id.btn_stop_record);

        star1Image = (ImageView) view.findViewById(R.id.iv_phonics_star_1);
        star2Image = (ImageView) view.findViewById(R.id.iv_phonics_star_2);
        starThirdImage = (ImageView) view.findViewById(R.id.iv_phonics_star_3);

        animViewLeft = (LottieAnimationView) view.findViewById(R.id.anim_view_left);
        animViewRight = (LottieAnimationView) view.findViewById(R.id.anim_view_right);
        loadingAnim = (LottieAnimationView) view.findViewById(com.cyvorio.rc.commons.R.id.anim_loading);

        recordPlayAnim = (LottieAnimationView) view.findViewById(R.id.anim_paly_record);

        starAnim1 = (LottieAnimationView) view.findViewById(R.id.lav_phonics_star_1);
        starAnim2 = (LottieAnimationView) view.findViewById(R.id.lav_phonics_star_2);
        starAnim3 = (LottieAnimationView) view.findViewById(R.id.lav_phonics_star_3);

        easelTop = view.findViewById(R.id.iv_phonics_easel_top);
        easelBottom = view.findViewById(R.id.iv_phonics_easel_bottom);
        voicePanel = view.findViewById(R.id.view_voice_control_panel);

        // Scales are applied to the Lottie views once here; startRecord sets the two recording
        // animations to 0.5 again before each attempt.
        animViewLeft.setScale(0.5f);
        animViewRight.setScale(0.5f);
        loadingAnim.setScale(0.5f);
        recordPlayAnim.setScale(0.5f);
        starAnim1.setScale(0.36f);
        starAnim2.setScale(0.36f);
        starAnim3.setScale(0.36f);

        // Picture, easel, voice panel and word text stay hidden until playRevealAnimation fades
        // them in, so the phoneme text is all the learner sees at first.
        wordImage.setVisibility(View.INVISIBLE);
        easelTop.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(easelTop, View.INVISIBLE);
        easelBottom.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(easelBottom, View.INVISIBLE);
        voicePanel.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(voicePanel, View.INVISIBLE);
        wordText.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(wordText, View.INVISIBLE);

        // Runs on every layout pass, so the word's centre stays current. For example, y 300 and
        // height 80 give wordCenterY 340.
        wordText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float y = wordText.getY();
                wordHeight = wordText.getHeight();
                wordWidth = wordText.getWidth();
                wordCenterY = (int) (y + wordHeight / 2);
            }
        });

        // Same measurement for the phoneme text; playRevealAnimation divides the word size by
        // these values, so they need a completed layout.
        phonemeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float y = phonemeText.getY();
                phonemeHeight = phonemeText.getHeight();
                phonemeWidth = phonemeText.getWidth();
                phonemeCenterY = (int) (y + phonemeHeight / 2);
            }
        });

        // Loaded once here; updateOriginIcon swaps it in while the original audio plays and swaps
        // in the static icon otherwise.
        originPlayAnim = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.phonics_voice_play_origin_anim);
        originPlayBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        minePlayLayout.setOnClickListener(this);
        stopRecordBtn.setOnClickListener(this);
        // The message is only queued. When it is handled on the thread that built the view, that
        // happens after buildView returns, by which point setData has filled phonicsInfo, which
        // the handler reads.
        weakHandler.sendEmptyMessage(STEP_COLOR_PHONEME);
        if (nextBtnListener != null) {
            nextBtnListener.onNextBtnReset();
        }
        // Each star's listener waits for the animated value 1f, the end of its run, then fills its
        // static star and decides whether the next star plays. With a score of 70, star one passes
        // the 55 check and star two plays; star two fails the above-80 check, so the record button
        // is re-enabled there.
        starAnim1.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                if (1f == v) {
                    starAnim1.setVisibility(GONE);
                    star1Image.setImageResource(R.drawable.phonics_result_star);
                    if (questionInfo.score >= 55) {
                        currentMode = 3;
                        playAudio("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
                        starAnim2.setVisibility(View.VISIBLE);
                        starAnim2.playAnimation();
                    } else {
                        // Below 55 the chain stops after one star, and the record button disabled
                        // by onResultReceived comes back.
                        recordBtn.setEnabled(true);
                        starAnim2.setVisibility(View.GONE);
                        starAnim3.setVisibility(View.GONE);
                    }
                }
            }
        });
        starAnim2.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                if (1f == v) {
                    starAnim2.setVisibility(GONE);
                    star2Image.setImageResource(R.drawable.phonics_result_star);
                    // The third star needs strictly more than 80, so a score of exactly 80 stops
                    // at two stars.
                    if (questionInfo.score > 80) {
                        currentMode = 3;
                        playAudio("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
                        starAnim3.setVisibility(View.VISIBLE);
                        starAnim3.playAnimation();
                    } else {
                        recordBtn.setEnabled(true);
                        starAnim3.setVisibility(View.GONE);
                    }
                }
            }
        });
        starAnim3.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float v = (float) valueAnimator.getAnimatedValue();
                if (1f == v) {
                    starAnim3.setVisibility(GONE);
                    starThirdImage.setImageResource(R.drawable.phonics_result_star);
                    // The end of the third star is the last point of the chain, so recording is
                    // allowed again here.
                    recordBtn.setEnabled(true);
                }
            }
        });
        setData(info);
        return view;
    }

    /**
     * Does nothing for a null question. Otherwise phonicsInfo and its phonicsList are dereferenced
     * without a check, so both must be present; phonemeCount fixes how many phoneme steps the
     * handler runs.
     */
    private void setData(EnQuestionInfo questionInfo) {
        if (questionInfo == null) {
            return;
        }
        this.questionInfo = questionInfo;
        phonicsInfo = questionInfo.phonicsInfo;
        phonemeCount = phonicsInfo.phonicsList.size();
        // Puts the recording controls in their idle state and clears isTrialMode before any
        // attempt.
        showRecordControls();
        phonemeText.setTypeface(TypefaceUtils.getSecondaryTypeface());
        wordText.setTypeface(TypefaceUtils.getSecondaryTypeface());
        wordText.setText(phonicsInfo.text);
        // The picture is loaded with rounded corners of 19 dp, and the placeholder shows until it
        // arrives.
        ImageFetcher.getInstance().loadImage(phonicsInfo.imageUrl, new RoundedBitmapDisplayer(wordImage, UIUtils.dip2px(19f)), R.drawable.hw_english_exam_load_placeholder);
        playState = 0;
        updateOriginIcon(false);
    }

    @Override
    public boolean isRight() {
        // Uses the same 55 threshold that earns the second star.
        return questionInfo.score >= 55;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void onKeyDown(String content, boolean isDelete) {

    }

    @Override
    public void addKeyBoard(View keyboard) {

    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public String getAnswer() {
        // Serialises the last evaluation. audioUrl is the recording URL stored by
        // onResultReceived. If no recording was made, the fields hold whatever the question
        // already carried; a JSONException is only printed, and the object built so far is
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("audioUrl", questionInfo.currentAnswerText);
            jsonObject.put("colorNote", questionInfo.colorNote);
            jsonObject.put("appraise", questionInfo.appraise);
            jsonObject.put("audioScore", questionInfo.score);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void release() {
        updateOriginIcon(false);
        // A null token removes every pending message and callback, which halts the phoneme
        // sequence at its current step.
        weakHandler.removeCallbacksAndMessages(null);
        if (playerBus != null) {
            // Stops the shared player before unregistering, so no status callback reaches this
            // view after it is released.
            stopPlayback();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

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
    public boolean next() {
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // The origin button toggles: playOriginVoice stops the audio when playState is 4 and
        // starts it otherwise.
        if (id == R.id.iv_phonics_voice_origin_play) {
            playOriginVoice();
        } else if (id == R.id.fl_phonics_voice_mine_play) {
            // Replay works only after a recording URL exists. The button is swapped for an
            // animation until onPlayStopped, in mode 2, swaps them back.
            if (!TextUtils.isEmpty(questionInfo.currentAnswerText)) {
                playRecordBtn.setVisibility(GONE);
                recordPlayAnim.setVisibility(VISIBLE);
                recordPlayAnim.playAnimation();
                currentMode = 2;
                playAudio(questionInfo.currentAnswerText);
            }
        } else if (id == R.id.iv_phonics_voice_record) {
            // Preconditions are checked before the stars are emptied, so a refused attempt keeps
            // the previous stars on screen.
            if (!checkRecordPreconditions(context)) {
                return;
            }
            star1Image.setImageResource(R.drawable.phonics_result_star_empty);
            star2Image.setImageResource(R.drawable.phonics_result_star_empty);
            starThirdImage.setImageResource(R.drawable.phonics_result_star_empty);
            startRecord();
        } else if (id == R.id.btn_stop_record) {
            cancelRecord();
        }
    }


    /**
     * Fades in the current phoneme over one second. Alpha runs from 0 to 255 and is rebuilt into a
     * span colour on every frame. Earlier phonemes stay fully opaque, and letters not yet reached
     * are transparent. When the animation ends, the step's audio plays and STEP_NEXT is queued for
     * 1.5 s later, which continues the loop through WeakHandler.
     */
    private void animatePhonemeColor() {
        phonemeText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(phonemeText, View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 255);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int anInt = (int) valueAnimator.getAnimatedValue();
                // The alpha becomes a two-digit hex prefix. Frame value 10 gives "a", padded below
                // to "0a", so the colour is "#0affffff".
                String s = Integer.toHexString(anInt);
                String phonicsText = phonicsInfo.text;

                // Longer words get smaller text: a three-letter word gives 120 - 2 * 7 = 106 dip.
                phonemeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 120 - (phonicsText.length() - 1) * 7);
                SpannableString spannableString = new SpannableString(phonicsText);
                if (phonemeIndex < phonicsInfo.phonicsList.size()) {
                    // The whole text is made transparent first, so letters of phonemes not yet
                    // reached stay invisible while keeping their space.
                    spannableString.setSpan(new ForegroundColorSpan(0), 0, phonicsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    for (int i = 0; i <= phonemeIndex; i++) {
                        String phoneme = phonicsInfo.phonicsList.get(i).text;
                        String endAlpha;
                        // Phonemes before the current one are drawn opaque white; only the current
                        // one uses the animated alpha.
                        if (i < phonemeIndex) {
                            endAlpha = "ff";
                        } else {
                            endAlpha = s;
                            if (s.length() == 1) {
                                endAlpha = "0" + s;
                            }
                        }
                        int endColor = Color.parseColor("#" + endAlpha + "ffffff");
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(endColor);
                        // mainPhonicsPosition holds 1-based character positions. When the loop
                        // reaches the phoneme whose index equals the first position minus 1, every
                        // listed position gets the highlight colour with the same alpha. For "cat"
                        // with positions [2], i == 1 colours the range [1,2), which is "a".
                        if (phonicsInfo.mainPhonicsPosition != null && !phonicsInfo.mainPhonicsPosition.isEmpty()
                                && i == phonicsInfo.mainPhonicsPosition.get(0) - 1) {
                            int parseColor = Color.parseColor("#" + endAlpha + "fadc59");
                            for (int j = 0; j < phonicsInfo.mainPhonicsPosition.size(); j++) {
                                spannableString.setSpan(new ForegroundColorSpan(parseColor),
                                        phonicsInfo.mainPhonicsPosition.get(j) - 1,
                                        phonicsInfo.mainPhonicsPosition.get(j),
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            // Finds the phoneme's first occurrence in the word, so a phoneme whose
                            // letters appear earlier in the word is coloured at that earlier spot.
                            int index = phonicsText.indexOf(phoneme);
                            spannableString.setSpan(foregroundColorSpan, index, index + phoneme.length() - 1 + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    // Past the last phoneme the whole word is white, and each main position is
                    // highlighted as a single character.
                    phonemeText.setTextColor(Color.parseColor("#ffffffff"));
                    int mainPhonicsCount = phonicsInfo.mainPhonicsPosition != null ? phonicsInfo.mainPhonicsPosition.size() : 0;
                    for (int i = 0; i < mainPhonicsCount; i++) {
                        int position = phonicsInfo.mainPhonicsPosition.get(i) - 1;
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fadc59)), position, position + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
                phonemeText.setText(spannableString);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Mode 3 makes the phoneme clip count as a prompt, so its stop callback resets the
                // origin icon rather than the replay button.
                currentMode = 3;
                if (visible) {
                    playAudio(currentAudioUrl);
                }
                // The 1.5 s pause lets the clip play before the next step is queued.
                weakHandler.sendEmptyMessageDelayed(STEP_NEXT, 1500);
            }
        });
        valueAnimator.start();
    }

    /**
     * 进入下一个音素
     */
    public void canProceed() {
        // Runs on the view's message queue. With three phonemes, indices 0 to 2 colour each
        // phoneme in turn, index 3 colours the whole word with its own audio, and the STEP_NEXT
        // after that goes to the reveal instead of coming back here.
        post(new Runnable() {
            @Override
            public void run() {
                phonemeIndex += 1;
                if (phonemeIndex == phonemeCount + 1) {
                    weakHandler.sendEmptyMessage(STEP_COLOR_END);
                } else {
                    weakHandler.sendEmptyMessage(STEP_COLOR_PHONEME);
                }
            }
        });
    }

    /**
     * 操作完成播放动画
     */
    public void playRevealAnimation() {
        // The reveal moves and scales the centred phoneme text onto the word text's place while
        // the picture, easel and voice panel fade in, then hands over to the real word text.
        wordImage.setVisibility(View.VISIBLE);
        easelTop.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(easelTop, View.VISIBLE);
        easelBottom.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(easelBottom, View.VISIBLE);
        voicePanel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(voicePanel, View.VISIBLE);
        // Example: wordCenterY 600 and phonemeCenterY 300 move the text down by 300 px; a word
        // width of 200 over a phoneme width of 400 scales it to 0.5.
        float dY = wordCenterY - phonemeCenterY;
        float scaleX = wordWidth / phonemeWidth;
        float scaleY = wordHeight / phonemeHeight;
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(phonemeText, "translationY", 0, dY);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(phonemeText, "scaleX", 1f, scaleX);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(phonemeText, "scaleY", 1f, scaleY);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(wordImage, "alpha", 0f, 1f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(easelTop, "alpha", 0f, 1f);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(easelBottom, "alpha", 0f, 1f);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(voicePanel, "alpha", 0f, 1f);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(animator1, animator2, animator3, animator4, animator5, animator6, animator7);
        animatorSet.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                super.onAnimationEnd(animation);
                // Once the overlay reaches the word text's spot, it is hidden and the word text,
                // already coloured by showWordColors, takes its place.
                phonemeText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(phonemeText, View.GONE);
                wordText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(wordText, View.VISIBLE);
                currentMode = 3;
                if (visible) {
                    playAudio("https://cdn.example/ss/enAudio/phonics_repeat_guide_audio.mp3");
                }
                if (nextBtnListener != null) {
                    // Next stays disabled until a recording result enables it in onResultReceived.
                    nextBtnListener.onNextBtnEnableChanged(false);
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 播放原音频
     */
    private void playOriginVoice() {
        // Playback is started before playState is set to 4; if it fails, playAudio only prints the
        // error, and playState still reads 4.
        if (4 == playState) {
            stopPlayback();
        } else {
            currentMode = 1;
            playAudio(phonicsInfo.audioUrl);
            playState = 4;
        }
    }

    private void playAudio(String url) {
        if (!TextUtils.isEmpty(url)) {
            Song song;
            // A cached file is played from its local path; otherwise the Song is built with an
            // empty path and the URL for streaming.
            if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
                LogUtil.d("StatusCode", "AudioExist in local file");
                song = new Song(false, url, FileUtils.getCacheFilePath(url));
            } else {
                song = new Song(true, url, "");
            }
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The state and icon are reset even when no player exists, so the origin button never
        // stays in its playing state.
        playState = 0;
        updateOriginIcon(false);
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // A second start is ignored while recording or while an attempt is already under way;
        // isTrialMode is only cleared by showRecordControls.
        if (state == VoxState.RECORDING || isTrialMode) {
            return;
        }
        // Stops the original audio so it is not captured by the recording.
        if (4 == playState) {
            stopPlayback();
        }
        if (!checkRecordPreconditions(context)) {
            return;
        }
        // The evaluator is given phonicsInfo.text as its reference, so an empty word ends the
        // attempt with a toast.
        if (TextUtils.isEmpty(phonicsInfo.text)) {
            ToastUtils.showShortToast(context, "没有测评单词或句子");
            return;
        }
        isTrialMode = true;
        // Swaps the idle controls for the recording layout, which holds the stop button.
        voiceControlLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, INVISIBLE);
        recordingLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(recordingLayout, VISIBLE);
        animViewLeft.setScale(0.5f);
        animViewRight.setScale(0.5f);
        scheduleRefresh();
    }

    /**
     * 取消录音
     */
    private void cancelRecord() {
        // Restores the idle controls but keeps the loading animation shown and the record button
        // disabled; showRecordControls is what hides the loading animation and re-enables the
        // button.
        voiceControlLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, VISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(recordingLayout, INVISIBLE);
        loadingAnim.setVisibility(VISIBLE);
        recordBtn.setEnabled(false);
        if (4 == playState) {
            stopPlayback();
        }
        stopRecording();
    }

    @Override
    public synchronized void onReady() {
        // Switches the record button to its recording icon; onRecordStateChanged switches it back.
        recordBtn.setImageResource(R.drawable.phonics_voice_recording);

        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A missing AudioManager counts as volume 0, so the volume warning is shown.
        int curVolume = mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
        if (curVolume == 0) {
            ToastUtils.showShortToast(context, "手机音量过小，请增大音量");
        }
        // Cleared here for the new attempt; resetToReady sets it when it stops a recording.
        isStopped = false;
        try {
            // The attempt is saved before the recorder starts, and the question id is passed as
            // the user id. Any failure is only printed.
            saveAttempt(questionInfo.questionId, questionInfo.questionType);
            voxService.setUserId(questionInfo.questionId);
            voxService.startRecord(context, voxType, phonicsInfo.text, recordListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        if (voxService != null) {
            voxService.stopRecord();
        }
    }

    public void resetToReady() {
        stopPlayback();
        // Only a recording that is not already in the READY state is stopped, which makes repeated
        // calls harmless.
        if (state != VoxState.READY && voxService != null) {
            isStopped = true;
            voxService.stopRecord();
            setState(VoxState.READY);
        }
    }

    @Override
    protected void onRecordStateChanged(boolean isRecording) {
        // Resets the record icon on every state change, and also shows the idle controls when the
        // recording flag is true.
        recordBtn.setImageResource(R.drawable.phonics_voice_record_normal);
        if (isRecording) {
            showRecordControls();
        }
    }

    @Override
    protected void onStopRecording() {
        // Sets the stars from the stored score, using the same thresholds as the animated chain:
        // any score of 0 or more fills one star, 55 fills two, and above 80 fills three. A score
        // of 60 shows two stars.
        super.onStopRecording();
        showRecordControls();
        if (questionInfo.score >= 0) {
            star1Image.setImageResource(R.drawable.phonics_result_star);
        }
        if (questionInfo.score >= 55) {
            star2Image.setImageResource(R.drawable.phonics_result_star);
        }
        if (questionInfo.score > 80) {
            starThirdImage.setImageResource(R.drawable.phonics_result_star);
        }
    }

    @Override
    protected void onPlayPaused() {
        // Only the original word audio drives the origin icon; this switches it to the playing
        // animation on the UI thread.
        if (1 == currentMode) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateOriginIcon(true);
                }
            });
        }
    }

    @Override
    protected void onPlayStopped() {
        // When the learner's replay stops, the replay animation gives way to the button. Any other
        // mode resets playState and the origin icon.
        if (2 == currentMode) {
            if (recordPlayAnim.isAnimating()) {
                recordPlayAnim.cancelAnimation();
            }
            recordPlayAnim.setVisibility(GONE);
            playRecordBtn.setVisibility(VISIBLE);
        } else {
            playState = 0;
            updateOriginIcon(false);
        }
    }

    protected void updateOriginIcon(boolean isPlaying) {
        // Swallows exactly one call. onResultReceived sets the flag before starting the feedback
        // clip, so the following icon update is skipped.
        if (suppressOriginIcon) {
            suppressOriginIcon = false;
            return;
        }
        if (isPlaying) {
            originPlayBtn.setImageDrawable(originPlayAnim);
            if (!originPlayAnim.isRunning()) {
                originPlayAnim.start();
            }
        } else {
            if (originPlayAnim != null) {
                if (originPlayAnim.isRunning()) {
                    originPlayAnim.stop();
                }
            }
            originPlayBtn.setImageResource(R.drawable.phonics_voice_origin_normal);
        }
    }

    @Override
    protected void onResultReceived(VoxResult result) {
        // Returns the recorder to READY, then plays the feedback clip in mode 3, enables Next and
        // stores the evaluation on the question.
        setState(VoxState.READY);
        suppressOriginIcon = true;
        currentMode = 3;
        playAudio("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
        if (nextBtnListener != null) {
            nextBtnListener.onNextBtnEnableChanged(true);
        }
        voxResult = result;
        // integrity is set to 2 on the result and copied into questionInfo.subject.
        voxResult.integrity = 2;
        questionInfo.subject = voxResult.integrity;
        questionInfo.currentAnswerText = voxResult.audioUrl;

        // Scores are taken only when resultText is non-empty; otherwise the previous score stays
        // and drives the star chain started below.
        if (!TextUtils.isEmpty(result.resultText)) {
            questionInfo.colorNote = voxResult.colorNote;
            questionInfo.appraise = voxResult.appraise;
            questionInfo.score = voxResult.overall;
        }
        showRecordControls();
        star1Image.setVisibility(View.VISIBLE);
        star2Image.setVisibility(View.VISIBLE);
        starThirdImage.setVisibility(View.VISIBLE);
        starAnim1.setVisibility(View.VISIBLE);
        starAnim1.playAnimation();
        // Recording is disabled until the star chain reaches its last star.
        recordBtn.setEnabled(false);
    }

    /**
     * 显示录音控制布局
     */
    private void showRecordControls() {
        // Called after setData, on results and on recording stops; clearing isTrialMode here is
        // what lets startRecord accept the next attempt.
        voiceControlLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(voiceControlLayout, VISIBLE);
        recordingLayout.setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility(recordingLayout, INVISIBLE);
        loadingAnim.setVisibility(GONE);
        recordBtn.setEnabled(true);
        isTrialMode = false;
    }

    public void setOnNextBtnEnableChangeListener(OnNextBtnEnableChangeListener listener) {
        nextBtnListener = listener;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Only GONE resets the recorder and playback; INVISIBLE just mutes the prompt audio
        // through visible.
        visible = visibility == View.VISIBLE;
        if (visibility == GONE) {
            resetToReady();
        }
    }

    /**
     * 高亮当前需要比对得音素
     */
    private void setNowPhoneme(int postition) {
        // Colours phonemes up to phonemeIndex; the postition argument only picks the branch. The
        // colour -1 is opaque white (0xFFFFFFFF), and a phoneme equal to mainPhonics gets the
        // highlight colour instead. Past the last phoneme, the text is white with the main
        // positions highlighted.
        String phonicsText = phonicsInfo.text;
        SpannableString spannableString = new SpannableString(phonicsText);

        if (postition < phonicsInfo.phonicsList.size()) {
            spannableString.setSpan(new ForegroundColorSpan(0), 0, phonicsText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            for (int i = 0; i <= phonemeIndex; i++) {
                String phoneme = phonicsInfo.phonicsList.get(i).text;
                int endColor = -1;
                if (TextUtils.equals(phoneme, phonicsInfo.mainPhonics)) {
                    endColor = ContextCompat.getColor(context, R.color.color_fadc59);
                }
                int index = phonicsText.indexOf(phoneme);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(endColor);
                spannableString.setSpan(foregroundColorSpan, index, index + phoneme.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            phonemeText.setTextColor(Color.parseColor("#ffffffff"));
            int mainPhonicsCount = phonicsInfo.mainPhonicsPosition != null ? phonicsInfo.mainPhonicsPosition.size() : 0;
            for (int i = 0; i < mainPhonicsCount; i++) {
                int position = phonicsInfo.mainPhonicsPosition.get(i) - 1;
                spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fadc59)), position, position + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        phonemeText.setText(spannableString);
    }

    /**
     * Dispatches step messages by phonemeIndex. Within the phoneme list, STEP_NEXT advances and
     * the colour steps animate. Past it, the colour step shows the whole word and STEP_NEXT
     * colours the word text and starts the reveal.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<EnPhonicsSkillQuestionView> mWeakReference;

        private WeakHandler(EnPhonicsSkillQuestionView questionPlayer) {
            this.mWeakReference = new WeakReference<>(questionPlayer);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Messages that arrive after the view has been collected are dropped.
            if (mWeakReference != null && mWeakReference.get() != null) {
                EnPhonicsSkillQuestionView questionPlayer = mWeakReference.get();
                List<EnQuestionInfo.PhonicsAnswerInfo> phonicsAnswerInfoList = questionPlayer.phonicsInfo.phonicsList;
                // With an empty phoneme list no message is acted on, so the sequence never starts.
                if (phonicsAnswerInfoList != null && phonicsAnswerInfoList.size() > 0) {
                    if (questionPlayer.phonemeIndex < phonicsAnswerInfoList.size()) {
                        // currentAudioUrl is set before dispatch, so animatePhonemeColor plays the
                        // clip that matches this step.
                        questionPlayer.currentAudioUrl = phonicsAnswerInfoList.get(questionPlayer.phonemeIndex).audioUrl;
                        if (message.what == STEP_NEXT) {
                            // 单个音素结束
                            questionPlayer.canProceed();
                        } else if (message.what == STEP_COLOR_PHONEME) {
                            questionPlayer.animatePhonemeColor();
                        } else if (message.what == STEP_COLOR_PHONEME_REPEAT) {
                            questionPlayer.animatePhonemeColor();
                        }
                    } else {
                        // Past the last phoneme the step plays the whole word's audio.
                        questionPlayer.currentAudioUrl = questionPlayer.phonicsInfo.audioUrl;
                        if (message.what == STEP_COLOR_PHONEME) {
                            questionPlayer.animatePhonemeColor();
                        } else if (message.what == STEP_NEXT) {
                            // 染色
                            questionPlayer.showWordColors();
                            questionPlayer.playRevealAnimation();
                        }
                    }
                }
            }
        }
    }

    /**
     * Highlights the main positions, then makes every character transparent except the one at
     * position. For "cat" with position 1, the ranges [0,1) and [2,3) are hidden and only "a"
     * shows. Positions at or beyond the word length leave the text fully visible.
     */
    private void setPhonicsColor(int position) {
        String phonicsText = phonicsInfo.text;
        SpannableString spannableString = new SpannableString(phonicsText);

        int mainPhonicsCount = phonicsInfo.mainPhonicsPosition != null ? phonicsInfo.mainPhonicsPosition.size() : 0;
        for (int i = 0; i < mainPhonicsCount; i++) {
            int p = phonicsInfo.mainPhonicsPosition.get(i) - 1;
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fadc59)), p, p + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if (position < phonicsText.length()) {
            spannableString.setSpan(new ForegroundColorSpan(0), 0, position, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int index = position + 1;
            // position + 1 is clamped to the word length, so the last character can be selected
            // without going past the end of the text.
            if (index > phonicsText.length()) {
                index = phonicsText.length();
            }
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0);
            spannableString.setSpan(foregroundColorSpan, index, phonicsText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        phonemeText.setText(spannableString);
    }

    /**
     * Puts the final word into the word text with each main position highlighted as one character;
     * the other letters keep the view's own text colour.
     */
    private void showWordColors() {
        String phonicsText = phonicsInfo.text;
        SpannableString spannableString = new SpannableString(phonicsText);

        int mainPhonicsCount = phonicsInfo.mainPhonicsPosition != null ? phonicsInfo.mainPhonicsPosition.size() : 0;
        for (int i = 0; i < mainPhonicsCount; i++) {
            int p = phonicsInfo.mainPhonicsPosition.get(i) - 1;
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_fadc59)), p, p + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        wordText.setText(spannableString);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 小屏幕，收缩内部布局
        if (star1Image.getTop() < wordText.getBottom()) {
            wordImage.getLayoutParams().width = UIUtils.dip2px(188);
            wordImage.getLayoutParams().height = UIUtils.dip2px(130);
            easelTop.getLayoutParams().width = UIUtils.dip2px(49);
            easelTop.getLayoutParams().height = UIUtils.dip2px(47);
            easelBottom.getLayoutParams().width = UIUtils.dip2px(109);
            easelBottom.getLayoutParams().height = UIUtils.dip2px(46);
            ((RelativeLayout.LayoutParams) voicePanel.getLayoutParams()).setMargins(0, 0, 0, UIUtils.dip2px(16));
            wordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 54);
        }
    }

    /**
     * Same as resetToReady: stops playback and returns an active recorder to READY.
     */
    public void resetPlayback() {
        resetToReady();
    }
}
