/*
 * Supplies one guide overlay view for the main screen. A click anywhere on that view calls the
 * registered JumpAssignListener, if one is set. getAnchor and getFitPosition return fixed
 * constants.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.view.LayoutInflater;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainAssignGuideComponent extends GuideComponent {

    private View guideView;
    private JumpAssignListener jumpListener;

    @Override
    public View getView(LayoutInflater inflater) {
        // A new view is inflated, with no parent, on each getView call and kept in guideView.
        this.guideView = inflater.inflate(R.layout.guide_main_assign_layout, null);
        this.guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no listener set, the click does nothing.
                if (jumpListener != null) {
                    jumpListener.onJumpAssign();
                }
            }
        });
        return this.guideView;
    }

    /**
     * Can be called before or after getView, because the click handler reads this field only when
     * the click happens.
     */
    public void setJumpListener(JumpAssignListener listener) {
        this.jumpListener = listener;
    }

    @Override
    public int getAnchor() {
        return 2;
    }

    @Override
    public int getFitPosition() {
        return 80;
    }

    public interface JumpAssignListener {
        void onJumpAssign();
    }
}
