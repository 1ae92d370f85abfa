/*
 * Holds the item list and a LayoutInflater for the dynamic views and leaves creating and binding
 * item views to subclasses through getView. Views register an OnDataChangeListener when the
 * adapter is set on them, and notifyDataChanged calls every registered listener in turn so each
 * view can rebind or rebuild.
 */
package com.cyvorio.rc.teacher.widgets.dynamicview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicBaseAdapter<T>{

    /**
     * The list may be null: getCount then reports 0, while getItem throws.
     */
    protected List<T> items;
    protected LayoutInflater inflater;
    private List<OnDataChangeListener> dataChangeListeners; //数据改变的监听
    protected Context context;

    public DynamicBaseAdapter(Context context, List<T> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * When itemView is null, the implementation must create and return a view. When it is
     * non-null, the view must be updated in place, because the rebind path ignores the returned
     * view.
     */
    public abstract View getView(int position, T item, View itemView, ViewGroup parent);

    /** 
     * 通知数据源的元素发生变化
     */
    public void notifyDataChanged(){
        // Listeners are called synchronously, in the order they were registered; with none
        // registered, nothing happens.
        if(dataChangeListeners != null && dataChangeListeners.size() > 0){
            for(OnDataChangeListener listener : dataChangeListeners){
                listener.onDataChanged();
            }
        }
    }

    /**
     * The list is created lazily and duplicates are not checked, so a listener registered twice is
     * called twice.
     */
    public void registerDataChangeListener(OnDataChangeListener listener){
        if(dataChangeListeners == null){
            dataChangeListeners = new ArrayList<>();
        }
        dataChangeListeners.add(listener);
    }

    public interface OnDataChangeListener{
        void onDataChanged();
    }
}
