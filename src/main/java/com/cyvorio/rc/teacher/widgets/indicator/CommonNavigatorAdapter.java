/*
 * Supplies titles, the indicator and weights to CommonNavigator, and notifies registered observers
 * when they change.
 */
package com.cyvorio.rc.teacher.widgets.indicator;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * CommonNavigator 的数据：标题个数、每个标题、指示物和标题所占权重
 */
public abstract class CommonNavigatorAdapter {

    /**
     * Holds the observers. CommonNavigator registers one when the adapter is set.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * 平分模式(adjust mode)下标题的权重
     */
    public float getTitleWeight(Context context, int index) {
        // Equal weights by default, so every title gets the same width in adjust mode.
        return 1;
    }

    /**
     * A registered CommonNavigator rebuilds all of its title and indicator views on this call.
     */
    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
