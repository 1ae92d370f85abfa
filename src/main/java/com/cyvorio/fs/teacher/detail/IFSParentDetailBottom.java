/*
 * Implementations take the detail data through setData and supply the view to be placed.
 */
package com.cyvorio.fs.teacher.detail;

import android.view.View;

/**
 * 家长端详情页底部：由详情数据填充，放进页面底部的容器
 */
public interface IFSParentDetailBottom<T> {
    void setData(T detailInfo);

    View getView();
}
