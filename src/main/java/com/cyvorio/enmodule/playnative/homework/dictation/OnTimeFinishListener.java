/*
 * Declares one no-argument callback, onTimeFinished, for implementers to receive.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

public interface OnTimeFinishListener {
    void onTimeFinished();
}
