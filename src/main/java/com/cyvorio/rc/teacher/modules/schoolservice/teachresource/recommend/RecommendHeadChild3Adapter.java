/*
 * Feeds a ListView-style widget with rows of recommended activities. setItems swaps in a new list
 * and triggers a redraw. getView inflates a row or reuses one, fills in a tag line and a
 * description, and passes a tap on the row to the registered listener along with that row's item.
 * The tag line is hidden when the item's tag is empty or null.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnlineRecommendInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendHeadChild3Adapter extends BaseAdapter {

    /**
     * Starts empty, so getCount is zero before setItems runs. setItems keeps the caller's list
     * reference itself, so it must not be given null, since getCount calls size() on it.
     */
    private List<OnlineRecommendInfo.RecommendActivityItem> items = new ArrayList<>();
    public OnItemClickListener itemClickListener;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getActivityItem(position);
    }

    public void setItems(List<OnlineRecommendInfo.RecommendActivityItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public OnlineRecommendInfo.RecommendActivityItem getActivityItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A newly inflated view gets its holder stored as its tag, and a reused
        // view hands back the holder saved earlier, so findViewById runs only once per inflated
        // row.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_head_child_3, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineRecommendInfo.RecommendActivityItem item = getActivityItem(position);
        // Both branches set the visibility, because a recycled row may still carry the state of
        // the item it showed before.
        if (TextUtils.isEmpty(item.tag)) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.tag);
        }
        holder.contentView.setText(item.description);

        // A new listener is attached on every bind and captures this position's item, so a
        // recycled row never reports the item it held before. The listener field is read at click
        // time, so a listener set after binding still takes effect.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

        return convertView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener{
        void onItemClick(OnlineRecommendInfo.RecommendActivityItem item);
    }

    private static class ViewHolder {
        private TextView titleView;
        private TextView contentView;

        public ViewHolder(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.title);
            contentView = (TextView) rootView.findViewById(R.id.text);
        }
    }
}
