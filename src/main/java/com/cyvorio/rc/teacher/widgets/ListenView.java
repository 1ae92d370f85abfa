/*
 * Plays a question's audio a set number of times under a looping Lottie animation, then tells a
 * PlayStatusListener it is done. start stores the question and the count, starts the animation and
 * posts message 1 to the handler after a delay. The handler calls playAudio, which hands a Song to
 * the shared PlayerBusService. Playback events reach playStatusListener, which counts finished
 * plays and then either posts the next play or reports completion. registerPlayListener must run
 * before plays can be counted, and after release the view cannot play again because the bus and
 * animation view are nulled.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.os.Handler;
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
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.io.File;

public class ListenView extends FrameLayout{
    PlayerBusService playerBus;
    private MultiQuestionInfo questionInfo;
    /**
     * Plays still to go. playAudio does nothing once this is zero or below, and release sets it to
     * -1 so a message already in flight cannot start another play.
     */
    private int remainingCount;
    LottieAnimationView animationView;
    private PlayStatusListener statusListener;

    /**
     * Every message plays the current question's videoUrl, whatever its what value; only what 1 is
     * ever sent or removed.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playAudio(questionInfo.videoUrl);
        }
    };
    public ListenView(@NonNull Context context) {
        super(context);
        initView();
    }
    public ListenView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView(){
        // This may be null if the context offers no such service, so every later use checks for
        // null first.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");

        View view = inflate(getContext(),R.layout.layout_listen_view,null);
        animationView = (LottieAnimationView) view.findViewById(R.id.lav_listen);
        addView(view);
    }

    /**
     * Call this before plays start, since without the listener no status event ever reaches the
     * counter or onPlayFinished.
     */
    public void registerPlayListener(){
        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        }
    }

    public void release(){
        remainingCount = -1;
        // Drops a pending delayed play so it cannot fire after teardown.
        handler.removeMessages(1);
        if (playerBus != null) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
            // Once the bus is nulled, later playAudio calls return early.
            playerBus = null;
        }
        if (animationView != null) {
            animationView.cancelAnimation();
            animationView = null;
        }
    }

    private void loadAnimation(){
        // Skips reloading while the animation already runs, as when start is called again for the
        // next question.
        if (animationView != null && animationView.isAnimating()) {
            return;
        }
        LottieComposition.Factory.fromAssetFileName(getContext(), "listen/tingxie.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // Loading completes asynchronously, so release may already have nulled the view.
                if (animationView != null) {
                    animationView.setImageAssetsFolder("listen/images");
                    animationView.setComposition(composition);
                    animationView.loop(true);
                    animationView.playAnimation();
                }
            }
        });
    }

    public void setStatusListener(PlayStatusListener mStatusListener){
        this.statusListener = mStatusListener;
    }

    public void start(MultiQuestionInfo questionInfo,int remainingCount,int listenSpeed){
        this.questionInfo = questionInfo;
        this.remainingCount = remainingCount;
        loadAnimation();
        // A speed of 0 waits 3000 ms before the first play, and any other value waits 1000 ms.
        if (listenSpeed == 0) {
            handler.sendEmptyMessageDelayed(1, 3000L);
        }else{
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
    }

    private void playAudio(String url){
        if (remainingCount <= 0) {
            return;
        }
        if(playerBus == null){
            return;
        }
        if(TextUtils.isEmpty(url)){
            ToastUtils.showShortToast(getContext(),"音频内容为空");
            return;
        }
        // The cache file is named from the MD5 of the url plus .mp3, so a given url always maps to
        // the same file in MusicDir. If that file exists, the Song gets false, an empty url and
        // the path; otherwise it gets true, the url and the path the file would have.
        File audioFile = new File(MusicDir.getMusicDir(), MD5Util.md5(url) + ".mp3");
        Song song;
        if (audioFile.exists()) {
            song = new Song(false, "", audioFile.getAbsolutePath());
        }else{
            song = new Song(true, url, audioFile.getAbsolutePath());
        }
        // A failed play shows a short toast and is logged. The count is left as it was, so no
        // further play is scheduled.
        try {
            playerBus.play(song);
        } catch (Exception e) {
            ToastUtils.showShortToast(getContext(),"播放音频失败");
            e.printStackTrace();
        }
    }


    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int statusCode) {
            // Only status 7 is acted on, while 3 and every other code return without change. Each
            // 7 spends one play. With remainingCount 2, the first 7 leaves 1 and posts a replay
            // after 1000 ms, and the second leaves 0 and calls onPlayFinished.
            if (statusCode != 3) {
                if (statusCode != 7) {
                    return;
                }
                remainingCount --;
                if (remainingCount <= 0) {
                    statusListener.onPlayFinished();
                }else{
                    handler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
        }
    };

    public interface PlayStatusListener{
        void onPlayFinished();
    }
}
