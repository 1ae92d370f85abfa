/*
 * Provides static helpers for Android views: one slides a view vertically, one shows or hides a
 * view by scaling it, and one puts icons on keyboard keys. The two animation helpers share the
 * same gating: they act only when the view's shown state differs from the request or a force flag
 * is set. If the view has not been measured yet, they wait for the next pre-draw pass and then
 * call themselves again with the force flag on. The keyboard helper finds each key by its view tag
 * and hands it to setImageIconResource, which skips missing keys and keys that are not ImageViews.
 */
package com.cyvorio.rc.commons.player.utils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.keyboard.BaseKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Only static methods; no state is kept between calls.
 */
public class ViewUtil {

    /**
     * 滑动视图
     *
     * @param view      视图对象
     * @param offset    偏移量
     * @param show      是否展示
     * @param doAnim    是否需要动画
     * @param forceDraw 是否强制绘制
     */
    public static void slideVertically(final View view, final int offset, final boolean show, final boolean doAnim, boolean forceDraw) {
        // isShown reflects visibility and attachment, not translation, so a view slid off-screen
        // while still VISIBLE still counts as shown; bringing it back with show true needs
        // forceDraw true.
        if (view.isShown() != show || forceDraw) {
            int height = view.getHeight();
            // A height of 0 usually means the view is not laid out yet, and the hide offset would
            // then leave out the view's own height, so the work is put off until the view has been
            // measured.
            if (height == 0 && !forceDraw) {
                ViewTreeObserver vto = view.getViewTreeObserver();
                // If the observer is no longer alive, no listener is added and the code falls
                // through, using height 0 in the offset.
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver observer = view.getViewTreeObserver();
                            if (observer.isAlive()) {
                                // The listener removes itself first so it fires only once;
                                // otherwise every later frame would run the slide again.
                                observer.removeOnPreDrawListener(this);
                            }
                            // The recursive call passes forceDraw true, so it skips both the
                            // shown-state check and the height-0 check and cannot defer a second
                            // time.
                            slideVertically(view, offset, show, doAnim, true);
                            // Returning true lets the current frame draw as planned.
                            return true;
                        }
                    });
                    return;
                }
            }

            int translationY;
            // Hiding moves the view down by its own height plus the extra offset. For example,
            // with offset 20 and height 100 it moves 120 px down; showing always returns it to 0.
            translationY = show ? 0 : offset + height;

            if (doAnim) {
                // Animates over 200 ms with ease-in-out timing; visibility is never changed, only
                // the Y translation.
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).translationY(translationY).start();
            } else {
                ViewHelper.setTranslationY(view, translationY);
            }
        }
    }

    /**
     * Shows the view by scaling it up to full size, or hides it by shrinking it to nothing and
     * then setting it GONE; the deferral and force logic match slideVertically.
     */
    public static void fadeVisibility(final View target, final boolean visible, boolean forceRun) {
        if (target.isShown() != visible || forceRun) {

            int height = target.getHeight();
            // The height is used only for this check. An unmeasured view waits for one pre-draw
            // pass before it animates.
            if (height == 0 && !forceRun) {
                ViewTreeObserver vto = target.getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver observer = target.getViewTreeObserver();
                            if (observer.isAlive()) {
                                observer.removeOnPreDrawListener(this);
                            }
                            // forceRun true on re-entry skips both checks, so the deferral happens
                            // at most once per call.
                            fadeVisibility(target, visible, true);
                            return true;
                        }
                    });
                    return;
                }
            }

            if (visible) {
                // Visibility must be set before the scale animation starts, or a GONE view would
                // grow while invisible; VdsAgent is then told about the change.
                target.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(target, View.VISIBLE);
                // The view's property animator is reused across calls, so clearing the listener
                // stops an earlier hide listener from setting the view GONE when this show
                // animation ends. Scale is not reset first, so a view that was hidden by this
                // method grows from 0.
                ViewPropertyAnimator.animate(target).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).scaleX(1.0F).scaleY(1.0F).setListener(null).start();
            } else {
                // Shrinks to scale 0 in 200 ms; the view stays VISIBLE while it shrinks, so the
                // animation can be seen.
                ViewPropertyAnimator.animate(target).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200L).scaleX(0.0F).scaleY(0.0F).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // GONE is set only when the animation ends, and VdsAgent is told. If a
                        // later show call clears this listener before the end, the view stays
                        // visible.
                        target.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(target, View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).start();
            }
        }
    }


    /**
     * 设置键盘图标
     * type:1、标准计算键盘
     * 2、对错键盘
     * 3、不等符号对比键盘
     * 4、竖式计算键盘
     * 5、小数填空键盘
     * 6、代数X,Y,Z键盘
     * 10、乘法竖式键盘
     * 11、除法竖式键盘
     */
    public static void setKeyboardIcons(IKeyBoardView boardView, int type) {
        // BaseKeyBoard is checked before KeyBoardView, so an object of both types gets only this
        // branch. A board of neither type gets no icons.
        if (boardView instanceof BaseKeyBoard) {
            BaseKeyBoard keyBoard = (BaseKeyBoard) boardView;
            setImageIconResource(keyBoard.getView().findViewWithTag("\u00b2"), R.drawable.keyboard_ic_square_new);
            // Each lookup searches the board's view tree by tag; keys that a layout lacks return
            // null and are skipped.
            switch (type) {
                case 10:
                    setImageIconResource(keyBoard.getView().findViewWithTag("0"), R.drawable.keyboard_0_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("1"), R.drawable.keyboard_1_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("2"), R.drawable.keyboard_2_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("3"), R.drawable.keyboard_3_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("4"), R.drawable.keyboard_4_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("5"), R.drawable.keyboard_5_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("6"), R.drawable.keyboard_6_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("7"), R.drawable.keyboard_7_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("8"), R.drawable.keyboard_8_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("9"), R.drawable.keyboard_9_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("."), R.drawable.keyboard_point_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("+"), R.drawable.keyboard_add_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("-"), R.drawable.keyboard_subtract_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_multiply_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_divide_new);
                    break;
                case 1:
                    setImageIconResource(keyBoard.getView().findViewWithTag("0"), R.drawable.keyboard_0_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("1"), R.drawable.keyboard_1_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("2"), R.drawable.keyboard_2_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("3"), R.drawable.keyboard_3_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("4"), R.drawable.keyboard_4_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("5"), R.drawable.keyboard_5_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("6"), R.drawable.keyboard_6_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("7"), R.drawable.keyboard_7_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("8"), R.drawable.keyboard_8_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("9"), R.drawable.keyboard_9_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("."), R.drawable.keyboard_point_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("+"), R.drawable.keyboard_big_add_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("-"), R.drawable.keyboard_big_subtract_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_big_multiply_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_big_divide_new);
                    break;
                case 2:
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u221a"), R.drawable.icon_judge_question_right_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00d7"), R.drawable.icon_judge_question_wrong_new);
                    break;
                case 3:
                    setImageIconResource(keyBoard.getView().findViewWithTag(">"), R.drawable.keyboard_bigger_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("<"), R.drawable.keyboard_smaller_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("="), R.drawable.keyboard_equivalent_new);
                    break;
                // Type 4 sets only the four big operator icons; digits and the point keep whatever
                // they had.
                case 4:
                    setImageIconResource(keyBoard.getView().findViewWithTag("+"), R.drawable.keyboard_big_add_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("-"), R.drawable.keyboard_big_subtract_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_big_multiply_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_big_divide_new);
                    break;
                // Type 5 sets the digits and the decimal point only.
                case 5:
                    setImageIconResource(keyBoard.getView().findViewWithTag("0"), R.drawable.keyboard_0_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("1"), R.drawable.keyboard_1_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("2"), R.drawable.keyboard_2_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("3"), R.drawable.keyboard_3_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("4"), R.drawable.keyboard_4_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("5"), R.drawable.keyboard_5_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("6"), R.drawable.keyboard_6_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("7"), R.drawable.keyboard_7_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("8"), R.drawable.keyboard_8_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("9"), R.drawable.keyboard_9_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("."), R.drawable.keyboard_point_new);
                    break;
                case 6:
                    setImageIconResource(keyBoard.getView().findViewWithTag("x"), R.drawable.keyboard_big_x_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("y"), R.drawable.keyboard_big_y_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("z"), R.drawable.keyboard_big_z_new);
                    break;
                default:
                    setImageIconResource(keyBoard.getView().findViewWithTag("0"), R.drawable.keyboard_0_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("1"), R.drawable.keyboard_1_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("2"), R.drawable.keyboard_2_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("3"), R.drawable.keyboard_3_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("4"), R.drawable.keyboard_4_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("5"), R.drawable.keyboard_5_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("6"), R.drawable.keyboard_6_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("7"), R.drawable.keyboard_7_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("8"), R.drawable.keyboard_8_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("9"), R.drawable.keyboard_9_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("10"), R.drawable.keyboard_10_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("11"), R.drawable.keyboard_11_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("12"), R.drawable.keyboard_12_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("13"), R.drawable.keyboard_13_new);

                    setImageIconResource(keyBoard.getView().findViewWithTag("."), R.drawable.keyboard_point_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("+"), R.drawable.keyboard_add_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("-"), R.drawable.keyboard_subtract_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_multiply_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_divide_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag(">"), R.drawable.keyboard_bigger_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("<"), R.drawable.keyboard_smaller_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("="), R.drawable.keyboard_equivalent_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("\u221a"), R.drawable.icon_judge_question_right_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag("("), R.drawable.keyboard_left_parentheses_new);
                    setImageIconResource(keyBoard.getView().findViewWithTag(")"), R.drawable.keyboard_right_parentheses_new);
                    break;
            }
        } else if (boardView instanceof KeyBoardView) {
            KeyBoardView keyBoardView = (KeyBoardView) boardView;
            // Also sets the delete, line-break and square-bracket keys, which the BaseKeyBoard
            // branch never sets.
            setImageIconResource(keyBoardView.getView().findViewWithTag("del"), R.drawable.delete_icon_pressed_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("break_line"), R.drawable.keyboard_break_line_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("("), R.drawable.keyboard_left_parentheses_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag(")"), R.drawable.keyboard_right_parentheses_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("["), R.drawable.keyboard_left_square_brackets_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("]"), R.drawable.keyboard_right_square_brackets_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("0"), R.drawable.keyboard_0_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("1"), R.drawable.keyboard_1_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("2"), R.drawable.keyboard_2_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("3"), R.drawable.keyboard_3_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("4"), R.drawable.keyboard_4_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("5"), R.drawable.keyboard_5_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("6"), R.drawable.keyboard_6_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("7"), R.drawable.keyboard_7_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("8"), R.drawable.keyboard_8_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("9"), R.drawable.keyboard_9_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("10"), R.drawable.keyboard_10_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("11"), R.drawable.keyboard_11_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("12"), R.drawable.keyboard_12_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("13"), R.drawable.keyboard_13_new);

            setImageIconResource(keyBoardView.getView().findViewWithTag("."), R.drawable.keyboard_point_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("+"), R.drawable.keyboard_add_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("-"), R.drawable.keyboard_subtract_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_multiply_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_divide_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag(">"), R.drawable.keyboard_bigger_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("<"), R.drawable.keyboard_smaller_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("="), R.drawable.keyboard_equivalent_new);

            setImageIconResource(keyBoardView.getView().findViewWithTag("\u221a"), R.drawable.icon_judge_question_right_new);
            setImageIconResource(keyBoardView.getView().findViewWithTag("\u00d7"), R.drawable.icon_judge_question_wrong_new);


            if (type == 11) {
                setImageIconResource(keyBoardView.getView().findViewWithTag("+"), R.drawable.keyboard_add_new);
                setImageIconResource(keyBoardView.getView().findViewWithTag("-"), R.drawable.keyboard_subtract_new);
                setImageIconResource(keyBoardView.getView().findViewWithTag("\u00d7"), R.drawable.keyboard_multiply_new);
                setImageIconResource(keyBoardView.getView().findViewWithTag("\u00f7"), R.drawable.keyboard_divide_new);
            }
        }
    }

    /**
     * Sets a drawable resource on a key found by tag; a missing view or a view that is not an
     * ImageView is skipped without error.
     */
    public static void setImageIconResource(View view, int resId) {
        if (view == null) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        }
    }
}
