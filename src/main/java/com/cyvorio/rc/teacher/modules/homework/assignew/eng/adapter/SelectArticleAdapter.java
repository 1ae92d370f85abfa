/*
 * Shows one row per section, with the section name and a nested list of that section's articles
 * drawn by SelectArticleItemAdapter. Article selection events travel from those nested adapters to
 * the listener held here.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;

public class SelectArticleAdapter extends SingleTypeAdapter<OnlineArticleInfo.ItemInfo> {

    private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener;

    public SelectArticleAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_select_article, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineArticleInfo.ItemInfo info = getItem(position);
        // A fresh child adapter is made on every bind, so a recycled row never keeps the previous
        // section's articles. The listener is copied into it at this moment.
        SelectArticleItemAdapter adapter = new SelectArticleItemAdapter(context);
        holder.listView.setAdapter(adapter);
        adapter.setItems(info.packages);
        adapter.setListener(listener);
        holder.nameText.setText(info.sectionName);
        return convertView;
    }

    /**
     * Call this before rows are bound. Each child adapter receives the listener only when its row
     * binds, so rows already shown keep the old one.
     */
    public void setListener(OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener) {
        this.listener = listener;
    }

    class ViewHolder {
        private AccuracListView listView;
        private TextView nameText;

        ViewHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            listView = (AccuracListView) convertView.findViewById(R.id.list_view);
        }
    }

}
