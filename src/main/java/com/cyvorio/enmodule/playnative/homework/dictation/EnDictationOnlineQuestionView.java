/*
 * Shows a timed dictation question: it plays the question's English audio through the shared
 * player bus and takes the answer from keys fed in by onKeyDown, because the system soft keyboard
 * is kept from opening. bindQuestion must run first, since it inflates the layout, registers the
 * play-status listener and schedules the first playback one second later. The playback handler,
 * the status listener and the Timer share replayCount and elapsedProgress. The 25-second countdown
 * starts with the first playback, pauses while the window is hidden, and reports time-up once.
 * isRight checks the typed text against keys built from every accepted answer, and release, which
 * also runs on detach, unregisters from the player bus.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.homework.phonics.OnNextBtnEnableChangeListener;
import com.cyvorio.enmodule.widgets.ProgressCircleView;
import com.cyvorio.rc.commons.bean.AnswerInfo;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.QuestionService;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class EnDictationOnlineQuestionView extends RelativeLayout implements IQuestionView {

    protected View rootView;
    /**
     * Updated only for word and sentence dictation types, as reported by QuestionService.
     */
    public String lastKey;
    protected EditText answerEdit;
    /**
     * Holds the text from before the latest key, so the next button is enabled only when the
     * answer goes from blank to non-blank.
     */
    String lastAnswer;
    private ImageView playIcon;
    private ProgressCircleView progressView;
    private PlayerBusService playerBus;

    private AnimationDrawable playAnimation;

    private EnQuestionInfo questionInfo;

    private IndexChangeListener indexChangeListener;

    private OnTimeFinishListener timeFinishListener;

    private Timer progressTimer;
    /**
     * Page position limits when the time-up callback may fire; see startProgressTimer.
     */
    private int pageIndex;
    private int pageCount;
    /**
     * Counts playbacks started by message 1; it is never reset here, so a bound question plays at
     * most three times in total.
     */
    private int replayCount;
    /**
     * Elapsed countdown in milliseconds; stopping the timer keeps it, so a restart resumes from
     * the same point.
     */
    private int elapsedProgress;

    /**
     * Set when the window becomes GONE, so playback and the timer restart only after a real hide.
     */
    private boolean wasHidden;

    private OnNextBtnEnableChangeListener nextBtnListener;

    // 消息1：播放音频，最多播放3次
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                // The count rises before playing, so the first playback runs with replayCount at
                // 1, which the status listener uses to start the countdown.
                if (replayCount < 3) {
                    replayCount++;
                    playAudio(questionInfo.englishAudio);
                }
            }
        }
    };

    /**
     * Set on time-up so that next() returns false; bindQuestion clears it.
     */
    private boolean timeFinished = false;

    @Override
    public View getView(Object o) {
        return bindQuestion((EnQuestionInfo) o);
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    protected CoreTextBlockBuilder.ParagraphStyle paragraphStyle;

    private QuestionService questionService;

    public EnDictationOnlineQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle aParagraphStyle) {
        super(context);
        this.paragraphStyle = aParagraphStyle;
        // The question service is looked up by a custom service name on the app context and
        // supplies the dictation type ids that onKeyDown compares against.
        questionService = (QuestionService) BaseApp.getAppContext().getSystemService("com.cyvorio.questionType");
    }

    void initViews() {
        // Inflates into this view and registers playStatusListener each time it runs; release
        // removes that listener.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.hw_question_dictation_online_layout, this);
        playIcon = (ImageView) rootView.findViewById(R.id.btn_play_origin);
        progressView = (ProgressCircleView) rootView.findViewById(R.id.reading_round_progress);
        answerEdit = (EditText) rootView.findViewById(R.id.question_et);
        playerBus = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        playAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.icon_dictation_voice_play_anim);
        // The listener sees index 0 only if it was set before bindQuestion.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }
        answerEdit.setOnLongClickListener(null);

        disableSoftInput();
        // Focus goes to the edit box for the cursor, while disableSoftInput keeps the system
        // keyboard hidden.
        answerEdit.requestFocus();
    }

    /*
     * 获取焦点时不弹出系统软键盘
     * */
    void disableSoftInput(){
        // Calls EditText.setShowSoftInputOnFocus(false) through reflection; if the lookup or call
        // fails, the error is printed and the default keyboard behavior remains.
        try {
            Class<EditText> cls = EditText.class;
            Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(answerEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setPageIndex(int index, int count) {
        pageIndex = index;
        pageCount = count;
    }

    public View bindQuestion(EnQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;
        initViews();
        // The first playback comes one second after binding; checkVolume only shows a toast, and
        // its result is ignored.
        handler.sendEmptyMessageDelayed(1, 1000);

        checkVolume();
        timeFinished = false;
        lastAnswer = "";
        return this;
    }


    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Hiding stops pending playback, the audio and the timer, but keeps replayCount and
        // elapsedProgress; showing again plays at once if fewer than three plays have run, and the
        // countdown resumes.
        if (visibility == View.GONE) {
            handler.removeMessages(1);
            stopAudio();
            stopProgressTimer();
            wasHidden = true;
        } else if (wasHidden && visibility == View.VISIBLE) {
            wasHidden = false;
            handler.sendEmptyMessage(1);
            startProgressTimer();
        }
    }


    @Override
    public boolean next() {
        // Returns true only when time is not up and the edit box is empty; any text, even spaces,
        // gives false.
        if (timeFinished) {
            return false;
        }

        if (!TextUtils.isEmpty(answerEdit.getText().toString())) {
            return false;
        } else {
            //输入框为空
            return true;
        }

    }

    @Override
    public boolean isRight() {
        // Null or empty rightAnswers leave the key set empty, so no answer counts as right.
        List<AnswerInfo> answers = questionInfo.rightAnswers;

        Set<String> allAnswerSet = new HashSet<>();
        String[] allAnswerSize;
        // rightAnswers contents are '|'-separated blanks. Column k of every answer is joined, with
        // " |" filling short rows, and each answer's own column is a key too. For example, "a|b" and
        // "c" give the keys "a|c|" and "b||", plus "a|", "b|" and "c|", after normalizing.
        if (answers != null && !answers.isEmpty()) {
            allAnswerSize = answers.get(0).content.split("\\|");
            for (int k = 0; k < allAnswerSize.length; k++) {
                String allAnswerVar = "";

                for (int i = 0; i < answers.size(); i++) {
                    String[] var = answers.get(i).content.split("\\|");

                    if (k < var.length) {
                        allAnswerVar += var[k] + "|";
                        allAnswerSet.add(normalizeAnswer(var[k] + "|"));
                    } else {
                        allAnswerVar += " |";
                    }
                }

                allAnswerSet.add(normalizeAnswer(allAnswerVar));
            }
        }

        // A trailing "|" is appended to match the joined form of the keys. Typed text matches any
        // single accepted answer's column as well.
        String text = normalizeAnswer(answerEdit.getText().toString()) + "|";

        if (allAnswerSet.contains(text)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lowercases and trims the text, then removes apostrophes, hyphens, the ellipsis character,
     * '!' and spaces, while periods stay; for example, "Don't Go!" becomes "dontgo".
     */
    protected String normalizeAnswer(String source) {
        String reg = "";
        for (int i = 0; i < source.length(); i++) {
            char ch = source.charAt(i);
            switch (ch) {
                case ' ':
                case '.':
                case '-':
                case '!':
                    continue;
                default:
                    reg += ch;
            }
        }
        String reserved = source.toLowerCase();
        reserved = reserved.trim().replaceAll("'", "");
        reserved = reserved.replaceAll("-", "");
        reserved = reserved.replaceAll("…", "");
        reserved = reserved.replaceAll("!", "");
        reserved = reserved.replaceAll(" ", "");
        return reserved;
    }

    @Override
    public String getAnswer() {
        return answerEdit.getText().toString();
    }

    @Override
    public void onKeyDown(String key, boolean exist) {
        if (questionInfo.questionType == questionService.getWordDictationType()
                || questionInfo.questionType == questionService.getSentenceDictationType()) {
            this.lastKey = key;
        }
        lastAnswer = answerEdit.getText().toString();
        // "delete" removes the character before the cursor; for example, "cat" with the cursor at
        // 2 becomes "ct" with the cursor at 1, and nothing happens at position 0.
        if (key.equals("delete")) {
            StringBuilder sb = new StringBuilder(answerEdit.getText().toString());
            if (sb.length() > 0) {
                int index = answerEdit.getSelectionStart();
                if (index > 0) {
                    sb.delete(index - 1, index);
                    answerEdit.setText(sb);
                    answerEdit.setSelection(index > 1 ? index - 1 : 0);
                }
            }
        } else {
            StringBuilder sb = new StringBuilder(answerEdit.getText().toString());
            // Other keys are inserted at the cursor, which then moves to the end; for example,
            // "cat" with the cursor at 1 and the key "h" gives "chat" with the cursor at 4.
            int index = answerEdit.getSelectionStart();
            if (index < sb.length()) {
                sb.insert(index, key);
            } else {
                sb.append(key);
            }
            answerEdit.setText(sb);
            answerEdit.setSelection(answerEdit.getText().toString().length());
        }

        // Enabling fires only on the blank-to-non-blank change, while disabling fires after every
        // key that leaves the text blank.
        if (nextBtnListener != null) {
            if (answerEdit.getText().toString().trim().length() > 0) {
                if (lastAnswer.trim().length() == 0) {
                    nextBtnListener.onNextBtnEnableChanged(true);
                }
            } else {
                nextBtnListener.onNextBtnEnableChanged(false);
            }
        }
    }

    @Override
    public void addKeyBoard(View view) {

    }


    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void release() {
        stopProgressTimer();
        setPlayingIcon(false);
        if (playerBus != null) {
            stopAudio();
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
        nextBtnListener = null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    public void setOnTimeFinishListener(OnTimeFinishListener timeFinishListener) {
        this.timeFinishListener = timeFinishListener;
    }

    public void playAudio(String url) {
        // The network is checked before the cache. Cached audio is played from its local file
        // path; otherwise the URL is passed with an empty local path.
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast(getContext(), "音频文件错误");
            return;
        }
        Song song;
        if (EnAudioDownloadHelper.getInstance().isAudioCached(url)) {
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

    public void stopAudio() {
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        setPlayingIcon(false);
    }

    /**
     * 更新播放按钮
     */
    private void setPlayingIcon(boolean isPlaying) {
        // While playAnimation is null the icon is left unchanged in both branches.
        if (isPlaying) {
            if (playAnimation != null) {
                playIcon.setImageDrawable(playAnimation);
                if (!playAnimation.isRunning()) {
                    playAnimation.start();
                }
            }
        } else {
            if (playAnimation != null) {
                if (playAnimation.isRunning()) {
                    playAnimation.stop();
                }
                playIcon.setImageResource(R.drawable.icon_dictation_voice_play_1);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * 开始进度条倒计时
     */
    private void startProgressTimer() {
        // Shows the saved progress right away, before the first tick.
        progressView.setProgress(elapsedProgress);
        // Each call cancels any earlier Timer and makes a new one; counting carries on from
        // elapsedProgress.
        stopProgressTimer();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setProgress(elapsedProgress);
                        // The count rises by 100 every 100 ms, so it reaches 25000 after 25 s. The
                        // timer stops there (or at once when restarted past it), and the time-up
                        // callback fires once, only while pageIndex is within pageCount.
                        if (elapsedProgress >= 25000) {
                            stopProgressTimer();
                            if (elapsedProgress == 25000 && timeFinishListener != null && pageIndex <= pageCount - 1) {
                                timeFinished = true;
                                timeFinishListener.onTimeFinished();
                            }
                        }
                        elapsedProgress += 100;

                    }
                });
            }
        }, 0, 100);
    }

    /**
     * 停止进度条
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

    }

    private boolean checkVolume() {
        // Warns when the music stream is muted or below 20% of its maximum; for example, 2 of 15
        // is 0.13, which gives the "turn up the volume" toast.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                ToastUtils.showShortToast(getContext(), "请打开声音");
                return false;
            } else if ((float) currentVolume / maxVolume < 0.2) {
                ToastUtils.showShortToast(getContext(), "请增大音量");
                return false;
            }
        }
        return true;
    }

    public void setOnNextBtnEnableChangeListener(OnNextBtnEnableChangeListener nextBtnListener) {
        this.nextBtnListener = nextBtnListener;
        // The new listener is told at once to disable the next button, matching the empty edit
        // box.
        this.nextBtnListener.onNextBtnEnableChanged(false);
    }

    /**
     * The play-state changes post their UI updates through UiThreadHandler, while status -1 shows
     * its toast directly.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            switch (status) {
                case 7:
                    //播放完毕监听
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingIcon(false);
                            //重播3次
                            if (replayCount < 3) {
                                // Each finished playback schedules the next one a second later,
                                // until three have run.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The countdown starts only while replayCount is 1, so it begins with
                            // the first playback rather than with binding.
                            if (replayCount == 1) {
                                startProgressTimer();
                            }
                            setPlayingIcon(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlayingIcon(false);
                        }
                    });
                    break;
                case -1:
                    ToastUtils.showShortToast(getContext(), "音频文件错误");
                    break;
            }


        }

    };


}
