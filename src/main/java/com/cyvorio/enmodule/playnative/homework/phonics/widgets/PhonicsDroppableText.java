/*
 * A drop slot for phonics answer cards. When the drag framework passes a draggable to capture, the
 * slot keeps it along with the framework's callback, and hands PhonicsDraggableText captures to
 * its own listener. The listener decides what happens next, and notifyCaptured later forwards
 * completion to the framework callback. setDropText then shows the slot's answer in a card style
 * sized by count and marks the slot dropped.
 */
package com.cyvorio.enmodule.playnative.homework.phonics.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.hyean.dd.IDraggable;
import com.hyean.dd.IDroppable;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

@SuppressLint("AppCompatCustomView")
public class PhonicsDroppableText extends TextView implements IDroppable {
    private EnQuestionInfo.PhonicsDropInfo dropInfo;
    private IDraggable capturedDraggable;
    private CaptureListener captureListener;
    private IDroppable.CaptureListener captureCallback;
    private boolean dropped;

    public PhonicsDroppableText(Context context) {
        super(context);
        setup();
    }

    public PhonicsDroppableText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public PhonicsDroppableText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        setTypeface(TypefaceUtils.getSecondaryTypeface());
        setGravity(Gravity.CENTER);
        // Default text color for the slot; setDropText changes size and background but keeps this
        // color.
        setTextColor(Color.parseColor("#fc7f33"));
    }

    public EnQuestionInfo.PhonicsDropInfo getDropInfo() {
        return dropInfo;
    }

    public void setDropInfo(EnQuestionInfo.PhonicsDropInfo dropInfo) {
        this.dropInfo = dropInfo;
    }

    @Override
    public void setCapturing(boolean b) {

    }

    @Override
    public void capture(IDraggable iDraggable,  IDroppable.CaptureListener callback) {
        // Both are stored even when the draggable is not a PhonicsDraggableText, so
        // getCapturedDraggable and notifyCaptured still work for it.
        capturedDraggable = iDraggable;
        captureCallback = callback;
        // instanceof is false for null, so a null draggable is stored as null and fires no
        // listener.
        if (capturedDraggable != null && capturedDraggable instanceof PhonicsDraggableText) {
            if (captureListener != null) captureListener.onCapture(
                    (PhonicsDraggableText) iDraggable, this);
        }
    }

    @Override
    public IDraggable getCapturedDraggable() {
        return capturedDraggable;
    }

    public interface CaptureListener {
        void onCapture(PhonicsDraggableText draggable, PhonicsDroppableText droppable);
    }

    public void setCaptureListener(CaptureListener captureListener) {
        this.captureListener = captureListener;
    }

    public boolean isDropped() {
        return dropped;
    }

    public void clearCaptured() {
        // Only the draggable is cleared; the stored callback stays, so notifyCaptured can still
        // fire it.
        capturedDraggable = null;
    }

    public void setDropText(int count) {
        // setDropInfo must be called first, because dropInfo is used here without a null check.
        setText(dropInfo.dropId);
        // A count below five picks 30dp text and the first background, five or more picks 18dp
        // text and the second; e.g. count 4 gets the large style, count 5 the small one.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, count < 5 ? 30 : 18);
        setBackgroundResource(count < 5 ? R.drawable.phonics_card_shadow_3dp_corner_19dp : R.drawable.phonics_card_shadow_2dp_corner_12dp);
        // Nothing in this class sets the flag back to false.
        dropped = true;
    }

    public void notifyCaptured() {
        if (captureCallback != null) {
            captureCallback.onCaptured();
        }
    }
}
