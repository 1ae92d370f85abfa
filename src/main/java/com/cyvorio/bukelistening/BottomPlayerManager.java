/*
 * Keeps a single mini player bar at the bottom of a NavigateActivity and keeps it in step with
 * PlayManager. attachFragment inflates the bar into the activity's main_subpage_container.
 * bindPlayer then registers progress, section-change and status listeners, whose callbacks redraw
 * the progress ring, cover, titles, play icon and buffering spinner. Taps on the bar pause or
 * resume playback, or add and remove the section list dialog and the full play page as
 * sub-fragments of the activity. The instance, host fragment and bar view are static and shared,
 * and release detaches the bar and listeners and clears all three, so the next getInstance starts
 * over.
 */
package com.cyvorio.bukelistening;

import android.animation.ObjectAnimator;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.listener.ProgressChangeListener;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.dialog.SectionListDialog;
import com.cyvorio.bukelistening.fragment.PlayAudioFragment;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.play.PlayStatusObserver;
import com.cyvorio.rc.commons.widgets.AnnularProgressBar;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

public class BottomPlayerManager {

    private WindowManager.LayoutParams layoutParams;
    private AnnularProgressBar progressBar;
    private ImageView coverImage;
    private ImageView playButton;
    private ImageView listButton;
    private TextView titleText;
    private TextView subtitleText;
    private RelativeLayout playLayout;
    private RelativeLayout contentLayout;
    private SectionListDialog sectionListDialog;
    private ImageView bufferingImage;
    private ObjectAnimator rotateAnimator;

    private PlayManager playManager;

    /**
     * Static so every caller of getInstance shares one bar; getInstance, attachFragment and
     * release read or reset these three together.
     */
    private static BottomPlayerManager playerInstance = null;
    private static BaseUIFragment hostFragment = null;
    private static RelativeLayout playerView = null;
    private PlayAudioFragment playAudioFragment;

    private BottomPlayerManager() {
    }

    /**
     * Builds a new instance whenever the instance, host or view is null. Until attachFragment has
     * set host and view, each call therefore returns a fresh object; after that the same one comes
     * back. Callers must still call attachFragment for the bar to exist.
     */
    public static BottomPlayerManager getInstance(BaseUIFragment host) {
        if (playerInstance == null || hostFragment == null || playerView == null) {
            synchronized (BottomPlayerManager.class) {
                if (playerInstance == null || hostFragment == null || playerView == null) {
                    playerInstance = new BottomPlayerManager();
                }
            }
        }

        return playerInstance;
    }

    /**
     * Does nothing once a bar exists, or when the host's activity isn't a NavigateActivity,
     * because the click handlers cast to it. The view must be created before bindPlayer, which
     * writes the current section into its views.
     */
    public void attachFragment(BaseUIFragment host) {
        if (playerView == null) {
            if (host.getActivity() instanceof NavigateActivity) {
                hostFragment = host;
                createPlayerView();
                bindPlayer();
            }
        }
    }

    /**
     * Order matters: removePlayerView reads hostFragment to find the container, so the statics are
     * cleared only after it runs. Clearing playerInstance makes the next getInstance build a new
     * manager.
     */
    public void release() {
        removePlayerView();
        unbindPlayer();
        playerInstance = null;
        playerView = null;
        hostFragment = null;
    }

    /**
     * 更新Player层信息
     */
    public void updateSectionInfo() {
        // Returns early before attachFragment has bound a PlayManager; sectionChangeListener calls
        // this whenever the playing section changes.
        if (playManager == null) {
            return;
        }
        Section section = playManager.getCurrentSection();
        // Remote covers are drawn with 5dp rounded corners, with buke_default_song_cover_icon as
        // placeholder; sections without a cover URL get the radio default image.
        if (!TextUtils.isEmpty(section.coverUrl)) {
            ImageFetcher.getInstance().loadImage(section.coverUrl, new RoundedBitmapDisplayer(coverImage,
                    UIUtils.dip2px(5f)), R.drawable.buke_default_song_cover_icon);
        } else {
            coverImage.setImageResource(R.drawable.radio_cover_default);
        }
        // An empty or null course name falls back to a fixed station label.
        subtitleText.setText(TextUtils.isEmpty(section.courseName) ? "布克电台" : section.courseName);
        titleText.setText(section.sectionName);
        setPlayingState(playManager.isPlaying());
    }

