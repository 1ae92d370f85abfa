/*
 * Contract for producing the animators to run on a given view.
 */
package com.cyvorio.fs.widgets.recyclerviewadapter.animation;

import android.animation.Animator;
import android.view.View;

public interface FSBaseAnimation {
    Animator[] getAnimators(View view);
}
