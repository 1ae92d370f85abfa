/*
 * Renders an audio placeholder inside laid-out text and, when tapped, toggles playback of its src
 * through the player_bus system service. A single static playingBlock marks which block is playing
 * across all instances, so starting one block moves the marker and isPlaying compares against it.
 * clear and stop reset the marker and redraw, and stop also stops the player. Icons come from
 * subclasses; the base class returns no bitmaps, so it reserves a 36dp square and draws nothing.
 */
package com.cyvorio.base.coretext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.cyvorio.base.service.audio.AudioListener;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;

/**
 * 音频块 #{"type":"audio","src":"..."}#：显示播放图标，点击后经播放器总线（"player_bus"）播放 src
 */
public class AudioBlock extends CYPlaceHolderBlock {

    /**
     * Content size in dp used when no start-play bitmap is supplied.
     */
    private static final int SIZE = 36;

    /** 正在播放的音频块 */
    private static AudioBlock playingBlock;

    private String src;
    private AudioListener listener;

    public AudioBlock(TextEnv textEnv, String data) {
        super(textEnv);
        init(data);
    }

    public void init(String data) {
        init(data, true);
    }

    /** 解析数据；monopoly 为 true 时独占一行 */
    public void init(String data, boolean monopoly) {
        // src is null when the data has no src key.
        src = DefaultBlockBuilder.parseData(data).optString("src", null);
        setAlignStyle(monopoly ? AlignStyle.Style_MONOPOLY : AlignStyle.Style_Normal);
    }

    public String getSrc() {
        return src;
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playingBlock == this;
    }

    /** 清除播放状态（播放器已由调用者停止） */
    public static void clear() {
        // Takes and nulls the marker before redrawing, so the old block draws its idle state.
        AudioBlock block = playingBlock;
        playingBlock = null;
        if (block != null) {
            block.postInvalidate();
        }
    }

    /** 回到页面时重画当前状态 */
    public void resume() {
        postInvalidate();
    }

    /** 停止本块的播放 */
    public void stop() {
        if (isPlaying()) {
            // Without a context or the service the player is not stopped, but the marker is still
            // cleared.
            Context context = getTextEnv().getContext();
            PlayerBusService playerBus = context == null ? null
                    : (PlayerBusService) context.getSystemService("player_bus");
            if (playerBus != null) {
                playerBus.stop();
            }
            clear();
        }
    }

    protected Bitmap getStartPlayBitmap() {
        return null;
    }

    protected Bitmap[] getPlayingBitmaps() {
        return null;
    }

    protected Bitmap[] getDownloadBitmaps() {
        return null;
    }

    @Override
    public int getContentWidth() {
        Bitmap bitmap = getStartPlayBitmap();
        // Size follows the start-play bitmap so the layout matches the drawn icon.
        return bitmap != null ? bitmap.getWidth() : SIZE * Const.DP;
    }

    @Override
    public int getContentHeight() {
        Bitmap bitmap = getStartPlayBitmap();
        return bitmap != null ? bitmap.getHeight() : SIZE * Const.DP;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getStartPlayBitmap();
        Bitmap[] playing = getPlayingBitmaps();
        // While playing, the last playing bitmap is drawn; the frames are not cycled here.
        if (isPlaying() && playing != null && playing.length > 0) {
            bitmap = playing[playing.length - 1];
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, getX() + getPaddingLeft(), getLineY() + getPaddingTop(), null);
        }
    }

    @Override
    public boolean onTouchEvent(int action, float touchX, float touchY) {
        // Only an ACTION_UP inside the block rect is handled; every other event returns false.
        if (action != MotionEvent.ACTION_UP || !getBlockRect().contains((int) touchX, (int) touchY)) {
            return false;
        }
        Context context = getTextEnv().getContext();
        PlayerBusService playerBus = context == null ? null
                : (PlayerBusService) context.getSystemService("player_bus");
        // With no player bus or an empty src, listener.a() is called instead of playing, and the
        // tap is still consumed.
        if (playerBus == null || src == null || src.length() == 0) {
            if (listener != null) {
                listener.a();
            }
            return true;
        }
        // Tapping the playing block stops the bus and clears the marker; tapping any other block
        // starts its src and makes it the marker.
        if (isPlaying()) {
            playerBus.stop();
            clear();
        } else {
            playerBus.play(new Song(true, src, null));
            playingBlock = this;
            postInvalidate();
        }
        return true;
    }
}
