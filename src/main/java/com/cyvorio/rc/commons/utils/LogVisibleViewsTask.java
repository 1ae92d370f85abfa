/*
 * Runnable that runs one BoxLogUtils exposure pass over the tracked views.
 */
package com.cyvorio.rc.commons.utils;

 final class LogVisibleViewsTask implements Runnable {
    @Override
    public void run() {
        VisableLogUtil.logVisibleViews();

    }
}
