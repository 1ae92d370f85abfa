/*
 * Holds click-interval state only; its private constructor blocks outside instantiation.
 */
package com.cyvorio.rc.commons.utils;

/**
 * 控件的连击过滤
 */

public class ClickFilter {

    private long interval = 1000;
    private long lastClickTime = 0;

    private ClickFilter() {

    }

}
