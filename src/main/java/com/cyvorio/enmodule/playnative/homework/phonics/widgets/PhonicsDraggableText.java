/*
 * A clickable answer card that the drag framework can pick up. On pickup, createGhost builds a
 * look-alike DraggableGhostText once, links it back to this card, plays a short grow animation on
 * it and hides the card. restore shows the card again. The ghost is cached in a public field, so
 * later pickups reuse it until resetGhost clears it. The attached answer info travels with the
 * card for whoever handles the drop.
 */
package com.cyvorio.enmodule.playnative.homework.phonics.widgets;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.hyean.dd.IDraggable;
import com.hyean.dd.IDraggableGhost;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

@SuppressLint("AppCompatCustomView")
public class PhonicsDraggableText extends TextView implements IDraggable {
    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private EnQuestionInfo.PhonicsAnswerInfo answerInfo;

    public DraggableGhostText ghost;

    public PhonicsDraggableText(Context context) {
        super(context);
        setup();
    }

    public PhonicsDraggableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PhonicsDraggableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setClickable(true);
    }

    public EnQuestionInfo.PhonicsAnswerInfo getAnswerInfo() {
        return answerInfo;
    }

    public void setAnswerInfo(EnQuestionInfo.PhonicsAnswerInfo answerInfo) {
        this.answerInfo = answerInfo;
    }

    @Override
    public IDraggableGhost createGhost() {
        // The ghost is built only on the first pickup and copies text and style at that moment, so
        // if the card's text changes later, call resetGhost to keep the ghost in step.
        if (ghost == null) {
            ghost = new DraggableGhostText(getContext());
            ghost.setText(getText());
            ghost.setTypeface(TypefaceUtils.getSecondaryTypeface());
            ghost.setGravity(Gravity.CENTER);
            ghost.setTextColor(getTextColors());
            // getTextSize returns pixels, so setting it in PX gives the ghost exactly the card's
            // text size at any density.
            ghost.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
            ghost.setNatureDraggable(this);
            // The ghost gets its own copy of this view's background Drawable.
            Drawable background = getBackground();
            // mutate keeps the ghost's copy from sharing state with the card's background; without
            // a constant state the same Drawable object is used.
            ghost.setBackgroundDrawable(background != null && background.getConstantState() != null
                    ? background.getConstantState().newDrawable(getResources()).mutate() : background);

            /* 重影放大进入动画 */
            AnimatorSet animatorSet = new AnimatorSet();
            // The ghost grows from 1.0 to 1.1 scale over 300 ms, and only when it is first built.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(ghost, "scaleX", 1.0f, 1.1f);
            ObjectAnimator scaleYAnimator =  ObjectAnimator.ofFloat(ghost, "scaleY", 1.0f, 1.1f);
            animatorSet.setDuration(300);
            animatorSet.play(scaleXAnimator).with(scaleYAnimator);
            animatorSet.start();
        }
        // INVISIBLE rather than GONE keeps the card's space in the layout while the ghost moves;
        // the change is also reported to the analytics agent.
        setVisibility(INVISIBLE);
        VdsAgent.onSetViewVisibility((View) this, INVISIBLE);
        return ghost;
    }

    @Override
    public void restore() {
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) this, VISIBLE);
    }

    public void resetGhost() {
        // The next createGhost then builds a fresh ghost from the card's current state.
        ghost = null;
    }
}
