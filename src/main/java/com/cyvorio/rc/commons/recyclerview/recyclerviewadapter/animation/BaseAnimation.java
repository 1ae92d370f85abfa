/*
 * Contract for building the animators to run on a given item view.
 */
package com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.animation;

import android.animation.Animator;
import android.view.View;

/**
 * 动画接口
 */
public interface BaseAnimation {
    Animator[] createAnimators(View view);
}
