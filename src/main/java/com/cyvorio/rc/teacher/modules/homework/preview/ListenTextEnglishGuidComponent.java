/*
 * Supplies the first-use guide overlay that ListenTextPreviewFragment shows when the subject code
 * is "2". It uses offsets of 250 by 180 dp converted to pixels, fixed anchor and fit values, and
 * the English listen-text guide layout.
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
class ListenTextEnglishGuidComponent extends GuideComponent {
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
        // Inflated with a null root, so the view is not attached here and the XML root's layout
        // params are not applied.
        return layoutInflater.inflate(R.layout.layout_guide_listen_text_english, null);
    }
}
