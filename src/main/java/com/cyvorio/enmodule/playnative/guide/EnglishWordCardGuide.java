/*
 * Builds a guide bubble for the word card: it inflates a fixed layout with no parent and returns
 * the same constant anchor and fit values as EnglishVoiceRecordGuide.
 */
package com.cyvorio.enmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishWordCardGuide extends GuideComponent {
    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_word_card_guide, null);
    }
}
