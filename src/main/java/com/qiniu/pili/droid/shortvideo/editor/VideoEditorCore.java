/*
 * Coordinates the editor's preview and save. As a filter listener, each frame passes through the
 * user callback and the filter chain, and then posts overlay visibility updates based on the
 * player's position. save hands the duration to VideoSaver, plus the output size and frame rate
 * when the chain knows a video format. onCompletion notifies the player listener and resets the
 * audio player to the clip start. Package-private fields are shared with OverlayFilterListener and
 * SaveRetryListener.
 */
package com.qiniu.pili.droid.shortvideo.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;
import com.qiniu.pili.droid.shortvideo.PLVideoPlayerListener;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.qiniu.pili.droid.shortvideo.filter.chain.FilterChain;
import com.qiniu.pili.droid.shortvideo.player.AudioPlayer;
import com.qiniu.pili.droid.shortvideo.player.VideoPlayer;
import com.qiniu.pili.droid.shortvideo.transcoder.audio.AudioSource;
import com.qiniu.pili.droid.shortvideo.util.MediaUtils;

import java.util.List;

/**
 * 处理编辑中的滤镜、叠加视图和视频保存
 */

public class VideoEditorCore implements MediaPlayer.OnCompletionListener, PLVideoFilterListener {

    /**
     * This audio player is acted on in onCompletion only when audioSource is also set.
     */
    private AudioPlayer transcodeController;

    /**
     * 视频保存
     */
    private VideoSaver videoSaver;

    /**
     * The preview player supplies the overlay offsets and the playback position, receives the
     * output size, and is stopped before a retried save.
     */
    VideoPlayer previewInfo;

    /**
     * 滤镜链
     */
    FilterChain filterChain;

    /**
     * 叠加
     */
    List<OverlayEntry> overlays;

    /**
     * 输出宽
     */
    int outputWidth;

    /**
     * 输出高
     */
    int outputHeight;

    /**
     * 视频的持续时间（长度MS）
     */
    private long durationMs;

    /**
     * 视频的持续时间（长度S）
     */
    protected double durationSec;

    /**
     * 预览宽
     */
    int width;

    /**
     * 预览高
     */
    int height;

    /**
     * 是否正在保存
     */
    volatile boolean saving;

    /**
     * 是否需要重试转码
     */
    boolean needsTranscodeRetry;

    /**
     * 音频
     */
    private AudioSource audioSource;

    /**
     * 视频编辑播放监听
     */
    private PLVideoPlayerListener playerListener;
    /**
     * The user filter callback runs first on each frame and also receives the surface events.
     */
    private PLVideoFilterListener filterListener;
    /**
     * Decides whether onCompletion starts or pauses the audio player.
     */
    private boolean restartOnComplete;

    /**
     * 保存监听
     */
    PLVideoSaveListener saveListener;

    /**
     * On completion.
     * <p>
     * 播放结束时通知监听，并处理音频播放
     *
     * @param mp the mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerListener != null) {
            playerListener.onCompletion();
        }
        if (transcodeController != null && audioSource != null) {
            if (restartOnComplete) {
                transcodeController.start();
            } else {
                transcodeController.pause();
            }
            // After the start or pause, the audio is moved back to the clip's start position so it
            // lines up with the restarted video.
            transcodeController.seekTo(audioSource.getClip().getStartPosition());
        }
    }


    /**
     * Pairs an overlay view with a time window in milliseconds; the editor reference supplies the
     * video length.
     */
    class OverlayEntry {
        private View view;
        private long startTime;
        private long overlayDuration;
        VideoEditorCore editor;


        public View getView() {
            return view;
        }

        public boolean isActiveAt(long time) {
            // A duration at least as long as the video (durationSec * 1000) makes the overlay
            // open-ended from startTime. Otherwise the window is inclusive; for example, start
            // 2000 and duration 3000 is active from 2000 to 5000.
            return (overlayDuration >= (long) (editor.durationSec * 1000)) ?
                    (time >= startTime) :
                    (time >= startTime && time <= startTime + overlayDuration);
        }
    }

    /**
     * Snapshot view bitmap.
     * <p>
     * 将View绘制成一个bitmap
     *
     * @param view the view
     * @return the bitmap
     */
    public Bitmap snapshotView(View view) {
        // The bitmap matches the view's current size; Bitmap.createBitmap throws if the width or
        // height is 0.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The view is laid out again at its existing bounds before it is drawn into the bitmap.
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    void save(PLVideoSaveListener listener) {
        // The only place that sets this flag to true is SaveRetryListener, just before its retry
        // call.
        if (needsTranscodeRetry) {
            // Stop video player which hold the media codec
            previewInfo.stop();
        }
        videoSaver.setDuration(durationSec);

        // With a known format, the output size and the format's frame rate are passed explicitly;
        // otherwise the saver's shorter overload is used.
        if (filterChain.getVideoFormat() != null) {
            int fps = MediaUtils.getFrameRate(filterChain.getVideoFormat());
            videoSaver.save(outputWidth, outputHeight, fps, listener);
        } else {
            videoSaver.save(listener);
        }
    }

    /**
     * On surface created.
     */
    @Override
    public void onSurfaceCreated() {
        if (filterListener != null) {
            filterListener.onSurfaceCreated();
        }
    }

    /**
     * On surface changed.
     * <p>
     * 监听视频预览的大小发生变化时触发的函数
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        // The preview size is stored for OverlayFilterListener, which uses it to compute the
        // content area.
        this.width = width;
        this.height = height;
        if (filterListener != null) {
            filterListener.onSurfaceChanged(width, height);
        }
        // The output size goes to the player only when at least one dimension is set.
        if (outputWidth != 0 || outputHeight != 0) {
            previewInfo.setOutputSize(outputWidth, outputHeight);
        }
    }

    /**
     * On surface destroyed.
     */
    @Override
    public void onSurfaceDestroy() {
        // 释放滤镜组
        filterChain.release();
        if (filterListener != null) {
            filterListener.onSurfaceDestroy();
        }
    }

    /**
     * On draw frame.
     */
    @Override
    public int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix) {
        // 用户设置的滤镜回调
        if (filterListener != null) {
            int result = filterListener.onDrawFrame(texId, texWidth, texHeight, timestampNs, transformMatrix);
            // A result of zero or less keeps the original texture.
            if (result > 0) {
                texId = result;
            }
        }

        // 使用滤镜组链接设置的每个滤镜对视频进行滤镜
        if (!filterChain.isSetup()) {
            filterChain.setup(texWidth, texHeight);
        }

        texId = filterChain.drawFrame(texId);
        updateOverlayVisibility();
        return texId;
    }


    /**
     * 根据当前播放位置更新叠加视图的可见性
     */
    private void updateOverlayVisibility() {
        for (final OverlayEntry entry : overlays) {
            // post queues the change on the view's UI thread, so the visibility is not changed
            // from the frame-drawing call.
            entry.getView().post(new Runnable() {
                @Override
                public void run() {
                    // The overlay is visible only while the player's current position falls inside
                    // its window; otherwise it is INVISIBLE and keeps its layout space.
                    int realVisibility = (entry.isActiveAt(previewInfo.getCurrentPosition())) ? View.VISIBLE : View.INVISIBLE;
                    View view = entry.getView();
                    view.setVisibility(realVisibility);
                    // The same visibility change is reported to VdsAgent as well.
                    VdsAgent.onSetViewVisibility(view, realVisibility);
                }
            });
        }
    }
}
