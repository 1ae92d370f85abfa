/*
 * Index bar whose labels are the code of the CityItem at each section's list position.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.teacher.modules.beans.CityItem;

import java.util.List;

public class ProvinceIndexBarView extends IndexBarView {

    private List<CityItem> cities;

    public ProvinceIndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(PinnedHeaderListView listView, List items, List<Integer> sectionPositions) {
        super.setup(listView, items, sectionPositions);
        // Holds the same list as CityItem; its elements must be CityItem, or getSectionName fails
        // on the cast.
        this.cities = items;
    }

    @Override
    public String getSectionName(int index) {
        return cities.get(index).code;
    }

}
