/*
 * Inflates the left play-guide layout with no parent view, reports position 1 and asks for
 * vertical centring through Gravity.CENTER_VERTICAL, leaving the offset to GuideComponent's own
 * getOffsetY.
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoicePlayGuideLeft extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_play_guide_left, null);
    }


    @Override
    public int getPosition() {
        return 1;
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER_VERTICAL;
    }
}
