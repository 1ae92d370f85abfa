package com.solsabex.framework.service.audio.listener;

/**
 * seek 的结果
 */
public interface SeekCompleteListener {
    void onSeekComplete(boolean success);
}