    /**
     * 创建播放控件
     */
    private void createPlayerView() {
        layoutParams = new WindowManager.LayoutParams();

        if(Build.VERSION.SDK_INT> 24) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Inflated with no parent; it is attached to main_subpage_container at the end of this
        // method.
        playerView = (RelativeLayout) View.inflate(hostFragment.getActivity(), R.layout.bottom_player_view, null);
        progressBar = (AnnularProgressBar) playerView.findViewById(R.id.progress_bar);
        coverImage = (ImageView) playerView.findViewById(R.id.img_song_cover);
        playButton = (ImageView) playerView.findViewById(R.id.img_song_play);
        listButton = (ImageView) playerView.findViewById(R.id.img_song_list);
        titleText = (TextView) playerView.findViewById(R.id.tv_song_title);
        subtitleText = (TextView) playerView.findViewById(R.id.tv_song_subtitle);
        playLayout = (RelativeLayout) playerView.findViewById(R.id.rl_play);
        bufferingImage = (ImageView) playerView.findViewById(R.id.iv_buffering);
        contentLayout = (RelativeLayout) playerView.findViewById(R.id.rl_content);
        /***
         * 播放按钮点击事件
         */
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("sy_bfan_pv", null, false);
                // Taps before a section is loaded do nothing. Both non-playing branches call
                // play(), so status 5 takes the same path as any other non-playing status.
                if (playManager != null && playManager.getCurrentSection() != null) {
                    if (playManager.isPlaying()) {
                        playManager.pause();
                    } else if (playManager.getPlayStatus() == 5) {
                        playManager.play();
                    } else {
                        playManager.play();
                    }
                }
            }
        });

        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                togglePlayAudioPage();
            }
        });

        /***
         * 播放列表点击事件
         */
        listButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("sy_bflb_pv", null, false);

                // The list button toggles: a dialog already shown is removed; otherwise a new one
                // is built, but only when the play list holds at least one section.
                if (sectionListDialog != null && sectionListDialog.isAdded()) {
                    ((NavigateActivity) hostFragment.getActivity()).removeSubFragment(sectionListDialog);
                } else {
                    if (playManager.getSectionList() != null && playManager.getSectionList().size() > 0) {
                        sectionListDialog = (SectionListDialog) Fragment.instantiate(hostFragment.getActivity(), SectionListDialog.class.getName());
                        sectionListDialog.setAnimationType(AnimType.BOTTOM_TO_TOP);
                        ((NavigateActivity) hostFragment.getActivity()).addSubFragment(sectionListDialog);
                    }
                }
            }
        });

        ViewGroup group = (ViewGroup) hostFragment.getActivity().findViewById(R.id.main_subpage_container);
        // The bar starts hidden and is shown only through setPlayerVisibility; each visibility
        // change is also reported to VdsAgent.
        playerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(playerView, View.GONE);
        group.addView(playerView);
    }

    private void removePlayerView() {
        // Skipped when the bar was never created.
        if (playerView != null) {
            ViewGroup group = (ViewGroup) hostFragment.getActivity().findViewById(R.id.main_subpage_container);
            playerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(playerView, View.GONE);
            group.removeView(playerView);
        }
    }

    /**
     * 绑定播放服务
     */
    private void bindPlayer() {
        // The three listeners registered here are the same field instances unbindPlayer removes,
        // which is how release detaches them.
        playManager = PlayManager.getInstance(hostFragment.getActivity());
        playManager.addProgressListener(progressListener);
        playManager.addSectionChangeListener(sectionChangeListener);
        playManager.getStatusObserver().addListener(playStatusListener);

        // With no current section the views keep their layout defaults and only the play icon is
        // set.
        Section section = playManager.getCurrentSection();
        if (section != null) {
            if(!TextUtils.isEmpty(section.coverUrl)) {
                ImageFetcher.getInstance().loadImage(section.coverUrl, new RoundedBitmapDisplayer(coverImage,
                        UIUtils.dip2px(5f)), R.drawable.buke_default_song_cover_icon);
            } else {
                coverImage.setImageResource(R.drawable.radio_cover_default);
            }

            subtitleText.setText(TextUtils.isEmpty(section.courseName) ? "布克电台" : section.courseName);
            titleText.setText(section.sectionName);
        }
        setPlayingState(playManager.isPlaying());
    }

    /**
     * 解除绑定服务
     */
    private void unbindPlayer() {
        if (playManager != null) {
            playManager.removeProgressListener(progressListener);
            playManager.removeSectionChangeListener(sectionChangeListener);
            playManager.getStatusObserver().removeListener(playStatusListener);
        }
    }

    /**
     * 播放进度
     */
    private ProgressChangeListener progressListener = new ProgressChangeListener() {
        @Override
        public void onProgressChange(final long position, final long duration) {
            // Progress is posted through UiThreadHandler, so updateProgress touches the ring from
            // the posted Runnable and not on the thread that reported it.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateProgress(position, duration);
                }
            });
        }
    };

    /**
     * 播放状态变化
     */
    private PlayStatusObserver.OnPlayStatusListener playStatusListener = new PlayStatusObserver.OnPlayStatusListener() {
        // onPrepared and onComplete change nothing, so the icon keeps its last state until onPlay,
        // onPause, onStop or onError arrives.
        @Override
        public void onPrepared() {

        }


        @Override
        public void onPlay() {
            // Playback starting ends any buffering spinner and switches the button to pause.
            hideBuffering();
            setPlayingState(true);
        }

        @Override
        public void onPause() {
            setPlayingState(false);
        }

        public void onBuffering() {
            showBuffering();
        }

        @Override
        public void onError() {
            // Errors also stop the spinner, so it doesn't keep rotating after a failed load.
            hideBuffering();
            setPlayingState(false);
        }


        @Override
        public void onComplete() {

        }

        @Override
        public void onStop() {
            setPlayingState(false);
        }
    };

    /**
     * 播放内容变化
     */
    private PlayManager.OnSectionChangeListener sectionChangeListener = new PlayManager.OnSectionChangeListener() {
        @Override
        public void onSectionChanged() {
            updateSectionInfo();
        }
    };

    /**
     * 更新音频播放的进度
     */
    private void updateProgress(long position, long duration) {
        // Zero or negative values and a position past the duration leave the ring unchanged;
        // requiring duration > 0 also keeps the division below from dividing by zero.
        if (position > 0 && duration > 0 && position <= duration) {
            // Computed in long arithmetic before widening to float, so the percentage is truncated
            // to a whole number: position 1234 and duration 5000 give 123400 / 5000 = 24, not
            // 24.68.
            float rate = 100L * position / duration;
            progressBar.setProgress(rate);
        }
    }

    /**
     * 设置播放状态
     */
    private void setPlayingState(boolean playing) {
        // While playing, the button shows the pause selector, offering to pause; otherwise it
        // shows the play selector.
        playButton.setImageResource(playing ? R.drawable.buke_bottom_player_pause_selector
                : R.drawable.buke_bottom_player_play_selector);
    }

    public void setPlayerVisibility(int visibility) {
        // A no-op until attachFragment has created the bar.
        if (playerView != null) {
            playerView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(playerView, visibility);
        }
    }


    private void togglePlayAudioPage() {
        // With no section loaded there is nothing to show, so taps on the bar's content do
        // nothing.
        if (playManager == null || playManager.getCurrentSection() == null) {
            return;
        }
        // Toggles like the list button: an added page is removed; otherwise a new
        // PlayAudioFragment is made with the current section id under bundle_args_section_id.
        if (playAudioFragment != null && playAudioFragment.isAdded()) {
            ((NavigateActivity) hostFragment.getActivity()).removeSubFragment(playAudioFragment);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("bundle_args_section_id", playManager.getCurrentSection().sectionId);
            playAudioFragment = BaseUIFragment.newFragment(hostFragment.getActivity(), PlayAudioFragment.class);
            playAudioFragment.setArguments(bundle);
            playAudioFragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
            ((NavigateActivity) hostFragment.getActivity()).addSubFragment(playAudioFragment);
        }
    }

    private void showBuffering() {
        bufferingImage.setVisibility(View.VISIBLE);
        // A new animator is built on each buffering event; the one stored before is cancelled
        // first, because hideBuffering cancels only the one stored last.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        // Spins the image once every 1500 ms at constant speed, repeating until hideBuffering or
        // the next showBuffering cancels it.
        rotateAnimator = ObjectAnimator.ofFloat(bufferingImage, "rotation", 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setDuration(1500);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.INFINITE);
        rotateAnimator.start();
    }

    private void hideBuffering() {
        // Works even if showBuffering never ran, since the animator is null-checked.
        bufferingImage.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }
}
