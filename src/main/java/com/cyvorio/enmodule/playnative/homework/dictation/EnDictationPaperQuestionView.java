/*
 * Shows one dictation question: after inflateView it waits one second, plays the question's
 * English audio through the shared player bus, and replays it after each completion until three
 * plays have started. The player's status callbacks, filtered to this question's audio while the
 * view is shown, switch the speaker icon between animated and still. They also start a 100 ms
 * countdown on the first play. When the countdown reaches 25000 it stops and calls the
 * OnTimeFinishListener, unless setIndex marked this as the last question. Hiding the window pauses
 * audio, queued replays and the countdown, showing it again resumes them, and detaching releases
 * everything, including the player listener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.widgets.ProgressCircleView;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

import java.util.Timer;
import java.util.TimerTask;

public class EnDictationPaperQuestionView extends RelativeLayout implements IEnQuestionView {

    private Context context;
    private EnQuestionInfo questionInfo;
    private ProgressCircleView progressView;
    private TextView indexView;
    /**
     * Elapsed countdown time in milliseconds: each 100 ms timer tick adds 100, and nothing resets
     * it, so a restarted timer continues from where it stopped.
     */
    private int progressValue;
    private Timer progressTimer;
    private OnTimeFinishListener timeFinishListener;
    private int currentIndex;
    private int totalCount;
    private PlayerBusService playBusService;
    /**
     * Number of plays the handler has started. It caps automatic plays at three, and a start
     * status seen while it equals 1 is the one that launches the countdown.
     */
    private int playCount;
    private ImageView playOriginView;
    private AnimationDrawable voiceAnimation;
    /**
     * Set only when the window went GONE, so resuming on VISIBLE happens only after a real hide,
     * not on an ordinary VISIBLE callback.
     */
    private boolean windowHidden;


    public void setOnTimeFinishListener(OnTimeFinishListener listener) {
        timeFinishListener = listener;
    }


    /**
     * Message 1 means play again: while fewer than three plays have started, it increments
     * playCount and plays. It is bound to the looper of the thread that constructs the view.
     * Example: the first message makes playCount 1, two completions later it becomes 3, and any
     * further message does nothing.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (1 == message.what) {
                if (playCount < 3) {
                    ++playCount;
                    playAudio(questionInfo.englishAudio);
                }
            }
        }
    };


    public EnDictationPaperQuestionView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns null; the content comes from getView, which inflates the layout instead.
     */
    @Override
    public com.solsabex.coretext.CYSinglePageView.Builder getBuilder() {
        return null;
    }

    public void setQuestionStatusChangeListener(IEnQuestionView.QuestionStatusChangeListener listener) {

    }

    /**
     * Casts the data to EnQuestionInfo, so any other type fails with a ClassCastException.
     */
    @Override
    public View getView(Object data) {
        return inflateView((EnQuestionInfo) data);
    }


    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener indexChangeListener) {

    }

    /**
     * isRight always returns true, and the scoring, navigation and keyboard methods below return
     * fixed values or do nothing.
     */
    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean canProceed() {
        return false;
    }

    @Override
    public String getItemJson(int itemIndex) {
        return null;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setSubIndexChangeListener(IEnQuestionView.SubIndexChangeListener indexChangeListener) {
    }

    @Override
    public void onKeyDown(String keyCode, boolean fromInner) {
    }

    @Override
    public void setNextClickListener(IQuestionView.NextClickListener clickListener) {
    }

    @Override
    public void addKeyBoard(View view) {
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    /**
     * Inflates the layout into this view itself, so the returned root is this RelativeLayout. It
     * must run before setIndex or any playback callback, because it assigns the question, views,
     * player service and animation those use. The listener added here is removed in release, the
     * first play is queued one second later, and the result of checkVolume is ignored, so low
     * volume only warns.
     */
    public View inflateView(EnQuestionInfo v) {
        questionInfo = v;
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_question_en_dictation_paper, this);

        LottieAnimationView lottieAnimationView = rootView.findViewById(R.id.lav_write);
        lottieAnimationView.setScale(.5f);

        playOriginView = rootView.findViewById(R.id.btn_play_origin);
        progressView = rootView.findViewById(R.id.reading_round_progress);
        indexView = rootView.findViewById(R.id.tv_index);

        // The player bus comes from the application context and is shared with other screens,
        // which is why playStatusListener filters statuses by URL.
        playBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        playBusService.getObserver().addPlayStatusChangeListener(playStatusListener);
        voiceAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.icon_dictation_voice_play_anim);

        handler.sendEmptyMessageDelayed(1, 1000);

        checkVolume();

        return rootView;
    }

    /**
     * currentIndex is zero-based: setIndex(2, 10) shows "3/10", and setIndex(9, 10) marks the last
     * question, whose countdown ends without calling the listener.
     */
    public void setIndex(int currentIndex, int totalCount) {
        this.currentIndex = currentIndex;
        this.totalCount = totalCount;
        indexView.setText((currentIndex + 1) + "/" + totalCount);
    }

    /**
     * Returns the stored rightAnswer, or null before inflateView has supplied a question.
     */
    public String getAnswer() {
        if (questionInfo != null) {
            return questionInfo.rightAnswer;
        }
        return null;
    }

    /**
     * Undoes inflateView's setup. It cancels the countdown and queued replays first so neither can
     * restart audio, then pauses the shared player and unregisters the listener. It also runs from
     * onDetachedFromWindow.
     */
    public void release() {
        stopProgress();
        handler.removeMessages(1);
        updatePlayStatus(false);
        if (playBusService != null) {
            stopPlayback();
            playBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * Refuses to play, with a toast, when there is no network (even if the audio is cached) or
     * when the URL is empty. A cached file goes to the player with its cache path and the first
     * Song flag false; otherwise the URL goes alone with the flag true. The handler has already
     * incremented playCount, so a refused or failed play still counts as one of the three, and
     * player exceptions are only printed.
     */
    private void playAudio(String audioUrl) {
        if (!NetworkHelpers.isNetworkAvailable(getContext())) {
            ToastUtils.showShortToast(getContext(), "网络不好，请检查网络");
            return;
        }
        if (TextUtils.isEmpty(audioUrl)) {
            ToastUtils.showShortToast(getContext(), "音频文件错误");
            return;
        }
        Song song;
        if (EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
            song = new Song(false, audioUrl, FileUtils.getCacheFilePath(audioUrl));
        } else {
            song = new Song(true, audioUrl, "");
        }
        try {
            playBusService.play(song);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores statuses for other URLs and while the view is not shown, and posts all UI changes
     * through UiThreadHandler. Status 4 animates the icon and starts the countdown only during the
     * first play. Status 7 resets the icon and queues the next play one second later until three
     * have started. Statuses 5, 6 and 8 only reset the icon.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        public void onStatusChange(Song song, int status) {
            if (TextUtils.equals(questionInfo.englishAudio, song.getUrl()) && isShown()) {
                switch (status) {
                    case -1:
                        ToastUtils.showShortToast(getContext(), "音频文件错误");
                        break;
                    case 5:
                    case 6:
                    case 8:
                        UiThreadHandler.post(new Runnable() {
                            public void run() {
                                updatePlayStatus(false);
                            }
                        });
                        break;
                    case 4:
                        UiThreadHandler.post(new Runnable() {
                            public void run() {
                                if (playCount == 1) {
                                    startProgress();
                                }
                                updatePlayStatus(true);
                            }
                        });
                        break;
                    case 7:
                        UiThreadHandler.post(new Runnable() {
                            public void run() {
                                updatePlayStatus(false);
                                if (playCount < 3) {
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Pauses rather than stops the shared player, swallows its exceptions, and resets the icon
     * even when there is no service.
     */
    private void stopPlayback() {
        if (playBusService != null) {
            try {
                playBusService.pause();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updatePlayStatus(false);
    }

    /**
     * true swaps in the frame animation and starts it if it is idle; false stops it and shows the
     * still frame. Both do nothing before inflateView has loaded the animation.
     */
    private void updatePlayStatus(boolean playing) {
        if (playing) {
            if (voiceAnimation != null) {
                playOriginView.setImageDrawable(voiceAnimation);
                if (!voiceAnimation.isRunning()) {
                    voiceAnimation.start();
                }
            }
        } else {
            if (voiceAnimation != null) {
                if (voiceAnimation.isRunning()) {
                    voiceAnimation.stop();
                }
                playOriginView.setImageResource(R.drawable.icon_dictation_voice_play_1);

            }
        }
    }

    /**
     * Only GONE pauses; INVISIBLE changes nothing. Resuming sends an immediate replay message, so
     * coming back uses up one of the three plays if any remain, and it restarts the countdown from
     * its saved value.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            handler.removeMessages(1);
            stopPlayback();
            stopProgress();
            windowHidden = true;
        } else {
            if (windowHidden && visibility == View.VISIBLE) {
                windowHidden = false;
                handler.sendEmptyMessage(1);
                // startProgress cancels any old Timer before creating a new one, so a first play
                // that starts after this resume does not add a second timer.
                startProgress();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    /**
     * Shows the current value at once and replaces any running Timer. Ticks fire on the Timer
     * thread but only post to the UI thread, where progressValue is read and changed. Starting
     * from 0, the ticks show 0, 100, ..., 25000, which is 251 ticks over about 25 seconds. The
     * tick showing 25000 stops the timer and notifies the listener unless this is the last
     * question.
     */
    private void startProgress() {
        progressView.setProgress(progressValue);
        stopProgress();
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            public void run() {
                UiThreadHandler.post(new Runnable() {
                    public void run() {
                        progressView.setProgress(progressValue);
                        if (progressValue >= 25000) {
                            stopProgress();
                            if (progressValue == 25000 && timeFinishListener != null && currentIndex != totalCount - 1) {
                                timeFinishListener.onTimeFinished();
                            }
                        }
                        // This increment still runs after stopProgress, so progressValue ends at
                        // 25100. A restart then stops at once without notifying again.
                        progressValue += 100;
                    }
                });
            }
        }, 0, 100);
    }

    /**
     * Cancelling prevents further ticks, but a tick already posted to the UI thread still runs.
     */
    private void stopProgress() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Warns and returns false when the music stream is muted or below a fifth of its maximum.
     * Example: with a maximum of 15, volume 2 gives 0.13 and warns, while volume 3 gives exactly
     * 0.2 and passes. Without an AudioManager it returns true.
     */
    private boolean checkVolume() {
        boolean volumeEnergy = true;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (currentVolume == 0) {
                volumeEnergy = false;
                ToastUtils.showShortToast(getContext(), "请打开声音");
            } else if (((float) currentVolume / (float) maxVolume) < 0.2) {
                volumeEnergy = false;
                ToastUtils.showShortToast(getContext(), "请增大音量");
            }
        }
        return volumeEnergy;
    }

}
