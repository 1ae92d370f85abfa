/*
 * Scrolls the keyboard's operator list back to its first item over 2000 ms; keyboardView must be
 * set before run is called.
 */
package com.cyvorio.rc.commons.player.keyboard;

class ScrollToTopRunnable implements Runnable{
    DegenerateKeyBoardView keyboardView;
    @Override
    public void run() {
        keyboardView.operatorList.smoothScrollToPositionFromTop(0,0,2000);
    }
}
