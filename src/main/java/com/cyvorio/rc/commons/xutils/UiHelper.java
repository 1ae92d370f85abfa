/*
 * Shows and hides views with short eased animations through the nineoldandroids animator, and also
 * runs a shake animation and hides the soft keyboard. animateSlide and animateFade return early
 * when the view is already in the requested state unless force is set. If the view has not been
 * measured yet, they register a one-shot pre-draw listener that calls them again with force set,
 * so the retry runs past both checks. Visibility changes made while fading are also reported to
 * VdsAgent.
 */
package com.cyvorio.rc.commons.xutils;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UiHelper {
	
	public static void animateSlide(final View view, final int offset, final boolean show, final boolean animate, boolean force) {
		
		// For show, the view must also already be at translation 0 before the call is skipped;
		// force always bypasses this check.
		if (view.isShown() == show && (!show || ViewHelper.getTranslationY(view) == 0) && !force) 
			return;
		
		int height = view.getHeight();
		// 尚未测量出高度时，等到绘制前再执行
		if(height == 0 && !force) {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            if(vto.isAlive()) {
                // The listener removes itself so it runs only once, then repeats the call with
                // force set; returning true lets the frame draw. If the observer is not alive,
                // execution falls through and slides using a height of 0.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        ViewTreeObserver vto = view.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.removeOnPreDrawListener(this);
                        }
                        animateSlide(view, offset, show, animate, true);
                        return true;
                    }
                });
                return;
            }
        }
		
		// Hiding moves the view down by its height plus the offset, e.g. height 120 and offset 20
		// give 140; showing brings it back to 0.
		final int translationY = show ? 0 : height + offset;
		
		// Runs a 200 ms accelerate-decelerate animation, or jumps straight to the target when
		// animate is false.
		if (animate) {
			ViewPropertyAnimator.animate(view).
				setInterpolator(new AccelerateDecelerateInterpolator()).
				setDuration(200L).translationY(translationY).start();
		} else {
			ViewHelper.setTranslationY(view, translationY);
		}
	}
	
	public static void animateFade(final View view, final boolean show, boolean force) {
		
		// Fading works by scaling and uses isShown as the current state.
		if (view.isShown() == show && !force) 
			return;
		// 尚未测量出高度时，等到绘制前再执行
		if(view.getHeight() == 0 && !force) {
			final ViewTreeObserver vto = view.getViewTreeObserver();
			if(vto.isAlive()) {
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						ViewTreeObserver vto = view.getViewTreeObserver();
						if (vto.isAlive()) {
							vto.removeOnPreDrawListener(this);
						}
						animateFade(view, show, true);
						return true;
					}
				});
				return;
			}
		}

				// The view is made VISIBLE before scaling up so it can be seen while growing;
				// setListener(null) drops any listener left by an earlier hide, so its GONE
				// callback is not attached to this animation.
				if (show) {
                    view.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(view, View.VISIBLE);
					ViewPropertyAnimator.animate(view).
						setInterpolator(new AccelerateDecelerateInterpolator()).
						setDuration(200L).
						setListener(null).
						scaleX(1f).
						scaleY(1f).
						start();
				} else {
					// The view is scaled to 0 and set GONE only when the animation ends; a
					// cancelled hide leaves it visible.
					ViewPropertyAnimator.animate(view).
						setInterpolator(new AccelerateDecelerateInterpolator()).
						setDuration(200L).
						scaleX(0f).
						scaleY(0f).
						setListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationEnd(Animator arg0) {
	                            view.setVisibility(View.GONE);
	                            VdsAgent.onSetViewVisibility(view, View.GONE);
							}
							@Override
							public void onAnimationStart(Animator arg0) {
							}
							@Override
							public void onAnimationCancel(Animator arg0) {
							}				
							@Override
							public void onAnimationRepeat(Animator arg0) {
							}						
						}).start();
				}
				
	}


	public static void shakeView(View view){
		// The shake animation resource is loaded again on each call.
		Animation shakeAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.shake);
		view.startAnimation(shakeAnim);
	}

	/**
	 * 隐藏键盘
	 * @param activity
	 * @param view
     */
	public static void hideKeyboard(Context activity, View view){
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
