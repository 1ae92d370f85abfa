/*
 * Shows poem entries as rows with a rounded cover image, a title and an author. Each row is
 * inflated once and its views are cached in a PoemViewHolder stored in the view tag, so recycled
 * rows only rebind the data.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChPoemReadInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;

public class ChPoemReadSectionAdapter extends SingleTypeAdapter<ChPoemReadInfo.PoemReadItemInfo> {
    public ChPoemReadSectionAdapter(Context context) {
        super(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoemViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_ch_poem_section, null);
            viewHolder = new PoemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PoemViewHolder) convertView.getTag();
        }

        ChPoemReadInfo.PoemReadItemInfo itemInfo = getItem(position);

        ImageFetcher.getInstance().loadImage(itemInfo.coverUrl, new RoundedBitmapDisplayer(viewHolder.coverImage, UIUtils.dip2px(10), 0, 0), R.drawable.icon_empty_default);
        viewHolder.titleView.setText(itemInfo.title);
        viewHolder.authorView.setText(itemInfo.author);
        return convertView;
    }


    /**
     * innerIcon is looked up but not bound by getView.
     */
    private class PoemViewHolder {
        public ImageView coverImage;
        public TextView titleView;
        public TextView authorView;
        public ImageView innerIcon;

        public PoemViewHolder(View view) {
            coverImage = (ImageView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            innerIcon = (ImageView) view.findViewById(R.id.iv_ic_inner);
        }
    }
}
