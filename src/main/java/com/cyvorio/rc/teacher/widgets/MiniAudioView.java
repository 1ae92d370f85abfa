/*
 * Small play button for a student's recorded answer. Tapping it plays audioUrl through the shared
 * PlayerBusService, and a microphone animation runs while that url plays. bind or setData supplies
 * the url, and showAnswered or showNotAnswered sets the label, the background and whether taps are
 * accepted. playStatusListener receives bus status changes and compares each song's url with
 * audioUrl, so only this view's recording animates and any other song resets it. The listener is
 * added on creation, on attach and in playUrl, and removed on detach or release.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

public class MiniAudioView extends FrameLayout implements View.OnClickListener {
    private ImageView icon;
    private AnimationDrawable micAnimation;
    private PlayerBusService playerBus;
    private String audioUrl;
    /**
     * Read only when audioUrl is empty: 0 selects one empty-audio message and any other value
     * selects the other.
     */
    private int answerState;
    private TextView timeText;
    private LinearLayout panel;

    public MiniAudioView(Context context) {
        super(context);
        initView();
    }

    public MiniAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化view
     */
    private void initView() {
        // Uses the application context's service and adds the listener at once, before the view is
        // attached.
        playerBus = (PlayerBusService) App.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        View itemView = inflate(getContext(), R.layout.layout_mini_audio, this);
        icon = (ImageView) itemView.findViewById(R.id.iv_audio);
        panel = (LinearLayout) itemView.findViewById(R.id.ll_header_panel);
        timeText = (TextView) itemView.findViewById(R.id.comment_result_time);
        // This animated drawable shows while playing; when stopped, the icon returns to a static
        // frame.
        micAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_mic_miniaudioview);
        setOnClickListener(this);
    }

    public void setData(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void bind(String audioUrl, int answerState) {
        this.audioUrl = audioUrl;
        this.answerState = answerState;
    }

    public void showNotAnswered() {
        timeText.setText(getContext().getString(R.string.tv_student_not_answer));
        panel.setBackgroundResource(R.drawable.recorder_play_layout_bg_question_audio_gray);
        setClickable(false);
        setEnabled(false);
    }

    public void showAnswered() {
        timeText.setText(getContext().getString(R.string.tv_play_student_answer));
        panel.setBackgroundResource(R.drawable.recorder_play_layout_bg_question_audio);
        setClickable(true);
        setEnabled(true);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Without a url nothing plays, and answerState only chooses which toast explains why.
        if (TextUtils.isEmpty(audioUrl)) {
            if (answerState == 0) {
                ToastUtil.showToast(v.getContext(), "学生答题录入失败，音频为空");
            } else {
                ToastUtil.showToast(v.getContext(), "学生未作答该题，音频为空");
            }
        } else {
            playUrl(audioUrl);
        }
    }

    public void playUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The Song carries only the url, with an empty path.
            Song song = new Song(true, url, "");
            if (playerBus != null) {
                // Removing and then adding the listener lets this view hear the events of the song
                // it starts, even after an earlier release or detach removed the listener.
                playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
                playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
            }
            // A failed play is logged and shown as a toast, and the animation is left as it was.
            try {
                playerBus.play(song);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(getContext(), "音频播放失败");
            }
        } else {
            LogUtil.d(MiniAudioView.class.getSimpleName(), "url = " + url);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playerBus != null)
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach the animation stops and the listener is unregistered, so a view that is off
        // screen stops reacting to bus events.
        release();
    }

    public void release() {
        setPlaying(false);
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int statusCode) {
            // An event with no url, or with another url, means this recording is not the one
            // playing, so the view shows as stopped.
            if (song.getUrl() == null || !song.getUrl().equals(audioUrl)) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setPlaying(false);
                    }
                });
                return;
            }
            // Codes -1 and 5 to 8 show stopped, 0 to 3 show playing, and any other code leaves the
            // view unchanged. Each change is posted through UiThreadHandler rather than made on
            // the views inside the callback.
            switch (statusCode) {
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlaying(false);
                        }
                    });
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPlaying(true);
                        }
                    });
                    break;
            }
        }
    };

    private void setPlaying(boolean isPlaying) {
        if (isPlaying) {
            // While playing, taps are refused so the same recording is not restarted; stopping
            // makes the view clickable again.
            setClickable(false);
            if (micAnimation != null) {
                icon.setImageDrawable(micAnimation);
                if (!micAnimation.isRunning()) {
                    micAnimation.start();
                }
            }
        } else {
            setClickable(true);
            if (micAnimation != null) {
                // Stops the animation first and then swaps in the static frame.
                if (micAnimation.isRunning()) {
                    micAnimation.stop();
                }
                icon.setImageResource(R.drawable.mic_miniaudioview_3);
            }
        }
    }
}
