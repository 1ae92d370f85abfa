/*
 * Shows an intro screen before dictation homework. The homework-type argument picks the title, the
 * tip and which icon group is visible, and the fixed intro audio starts at once through a
 * simulated tap on the play button. The play button either pauses that audio or plays it through
 * the shared player bus. Player status callbacks drive the speaker animation and record whether
 * audio is playing. The next button calls OnFragmentFinishListener.onNext only when the volume is
 * not muted, the back button and back key call onExit, stopping pauses the audio, and destroying
 * the view unregisters the status listener.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.services.engrole.EnAudioDownloadHelper;
import com.cyvorio.rc.commons.xutils.FileUtils;

@Scene("EnDictationTransitionFragment")
public class EnDictationTransitionFragment extends EnBaseUIFragment implements View.OnClickListener {

    @AttachViewStrId("rl_paper_icons")
    public View mPaperIcons;

    @AttachViewStrId("tv_tip")
    public TextView mTipTV;

    @AttachViewStrId("rl_online_icons")
    public View mOnlineIcons;

    @AttachViewStrId("tv_next")
    public View mNextTV;

    private String homeworkType;

    private OnFragmentFinishListener mOnFragmentFinshListener;

    private PlayerBusService mPlayBusService;

    @AttachViewStrId("btn_play_origin")
    public ImageView playOriginButton;

    /**
     * Last status reported by the player, or 0 after a pause; onClick pauses when it is 4 and
     * plays otherwise.
     */
    private int playVoiceState;

    private AnimationDrawable mAnimationDrawable;

    /**
     * Records every status, for any song on the shared player, then updates the icon on the UI
     * thread. Status 4 animates the icon, statuses -1, 5, 6, 7 and 8 show the still icon, and any
     * other status is only recorded.
     */
    private PlayStatusChangeListener mPlayStatusChangeListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int state) {
            playVoiceState = state;
            switch (state) {
                case -1:
                case 7:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(false);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(true);
                        }
                    });
                    break;
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayStatus(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_transition_en_homework_dictation, null);
    }

    /**
     * Order matters here: the listener and the animation must be in place before performClick
     * starts the intro audio, so the first status callbacks can update the icon.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_333333));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.title_bar_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });

        // Starts as "3005", but when a Bundle is present the argument replaces it, and that is
        // null if the key is missing. Any value other than "3006", including null, takes the
        // second branch.
        homeworkType = "3005";
        if (getArguments() != null) {
            homeworkType = getArguments().getString("bundle_args_dictation_homework_type");
        }

        // "3006" shows the paper title, tip and icons; every other value shows the online ones.
        if (TextUtils.equals(homeworkType, "3006")) {
            getUIFragmentHelper().getTitleBar().setTitle(getResources().getString(R.string.en_dictation_paper_title));
            mTipTV.setText(getContext().getString(R.string.en_dictation_paper_tip));
            mOnlineIcons.setVisibility(View.GONE);
            mPaperIcons.setVisibility(View.VISIBLE);
        } else {
            getUIFragmentHelper().getTitleBar().setTitle(getResources().getString(R.string.en_dictation_online_title));
            mTipTV.setText(getContext().getString(R.string.en_dictation_online_tip));
            mOnlineIcons.setVisibility(View.VISIBLE);
            mPaperIcons.setVisibility(View.GONE);
        }

        mNextTV.setOnClickListener(this);
        playOriginButton.setOnClickListener(this);

        playVoiceState = 0;

        mPlayBusService = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
        // This listener is removed in onDestroyViewImpl.
        mPlayBusService.getObserver().addPlayStatusChangeListener(mPlayStatusChangeListener);
        mAnimationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.icon_dictation_voice_play_anim);

        checkVolume();

        // Runs onClick as if the button were tapped; playVoiceState was just set to 0, so this
        // normally plays rather than pauses.
        playOriginButton.performClick();
    }

    /**
     * onNext is called just before finish from the next button; onExit is called just before
     * finish from the title back button or the back key.
     */
    public interface OnFragmentFinishListener {

        /**
         * 下一题
         */
        void onNext();

        /**
         * 退出
         */
        void onExit();
    }

    public void setOnFragmentFinshListener(OnFragmentFinishListener listener) {
        mOnFragmentFinshListener = listener;
    }

    /**
     * Notifies the host if one is set, then finishes either way.
     */
    private void exit() {
        if (mOnFragmentFinshListener != null) {
            mOnFragmentFinshListener.onExit();
        }
        finish();
    }

    /**
     * Consumes the back key so it goes through exit and the host hears onExit; other keys go to
     * the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The next button does nothing without a listener or while the stream is muted; a low but
     * non-zero volume only warns and still proceeds. The play button pauses when the last status
     * was 4, and otherwise plays the fixed intro URL chosen by homework type: "3006" or any other
     * value.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_next) {
            if (checkVolume() && mOnFragmentFinshListener != null) {
                mOnFragmentFinshListener.onNext();
                finish();
            }
        } else if (id == R.id.btn_play_origin) {
            if (4 == playVoiceState) {
                pauseVoice();
            } else {
                String audioUrl = null;
                if (TextUtils.equals(homeworkType, "3006")) {
                    audioUrl = "https://audio.example/ss/enAudio/dictation.mp3";
                } else {
                    audioUrl = "https://audio.example/ss/enAudio/dictation-online.mp3";
                }
                playVoice(audioUrl);
            }
        }
    }

    /**
     * Empty URLs are ignored silently. Cached audio goes to the player with its cache path and the
     * flag false, uncached audio with the URL only and the flag true, and player exceptions are
     * only printed.
     */
    private void playVoice(String audioUrl) {
        if (!TextUtils.isEmpty(audioUrl)) {
            Song song = null;
            if (EnAudioDownloadHelper.getInstance().isAudioCached(audioUrl)) {
                song = new Song(false, audioUrl, FileUtils.getCacheFilePath(audioUrl));
            } else {
                song = new Song(true, audioUrl, "");
            }
            try {
                mPlayBusService.play(song);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pausing here also resets playVoiceState, so a return to this screen needs a tap to play
     * again.
     */
    @Override
    public void onStopImpl() {
        super.onStopImpl();
        pauseVoice();
    }

    /**
     * Pairs with the registration in onViewCreatedImpl so the shared player stops calling into a
     * destroyed view.
     */
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (mPlayBusService != null) {
            mPlayBusService.getObserver().removePlayStatusChangeListener(mPlayStatusChangeListener);
        }
    }

    /**
     * Resets the state and icon here rather than waiting for a status callback, so the next click
     * plays even if the player reports nothing.
     */
    private void pauseVoice() {
        if (mPlayBusService != null) {
            try {
                mPlayBusService.pause();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        playVoiceState = 0;
        updatePlayStatus(false);
    }

    /**
     * true swaps in the frame animation and starts it if it is idle; false stops it and restores
     * the still icon. Both do nothing if the animation failed to load.
     */
    private void updatePlayStatus(boolean playing) {
        if (playing) {
            if (mAnimationDrawable != null) {
                playOriginButton.setImageDrawable(mAnimationDrawable);
                if (!mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.start();
                }
            }
        } else {
            if (mAnimationDrawable != null) {
                if (mAnimationDrawable.isRunning()) {
                    mAnimationDrawable.stop();
                }
                playOriginButton.setImageResource(R.drawable.icon_dictation_voice_play_1);

            }
        }
    }

    /**
     * Returns false only for a muted music stream. Below a fifth of the maximum (for example 2 of
     * 15) it shows a toast but still returns true, and without an AudioManager it returns true.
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
                ToastUtils.showShortToast(getContext(), "请增大音量");
            }
        }
        return volumeEnergy;
    }
}
