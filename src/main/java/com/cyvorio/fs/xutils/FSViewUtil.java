/*
 * Shows and hides views with 200 ms accelerate-decelerate animations through nineoldandroids.
 * slideView moves a view along y, and fadeView scales it to or from zero and toggles its
 * visibility. Each acts only when the view's current state differs from the one requested, or when
 * reCal forces it. For a view that has not been laid out yet, with height 0, a one-shot pre-draw
 * listener repeats the call with reCal set. The keyboard helpers are separate from the animation
 * code.
 */
package com.cyvorio.fs.xutils;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class FSViewUtil {

	public static void slideView(final View view,
								 final int translationY,
								 final boolean isShow,
								 final boolean animate,
								 boolean reCal) {

		// A view counts as shown when it is visible on screen and has no y translation.
		if ((view.isShown() && ViewHelper.getTranslationY(view) == 0) != isShow || reCal) {

			int height = view.getHeight();
			if (height == 0 && !reCal) {
				ViewTreeObserver viewTreeObserver = view
						.getViewTreeObserver();
				if (viewTreeObserver.isAlive()) {
					// The listener removes itself so that it fires only once. Setting reCal on the
					// retry keeps it from waiting again if the height is still 0.
					viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {

							ViewTreeObserver viewTreeObserver = view
									.getViewTreeObserver();
							if (viewTreeObserver.isAlive()) {
								viewTreeObserver.removeOnPreDrawListener(this);
							}
							FSViewUtil.slideView(view, translationY, isShow, animate, true);
							return true;
						}
					});
					// Returning here leaves all the work to the listener. If the observer is not
					// alive, the code falls through and slides using height 0.
					return;
				}
			}

			// Hiding sets the translation to the view's height plus translationY: height 120 and
			// translationY 40 put the view 160 pixels below its laid-out position.
			int hiddenY = isShow ? 0 : translationY + height;
			if (animate) {
				ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200)
						.translationY(hiddenY).start();
			} else {
				ViewHelper.setTranslationY(view, hiddenY);
			}
		}
	}

	public static void fadeView(final View view , final boolean isShow, boolean reCal) {
		if (view.isShown() != isShow || reCal) {

			int height = view.getHeight();
			if (height == 0 && !reCal) {
				ViewTreeObserver viewTreeObserver = view
						.getViewTreeObserver();
				if (viewTreeObserver.isAlive()) {
					viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {

							ViewTreeObserver viewTreeObserver = view
									.getViewTreeObserver();
							if (viewTreeObserver.isAlive()) {
								viewTreeObserver.removeOnPreDrawListener(this);
							}
							FSViewUtil.fadeView(view, isShow, true);
							return true;
						}
					});
					return;
				}
			}


			if (isShow) {
				view.setVisibility(View.VISIBLE);
				VdsAgent.onSetViewVisibility(view, View.VISIBLE);
				// The listener is cleared because the animator keeps the last one set. Without
				// this, a pending hide listener would set the view GONE at the end of this show
				// animation.
				ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator())
						.setDuration(200).scaleX(1).scaleY(1).setListener(null).start();
			} else {
				ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).
						setDuration(200).scaleX(0).scaleY(0).setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// GONE is set only after the shrink ends, so the animation stays visible
						// while it runs.
						view.setVisibility(View.GONE);
						VdsAgent.onSetViewVisibility(view, View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).start();
			}
		}

	}

	public static void toggleKeyboard(Activity activity) {
		if (activity == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard only when the input method manager reports an active input.
		if (imm.isActive())
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Same check as FSUtils.hideKeyboard: nothing happens when softInputMode is exactly
		// SOFT_INPUT_STATE_HIDDEN or no view has focus.
		boolean result = activity.getWindow().getAttributes().softInputMode
				            == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
		if (!result && activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
