/*
 * List adapter for video packages, binding each item to a recycled row view through a ViewHolder.
 * Every bind first resets visibilities, then the item's sectionFirst code picks an empty
 * placeholder, a section-name header, a recommendation header or a plain row. Taps on the package
 * area go to the listener set by setOnItemClickListener, with the row's current item.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineVideoPracticeInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

/**
 * 微视频答题
 */

public class VideoPracticeAdapter extends SingleTypeAdapter<OnlineVideoPracticeInfo.VideoPackageItem> {

    /**
     * May stay null; clicks are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public VideoPracticeAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // First use of a row: inflate it and cache its child views in the tag; recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_video_select, viewGroup, false);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.packageName = (TextView) convertView.findViewById(R.id.pkg_name);
            viewHolder.questionCount = (TextView) convertView.findViewById(R.id.question_count);
            viewHolder.questionCountSelected = (TextView) convertView.findViewById(R.id.question_count_selected);
            viewHolder.videoCover = (ImageView) convertView.findViewById(R.id.video_cover);
            viewHolder.videoLength = (TextView) convertView.findViewById(R.id.video_len);
            viewHolder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
            viewHolder.recommendHead = convertView.findViewById(R.id.recommend_head);
            viewHolder.videoEmpty = convertView.findViewById(R.id.video_empty);
            viewHolder.packageItem = convertView.findViewById(R.id.package_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OnlineVideoPracticeInfo.VideoPackageItem item = getItem(position);
        // Recycled rows keep the last item's visibilities, so every toggled view is reset to the
        // plain-row state before the code is applied.
        viewHolder.videoEmpty.setVisibility(View.GONE);
        viewHolder.sectionName.setVisibility(View.GONE);
        viewHolder.recommendHead.setVisibility(View.GONE);
        viewHolder.packageItem.setVisibility(View.VISIBLE);
        viewHolder.divider.setVisibility(View.VISIBLE);
        // Code 3 replaces the package area with the empty placeholder; 1 shows the section name
        // and 2 the recommendation header, both hiding the divider; any other value leaves the
        // plain row.
        if (item.sectionFirst == 3) {
            viewHolder.videoEmpty.setVisibility(View.VISIBLE);
            viewHolder.packageItem.setVisibility(View.GONE);
        } else if (item.sectionFirst == 1) {
            viewHolder.sectionName.setVisibility(View.VISIBLE);
            viewHolder.sectionName.setText(item.sectionName);
            viewHolder.divider.setVisibility(View.GONE);
        } else if (item.sectionFirst == 2) {
            viewHolder.recommendHead.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.GONE);
        }

        // The listener is rebound on each bind so a recycled row reports the item it now shows,
        // not the one it was created for.
        viewHolder.packageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

        viewHolder.packageName.setText(item.packName);
        viewHolder.videoLength.setText(DateUtils.formatClock(item.timeLength));
        // E.g. questionCount 12 gives 共 12 题.
        viewHolder.questionCount.setText("共 " + item.questionCount + " 题");
        viewHolder.questionCountSelected.setVisibility(View.GONE);
        // A zero extra count hides the selected label; otherwise, e.g. 3 renders 已选 3 题 with the
        // number bold and colored through HTML.
        if (item.extraCount == 0) {
            viewHolder.questionCountSelected.setVisibility(View.GONE);
        } else {
            viewHolder.questionCountSelected.setVisibility(View.VISIBLE);
            String countHtml = "已选 <font color=\"#01affe\"><b>" + item.extraCount + "</b></font> 题";
            StringUtils.setHtmlText(viewHolder.questionCountSelected, countHtml);
        }
        ImageUtil.displayRoundedImage(item.videoCover, 6, viewHolder.videoCover, 0);

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the item of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(OnlineVideoPracticeInfo.VideoPackageItem item);
    }

    /**
     * Child views of one row, stored in the row's tag so findViewById runs only when the row is
     * inflated.
     */
    class ViewHolder {
        public TextView videoLength;
        public ImageView videoCover;
        public TextView questionCountSelected;
        public TextView questionCount;
        public TextView packageName;
        public TextView sectionName;
        public View divider;
        public View recommendHead;
        public View videoEmpty;
        public View packageItem;
    }
}
