/*
 * Runnable that runs one GrowingIO exposure pass over the tracked views.
 */
package com.cyvorio.rc.commons.utils;

 final class TrackVisibleViewsTask implements Runnable {
    @Override
    public void run() {
        VisableLogUtil.trackVisibleViews();

    }
}
