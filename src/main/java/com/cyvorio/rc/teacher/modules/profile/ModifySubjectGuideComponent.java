/*
 * Builds a one-off guide bubble telling the user they can now change the subject they teach.
 * Tapping the bubble reports the click through VdsAgent and then dismisses it. The other overrides
 * give its offsets, placement and arrow position to GuideComponent.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class ModifySubjectGuideComponent extends GuideComponent {

    @Override
    public View createGuideView(LayoutInflater inflater) {
        // The layout is inflated with a null parent, so layout params come from whatever
        // GuideComponent attaches the view to.
        View view = inflater.inflate(R.layout.guide_modify_subject_left_bottom_layout, null);
        ((TextView) view.findViewById(R.id.desc)).setText("您可以更改任教学科啦~");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Negative 12 dp converted to pixels, so the same shift scales with screen density.
     */
    @Override
    public int getXOffset() {
        return UIUtils.dip2px(-12.0F);
    }

    @Override
    public int getYOffset() {
        // Converts 5 dp to pixels and then negates it, giving the same sign as the X offset.
        return -UIUtils.dip2px(5.0F);
    }

    @Override
    public int getPlacement() {
        return 4;
    }

    @Override
    public int getArrowOffset() {
        // Returned as a raw 48, not passed through dip2px like the offsets above.
        return 48;
    }
}
