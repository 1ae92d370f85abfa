/*
 * Inflates layout_guide_detail_question_index_en on each getView call with fit position 80 and
 * anchor 4; unlike QuestionIndexGuideComponent it takes no offset argument and leaves both offsets
 * to GuideComponent.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class EnQuestionIndexGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_detail_question_index_en, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getAnchor() {
        return 4;
    }
}
