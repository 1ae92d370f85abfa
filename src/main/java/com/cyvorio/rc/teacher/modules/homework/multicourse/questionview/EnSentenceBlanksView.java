/*
 * Layout-inflated view for a sentence fill-in-the-blank question; in onFinishInflate it looks up
 * its question text view and its blank-choice item view by id.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;

//句子填空题
public class EnSentenceBlanksView extends LinearLayout {

    private QuestionTextView questionText;
    private TextView blankChoice;

    public EnSentenceBlanksView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The lookups happen here rather than in the constructor because the child views exist
        // only once this view's XML has been inflated.
        super.onFinishInflate();
        questionText = findViewById(R.id.qtv);
        blankChoice = findViewById(R.id.sentence_blank_choice_item);
    }
}
