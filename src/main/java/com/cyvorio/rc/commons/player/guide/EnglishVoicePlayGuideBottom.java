/*
 * Supplies one piece of an on-screen guide to the GuideComponent framework by inflating the bottom
 * play-guide layout with no parent view, asking for bottom gravity and position 4, and adding a
 * vertical offset taken from UIUtils.dip2px(20).
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoicePlayGuideBottom extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.layout_english_voice_play_guide_bottom, null);
    }

    @Override
    public int getOffsetY() {
        return UIUtils.dip2px(20.0F);
    }


    @Override
    public int getPosition() {
        return 4;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }
}
