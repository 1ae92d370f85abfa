/*
 * Base for BaseAdapter lists whose rows are drawn by typed view holders. getView inflates a layout
 * only when no recycled row is passed in. It asks the subclass for the layout and holder, stores
 * the holder in the row's tag, and then binds the item at that position. Subclasses supply only
 * getItemLayoutId and createViewHolder.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder.HWBaseViewHolder;

import java.util.List;

public abstract class HWListBaseAdapter<T extends HWBaseViewHolder<DataType>, DataType> extends BaseAdapter implements AdapterBehavior<DataType> {

    /**
     * Supplies the Context used for inflation and is exposed to others through
     * getLifeCircleContext.
     */
    private LifeCircleContext mLifeCircleContext;

    /**
     * May be null; getCount then reports 0, so no rows are requested.
     */
    private List<DataType> dataList;

    public HWListBaseAdapter(LifeCircleContext lifeCircleContext, List<DataType> dataList) {
        this.dataList = dataList;
        this.mLifeCircleContext = lifeCircleContext;
    }

    /**
     * Swaps only the reference; callers must notify the adapter themselves, as
     * GradeAdapter.updateGrades does.
     */
    public void setDataList(List<DataType> dataList) {
        this.dataList = dataList;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions and do not stay with an item
        // when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T viewHodler = null;
        if (convertView == null) {
            // getItemViewType is 0 unless a subclass overrides it, so a single layout per adapter
            // is the usual case.
            int layoutId = getItemLayoutId(getItemViewType(position));
            convertView = LayoutInflater.from(mLifeCircleContext.getContext()).inflate(layoutId, parent, false);
            viewHodler = createViewHolder(convertView);
            // The holder is kept in the tag so that the else branch can recover it when this row
            // is recycled.
            convertView.setTag(viewHodler);
        } else {
            // This unchecked cast relies on every recycled row having been inflated by this
            // adapter, so that its tag holds a T.
            viewHodler = (T) convertView.getTag();
        }
        // Binding runs on every call, both new and recycled rows, so a reused row never shows the
        // previous item.
        viewHodler.bind(position, dataList.get(position));
        return convertView;
    }

    protected abstract int getItemLayoutId(int viewType);

    public abstract T createViewHolder(View rootView);

    @Override
    public LifeCircleContext getLifeCircleContext() {
        return mLifeCircleContext;
    }

}
