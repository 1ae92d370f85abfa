/*
 * Lays out a reading-ability result screen: it inflates a fixed layout, finds three LinearLayout
 * slots and a radar view, and lets subclasses fill the slots by overriding a has/load pair per
 * slot. onViewCreatedImpl asks each has method in turn (top, bottom, then title) and only then
 * calls the matching load method, appending the returned view to that slot. showRadarResult
 * forwards data to the radar view, so it needs onViewCreatedImpl to have run first.
 */
package com.cyvorio.chmodule.playnative.homework.stratifiedread;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.bean.RadarInfo;
import com.cyvorio.chmodule.playnative.base.PlayResultFragment;
import com.cyvorio.chmodule.widgets.readingradar.ReadingRadarView;

import java.util.List;

public class BaseReadAbilityFragment extends PlayResultFragment {
    private LinearLayout flTop, flBottom, llTitle;
    private ReadingRadarView rrv;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return
                View.inflate(getContext(), R.layout.layout_base_read_ability_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        flTop = (LinearLayout) view.findViewById(R.id.fl_ability_top);
        flBottom = (LinearLayout) view.findViewById(R.id.fl_ability_bottom);
        llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
        rrv = (ReadingRadarView) view.findViewById(R.id.rrv);
        if (hasTopView()) {
            View topView = loadTopView();
            flTop.addView(topView);
        }

        if (hasBottomView()) {
            View bottomView = loadBottomView();
            flBottom.addView(bottomView);
        }

        if (hasTitleView()) {
            View titleView = loadTitleView();
            llTitle.addView(titleView);
        }
    }

    /**
     * Each has/load pair is overridden together: a load method is only reached when its has method
     * returns true, so with these defaults every slot stays empty.
     */
    public boolean hasTopView() {
        return false;
    }

    public View loadTopView() {
        return null;
    }

    public boolean hasBottomView() {
        return false;
    }

    public View loadBottomView() {
        return null;
    }

    public boolean hasTitleView() {
        return false;
    }

    public View loadTitleView() {
        return null;
    }

    public void showRadarResult(List<RadarInfo> list) {
        rrv.setInfo(list);
    }
}
