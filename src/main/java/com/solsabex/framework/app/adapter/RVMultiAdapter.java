package com.solsabex.framework.app.adapter;

/**
 * Bind a dynamic multi-type view to the RecyclerView.
 * <p>
 * You should declare a class model extend the ItemType, and define your holder class extend the ViewHolder.
 * </p>
 */
public abstract class RVMultiAdapter<T extends RVMultiAdapter.ItemType> extends SingleRecycleViewAdapter<T> {

    /**
     * 类型标记
     *
     */
    public static class ItemType {
    }

    /**
     * RvItem返回控制器接口定义
     *
     * @param <T>LvItem数据类型
     */
    public static interface ItemViewWrapper<T extends ItemType> {
    }

    /**
     * No Context is passed up, so the inherited context field stays null for every subclass.
     */
    protected RVMultiAdapter() {
        super(null);
    }

}
