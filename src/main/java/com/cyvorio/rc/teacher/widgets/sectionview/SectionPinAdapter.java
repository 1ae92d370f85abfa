/*
 * Base adapter for SectionPinListView; each subclass says which rows are section headers, and the
 * list calls getView for those rows to draw the pinned header.
 */
package com.cyvorio.rc.teacher.widgets.sectionview;

import android.widget.BaseAdapter;

/**
 * SectionPinListView 的适配器：说明哪些行是分组头
 */
public abstract class SectionPinAdapter extends BaseAdapter {

    public abstract boolean isSection(int position);
}
