/*
 * Inflates layout_english_word_card_guide on each getView call with fit position 80 and anchor 5,
 * the only guide in this package that returns anchor 5; both offsets are left to GuideComponent.
 */
package com.cyvorio.rc.teacher.modules.homework.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/**
 * 英语单词卡引导
 */

public class EnglishWordCardGuide extends GuideComponent {

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_english_word_card_guide, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getAnchor() {
        return 5;
    }
}
