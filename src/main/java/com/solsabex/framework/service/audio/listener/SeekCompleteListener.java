/*
 * Default methods chain synonyms: onSeekResult calls onSeekComplete(boolean), and
 * onSeekComplete(long) calls onSeekTo, which calls onSeekPositionChange; onSeekStart stands alone.
 * Overriding a link cuts off the methods after it.
 */
package com.solsabex.framework.service.audio.listener;

/**
 * seek 的开始、结果与 seek 到的位置（毫秒）。覆盖同义方法中的一个即可。
 */
public interface SeekCompleteListener {

    default void onSeekStart(long position) {
    }

    default void onSeekResult(boolean success) {
        onSeekComplete(success);
    }

    default void onSeekComplete(boolean success) {
    }

    default void onSeekComplete(long position) {
        onSeekTo(position);
    }

    default void onSeekTo(long position) {
        onSeekPositionChange(position);
    }

    default void onSeekPositionChange(long position) {
    }
}
