/*
 * Builds a guide bubble for voice recording that only inflates its own layout and returns constant
 * anchor and fit values, the same pair EnglishWordCardGuide returns.
 */
package com.cyvorio.enmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoiceRecordGuide extends GuideComponent {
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
        return inflater.inflate(R.layout.layout_english_voice_record_guide_m, null);

    }
}
