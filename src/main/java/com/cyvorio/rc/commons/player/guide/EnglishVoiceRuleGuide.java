/*
 * Inflates the voice-rule guide, stretches its container to the screen width less a side margin,
 * and reports position 5, the raw gravity value 112 and a negative offset from
 * UIUtils.dip2px(-60).
 */
package com.cyvorio.rc.commons.player.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;

public class EnglishVoiceRuleGuide extends GuideComponent {

    @Override
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.layout_english_voice_rule_guide, null);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.findViewById(R.id.layout_container).getLayoutParams();
        int width = BaseApp.getAppContext().getResources().getDisplayMetrics().widthPixels;
        // The cast above requires layout_container's parent in the XML to be a LinearLayout; for
        // example, on a 1080 px wide screen where dip2px(32) gives 96, the container becomes 984
        // px wide.
        layoutParams.width = width - UIUtils.dip2px(32.0F);
        return view;
    }

    @Override
    public int getOffsetY() {
        return UIUtils.dip2px(-60.0F);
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
