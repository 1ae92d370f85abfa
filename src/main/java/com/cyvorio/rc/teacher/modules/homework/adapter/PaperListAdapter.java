/*
 * Drives a two-level expandable list of papers grouped under string keys taken from a
 * LinkedHashMap. setGroupedPapers stores the map and copies its keys into an array, so group
 * position n is the nth key in insertion order. A group row shows the key, an arrow rotated by its
 * expanded state, and an area badge that appears only for paper types "0" and "2". A child row
 * shows one paper's name, and tapping it passes that paper to the registered listener.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaper;

import java.util.LinkedHashMap;
import java.util.List;

/**试卷列表页的adapter
 */
public class PaperListAdapter extends BaseExpandableListAdapter {

    /**
     * Grouped data; it stays null until setGroupedPapers is called, and group and child lookups go
     * through propertyArray into it.
     */
    private LinkedHashMap<String, List<OnlinePaper.Paper>> propertyPaperMap;
    private Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Snapshot of the map's keys in insertion order; it must match propertyPaperMap, which only
     * setGroupedPapers guarantees.
     */
    private String[] propertyArray;
    /**
     * Paper type from the constructor; only "0" and "2" enable the area badge on group rows.
     */
    private String paperType;

    public interface OnItemClickListener{
        void onItemClick(OnlinePaper.Paper paper);
    }

    public PaperListAdapter(Context context, String type) {
        this.context = context;
        this.paperType = type;
    }

    public void setGroupedPapers(LinkedHashMap<String, List<OnlinePaper.Paper>> papers) {
        this.propertyPaperMap = papers;
        // Taken once per call, so keys added to the map later are not reached until
        // setGroupedPapers is called again.
        propertyArray = propertyPaperMap.keySet().toArray(new String[0]);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // Before any data is set the list has zero groups, so the other lookups are not called
        // yet.
        return propertyPaperMap == null ? 0 : propertyPaperMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key mapped to a null list counts as a group with no children.
        if (propertyPaperMap.get(propertyArray[groupPosition]) == null) {
            return 0;
        }
        return propertyPaperMap.get(propertyArray[groupPosition]).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return propertyPaperMap == null ? null : propertyArray[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (propertyPaperMap.get(propertyArray[groupPosition]) == null) {
            return null;
        }
        return propertyPaperMap.get(propertyArray[groupPosition]).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View itemView = convertView;
        PaperHolder paperHolder;
        // Group rows are recycled through a PaperHolder in the view tag.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.paper_item, null);
            paperHolder = new PaperHolder();
            paperHolder.paperNameText = (TextView) itemView.findViewById(R.id.paper_name);
            paperHolder.arrowIcon = (ImageView)itemView.findViewById(R.id.item_arrow);
            paperHolder.topDivider = itemView.findViewById(R.id.item_top_divider);
            paperHolder.examAreaText = (TextView) itemView.findViewById(R.id.paper_exam_area);
            itemView.setTag(paperHolder);
        } else {
            paperHolder = (PaperHolder) itemView.getTag();
        }
        paperHolder.paperNameText.setText(propertyArray[groupPosition]);

        List<OnlinePaper.Paper> papers = propertyPaperMap.get(propertyArray[groupPosition]);
        // The badge needs at least one paper in the group and type "0" or "2", and the first
        // paper's areaLevel alone decides it: levels 1, 2 and 3 each get their own label, color
        // and background, and any other level hides the badge.
        if(papers != null && papers.size() > 0 && ("0".equals(paperType) || "2".equals(paperType))){
            paperHolder.examAreaText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(paperHolder.examAreaText, View.VISIBLE);
            if(papers.get(0).areaLevel == 1){
                paperHolder.examAreaText.setText("区域");
                paperHolder.examAreaText.setTextColor(Color.parseColor("#00b0ff"));
                paperHolder.examAreaText.setBackgroundResource(R.drawable.bg_area_district);
            }else if(papers.get(0).areaLevel == 2){
                paperHolder.examAreaText.setText("校级");
                paperHolder.examAreaText.setTextColor(Color.parseColor("#ffb312"));
                paperHolder.examAreaText.setBackgroundResource(R.drawable.bg_area_school);
            }else if(papers.get(0).areaLevel == 3){
                paperHolder.examAreaText.setText("全国");
                paperHolder.examAreaText.setTextColor(Color.parseColor("#e06374"));
                paperHolder.examAreaText.setBackgroundResource(R.drawable.bg_area_nation);
            }else{
                paperHolder.examAreaText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(paperHolder.examAreaText, View.GONE);
            }
        }else{
            paperHolder.examAreaText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(paperHolder.examAreaText, View.GONE);
        }

        // Expanded groups turn the arrow to -90 degrees and collapsed ones to 90.
        if(isExpanded){
            ViewCompat.setRotation(paperHolder.arrowIcon, -90);
        }else{
            ViewCompat.setRotation(paperHolder.arrowIcon, 90);
        }

        // Every group except the first shows a top divider.
        if(groupPosition!=0){
            paperHolder.topDivider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(paperHolder.topDivider, View.VISIBLE);
        }else{
            paperHolder.topDivider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(paperHolder.topDivider, View.GONE);
        }

        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        final OnlinePaper.Paper paper = propertyPaperMap.get(propertyArray[groupPosition]).get(childPosition);

        // Child rows are always inflated fresh and convertView is not reused, so no state carries
        // over between children.
        View itemView = View.inflate(context, R.layout.paper_grade_item, null);
        TextView gradeNameText = (TextView) itemView.findViewById(R.id.grade_name);
        // For example, in a group of 3 papers only childPosition 2 hides its bottom line.
        if(childPosition == propertyPaperMap.get(propertyArray[groupPosition]).size()-1){//数组最后一项去除底部linebar
            View divLine = itemView.findViewById(R.id.item_bottom_line);
            divLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divLine, View.GONE);
        }
        gradeNameText.setText(paper.name);

        // The click goes straight to onItemClickListener, so setOnItemClickListener must have been
        // called before any child row is tapped.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                onItemClickListener.onItemClick(paper);
            }
        });

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected.
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class PaperHolder {
        TextView paperNameText;
        TextView examAreaText;
        ImageView arrowIcon;
        View topDivider;
    }
}
