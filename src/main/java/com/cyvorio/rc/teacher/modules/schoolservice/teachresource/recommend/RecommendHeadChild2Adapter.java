/*
 * Feeds the recommend page's courseware grid from a list of quality courseware items. Each cell is
 * inflated once, its views are cached in a ViewHolder kept as the view's tag, and every bind fills
 * in the title, hot value and cover. The cover is sized from the screen width and loaded with 4dp
 * rounded corners, with a default icon as the placeholder.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnlineRecommendInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;

public class RecommendHeadChild2Adapter extends SingleTypeAdapter<OnlineRecommendInfo.QualityCoursewareItem> {

    public RecommendHeadChild2Adapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.item_recommend_head_child_2, null);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_recommend_head_child_2_item_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_recommend_head_child_2_item_title);
            viewHolder.hotView = (TextView) convertView.findViewById(R.id.tv_recommend_head_child_2_item_hot);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        OnlineRecommendInfo.QualityCoursewareItem item = getItem(position);
        viewHolder.titleView.setText(item.title);

        viewHolder.hotView.setText(item.hotValue);

        // The width is reset on every bind, so a recycled cell always matches the same screen
        // ratio before its image loads.
        ViewUtil.setWidthByScreenRatio(viewHolder.imageView, 0.28f, 0.66666667f);
        ImageFetcher.getInstance().loadImage(item.cover, new RoundedBitmapDisplayer(viewHolder.imageView, UIUtils.dip2px(4)), R.drawable.teacher_recommend_head_2_item_def_icon);

        return convertView;
    }

    /**
     * Holds the three views looked up once for each inflated cell and stored via setTag.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView hotView;
    }

}
