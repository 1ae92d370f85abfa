/*
 * Supplies the first-use guide overlay that ListenTextPreviewFragment shows when the subject code
 * is "1". It uses the same offsets, anchor and fit values as the English variant, but inflates the
 * plain listen-text guide layout.
 */
package com.cyvorio.rc.teacher.modules.homework.preview;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

/***
 * 听课文
 */
class ListenTextGuidComponent extends GuideComponent {
    @Override
    public int getYOffset() {
        return UIUtils.dip2px(180.0F);
    }

    @Override
    public int getXOffset() {
        return UIUtils.dip2px(250.0F);
    }

    @Override
    public int getAnchor() {
        return 5;
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    @Override
    public View getView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_listen_text, null);
    }
}
