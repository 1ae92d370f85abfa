/*
 * Supplies a guide overlay to the guide component. Its view is inflated from a fixed layout with
 * no parent and offset vertically by 202 dp converted to pixels, with fixed anchor and align
 * codes.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class NewWordGuideDialog extends GuideComponent {
    @Override
    public View createView(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.dialog_newword_guide, null);
    }

    @Override
    public int getOffsetY() {
        return UIUtils.dip2px(202f);
    }

    @Override
    public int getAnchorPosition() {
        return 4;
    }

    @Override
    public int getAlignPosition() {
        return 112;
    }
}
