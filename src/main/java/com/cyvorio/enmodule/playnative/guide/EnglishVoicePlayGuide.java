/*
 * Builds a guide bubble for voice playback: it inflates a fixed layout and reports constant anchor
 * and fit values, plus a vertical offset of 53 dp converted to pixels on each call.
 */
package com.cyvorio.enmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoicePlayGuide extends GuideComponent {

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_play_guide_m, null);
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(53.0F);
    }
}
