/*
 * One callback that receives the old value first and the new value second.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

/**
 * 作业篮添加和删除的回调
 */

public interface OnSectionBasketChangeListener {
    void onSectionBasketChanged(int oldValue, int newValue);
}
