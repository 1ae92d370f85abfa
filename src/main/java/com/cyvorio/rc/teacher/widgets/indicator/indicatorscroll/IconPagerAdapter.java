package com.cyvorio.rc.teacher.widgets.indicator.indicatorscroll;

/**
 * Optional adapter extra. A nonzero id puts an icon left of a tab's title, and 0 means no icon.
 */
public interface IconPagerAdapter {
    /**
     * @return icon resource id
     */
    int getIconResId(int index);
}
