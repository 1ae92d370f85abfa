/*
 * Inflates the voice-recording guide layout with no parent view and reports position 5 with the
 * raw gravity value 112, leaving the offset to GuideComponent's own getOffsetY.
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoiceRecordGuide extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_record_guide, null);
    }


    @Override
    public int getPosition() {
        return 5;
    }

    @Override
    public int getGravity() {
        return 112;
    }
}
