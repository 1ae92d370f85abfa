/*
 * Inflates the reading-question guide, sizes its container from the screen's width and height, and
 * reports position 4, keeping GuideComponent's own gravity and offset.
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class ReadingReadQuestionGuide extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_reading_read_question_guide, null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.findViewById(R.id.layout_container).getLayoutParams();
        int height = BaseApp.getAppContext().getResources().getDisplayMetrics().heightPixels;
        int width = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
        layoutParams.width = width - UIUtils.dip2px(24.0F);
        // Integer maths, with the cast above requiring a LinearLayout parent: if heightPixels is
        // 1920 and dip2px(95) gives 285, the height is 960 - 285 = 675 px, and the next line adds
        // dip2px(65) of bottom margin below it.
        layoutParams.height = height / 2 - UIUtils.dip2px(95.0F);
        layoutParams.setMargins(0, 0, 0, UIUtils.dip2px(65.0F));
        return view;
    }

    @Override
    public int getPosition() {
        return 4;
    }
}
