/*
 * Shows a phonics sorting question: each character of the word gets a drop cell in a grid, and the
 * answer pieces become draggable choices in a flow layout. bindQuestion builds the views and the
 * drop data, then auto-plays a guide or word sound. The player status callback chains later sounds
 * through autoPlayEnabled, continuePlaying and audioQueue. A drop reaches captureListener, which
 * checks the cell index against the choice's positions and animates the drag ghost either into the
 * cell or back. Once every answer is placed, the success sound, the queued sounds and the
 * next-button enable follow; release stops audio and unregisters the listener.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.phonics.widgets.DragPanel;
import com.cyvorio.enmodule.playnative.homework.phonics.widgets.PhonicsDraggableText;
import com.cyvorio.enmodule.playnative.homework.phonics.widgets.PhonicsDroppableText;
import com.cyvorio.enmodule.utils.ScreenUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo.PhonicsAnswerInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo.PhonicsDropInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo.PhonicsInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.widgets.AutoFlowLayout;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 自然拼读 排序题
 */
public class EnPhonicsSortQuestionView extends DragPanel implements View.OnClickListener,
        IEnQuestionView {

    /**
     * Hidden at first; made visible and played only by onAllAnswersCorrect.
     */
    private LottieAnimationView rightAnswerAnimation;

    private PlayerBusService playerBus;
    private IQuestionView.IndexChangeListener indexChangeListener;
    private OnNextBtnEnableChangeListener nextBtnEnableChangeListener;
    /**
     * Last status reported by the player. The code treats 4 as playing, and stopAudio resets it to
     * 0 so the next tap on the play button starts playback again.
     */
    private int playStatus;

    private TextView wordView;
    private ImageView imageView;

    private GridView phonemeGridView;
    private SortAnswerAdapter answerAdapter;
    private AutoFlowLayout choiceLayout;
    private View voiceLayout;

    private AnimationDrawable voiceAnimation;

    private ImageView playOriginView;
    private PhonicsInfo phonicsInfo;
    private List<PhonicsAnswerInfo> answerInfos;
    /**
     * Side length in px of each drop cell and the height of each choice: 58dp for words under 5
     * characters, otherwise an equal share of the screen width.
     */
    private int dropCellSize; // 拖动答案宽度 == drop宽度

    private boolean isTextMode;
    /**
     * Counts correct drops so far; when it reaches answerInfos.size() the question is complete.
     */
    private int correctCount; // 正确的答案总数
    /**
     * Filled in bindQuestion with each answerList audio, then the word audio at the end.
     * playNextQueuedAudio consumes it from the head, so each entry plays once per binding.
     */
    private List<String> audioQueue; // 音效和单个字母的发音文件

    private EnQuestionInfo questionInfo;

    /** 是否在播放引导音，播完后接着播放单词发音 */
    private boolean autoPlayEnabled;
    /** 是否继续自动续播后面的声音 **/
    private boolean continuePlaying;
    /** 是否禁用 onPlaying 的播放动效 **/
    private boolean suppressVoiceAnimation;

    /**
     * Kept for inflating and styling. onAttachedToWindow casts it to Activity, so it must be an
     * Activity context.
     */
    private Context context;

    @Override
    public void setSubIndexChangeListener(IEnQuestionView.SubIndexChangeListener subIndexChangeListener) {
    }

    @Override
    public View getView(Object data) {
        // Interface entry point; the data object must be an EnQuestionInfo or the cast throws.
        return bindQuestion((EnQuestionInfo) data);
    }

    public EnPhonicsSortQuestionView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Notifies the index listener, then inflates the layout into this view. Because the layout is
     * inflated with this view as root, the returned questionView is this view itself. Listeners
     * set before this call receive the initial notifications here.
     */
    public View bindQuestion(EnQuestionInfo data) {
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View questionView = layoutInflater.inflate(R.layout.layout_question_en_phonics_sort, this);
        voiceLayout = questionView.findViewById(R.id.ll_voice);
        rightAnswerAnimation = (LottieAnimationView) questionView.findViewById(R.id.lav_phonics_answer_right);
        playOriginView = (ImageView) questionView.findViewById(R.id.btn_play_origin);
        wordView = (TextView) questionView.findViewById(R.id.tv_word);
        imageView = (ImageView) questionView.findViewById(R.id.iv_image);
        wordView.setTypeface(TypefaceUtils.getSecondaryTypeface());
        phonemeGridView = (GridView) questionView.findViewById(R.id.gv_phoneme);
        choiceLayout = (AutoFlowLayout) questionView.findViewById(R.id.choice_layout);

        playOriginView.setOnClickListener(this);

        // Starting at 0 means the first tap on the play button plays the word rather than
        // stopping.
        playStatus = 0;

        voiceAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable
                .phonics_voice_play_anim);
        // 注册音乐播放监听
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // Registered on each binding; release is the place that removes it again.
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);

        // 初始化数据
        correctCount = 0;

        this.questionInfo = data;
        phonicsInfo = questionInfo.phonicsInfo;
        List<PhonicsAnswerInfo> answerList = questionInfo.answerList;
        audioQueue = new ArrayList<>();
        // A null or empty answerList just leaves the queue without piece sounds; the word audio is
        // still appended later.
        if (answerList != null && !answerList.isEmpty()) {
            for (PhonicsAnswerInfo answerInfo : answerList) {
                audioQueue.add(answerInfo.audioUrl);
            }
        }

        if (phonicsInfo != null) {

            // In text mode the word is hidden and the choices show letters; otherwise the word is
            // shown and the choices are plain sound cards.
            isTextMode = TextUtils.equals(phonicsInfo.type, "text");
            String playWord;
            if (isTextMode) {
                wordView.setVisibility(View.GONE);
                playWord = "https://cdn.example/ss/enAudio/phonics_listen_sort_word_guide_audio.mp3";
            } else {
                wordView.setVisibility(View.VISIBLE);
                wordView.setText(phonicsInfo.text);
                playWord = "https://cdn.example/ss/enAudio/phonics_look_sort_word_guide_audio.mp3";
            }

            // 加载图片
            ImageFetcher.getInstance().loadImage(phonicsInfo.imageUrl, new RoundedBitmapDisplayer(imageView,
                    UIUtils.dip2px(16)), R.color.transparent);

            answerInfos = phonicsInfo.phonicsList; // 答案所有字母,按正确排序以及对应的音效
            /**
             * 1 . 设置需要拼的单词
             * 2 . 添加可以拖拽的选项进去
             * */

            // 表格用于拖放
            if (!TextUtils.isEmpty(phonicsInfo.text)) {

                // 1 . 拖放「放」的属性
                List<PhonicsDropInfo> phonicsDropInfos = new ArrayList<>();
                // One drop cell per character, so the cell count equals the word length unless
                // there are no answers at all.
                char[] chars = phonicsInfo.text.toCharArray();
                for (int i = 0; i < chars.length; i++) {

                    int dropIndex = i + 1; // drop从1开始

                    // With no answers, no cells are built at all, so the loop stops at the first
                    // character.
                    if (answerInfos == null || answerInfos.isEmpty()) {
                        break;
                    }
                    PhonicsDropInfo phonicsDropInfo = new EnQuestionInfo.PhonicsDropInfo();
                    phonicsDropInfo.dropIndex = dropIndex;
                    // Cells start as dropped only in text mode. The adapter's click handler plays
                    // a cell's audio only when the cell reports dropped.
                    phonicsDropInfo.dropped = isTextMode;
                    phonicsDropInfo.dropId = String.valueOf(chars[i]);

                    // Finds the answer whose positions include this 1-based index. For example,
                    // with answers "sh" at [1,2] and "i" at [3], cells 1 and 2 both get the audio
                    // of "sh". If two answers claim the same index, the later one wins.
                    for (PhonicsAnswerInfo answerInfo : answerInfos) {
                        List<Integer> positions = answerInfo.position;
                        if (positions == null) {
                            continue;
                        }
                        for (Integer position : positions) {
                            if (position == dropIndex) {
                                phonicsDropInfo.dropText = answerInfo.audioUrl;
                            }
                        }
                    }
                    phonicsDropInfos.add(phonicsDropInfo);
                }

                int padding; // drop间距
                // The threshold of 5 must match setPhomeGridViewUI (4 or fewer) and
                // addDraggableTexts, or the cells and the grid width disagree.
                if (chars.length < 5) {
                    dropCellSize = UIUtils.dip2px(58);
                } else {
                    padding = 8;
                    // Subtracts a 44dp edge allowance and 8dp between each pair of cells, then
                    // splits what is left evenly. For 6 characters: screen width minus dip2px(44 +
                    // 40), divided by 6. If that inset comes to 252px on a 1080px screen, each
                    // cell is 138px.
                    int widthPx = ScreenUtils.getScreenWidth(context) - UIUtils.dip2px(44 + padding * (chars
                            .length - 1));
                    dropCellSize = widthPx / chars.length; // cellSize 高度固定，宽度均分
                }

                answerAdapter = new SortAnswerAdapter(context);
                answerAdapter.setItems(phonicsDropInfos);
                phonemeGridView.setAdapter(answerAdapter);
                // Runs after setAdapter so the column count and the width fit the number of cells.
                setPhomeGridViewUI(answerAdapter.getCount());
            }

            /** 1 . 调整 初始 text 位置
             * 2 . 设置 流布局
             * */

            // 拖动答案
            if(answerInfos != null && !answerInfos.isEmpty()) {
                // addDraggableTexts reads answerAdapter, which exists only when the word text was
                // non-empty.
                addDraggableTexts();
            }

            // 最后加上单词发音
            audioQueue.add(phonicsInfo.audioUrl);
            // 有引导音时先播引导音，播完再播单词发音
            autoPlayEnabled = phonicsInfo.hasItemList;
            // With an item list, the guide sound plays first, and the status callback then plays
            // the word because autoPlayEnabled is still true. Without one, the word plays
            // directly.
            final String autoPlayUrl = autoPlayEnabled?playWord:phonicsInfo.audioUrl;

            // The 500ms delay gives the view time to appear before the first sound starts.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAudioFromStart(autoPlayUrl);
                }
            }, 500);
        }
        if (nextBtnEnableChangeListener != null) {
            // The next button stays disabled until onAllAnswersCorrect enables it.
            nextBtnEnableChangeListener.onNextBtnEnableChanged(false);
        }
        return questionView;
    }

    /** 支持拖动,并调整样式 */
    private void addDraggableTexts(){
        PhonicsDraggableText phonicsDraggableText;
        // Grid mode (fewer than 5 cells) uses larger text, padding and gaps than the wrapped
        // layout used for longer words.
        boolean isGridMode = answerAdapter.getCount() < 5;
        int padding = 8;
        for (int i = 0; i < answerInfos.size(); i++) {
            phonicsDraggableText = new PhonicsDraggableText(context);
            // The touch listener only plays the piece's sound. It returns false, so the drag
            // handling still receives the touch.
            phonicsDraggableText.setOnTouchListener(dragTouchListener);
            phonicsDraggableText.setAnswerInfo(answerInfos.get(i));

            if(isTextMode){
                phonicsDraggableText.setTypeface(TypefaceUtils.getSecondaryTypeface());
                phonicsDraggableText.setTextColor(context.getResources().getColor(R.color.color_f7785b));
                phonicsDraggableText.setText(answerInfos.get(i).text);
                phonicsDraggableText.setGravity(Gravity.CENTER);
                phonicsDraggableText.setBackgroundResource(isGridMode?R.drawable
                        .phonics_card_shadow_3dp_corner_19dp:R.drawable
                        .phonics_card_shadow_2dp_corner_12dp);
            }else{
                phonicsDraggableText.setBackgroundResource(R.drawable
                        .phonics_card_music_bg);
            }

            // Text choices wrap their letters, sound cards are square at dropCellSize, and both
            // are as tall as a cell.
            int widthHeight = isTextMode?ViewGroup.LayoutParams.WRAP_CONTENT:dropCellSize;
            AutoFlowLayout.LayoutParams layoutParams = new AutoFlowLayout.LayoutParams
                    (widthHeight, dropCellSize);
            // 宽度和drop保持一致
            int marginLeft;
            if (isGridMode) {
                phonicsDraggableText.setPadding(UIUtils.dip2px(padding * 2 + 4), 0, UIUtils
                        .dip2px(padding * 2 + 4), 0);
                if(i == 0){
                    marginLeft = 0;
                }else{
                    // The first choice has no left gap. Later ones get 20dp when there are exactly
                    // 4 cells and 30dp when there are fewer, so they spread across the width.
                    marginLeft = answerAdapter.getCount()==4?20:30;
                }
                layoutParams.setMargins(UIUtils.dip2px(marginLeft), 0, 0, 0);
                phonicsDraggableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
            } else {
                phonicsDraggableText.setPadding(UIUtils.dip2px(8), 0, UIUtils.dip2px(8), 0);
                if(i == 0){
                    marginLeft = 0;
                }else{
                    marginLeft = 12;
                }
                // In the wrapped layout each choice also gets a 15dp top margin, so rows stay
                // apart when the flow layout wraps.
                layoutParams.setMargins(UIUtils.dip2px(marginLeft), UIUtils.dip2px(15), 0, 0);
                phonicsDraggableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            }
            // Keeps a choice from being narrower than a drop cell, even when its text is short.
            phonicsDraggableText.setMinWidth(dropCellSize);
            phonicsDraggableText.setLayoutParams(layoutParams);
            choiceLayout.addView(phonicsDraggableText);
        }
    }

    /** 按音素个数调整GridView：4个及以下按固定格子宽度排列，更多时铺满屏宽 */
    private void setPhomeGridViewUI(int phoneCount){
        // All cells sit in one row, one column per cell.
        phonemeGridView.setNumColumns(phoneCount);
        if(phoneCount <= 4){
            // Mirrors the 58dp cell size with 28dp gaps. For 3 cells the width is dip2px(58*3 +
            // 28*2) = dip2px(230).
            int gridViewWidth = UIUtils.dip2px(58*phoneCount + 28*(phoneCount-1));
            phonemeGridView.getLayoutParams().width = gridViewWidth;
            phonemeGridView.setHorizontalSpacing(UIUtils.dip2px(28));
        }else{
            // Uses the same screen width minus 44dp and 8dp spacing as the dropCellSize
            // calculation, so the cells fill the grid exactly.
            int gridViewWidth = ScreenUtils.getScreenWidth(context)-UIUtils.dip2px(44);
            phonemeGridView.getLayoutParams().width = gridViewWidth;
            phonemeGridView.setHorizontalSpacing(UIUtils.dip2px(8));
        }
    }

    @Override
    public String getItemJson(int subIndex) {
        // Always returns null; this view supplies no item JSON.
        return null;
    }

    @Override
    public String getAnswer() {
        // Null until bindQuestion has stored a question.
        if (questionInfo != null) {
            return questionInfo.rightAnswer;
        }
        return null;
    }

    @Override
    public boolean canProceed() {
        // Always returns false; this view signals completion by enabling the next button in
        // onAllAnswersCorrect.
        return false;
    }

    @Override
    public void release() {
        // Stops the button animation first. Audio stops and the listener is removed only when a
        // player was obtained in bindQuestion.
        updateVoiceAnimation(false);
        if (playerBus != null) {
            stopAudio();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener nextClickListener) {
    }

    public void setQuestionStatusChangeListener(IEnQuestionView.QuestionStatusChangeListener
                                                        questionStatusChangeListener) {
    }

    @Override
    public void addKeyBoard(View mRootView) {
    }


    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    public boolean next() {
        // Always returns false; no in-view paging happens here.
        return false;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void onKeyDown(String key, boolean isLongClick) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public boolean isRight() {
        // Returns a fixed true regardless of the drops made.
        return true;
    }

    @Override
    public int getCorrectScore() {
        // Returns a fixed 0.
        return 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_play_origin) {
            playOriginAudio();
        }
    }

    private void playOriginAudio() {
        // 4: 播放中
        if (4 == playStatus) {
            stopAudio();
        } else {
            // Needs phonicsInfo, which bindQuestion sets only when the question carries one.
            playAudioFromStart(phonicsInfo.audioUrl);
        }
    }

    /**
     * A start-from-scratch play: clearing continuePlaying keeps the end-of-playback callback from
     * pulling the next queued sound.
     */
    private void playAudioFromStart(String audioPath) {
        continuePlaying = false;
        playAudio(audioPath);
    }

    /**
     * Setting continuePlaying first makes the end of this sound trigger the next one, so the queue
     * drains one sound per completion until it is empty.
     */
    private void playNextQueuedAudio() {
        continuePlaying = true;
        if (audioQueue != null && audioQueue.size() > 0) {
            String audioPath = audioQueue.get(0);
            playAudio(audioPath);
            // The head is removed only after play is requested. A call on an empty queue plays
            // nothing, which ends the chain.
            audioQueue.remove(0);
        }
    }

    public void playAudio(String audioPath) {
        // An empty or null path is ignored and no status callbacks follow.
        if (!TextUtils.isEmpty(audioPath)) {
            Song song;
            // A cached file plays from its local cache path; otherwise the Song is flagged for
            // remote playback with an empty local path.
            if (EnAudioDownloadHelper.getInstance().isAudioCached(audioPath)) {
                song = new Song(false, audioPath, FileUtils.getCacheFilePath(audioPath));
            } else {
                song = new Song(true, audioPath, "");
            }
            // Playback errors are only printed, so a failed call leaves the chain waiting for a
            // status that may never come.
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reset here as well, because the status callback may not report a stop before the next
        // tap.
        playStatus = 0;
        updateVoiceAnimation(false);
    }

    /**
     * Switches the play button between its running animation (true) and its static icon (false).
     */
    protected void updateVoiceAnimation(boolean flag) {
        // A one-shot skip: a pending suppressVoiceAnimation swallows exactly one update and is
        // then cleared. Feedback sounds set it so they do not animate the play button.
        if (suppressVoiceAnimation) {
            suppressVoiceAnimation = false;
            return;
        }
        if (flag) {
            playOriginView.setImageDrawable(voiceAnimation);
            // Starts the animation only if it is idle, so repeated playing statuses do not restart
            // it.
            if (!voiceAnimation.isRunning()) {
                voiceAnimation.start();
            }
        } else {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
            }
            playOriginView.setImageResource(R.drawable.phonics_voice_play_question_2);
        }
    }

    /**
     * 按下拖拽选项时播放其发音
     */
    private View.OnTouchListener dragTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Touching a choice cancels the guide-then-word chain, so the end of the piece
                // sound does not start the word.
                autoPlayEnabled = false;
                PhonicsDraggableText phonicsDraggableText = (PhonicsDraggableText) v;
                if(phonicsDraggableText.getAnswerInfo() != null){
                    String phoneAudioFile = phonicsDraggableText.getAnswerInfo().audioUrl; // 答案的发音
                    playAudioFromStart(phoneAudioFile);
                }
            }
            return false;
        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(final Song song, int status) {
            // Stored before the switch so playOriginAudio sees the current state. The view updates
            // are posted to the UI thread, while the sound chaining below runs directly in this
            // callback.
            playStatus = status;
            switch (status) {
                case 4: // 播放中
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // While the guide is auto-playing, the play button stays static.
                            if(autoPlayEnabled){
                                return; // 自动播放过程不执行play动效
                            }
                            updateVoiceAnimation(true);
                        }
                    };
                    UiThreadHandler.post(runnable);
                    break;
                case 7:
                case -1: // 播放结束或出错
                    Runnable runnable2 = new Runnable() {
                        @Override
                        public void run() {
                            updateVoiceAnimation(false);
                        }
                    };
                    UiThreadHandler.post(runnable2);
                    // 如果是自动播放
                    if(autoPlayEnabled){
                        autoPlayEnabled = false;
                        playAudioFromStart(phonicsInfo.audioUrl);
                        break;
                    }

                    // Set only by playNextQueuedAudio and onAllAnswersCorrect, so only those
                    // chains continue after a sound ends.
                    if (continuePlaying) {
                        // 后面还有声音要播放
                        playNextQueuedAudio();
                    }

                    break;
                default:
                    break;
            }

        }
    };

    private PhonicsDroppableText.CaptureListener captureListener
            = new PhonicsDroppableText.CaptureListener() {
        @Override
        public void onCapture(final PhonicsDraggableText dragText, final PhonicsDroppableText dropView) {
            // Touch stays off until the drop animation ends, so no second drag can start
            // mid-animation.
            setEnableTouchEvent(false);
            PhonicsDropInfo dropInfo = dropView.getDropInfo();
            final List<Integer> position = dragText.getAnswerInfo().position;
            // A drop is correct when the cell's 1-based index is one of the positions of the
            // dragged piece.
            boolean isCorrect = position.contains(dropInfo.dropIndex);

            // Keeps the next play-button update from animating for the feedback sound.
            suppressVoiceAnimation = true;
            if (isCorrect) {

                // The last correct drop skips this sound, because onAllAnswersCorrect plays it.
                // With 3 answers, drops at correctCount 0 and 1 play it, while the drop at 2 does
                // not and then raises the count to 3, which completes the question.
                if (correctCount != answerInfos.size() - 1) {
                    playAudioFromStart("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
                }

                // The ghost flies into the cell. Afterwards every cell in the piece's positions is
                // filled, not just the one it was dropped on.
                animateDropTo(dragText.ghost, dropView, new
                        AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                dropView.notifyCaptured();
                                showDropText(position, dragText);
                                dropView.clearCaptured();
                                dragText.resetGhost();

                                setEnableTouchEvent(true);

                                // Counted only after the animation ends, so the completion check
                                // runs after the last cell is filled.
                                correctCount++;
                                if (correctCount == answerInfos.size()) {
                                    // 所有单词已根据需求排序正确
                                    onAllAnswersCorrect();
                                }
                            }
                        });
            } else {
                playAudioFromStart("https://cdn.example/ss/enAudio/phonics_wrong_audio.mp3");
                // On a wrong drop the ghost flies back onto the original choice, which is shown
                // again once it lands.
                animateDropTo(dragText.ghost, dragText, new
                        AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                dragText.setVisibility(View.VISIBLE);
                                dropView.notifyCaptured();
                                dropView.clearCaptured();
                                dragText.resetGhost();

                                setEnableTouchEvent(true);
                            }
                        });
            }
        }
    };


    /**
     * 该题目所有答案全部拖放在正确的位置
     */
    private void onAllAnswersCorrect() {
        // 播放正确动画音效
        suppressVoiceAnimation = true;
        // Played from the start, which clears continuePlaying, so the flag is set back to true
        // afterwards. That way the end of this sound starts draining audioQueue: the piece sounds
        // first and then the word.
        playAudioFromStart("https://cdn.example/ss/enAudio/phonics_right_audio.mp3");
        continuePlaying = true;

        // 显示正确动画
        rightAnswerAnimation.setVisibility(View.VISIBLE);
        rightAnswerAnimation.playAnimation();
        if (nextBtnEnableChangeListener != null) {
            nextBtnEnableChangeListener.onNextBtnEnableChanged(true);
        }
    }

    /**
     * 显示文本
     */
    private void showDropText(List<Integer> dropPositions, TextView textView) {

        // Does nothing when the grid has no adapter, that is, when no cells were built.
        if (phonemeGridView == null || phonemeGridView.getAdapter() == null) {
            return;
        }
        int answerCount = phonemeGridView.getAdapter().getCount();
        for (int i = 0; i < answerCount; i++) {

            // Takes child i of the grid to be cell i; every cell is a PhonicsDroppableText created
            // by SortAnswerAdapter.
            View itemView = phonemeGridView.getChildAt(i);
            PhonicsDroppableText droppableText = (PhonicsDroppableText) itemView;
            PhonicsDropInfo dropInfo = droppableText.getDropInfo();
            if (dropPositions.contains(dropInfo.dropIndex)) {
                droppableText.setDropText(answerCount);
            }

        }
    }

    /**
     * Moves and scales the given view so it lands over the target. The final translation is an
     * offset from the view's untranslated screen position.
     */
    private void animateDropTo(View dragText, View targetView, Animator.AnimatorListener animatorListener) {
        // A null view or target means no animation, so the listener never fires and touch stays
        // disabled.
        if (null == dragText || null == targetView) {
            return;
        }
        // Clears any drag offset first, so the measured screen position is the view's resting
        // position and the deltas add up correctly.
        ViewHelper.setTranslationX(dragText, 0);
        ViewHelper.setTranslationY(dragText, 0);

        float fromWidth = dragText.getWidth();
        float fromHeight = dragText.getHeight();

        float toWidth = targetView.getWidth();
        float toHeight = targetView.getHeight();

        // Scales the view to the target's size. For example, a 100px-wide ghost over a 150px-wide
        // cell gets scaleX 1.5.
        float scaleX = toWidth / fromWidth;
        float scaleY = toHeight / fromHeight;

        int[] dragTextLoc = new int[2];
        int[] targetViewLoc = new int[2];

        dragText.getLocationOnScreen(dragTextLoc);
        targetView.getLocationOnScreen(targetViewLoc);

        dragText.getLocationOnScreen(dragTextLoc);

        // Screen-space offset from the view to the target's top-left corner, used as the final
        // translation.
        int deltaX = targetViewLoc[0] - dragTextLoc[0];
        int deltaY = targetViewLoc[1] - dragTextLoc[1];

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(
                dragText, "translationX", deltaX);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(
                dragText, "translationY", deltaY);
        translationXAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        translationYAnimator.setInterpolator(new DecelerateInterpolator(1.5f));

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(
                dragText, "scaleX", scaleX);

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(
                dragText, "scaleY", scaleY);

        // One second of movement after a 200ms pause, with all four animators running together.
        // Only the translations decelerate.
        animatorSet.setDuration(1000).setStartDelay(200);
        animatorSet.play(translationXAnimator)
                .with(translationYAnimator)
                .with(scaleXAnimator)
                .with(scaleYAnimator);
        animatorSet.addListener(animatorListener);
        animatorSet.start();
    }

    // 使得视图消失时，也停止音频播放
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Stops audio only on GONE; other visibility changes leave playback running.
        if (visibility == View.GONE) {
            this.stopAudio();
        }
    }

    /**
     * Builds the drop cells for the grid from the PhonicsDropInfo list built in bindQuestion.
     */
    public class SortAnswerAdapter extends SingleTypeAdapter<PhonicsDropInfo> implements
            View.OnClickListener {

        public SortAnswerAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // New cells are styled once, square at dropCellSize, and use the smaller-corner
            // background when there are 5 or more cells.
            if (convertView == null) {
                PhonicsDroppableText dropText = new PhonicsDroppableText(context);
                convertView = dropText;
                dropText.setTypeface(TypefaceUtils.getSecondaryTypeface());
                dropText.setTextColor(context.getResources().getColor(R.color.color_f7785b));
                dropText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                dropText.setGravity(Gravity.CENTER);
                if(getCount() < 5){
                    dropText.setBackgroundResource(R.drawable.bg_corner_19_4a9c4a);
                }else {
                    dropText.setBackgroundResource(R.drawable.bg_corner_12_4a9c4a);
                }
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(dropCellSize,
                        dropCellSize);
                dropText.setLayoutParams(layoutParams);
            }

            // The drop info and listeners are set on every call, so a recycled view always
            // reflects its current position.
            PhonicsDroppableText droppableText = (PhonicsDroppableText) convertView;
            droppableText.setDropInfo((PhonicsDropInfo) getItem(position));
            droppableText.setCaptureListener(captureListener);
            droppableText.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            PhonicsDroppableText droppableText = (PhonicsDroppableText) v;
            // Only a dropped cell plays, and it plays the audio stored for its index in
            // bindQuestion.
            if (droppableText.isDropped()) {
                PhonicsDropInfo dropInfo = droppableText.getDropInfo();
                playAudioFromStart(dropInfo.dropText);
            }
        }

    }

    /**
     * Must be set before bindQuestion to receive the initial disable call.
     */
    public void setOnNextBtnEnableChangeListener(OnNextBtnEnableChangeListener listener) {
        this.nextBtnEnableChangeListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures with no limits to learn the content's natural height, which becomes the minimum
        // it needs.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)); // 手动触发下重新布局，以获取min-height
        int minHeight = getMeasuredHeight();
        // The space available is the window height minus the status bar and two fixed allowances
        // of 65dp and 56dp.
        int maxHeight = UIUtils.getWindowHeight((Activity) context) - UIUtils.dip2px(65f)
                - UIUtils.dip2px(56) - ScreenUtils.getStatusBarHeight(context);

        // If the content is too tall, margins are tightened and the image shrinks to 188x130dp so
        // the question fits.
        if (minHeight > maxHeight) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voiceLayout.getLayoutParams();
            layoutParams.setMargins(0, UIUtils.dip2px(16), 0, 0);
            RelativeLayout.LayoutParams ivImage = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            ivImage.setMargins(0, UIUtils.dip2px(16), 0, 0);
            ivImage.width = UIUtils.dip2px(188);
            ivImage.height = UIUtils.dip2px(130);
            RelativeLayout.LayoutParams chooseLayout = (RelativeLayout.LayoutParams) choiceLayout.getLayoutParams();
            chooseLayout.setMargins(UIUtils.dip2px(22), UIUtils.dip2px(25), UIUtils.dip2px(22), 0);
        }
    }
}
