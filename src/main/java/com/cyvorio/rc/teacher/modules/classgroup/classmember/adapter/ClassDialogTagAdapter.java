/*
 * Feeds a RecyclerView with class tags from tagList, where each entry's rowKind is also its view
 * type. Rows with rowKind 2 use the "add" layout, and all others show the tag's name, a score
 * circle coloured by tagType, and its icon. setTags replaces the list and redraws it. A tap on any
 * row is passed to OnTagClickListener along with the row's rowKind, and the tag itself is passed
 * as null for add rows.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos.ClassTagInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class ClassDialogTagAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnTagClickListener tagClickListener;
    /**
     * Null until setTags is called. getItemCount then returns 0, so the list is never indexed
     * while it is null.
     */
    private List<ClassTagInfo> tagList;

    class TagViewHolder extends RecyclerView.ViewHolder {
        public ImageView addIcon;
        public ImageView imageView;
        public RelativeLayout panel;
        public TextView nameView;
        public TextView pointView;
        /**
         * For view type 2 only addIcon is looked up, and nameView, imageView and pointView stay
         * null. Binding must therefore not touch those fields for add rows.
         */
        public TagViewHolder(View itemView, int viewType) {
            super(itemView);
            panel = (RelativeLayout) itemView.findViewById(R.id.ll_tag_item_panel);
            if (viewType == 2) {
                addIcon = (ImageView) itemView.findViewById(R.id.iv_tag_add);
            } else {
                nameView = (TextView) itemView.findViewById(R.id.tv_tag_name);
                imageView = (ImageView)itemView.findViewById(R.id.iv_tag_image);
                pointView = (TextView) itemView.findViewById(R.id.tv_tag_point);
            }
        }
    }

    public ClassDialogTagAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<ClassTagInfo> tagList) {
        this.tagList = tagList;
        this.notifyDataSetChanged();
    }

    public void setOnTagClickListener(OnTagClickListener clickListener) {
        this.tagClickListener = clickListener;
    }

    // View type 2 is the "add tag" entry, everything else is a regular tag
    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        TagViewHolder holder;
        View itemView;
        if (viewType == 2) {
            itemView = View.inflate(context, R.layout.layout_class_dialog_tag_item_add, null);
            holder = new TagViewHolder(itemView, 2);
        } else {
            itemView = View.inflate(context, R.layout.layout_class_dialog_tag_item, null);
            // Any view type other than 2 is passed to the holder as 1, so only "2 or not 2"
            // affects the layout.
            holder = new TagViewHolder(itemView, 1);
        }
        return holder;
    }

    public void bindTagViewHolder(final TagViewHolder holder, final int position) {
        final ClassTagInfo clickInfo;
        // Add rows bind no content and report null as the clicked tag, since their holder has no
        // name, point or image views.
        if (tagList.get(position).rowKind == 2) {
            clickInfo = null;
        } else {
            final ClassTagInfo info = tagList.get(position);
            clickInfo = info;
            holder.nameView.setText(info.tagName);
            // tagType 1 gets the blue circle, 2 the red one, and any other value the grey one.
            if (info.tagType == 1) {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_00b0ff_stroke_1);
            } else if (info.tagType == 2) {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_ff6666_stroke_1);
            } else {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_c1c1c1_stroke_1);
            }
            // Concatenating with "" makes a String, which avoids setText(int) treating the score
            // as a resource id.
            holder.pointView.setText(info.tagScore + "");
            ImageUtil.displayImage(info.tagIcon, holder.imageView, R.drawable.icon_tag);
        }
        holder.panel.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (tagClickListener != null) {
                    // The position is captured when the row is bound, and rowKind is read from
                    // tagList again at click time.
                    tagClickListener.onTagClick(clickInfo, tagList.get(position).rowKind);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagViewHolder((TagViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null list and an empty one.
        if (tagList != null && !tagList.isEmpty()) {
            return tagList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals rowKind, so createTagViewHolder receives rowKind directly.
        return tagList.get(position).rowKind;
    }

    public interface OnTagClickListener {
        void onTagClick(ClassTagInfo tagInfo, int type);
    }

}
