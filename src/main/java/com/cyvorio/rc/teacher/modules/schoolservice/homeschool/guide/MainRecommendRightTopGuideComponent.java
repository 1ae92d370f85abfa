/*
 * Guide component for the recommend right-top layout, placed with anchor 4 and fit position 48. It
 * is the only guide here that also overrides getXOffset, and its confirm button dismisses it
 * through the outer instance.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.guide;

import android.view.LayoutInflater;
import android.view.View;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideComponent;
import com.cyvorio.rc.teacher.R;

public class MainRecommendRightTopGuideComponent extends GuideComponent {
    @Override
    public View getView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.guide_recommend_right_top_layout, null);
        view.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainRecommendRightTopGuideComponent.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public int getYOffset() {
        return UIUtils.dip2px(7.5f);
    }

    @Override
    public int getXOffset() {
        // Uses the same 7.5 magnitude as getYOffset but with the opposite sign, so the view moves
        // the same distance on both axes, one way negative and the other positive.
        return -UIUtils.dip2px(7.5f);
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }
}
