/*
 * Builds a guide bubble whose container is sized from the screen on each getView call. It inflates
 * the layout, then edits the container's LinearLayout params in place: screen width less 24 dp,
 * half the screen height less 95 dp, and a 65 dp bottom margin.
 */
package com.cyvorio.enmodule.playnative.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class ReadingReadQuestionGuide extends GuideComponent {
    @Override
    public int getAnchor() {
        return 4;
    }


    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_reading_read_question_guide_m, null);
        View containView = view.findViewById(R.id.layout_container);
        LinearLayout.LayoutParams containViewParams = (LinearLayout.LayoutParams) containView.getLayoutParams();
        int heightPixels = BaseApp.getAppContext().getResources().getDisplayMetrics().heightPixels;
        containViewParams.width = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels - UIUtils.dip2px(24f);
        // Example: with a screen 1920 pixels tall and 95 dp converting to 285 pixels, the height
        // is 960 - 285 = 675 pixels.
        containViewParams.height = heightPixels / 2 - UIUtils.dip2px(95f);
        containViewParams.setMargins(0, 0, 0, UIUtils.dip2px(65f));
        return view;
    }
}
