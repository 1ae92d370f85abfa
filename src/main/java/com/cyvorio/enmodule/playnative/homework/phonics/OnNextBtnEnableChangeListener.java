/*
 * Callbacks through which a question view toggles or resets the host's next button.
 */
package com.cyvorio.enmodule.playnative.homework.phonics;

public interface OnNextBtnEnableChangeListener {
    void onNextBtnReset();

    void onNextBtnEnableChanged(boolean isEnable);
}
