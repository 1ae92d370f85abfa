/*
 * Callbacks for page changes, closing and resetting, plus a TOP/BOTTOM state query.
 */
package com.cyvorio.rc.teacher.modules;

public interface IOcrCheckViewPagerListener {
    enum Statue {TOP,BOTTOM};
    Statue getStatue();
    void onPageChanged(int position, boolean isPull);
    void onPageClosed();
    void onPageReset();
}
