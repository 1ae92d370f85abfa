/*
 * Builds a guide bubble whose look depends on a style flag fixed at construction. In the left
 * style, getView inflates the layout, sets the text to a fixed 48 dp height with wrap-content
 * width, applies a left background, and sets text that embeds the back-arrow icon. Otherwise it
 * applies a right background and plain text. getFitPosition branches on the same flag, while
 * getAnchor is constant.
 */
package com.cyvorio.enmodule.playnative.guide;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishExamOverviewGuideComponent extends GuideComponent {
    private Context context;
    private boolean isLeftStyle;

    public EnglishExamOverviewGuideComponent(Context context, boolean isLeftStyle) {
        this.context = context;
        this.isLeftStyle = isLeftStyle;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_english_exam_overview_guide, null);
        TextView tvGuide = view.findViewById(R.id.tv_hw_english_guide);
        if (isLeftStyle) {
            // The cast assumes the text view's parent in this layout is a FrameLayout; changing
            // that parent type makes this throw ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvGuide.getLayoutParams();
            layoutParams.height = UIUtils.dip2px(context, 48.0F);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvGuide.setBackgroundResource(R.drawable.bg_hw_english_exam_guide_left);
            // The span covers positions 2 to 3, so the string resource needs at least three
            // characters or setSpan throws.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(context.getString(R.string.hw_english_exam_back_guide));
            // replace the third character with the back arrow icon
            spannableStringBuilder.setSpan(new ImageSpan(context, R.drawable.cs_title_bar_back), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvGuide.setText(spannableStringBuilder);
        } else {
            tvGuide.setBackgroundResource(R.drawable.bg_hw_english_exam_guide_right);
            tvGuide.setText(R.string.hw_english_exam_guide);
        }
        return view;
    }

    @Override
    public int getFitPosition() {
        if (isLeftStyle) {
            return 16;
        } else {
            return 64;
        }
    }
}
