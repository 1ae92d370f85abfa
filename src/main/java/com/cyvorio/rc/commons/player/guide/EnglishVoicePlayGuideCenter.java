/*
 * Inflates the centre play-guide layout with no parent view and reports position 5; gravity and
 * offset are left to whatever GuideComponent itself returns.
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoicePlayGuideCenter extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_play_guide_center, null);
    }

    @Override
    public int getPosition() {
        return 5;
    }
}
