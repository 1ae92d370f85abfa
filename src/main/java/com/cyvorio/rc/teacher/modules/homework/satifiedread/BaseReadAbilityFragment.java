/*
 * Lays out a reading-ability page whose top area comes from the subclass's createAbilityView and
 * whose bottom shows a radar chart. The content view starts hidden unless isReadyToLoad returns
 * true, leaving the subclass to reveal it and call showRadarData once data arrives.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RadarInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.readingradar.ReadingRadarView;

import java.util.List;

/**
 * 阅读能力页：上方是子类给出的能力信息，下方是各项能力的雷达图
 */
public abstract class BaseReadAbilityFragment extends BaseUIFragment<UIFragmentHelper> {

    /** 能力信息和雷达图，加载中隐藏 */
    protected View abilityLayout;
    /**
     * Stays null until onViewCreatedImpl runs, so showRadarData must not be called before then.
     */
    private ReadingRadarView radarView;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // 只显隐页面的内容: 页面本身由 FragmentManager 显隐 (翻页时的另一页是藏着的)
        return abilityLayout = View.inflate(getContext(), R.layout.layout_base_read_ability_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // createAbilityView is called only after inflation, so subclasses can build their widgets
        // there and fill them later.
        radarView = (ReadingRadarView) view.findViewById(R.id.rrv);
        ((LinearLayout) view.findViewById(R.id.fl_ability_top)).addView(createAbilityView());
        // 数据还没到时先不显示
        abilityLayout.setVisibility(isReadyToLoad() ? View.VISIBLE : View.GONE);
    }

    /** 上方的能力信息 */
    public abstract View createAbilityView();

    /** 页面建好时是否已可展示 */
    public abstract boolean isReadyToLoad();

    protected void showRadarData(List<RadarInfo> radarList) {
        radarView.setInfo(radarList);
    }
}
