package com.cyvorio.rc.teacher.widgets.video;

import com.cyvorio.fs.xutils.video.FSVideoGestureListener;

/**
 * Gesture callbacks of VideoGestureRelativeLayout, the same as FSVideoGestureListener: a vertical
 * drag on the left half is brightness, on the right half volume, and a horizontal drag seeks.
 */
public interface VideoGestureListener extends FSVideoGestureListener {
}
