/*
 * A plain holder for one title bar menu entry: an icon, a selected-state icon and a title, all
 * public and mutable.
 */
package com.solsabex.framework.app.fragment.bean;

/**
 * 标题栏菜单项
 */
public class MenuItem {

    public int iconResId;
    public int selectedIconResId;
    public String title;

    public MenuItem(int iconResId, int selectedIconResId, String title) {
        this.iconResId = iconResId;
        this.selectedIconResId = selectedIconResId;
        this.title = title;
    }
}
