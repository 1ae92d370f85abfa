/*
 * Shows one recognized answer for review and lets the teacher flip its check result. onCreateView
 * reads the Point under review and two origin flags from the arguments bundle. onViewCreatedImpl
 * then shows the picture held in bitmap and renders the answer's rich text, and styles the change
 * button by Point.selected. Tapping that button hands the same Point to an OnChangeResultListener
 * and logs one of eight event codes, chosen by selected, comeFromMutil and comeFrom. onDestroyImpl
 * recycles the bitmap.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 作业检查-更改批改结果
 */
public class HomeworkChangeCheckResultDialog extends FrameDialog implements View.OnClickListener{


    private ImageView closeButton, recognizedPicView;
    private TextView changeResultText;
    private QuestionTextView resultText;
    private OnChangeResultListener listener;
    /**
     * The answer under review; when it is null there is nothing to show, so the dialog dismisses
     * itself as soon as its view is built.
     */
    private Point resultPoint;
    private Bitmap bitmap;
    /**
     * Only compared with 0 when picking an event code, so any other value selects the second code
     * of each pair.
     */
    private int comeFrom;
    private boolean comeFromMutil;

    public interface OnChangeResultListener{
        void onChangeResult(Point point);
    }

    @Override
    public View onCreateView(Bundle bundle) {
        // A missing "come_from" key reads as 0 and a missing "come_from_mutil" as false, which
        // still map to valid event codes.
        resultPoint = (Point) bundle.getSerializable("result_point");
        comeFrom = bundle.getInt("come_from");
        comeFromMutil = bundle.getBoolean("come_from_mutil");
        return View.inflate(getActivityIn(), R.layout.dialog_homework_change_check_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        closeButton = (ImageView) view.findViewById(R.id.id_close);
        changeResultText = (TextView) view.findViewById(R.id.id_change_result_tv);
        recognizedPicView = (ImageView) view.findViewById(R.id.id_recognized_pic_iv);
        resultText = (QuestionTextView) view.findViewById(R.id.id_result_tv);

        closeButton.setOnClickListener(this);
        changeResultText.setOnClickListener(this);

        recognizedPicView.setImageBitmap(bitmap);

        if(resultPoint != null){
            resultText.getPageBuilder(resultPoint.path).build();
            // The two branches differ only in the button's background drawable and its label text.
            if(resultPoint.selected){
                changeResultText.setBackgroundResource(R.drawable.bg_change_result_to_right);
                changeResultText.setText("\u6539\u5224\u4e3a\u6b63\u786e");
            }else{
                changeResultText.setBackgroundResource(R.drawable.bg_change_result_to_wrong);
                changeResultText.setText("\u6539\u5224\u4e3a\u9519\u8bef");
            }
        }else{
            dismiss();
        }

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.id_close:
                dismiss();
                break;
            case R.id.id_change_result_tv:
                if(listener != null) listener.onChangeResult(resultPoint);
                // The code is chosen from selected as read after the listener has returned. For
                // example, selected false with comeFromMutil false logs "600091" for comeFrom 0
                // and "600101" otherwise.
                if(!resultPoint.selected){
                    if(!comeFromMutil){
                        BoxLogUtils.logEvent(comeFrom == 0 ? "600091" : "600101");
                    }else{
                        BoxLogUtils.logEvent(comeFrom == 0 ? "600071" : "600081");
                    }
                }else{
                    if(!comeFromMutil){
                        BoxLogUtils.logEvent(comeFrom == 0 ? "600090" : "600100");
                    }else{
                        BoxLogUtils.logEvent(comeFrom == 0 ? "600070" : "600080");
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        // Recycling frees the pixel memory, and nulling the field makes a repeated destroy call
        // skip the recycle.
        if(bitmap != null){
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroyImpl();
    }
}
