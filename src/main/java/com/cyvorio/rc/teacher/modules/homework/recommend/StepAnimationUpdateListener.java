/*
 * Turns each frame of a float progress animation into step-one progress on the fragment's checking
 * view, and fires one-shot side effects on the fragment as the value passes fixed thresholds. Each
 * side effect is gated by its own pending flag, which the branch clears before acting, so it runs
 * at most once per arming. The fragment field must be set before the first frame arrives, because
 * every branch reads through it.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

class StepAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    /**
     * All six flags start false, so no branch fires until the owner sets the matching flag to
     * true.
     */
    boolean firstItemPending;
    boolean scrollLoadPending;
    boolean publishDonePending;
    boolean submitDonePending;
    boolean conditionDonePending;
    boolean completePending;

    TeachingAnalysisFragment fragment;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value is truncated with intValue, so a frame at 29.9 counts as 29 for every
        // threshold below.
        Float value = (Float) animation.getAnimatedValue();
        this.fragment.checkingView.setStepOne(value.intValue());
        // Fires only on a frame whose truncated value is exactly 0. It marks the first check item
        // as reached (status 1) and redraws the list.
        if (value.intValue() == 0 && firstItemPending) {
            firstItemPending = false;
            this.fragment.checkItems.get(0).status = 1;
            this.fragment.scrollAdapter.notifyDataSetChanged();
            firstItemPending = false;
        }
        // The window is 10 to 20 inclusive. If a single frame jumps from below 10 to above 20,
        // this branch never fires for that arming.
        if (value.intValue() >= 10 && value.intValue() <= 20 && scrollLoadPending) {
            scrollLoadPending = false;
            UiThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 50 ms post can run after the screen has closed, so the work is done only
                    // while the fragment is still visible.
                    if (fragment.isVisible()) {
                        if (fragment.fromMainRecommend) {
                            if (fragment.resultInfo != null) {
                                fragment.buildResultCategories(fragment.resultInfo);
                                fragment.bindResultSummary(fragment.resultInfo);
                            }
                        } else {
                            fragment.loadDefaultData(2);
                        }
                    }
                }
            }, 50);

        }
        // The three status bars finish at the fixed progress values 30, 60 and 95, triggering on
        // the first frame at or past each value.
        if (value.intValue() >= 30 && publishDonePending) {
            publishDonePending = false;
            this.fragment.publishState.finishLoading();
        }
        if (value.intValue() >= 60 && submitDonePending) {
            submitDonePending = false;
            this.fragment.submitState.finishLoading();
        }
        if (value.intValue() >= 95 && conditionDonePending) {
            conditionDonePending = false;
            this.fragment.conditionState.finishLoading();
        }

        // Needs a frame whose truncated value is exactly 100, which is the final frame when the
        // animator ends at 100. Starting the check animation here leads on to the checking view's
        // own end callback.
        if (value.intValue() == 100 && completePending) {
            completePending = false;
            this.fragment.checkingView.startCheckAnimation();
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("source", "0");
            BoxLogUtils.logEventWithParams("600333", hashMap, false);
        }
    }
}
