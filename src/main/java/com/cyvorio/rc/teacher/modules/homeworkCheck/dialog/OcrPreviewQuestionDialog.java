/*
 * Lets the user pick a question number on a wheel. newInstance builds the dialog with align value
 * 12, no enter animation type and the bottom animation style. onCreateView reads minCount,
 * maxCount, step and currentCount from the bundle. It fills the wheel with minCount, minCount+step
 * and so on below maxCount, then maxCount itself, and centres the entry equal to currentCount. OK
 * parses the centred label and passes it to onNumberChosen, while cancel logs an event and closes.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.WheelView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * OcrPreivewQuestion选择题目dialog
 */

public class OcrPreviewQuestionDialog extends FrameDialog {

    private WheelView wheelView;

    /**
     * Static, so the value read from the most recent bundle is shared by every instance.
     */
    static int minCount = 0;

    int maxCount = 0;

    int step = 0;

    int currentCount = 0;

    public static OcrPreviewQuestionDialog newInstance(Activity activity, Bundle bundle) {
        OcrPreviewQuestionDialog dialog = FrameDialog.create(activity, OcrPreviewQuestionDialog.class, 0, bundle);
        dialog.setAlign(12);
        dialog.setAnimationType(AnimType.ANIM_NONE);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_BOTTOM);
        return dialog;
    }

    @Override
    public View onCreateView(Bundle bundle) {
        View view = View.inflate(getActivityIn(), R.layout.dialog_ocr_wheelview_question_number, null);
        // Without a bundle the fields keep their earlier values: 0 for a fresh instance, except
        // the shared minCount.
        if (bundle != null){
            minCount = bundle.getInt("minCount");
            maxCount = bundle.getInt("maxCount");
            step = bundle.getInt("step");
            currentCount = bundle.getInt("currentCount");
        }
        wheelView = (WheelView) view.findViewById(R.id.dialog_ocr_wheelview);
        int index = -1;
        int i = 0;
        // step must be positive for this loop to end. With min 1, max 10 and step 3 it adds 1, 4
        // and 7, leaving i at 3, the index the final 10 will take.
        for (int count =  minCount; count < maxCount; i++){
            wheelView.addItem(count + "");
            // A currentCount off the step grid, such as 5 in that example, matches nothing, so
            // index stays -1 and the wheel keeps its default centre.
            if (count == currentCount){
                index = i;
            }
            count += step;
        }
        // the last item is always maxCount
        if (currentCount == maxCount){
            index = i;
        }
        wheelView.addItem(maxCount + "");

        wheelView.setTextColor(Color.parseColor("#333333"));  //字体颜色
        wheelView.setTextSize(17);         //字体大小
        wheelView.setLineColor(Color.parseColor("#dfe3e5"));
        wheelView.setCircle(false);
        if(index != -1) {
            wheelView.setCenterItem(index);
        }
        view.findViewById(R.id.dialog_datepicker_time_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_datepicker_time_ok).setOnClickListener(clickListener);

        return view;
    }

    private OnOcrPreviewDialogListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.dialog_datepicker_time_cancel:
                    BoxLogUtils.logEvent("600298");
                    dismiss();
                    break;
                case R.id.dialog_datepicker_time_ok:
                    // No callback is made without a listener or a centred item, but the dialog
                    // still closes.
                    if(listener != null && wheelView.getCenterItem() != null) {
                        String label = (String) wheelView.getCenterItem();
                        int choseNumber = -1;
                        try {
                            // Labels are built from ints above; if parsing still fails, finally
                            // reports -1 to the listener.
                            choseNumber = Integer.parseInt(label);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            listener.onNumberChosen(choseNumber);
                        }
                    }
                    dismiss();
                    break;
            }
        }

    };

    public void setOnPreviewListener(OnOcrPreviewDialogListener listener){
        this.listener = listener;
    }

    public interface OnOcrPreviewDialogListener{
        void onNumberChosen(int number);
    }


}
