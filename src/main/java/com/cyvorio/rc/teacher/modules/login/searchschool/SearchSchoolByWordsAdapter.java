/*
 * Feeds a RecyclerView with school search results and shows each school name with the first
 * occurrence of the current keyword coloured. Taps on a row are reported, with that row's item, to
 * the registered listener. setItems and setKeyword only store their values; rows show them when
 * they are next bound.
 */
package com.cyvorio.rc.teacher.modules.login.searchschool;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewSearchSchoolInfo;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSchoolByWordsAdapter extends RecyclerView.Adapter<SearchSchoolByWordsAdapter.ViewHolder> {

    private Context context;
    private List<OnlineNewSearchSchoolInfo.SearchSchoolItem> items = new ArrayList<OnlineNewSearchSchoolInfo.SearchSchoolItem>();
    private OnItemClickListener itemClickListener;
    private String keyword;

    public SearchSchoolByWordsAdapter(Context context){
        this.context = context;
    }

    @Override
    public SearchSchoolByWordsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_search_school_by_words_layout, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(SearchSchoolByWordsAdapter.ViewHolder holder, int position) {
        final OnlineNewSearchSchoolInfo.SearchSchoolItem item = items.get(position);
        // Highlighting needs a non-empty name and a non-empty keyword that the name contains; in
        // every other case the plain name is set.
        if (item != null && !TextUtils.isEmpty(item.schoolName) && !TextUtils.isEmpty(keyword) && item.schoolName.contains(keyword)) {
            // Only the first occurrence is wrapped. For the name "ABCB" and keyword "B", index is
            // 1, so the text becomes "A", then "B" inside the coloured font tag, then "CB".
            int index = item.schoolName.indexOf(keyword);
            String name = item.schoolName.substring(0, index) + "<font color=\"#2488ff\">" + item.schoolName.substring(index, keyword.length() + index) + "</font>"
                    + item.schoolName.substring(index + keyword.length(), item.schoolName.length());

            StringUtils.setHtmlText(holder.nameView, name);
        }
        else {
            holder.nameView.setText(item.schoolName);
        }

        // A fresh listener is attached on every bind so it captures this position's item, and a
        // recycled holder therefore reports its current row. A tap made while no listener is
        // registered is dropped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The elements are copied into the adapter's own list rather than keeping the caller's list,
     * so later changes to that list do not reach the adapter.
     */
    public void setItems(List<OnlineNewSearchSchoolInfo.SearchSchoolItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<OnlineNewSearchSchoolInfo.SearchSchoolItem>();
        }
        this.items.clear();
        this.items.addAll(items);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Holds the row's clickable container and name view so that binding does not search the view
     * hierarchy again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        TextView nameView;

        public ViewHolder(View itemView) {
            super(itemView);

            layout = (RelativeLayout) itemView.findViewById(R.id.search_school_layout);
            nameView = (TextView) itemView.findViewById(R.id.school_search_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, OnlineNewSearchSchoolInfo.SearchSchoolItem item);
    }
}
