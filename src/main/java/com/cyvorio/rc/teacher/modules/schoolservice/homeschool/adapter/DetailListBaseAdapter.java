/*
 * Base ListView adapter that inflates a layout chosen by the subclass for the row's view type,
 * creates the subclass's view holder once per inflated row, and hands each item to that holder's
 * bind. The data list and the lifecycle context come from the constructor; the context supplies
 * the LayoutInflater.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.interfaces.SSLifeCircleContext;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders.DetailBaseViewHolder;

import java.util.List;

public abstract class DetailListBaseAdapter<T extends DetailBaseViewHolder<DataType>, DataType> extends BaseAdapter implements SSAdapterBehavior<DataType> {
    private List<DataType> data;
    private SSLifeCircleContext lifeCircleContext;

    public DetailListBaseAdapter(SSLifeCircleContext lifeCircleContext, List<DataType> dataType) {
        data = dataType;
        this.lifeCircleContext = lifeCircleContext;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
     @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItem are not reached for it.
        return data == null ? 0 : data.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T viewHolder;
        if (convertView == null) {
            // getItemViewType is BaseAdapter's, which returns 0 unless a subclass overrides it.
            int layoutID = getLayoutId(getItemViewType(position));
            convertView = LayoutInflater.from(lifeCircleContext.getContext()).inflate(layoutID, parent, false);
            //创建对应的viewHolder
            viewHolder = createViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The tag is always the holder stored when the row was inflated.
            viewHolder = (T) convertView.getTag();
        }

        // bind runs on every call, including for recycled rows, so a holder must set every field
        // it shows rather than rely on the previous item's state.
        viewHolder.bind(position, data.get(position));

        return convertView;
    }

    protected abstract int getLayoutId(int viewType);

    public abstract T createViewHolder(View view);



}
