/*
 * A panel that shows an analysis text in a QuestionTextView and hides itself when there is none.
 * Its child views are looked up in onFinishInflate, so it has to come from XML that contains
 * ll_hw_bottom_analysis and id_analysis before setAnalysisText is called.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;

public class HWQuestionAnalysisView extends LinearLayout {

    private LinearLayout analysisContainer;
    private QuestionTextView analysisView;

    public HWQuestionAnalysisView(Context context) {
        super(context);
    }

    public HWQuestionAnalysisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        analysisContainer = (LinearLayout) findViewById(R.id.ll_hw_bottom_analysis);
        analysisView = (QuestionTextView) findViewById(R.id.id_analysis);
    }

    public void setAnalysisText(String text) {
        // Null or empty text sets the whole panel to GONE, so it takes no layout space.
        if (TextUtils.isEmpty(text)) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // The text size is 14 times Const.DENSITY, for example 42 when DENSITY is 3, and
            // auto-wrap is turned off before release.
            analysisView.getPageBuilder(text).setAutoWrap(false)
                    .setTextSize(14 * Const.DENSITY)
                    .setTextColor(0xFF6D7887).release();
        }
    }

}
