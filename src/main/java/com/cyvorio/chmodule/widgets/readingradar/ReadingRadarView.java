/*
 * Shows a radar chart of RadarInfo entries next to a horizontally paged strip of indicator views,
 * one per entry, and keeps the two in step. setInfo stores the list, rebuilds the chart from each
 * entry's rate, knowName, flagged and maxRate, then installs an adapter that repeats the entries
 * so paging can loop, starting mid-way. Paging to a page maps it back to an entry by modulo and
 * makes that entry the only flagged one. When the chart reports a selected position, the pager
 * moves to the matching page within its current cycle. The flagged fields of the shared list are
 * the state both paths write and the chart redraws from.
 */
package com.cyvorio.chmodule.widgets.readingradar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.bean.RadarInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReadingRadarView extends LinearLayout {
    private RadarChart radarChart;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    /**
     * These four lists are parallel: index i in each comes from infos.get(i), and all are rebuilt
     * from scratch on every refresh.
     */
    private ArrayList<Integer> valueList = new ArrayList<>();
    private ArrayList<Integer> zeroList = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    private ArrayList<Boolean> selectedFlags = new ArrayList<>();
    private List<RadarInfo> infos = new ArrayList<>();
    private int maxScore;
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Pages cover repeated copies of the entries, so with 5 entries page 23 maps to entry
            // 3.
            i %= labels.size();
            selectRadar(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    public ReadingRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Passing this as root attaches the layout to this view, so the lookups below search this
        // view's own children.
        View view = inflate(getContext(), R.layout.layout_reading_radar_class, this);
        radarChart = (RadarChart) view.findViewById(R.id.rc_chart_view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void setInfo(List<RadarInfo> infos) {
        // The caller's list is kept as is, so selectRadar changes flagged on the caller's own
        // RadarInfo objects.
        this.infos = infos;
        refreshRadar();
        adapter = new ViewAdapter(this.infos, getContext());
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(UIUtils.dip2px(2.0F));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        // Starting at size*10, the middle of the size*20 pages, leaves room to scroll both ways;
        // with 4 entries that is page 40 of 80, which maps to entry 0.
        viewPager.setCurrentItem(this.infos.size() * 10);
    }

    private void refreshRadar() {
        valueList.clear();
        zeroList.clear();
        labels.clear();
        selectedFlags.clear();
        maxScore = 0;
        for (int i = 0; i < infos.size(); i++) {
            valueList.add(infos.get(i).rate);
            // One zero per axis, so the secondary series always has as many values as the primary
            // one.
            zeroList.add(0);
            labels.add(infos.get(i).knowName);
            selectedFlags.add(infos.get(i).flagged);
            // maxScore is reset to 0 on each refresh and grows to the largest fullScore of the
            // current data.
            maxScore = Math.max(maxScore, infos.get(i).maxRate);
        }
        radarChart.setMaxValue(maxScore)
                .setValues(valueList)
                .setSecondaryValues(zeroList)
                .setLabels(labels)
                .setValueEnabled(selectedFlags)
                .setOnRadarSelectListener(radarSelectListener)
                .refresh();
    }

    private OnRadarSelectListener radarSelectListener = new OnRadarSelectListener() {
        @Override
        public void onRadarSelected(int position) {
            try {
                // force ViewPager to treat the next change as a first layout
                Field field = ViewPager.class.getDeclaredField("mFirstLayout");
                field.setAccessible(true);
                field.set(viewPager, true);
                // pos is the cycle the current page sits in: at page 43 with 5 entries it is 8, so
                // choosing position 2 moves to page 42 instead of back to the first cycle.
                int pos = viewPager.getCurrentItem() / infos.size();
                viewPager.setCurrentItem(position + pos * infos.size(), true);
                // Flags the entry directly as well, which covers the case where the target page is
                // already current.
                selectRadar(position);
            } catch (Exception e) {
                // If the reflective field lookup or write fails, the page move and selectRadar are
                // both skipped and only the trace is printed.
                e.printStackTrace();
            }
        }
    };

    /**
     * Clears every flag before setting one, so exactly one entry is flagged, then rebuilds the
     * chart from those flags.
     */
    private void selectRadar(int selected) {
        Iterator<RadarInfo> iterator = infos.iterator();
        while (iterator.hasNext()) {
            iterator.next().flagged = false;
        }
        infos.get(selected).flagged = true;
        refreshRadar();
    }

    public interface OnRadarSelectListener {
        public void onRadarSelected(int position);
    }

    public class ScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width from centre stay at scale 0.9 with full alpha.
            if (position < -1 || position > 1) {
                page.setAlpha(1);
                page.setScaleX(0.9f);
                page.setScaleY(0.9f);
            } else if (position <= 1) {
                final float MIN_SCALE = 0.9f;
                final float MIN_ALPHA = 1;
                float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
                // Scale falls linearly from 1 at centre to 0.7 at one page away on either side;
                // position -0.5 gives 0.85.
                if (position < 0) {
                    float rotate = 0.3f * position + 1;
                    page.setScaleX(rotate);
                    page.setScaleY(rotate);
                } else {
                    float rotate = 1 - 0.3f * position;
                    page.setScaleX(rotate);
                    page.setScaleY(rotate);
                }
                // With MIN_ALPHA at 1 the second term is multiplied by zero, so alpha comes out as
                // 1 for every position in this branch.
                float alphaFactor = MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
                page.setAlpha(alphaFactor);
            }

        }

    }

    private static class ViewAdapter extends PagerAdapter {
        private List<RadarInfo> infos;
        private Context context;

        public ViewAdapter(List<RadarInfo> infos, Context context) {
            this.infos = infos;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A single entry is shown once; otherwise the entries repeat 20 times, so 3 entries
            // give 60 pages.
            if (infos.size() == 1) {
                return 1;
            } else {
                return infos.size() * 20;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps any of the repeated pages back to its entry.
            RadarInfo info = infos.get(position % infos.size());
            ReadingIndicatorView indicatorView = new ReadingIndicatorView(context);
            indicatorView.setData(info);
            container.addView(indicatorView);
            return indicatorView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the view added in instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
