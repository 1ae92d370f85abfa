/*
 * Wraps either a class entry or a bare tip text as one list row. The row's item type is fixed when
 * the object is built and is returned by getItemType.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.entity.MultiItemEntity;

import java.io.Serializable;

public class MainClassShowInfo extends BaseObject implements MultiItemEntity, Serializable {

    private int itemType = 0;

    public String title;

    public String subtitle;

    public String tip;

    public ClassItem classItem;

    /**
     * 成员行(类型3)的头像与名字
     */
    public String userHeadPhoto;

    public String userName;

    public MainClassShowInfo(ClassItem item) {
        classItem = item;
        // Row type is 1 when transferState is "1" and transferMode is 1, and 2 when transferState
        // is "1" and transferMode is 0. Every other case gives 0, for example transferState "1"
        // with transferMode 2. A null item skips this block and keeps the default 0.
        if (classItem != null) {
            if (TextUtils.equals(classItem.transferState, "1")
                    && classItem.transferMode == 1) {
                itemType = 1;
            } else if (TextUtils.equals(classItem.transferState, "1")
                    && classItem.transferMode == 0) {
                itemType = 2;
            } else {
                itemType = 0;
            }
        }
    }

    /**
     * A tip row leaves classItem null and always has type 4.
     */
    public MainClassShowInfo(String tip) {
        this.tip = tip;
        itemType = 4;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
