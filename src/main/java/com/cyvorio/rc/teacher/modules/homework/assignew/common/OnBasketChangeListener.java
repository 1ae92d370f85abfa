/*
 * Receives a basket update: the total, per-kind counts, a choice value and an id.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

/**
 * 篮子状态统计
 */
public interface OnBasketChangeListener {
    void onBasketChanged(int total, int normalCount, int multiCount, int choice, long id);
}
