/*
 * Flat-list form of the section picker: each row is one SectionInfo with a name, a published tag
 * and a check icon, and tapping any row passes that section to the listener. setData replaces the
 * list and the type, and type 11 swaps the check icon for an arrow. Unlike the expandable
 * dictation adapter, clicks are not filtered by hasQuestion and names are shown untruncated.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;

import java.util.List;

public class EnDubbingSectionsListAdapter extends BaseAdapter {
    private Context context;
    private List<OnlineSectionInfo.SectionInfo> sections;
    private int type;

    @SuppressLint("WrongConstant")
    public EnDubbingSectionsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list and the type, then redraws; a null list gives a count of zero.
     */
    public void setData(List<OnlineSectionInfo.SectionInfo> sections, int type) {
        this.sections = sections;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (sections == null) {
            return 0;
        }
        return sections.size();
    }

    /**
     * Reads the list directly, so it is only valid while a non-null list is set.
     */
    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    /**
     * Positions double as ids.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListenHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_en_dubbing_section_list_item, null);
            holder = new ListenHolder();
            holder.tvSectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.tvSectionTag = (TextView) convertView.findViewById(R.id.tv_section_tag);
            holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
            // type 11 shows an arrow instead of a checkbox
            if (type == 11) {
                // Applied only when a row is inflated, so each row keeps the icon chosen by the
                // type in force when it was first created.
                holder.ivCheck.setImageResource(R.drawable.arrow_grey_right_new);
            }
            convertView.setTag(holder);
        } else {
            holder = (ListenHolder) convertView.getTag();
        }

        // Published sections show their tag; otherwise the tag is set to GONE so it takes no
        // space.
        final OnlineSectionInfo.SectionInfo section = sections.get(position);
        int tagVisibility = section.isPublished ? View.VISIBLE : View.GONE;
        holder.tvSectionTag.setVisibility(tagVisibility);
        VdsAgent.onSetViewVisibility(holder.tvSectionTag, tagVisibility);
        holder.tvSectionName.setText(section.name);
        // A new listener is set each bind so the tap reports this position's section even in a
        // recycled row; every section is forwarded.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onSectionSelected(section);
                }
            }
        });
        // The check state mirrors section.selected; taps do not toggle it here.
        holder.ivCheck.setSelected(section.selected);
        holder.tvSectionName.setSelected(section.selected);
        return convertView;
    }

    /**
     * Caches a row's views in its tag so lookups run once per inflated row.
     */
    class ListenHolder {
        public TextView tvSectionName;
        public TextView tvSectionTag;
        public ImageView ivCheck;
    }

    /**
     * Null until set, in which case taps do nothing.
     */
    private OnSectionSelectedListener listener;

    public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnSectionSelectedListener {
        void onSectionSelected(OnlineSectionInfo.SectionInfo section);
    }
}
