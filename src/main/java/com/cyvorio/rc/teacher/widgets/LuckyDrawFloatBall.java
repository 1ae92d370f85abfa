/*
 * Draggable floating lucky-draw button built on AbstractDragRelativeLayout: getLayoutId names its
 * layout and bindView wires the given view. A tap on that view calls the OnShowDialogListener if
 * one is set, and otherwise does nothing.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;

public class LuckyDrawFloatBall extends AbstractDragRelativeLayout {

    private final String className = this.getClass().getSimpleName();
    private LottieAnimationView animationView;
    private OnShowDialogListener dialogListener;

    public LuckyDrawFloatBall(Context context) {
        super(context);
    }

    public LuckyDrawFloatBall(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LuckyDrawFloatBall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindView(View view) {
        // Keeps the Lottie view with id action and puts the click handler on the whole bound view.
        // The listener is read at click time, so it can be set before or after this runs.
        animationView = (LottieAnimationView) view.findViewById(R.id.action);
        view.setOnClickListener(new OnClickListener(){
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(dialogListener!=null){
                    dialogListener.onShow();
                }
            }
        });
    }

    public void setOnShowDialogListener(OnShowDialogListener listener){
        this.dialogListener = listener;
    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_lucky_draw_float_ball;
    }

    public interface OnShowDialogListener{
        void onShow();
    }
}
