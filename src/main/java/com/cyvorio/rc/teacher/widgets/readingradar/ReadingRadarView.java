/*
 * Pairs the radar chart with a looping ViewPager of indicator cards so that both show the same
 * selected item. refreshRadar turns the data list into chart inputs. Selection from either side
 * goes through selectItem, which sets the enabled flag of exactly one RadarInfo and redraws the
 * chart. Swiping a card selects its item through the page listener; tapping a chart label moves
 * the pager to the matching card in the current cycle and selects it. The RadarInfo objects are
 * shared, and their enabled flags are written here.
 */
package com.cyvorio.rc.teacher.widgets.readingradar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RadarInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ReadingRadarView extends LinearLayout {
    private RadarChart radarChart;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private int maxValue;

    private ArrayList<Integer> values = new ArrayList<Integer>();
    /**
     * Passed to the chart as its secondary values: one zero per item.
     */
    private ArrayList<Integer> zeroValues = new ArrayList<Integer>();
    private ArrayList<String> labels = new ArrayList<String>();
    private ArrayList<Boolean> checkedFlags = new ArrayList<Boolean>();

    private List<RadarInfo> infos = new ArrayList<>();

    public ReadingRadarView(Context context) {
        super(context);
        initViews();
    }

    public ReadingRadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        View view = inflate(getContext(), R.layout.layout_reading_radar_class, this);
        radarChart = (RadarChart) view.findViewById(R.id.rc_chart_view);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Pages repeat the items, so the page index modulo the item count gives the item; with
            // 4 items, page 41 is item 1.
            int mIndex = position % labels.size();
            selectItem(mIndex);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };

    public void setInfo(List<RadarInfo> readings) {
        // The list is kept by reference, so a later selection writes enabled on the caller's own
        // objects.
        this.infos = readings;
        refreshRadar();
        adapter = new ViewAdapter(infos, getContext());
        viewPager.setAdapter(adapter);
        viewPager.setPageMargin(UIUtils.dip2px(2));
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageTransformer(false, new ScaleTransformer());
        // Starts in the middle of the repeated pages so swiping works in both directions: 4 items
        // give 80 pages and a start at page 40, item 0. With a single item the count is 1, and
        // ViewPager clamps the request to page 0.
        viewPager.setCurrentItem(infos.size() * 10);
    }

    // 刷新雷达图表
    private void refreshRadar() {
        // The lists are cleared and refilled in place. The chart holds these same list objects, so
        // it sees the new contents once invalidated.
        values.clear();
        zeroValues.clear();
        labels.clear();
        checkedFlags.clear();
        this.maxValue = 0;
        for (int i = 0; i < infos.size(); i++) {
            values.add(infos.get(i).rate);
            zeroValues.add(0);
            labels.add(infos.get(i).knowName);
            checkedFlags.add(infos.get(i).enabled);
            // maxValue is reset to 0 on each refresh and grows to the largest fullScore of the
            // current data.
            this.maxValue = Math.max(this.maxValue, infos.get(i).fullScore);
        }
        radarChart.setMaxValue(this.maxValue).setValues(this.values).setSecondaryValues(zeroValues).setLabels(this.labels).setCheckedFlags(checkedFlags).setOnRadarSelectListener(this.radarSelectListener).invalidateChart();
    }

    public class ScaleTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one width away rest at 0.9 scale.
            if (position < -1 || position > 1) {
                view.setAlpha(1f);
                view.setScaleX(0.9f);
                view.setScaleY(0.9f);
            } else if (position <= 1) {
                // Pages within one width scale by 1 - 0.3*|position|: at 0.5 the scale is 0.85,
                // and at ±1 it is 0.7. The alpha term is multiplied by 0, so opacity stays 1.
                float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));
                if (position < 0) {
                    float scaleX = 0.3f * position + 1f;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleX);
                } else {
                    float scaleX = 1f - 0.3f * position;
                    view.setScaleX(scaleX);
                    view.setScaleY(scaleX);
                }
                float alpha = (scaleFactor - 0.9f) / (1f - 0.9f);
                view.setAlpha(1 + alpha * 0);
            }
        }
    }

    /**
     * Marks the item at the given index as selected and refreshes the radar chart
     *
     * @param position item index
     */
    private void selectItem(int position) {
        // update selected flag
        for (RadarInfo info : infos) {
            // Exactly one item ends up enabled; position must be a valid index into infos.
            info.enabled = false;
        }

        infos.get(position).enabled = true;

        //刷新雷达图
        refreshRadar();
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
            // A single item gives a single page; otherwise the items repeat 20 times to act as an
            // endless carousel.
            if (infos.size() == 1) {
                return 1;
            } else {
                return infos.size() * 20;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RadarInfo rating = infos.get(position % infos.size());
            // A new card is built each time a page is instantiated and is removed again in
            // destroyItem.
            ReadingIndicatorView newView = new ReadingIndicatorView(context);
            newView.setData(rating);
            container.addView(newView);
            return newView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private OnRadarSelectListener radarSelectListener = new OnRadarSelectListener() {
        @Override
        public void onSelect(int position) {
            try {
                // Sets ViewPager's private mFirstLayout field to true through reflection before
                // moving. If the field cannot be found or set, the catch skips both the move and
                // the selection.
                Field field = ViewPager.class.getDeclaredField("mFirstLayout");
                field.setAccessible(true);
                field.set(viewPager, true);

                // Stays within the current cycle of repeated pages: with 4 items on page 42 the
                // cycle is 10, so tapping axis 3 targets page 43.
                int tItem = viewPager.getCurrentItem() / infos.size();
                viewPager.setCurrentItem(tItem * infos.size() + position, true);
                // Selection is also applied directly here; if the page changes, onPageSelected
                // selects the same index again.
                selectItem(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public interface OnRadarSelectListener {
        void onSelect(int position);
    }
}
