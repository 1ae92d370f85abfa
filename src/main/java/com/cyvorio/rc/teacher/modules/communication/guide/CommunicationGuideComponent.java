/*
 * Supplies the communication guide view, inflated from its layout with no parent, to the
 * GuideComponent base, along with two fixed integers returned by the other overrides.
 */
package com.cyvorio.rc.teacher.modules.communication.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class CommunicationGuideComponent extends GuideComponent{

    @Override
    public View a(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.layout_guide_main_communication, null);
    }

    @Override
    public int a() {
        return 4;
    }

    @Override
    public int b() {
        return 48;
    }
}
