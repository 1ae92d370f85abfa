/*
 * Adapter on DynamicBaseAdapter that draws each TextSelectBean as a title TextView. It reuses the
 * view passed in when there is one. On every call it refreshes the text and selected state, so
 * recycled views never keep old values.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.widgets.dynamicview.DynamicBaseAdapter;

import java.util.List;

public class SettingTextBookSelectAdapter extends DynamicBaseAdapter<TextSelectBean> {

    public SettingTextBookSelectAdapter(Context context, List<TextSelectBean> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int i, TextSelectBean item, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The inflater is provided by DynamicBaseAdapter.
            view = inflater.inflate(R.layout.adapter_setting_textbook, viewGroup, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(item.name);
        // Selected state drives the view's selected appearance, so a bean with selected true shows
        // as chosen.
        textView.setSelected(item.selected);
        return view;
    }
}
