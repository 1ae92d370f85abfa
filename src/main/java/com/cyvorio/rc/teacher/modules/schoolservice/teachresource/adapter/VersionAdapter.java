/*
 * Adapter that shows textbook versions as cover thumbnails. getView reuses a cached ViewHolder
 * when a recycled row is passed in. On every call it sizes the overlay and thumbnail, shows the
 * overlay only for versions without a microcourse, and marks the thumbnail selected. It then
 * starts loading the cover into a rounded-corner displayer.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineVideoCourseSecondInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

/**
 * 选择版本adapter
 */
public class VersionAdapter extends SingleTypeAdapter<OnLineVideoCourseSecondInfo.VersionBean> {
    public VersionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_video_course_version_view, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.version_img);
            // Overlay view drawn on top of the thumbnail.
            viewHolder.overlayView = convertView.findViewById(R.id.rl_mengcheng);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        OnLineVideoCourseSecondInfo.VersionBean versionInfo = getItem(position);
        // The overlay and the thumbnail get the same ratio arguments, so the overlay lines up with
        // the image. Sizing is reapplied on each bind, including for recycled rows.
        ViewUtil.setWidthByScreenRatio(viewHolder.overlayView, 0.26666668f, 1.29f);
        // For example, hasMicrocourse false gives VISIBLE, so the overlay covers that version;
        // true hides it.
        int overlayVisibility = versionInfo.hasMicrocourse ? View.GONE : View.VISIBLE;
        viewHolder.overlayView.setVisibility(overlayVisibility);
        // Reports the visibility change to the GrowingIO SDK.
        VdsAgent.onSetViewVisibility(viewHolder.overlayView, overlayVisibility);
        // Selected only when both flags are true. A version with selected true but no microcourse
        // stays unselected, which keeps the highlight off versions that have the overlay.
        viewHolder.thumbnailImage.setSelected(versionInfo.hasMicrocourse && versionInfo.selected ? true : false);
        ViewUtil.setWidthByScreenRatio(viewHolder.thumbnailImage, 0.26666668f, 1.29f);
        // The displayer is given 6dp converted to pixels. teacher_version_def_icon is passed as
        // the extra drawable argument.
        ImageFetcher.getInstance().loadImage(versionInfo.cover, new RoundedBitmapDisplayer(viewHolder.thumbnailImage, UIUtils.dip2px(6f)), R.drawable.teacher_version_def_icon);
        return convertView;
    }

    /**
     * Caches the two looked-up views in the row tag so findViewById runs only on inflation.
     */
    static class ViewHolder {
        public ImageView thumbnailImage;
        public View overlayView;
    }
}
