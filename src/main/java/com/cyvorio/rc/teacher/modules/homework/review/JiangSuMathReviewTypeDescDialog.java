/*
 * Shows a fixed explanation dialog with two paragraphs, each with part of its text drawn in a
 * highlight color. Touching outside does not close it; the close icon dismisses it.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class JiangSuMathReviewTypeDescDialog extends FrameDialog {

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Returns early when there is no view, so no listener or text is set.
        if (view == null) {
            return;
        }

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        SpannableString introText = new SpannableString("苏教版专项练习是由苏教版小学数学编辑部专家组联合青禾老师教研老师为江苏地区用户提供的专属题库内容。");
        // Colors the characters from offset 9 up to, but not including, offset 22. The offsets
        // count the UTF-16 chars of the literal, so editing the text means moving them. The
        // INCLUSIVE flag only affects text inserted at the span's edges, and a SpannableString
        // never receives inserted text.
        introText.setSpan(new ForegroundColorSpan(Color.parseColor("#01affe")), 9, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) view.findViewById(R.id.text1)).setText(introText);

        SpannableString coverageText = new SpannableString("苏教版专项练习覆盖了全学期的题目内容，包含期初检测、课时练习、期中检测、期末检测四大类型。");
        // Uses the same scheme for offsets 10 to 13 of the second paragraph.
        coverageText.setSpan(new ForegroundColorSpan(Color.parseColor("#01affe")), 10, 13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) view.findViewById(R.id.text2)).setText(coverageText);
    }

    /**
     * Inflates the layout that holds the close icon and the two text views.
     */
    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_jiangsu_math_review_type_desc, null);
    }
}
