/*
 * Base class for the RecyclerView holders in this module. The constructor looks up child views
 * through initViews, and bind stores the position and item before calling bindData, so listeners
 * in subclasses can read the stored item later. The host is reached through behavior's
 * LifeCircleContext, both for a Context and for the fragment.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;

/**
 * ViewHolder基类
 */
public abstract class HWBaseViewHolder<DataType> extends RecyclerView.ViewHolder{

    protected AdapterBehavior behavior;
    private int position;
    protected DataType data;

    public HWBaseViewHolder(AdapterBehavior behavior, View itemView) {
        super(itemView);
        this.behavior = behavior;
        // This runs before the subclass constructor body and field initializers. Subclasses must
        // not read their constructor-set fields here, and any field given a value in its
        // declaration would overwrite what initViews assigned.
        initViews();
    }

    public void bind(int position,DataType data){
        this.position = position;
        this.data = data;
        bindData(position,data);
    }

    protected Context getContext2(){
        return behavior.getLifeCircleContext().getContext();
    }

    /**
     * The cast is unchecked, so a wrongly declared type shows up as a ClassCastException at the
     * caller's assignment.
     */
    protected <V extends View> V findView(int resId) {
        return (V)itemView.findViewById(resId);
    }

    /**
     * 如果LifeCircleContext是fragment则返回
     */
    protected BaseUIFragment getFragment(){
        // Returns null when the context is not a BaseUIFragment, so callers must check; the
        // instanceof tests in subclass listeners also cover null.
        LifeCircleContext lifeCircleContext = behavior.getLifeCircleContext();
        if(lifeCircleContext instanceof BaseUIFragment){
            return (BaseUIFragment) lifeCircleContext;
        }else{
            return null;
        }
    }

    protected abstract void initViews();
    protected abstract void bindData(int position,DataType data);
}
