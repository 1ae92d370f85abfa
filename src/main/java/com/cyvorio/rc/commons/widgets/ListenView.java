/*
 * Plays a listening question's audio through the shared player a set number of times while a
 * looping Lottie animation runs. setData must come before the view is attached, because attaching
 * reads the question to schedule the first play. That play comes 3 s after attach for the question
 * at index 0, otherwise at once. Each time this question's clip reports status 7, the remaining
 * count drops and the clip replays after 1 s until the count reaches zero, when onPlayFinished
 * fires. Detaching cancels pending plays, stops the player, unregisters the listener and drops the
 * animation view.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.question.ListenQuestionView;
import com.cyvorio.rc.commons.services.UmengService;

import java.io.File;
import java.util.HashMap;

public class ListenView extends FrameLayout {


    LottieAnimationView lottieView;
    PlayerBusService playerBus;
    /**
     * Plays left, seeded from question.maxPlays by setData.
     */
    private int remainingPlays;
    private ListenQuestionView.ListenQuestionInfo question;
    private PlayStatusListener statusListener;
    private UmengService umengService;

    public ListenView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ListenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Null-checked on attach and detach, so the view still inflates and animates when this
        // service is unavailable.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        View root = inflate(getContext(), R.layout.layout_listen_view, null);
        lottieView = (LottieAnimationView) root.findViewById(R.id.lav_listen);
        lottieView.setScaleX(0.6f);
        lottieView.setScaleY(0.6f);
        addView(root);
        umengService = (UmengService) BaseApp.getAppContext().getSystemService("service_umeng");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusChangeListener);
        }
        // Looked up again because onDetachedFromWindow nulls the field, so a view attached a
        // second time still animates.
        lottieView = (LottieAnimationView) findViewById(R.id.lav_listen);
        loadAnimation();
        // Any message on the handler triggers playAudio. The first question gets a 3000 ms
        // lead-in.
        handler.sendEmptyMessageDelayed(0, question.index == 0 ? 3000 :  0);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(handler != null) {
            // Clears queued replays so none fires after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        if(playerBus != null) {
            try {
                // A failure while stopping is printed and ignored, so the listener below is still
                // removed.
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusChangeListener);
        }
        if(lottieView != null) {
            lottieView.cancelAnimation();
            lottieView = null;
        }
    }

    private void loadAnimation() {
        LottieComposition
                .Factory
                .fromAssetFileName(getContext(), "listen/tingxie.json", new OnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        // The composition loads asynchronously and may arrive after detach has
                        // nulled the view.
                        if(lottieView != null) {
                            lottieView.setImageAssetsFolder("listen/images");
                            lottieView.setComposition(composition);
                            lottieView.loop(true);
                            lottieView.playAnimation();
                        }
                    }
                });
    }

    public void setStatusListener(PlayStatusListener listener) {
        this.statusListener = listener;
    }

    private PlayStatusChangeListener playStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            switch (status) {
                // A playback error is only logged as an analytics event; the play count is left
                // unchanged.
                case -1:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("result", "error");
                    umengService.onEvent("b_chinese_listen_play", map);
                    break;
                case 7:
                    // Only the end of this question's audio counts; a clip that another view plays
                    // through the shared player is cached under another name.
                    if (song == null || song.getLocalFile() == null
                            || !song.getLocalFile().getName().equals(MD5Util.md5(question.audioUrl) + ".mp3")) {
                        break;
                    }
                    // Example with maxPlays 2: the first end leaves 1 and queues a replay after
                    // 1000 ms; the second end leaves 0 and reports completion.
                    remainingPlays--;
                    if(remainingPlays == 0) {
                        statusListener.onPlayFinished();
                    }else{
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Bound to the main looper, so playAudio runs on the UI thread whichever thread posts to it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playAudio(question.audioUrl);
        }
    };

    public void setData(ListenQuestionView.ListenQuestionInfo question) {
        this.question = question;
        remainingPlays = question.maxPlays;
    }

    private void playAudio(String audioPath) {
        // An empty URL only shows a toast. No finish or error callback fires, so no further plays
        // happen.
        if(TextUtils.isEmpty(audioPath)) {
            ToastUtils.showLongToast(getContext(), "音频内容为空");
            return;
        }
        // Audio is cached under the MD5 of its URL, the same name the status listener checks. When
        // that file exists, the Song is built from the local path alone; otherwise it carries the
        // URL along with that path.
        File f = new File(MusicDir.getMusicDir(), MD5Util.md5(audioPath) + ".mp3");
        Song song;
        if(f.exists()) {
            song = new Song(false, "", f.getAbsolutePath());
        }else{
            song = new Song(true, audioPath, f.getAbsolutePath());
        }
        try {
            playerBus.play(song);
            HashMap<String, String> map = new HashMap<>();
            map.put("result", "play");
            umengService.onEvent("b_chinese_listen_play", map);
        } catch (Exception e) {
            // A failed play cancels queued replays and reports onPlayError.
            if(handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            statusListener.onPlayError();
            e.printStackTrace();
        }
    }

    public interface PlayStatusListener {
        void onPlayFinished();
        void onPlayError();
    }
}
