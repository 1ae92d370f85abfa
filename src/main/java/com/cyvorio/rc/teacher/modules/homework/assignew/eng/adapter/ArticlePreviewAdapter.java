/*
 * Renders a list of sections, each row showing the section name above a nested list of that
 * section's articles. Every bind builds a fresh ArticlePreviewItemAdapter for the row and passes
 * it this adapter's delete flag and callback listener. enableDelete and setListener are read only
 * when a row is bound, so rows already on screen keep the settings they were drawn with until they
 * are bound again.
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

import java.util.ArrayList;

public class ArticlePreviewAdapter extends SingleTypeAdapter<OnlineArticleInfo.ItemInfo> {
    /**
     * Copied into each child adapter at bind time; it starts false and can only be turned on.
     */
    private boolean deleteEnabled;
    private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener;

    public ArticlePreviewAdapter(Context context) {
        super(context);
        deleteEnabled = false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            View view = View.inflate(context, R.layout.adapter_article_preview, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The list shown in the row is the section's visiblePackages.
        final OnlineArticleInfo.ItemInfo item = getItem(position);
        viewHolder.titleView.setText(item.sectionName);

        // A new child adapter is made even for a recycled row, so the nested list never keeps
        // articles, flags or a listener from the section the row showed before.
        ArticlePreviewItemAdapter adapterItem = new ArticlePreviewItemAdapter(context);
        adapterItem.setListener(listener);
        if (deleteEnabled) {
            adapterItem.enableDelete();
        }
        viewHolder.listView.setAdapter(adapterItem);
        adapterItem.setItems(item.visiblePackages);
        return convertView;
    }

    public void enableDelete() {
        deleteEnabled = true;
    }

    public void setListener(OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> listener) {
        this.listener = listener;
    }

    class ViewHolder {
        private TextView titleView;
        private AccuracListView listView;

        ViewHolder(View view) {
            titleView = view.findViewById(R.id.tv_name);
            listView = view.findViewById(R.id.list_view);
        }
    }

    public void clear() {
        // Passes an empty list rather than null, so the adapter is left with zero sections.
        setItems(new ArrayList<OnlineArticleInfo.ItemInfo>());
    }
}
