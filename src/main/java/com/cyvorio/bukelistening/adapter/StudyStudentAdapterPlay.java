/*
 * Supplies avatar cells for a list of OnlinePlayPageInfo.Student items in an AdapterView. Row
 * views are reused through a ViewHolder stored as each view's tag. Each student's head photo is
 * loaded rounded, with a default portrait resource passed to the loader.
 */
package com.cyvorio.bukelistening.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.OnlinePlayPageInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

/**
 * 学生头像列表适配器
 */
public class StudyStudentAdapterPlay extends SingleTypeAdapter<OnlinePlayPageInfo.Student> {
    /**
     * Holds only the holder from the most recent getView call; each call overwrites it.
     */
    private ViewHolder viewHolder;

    public StudyStudentAdapterPlay(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view carries its holder in its tag. A new view is inflated, its ImageView is
        // looked up once, and the holder is stored as its tag.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.student_item_layout_play, null);
            viewHolder.headImage = (ImageView) convertView.findViewById(R.id.iv_head_photo);
            convertView.setTag(viewHolder);
        }
        // Positions at or beyond getCount() return the view without loading an image.
        if (position < getCount()) {
            ImageFetcher.getInstance().loadImage(((OnlinePlayPageInfo.Student) getItem(position)).headPhoto, new RoundedBitmapDisplayer(viewHolder.headImage, UIUtils.dip2px(25f)), R.drawable.student_portrait_icon_default);
        }
        return convertView;
    }

    private class ViewHolder {
        // 学生头像
        ImageView headImage;
    }
}
