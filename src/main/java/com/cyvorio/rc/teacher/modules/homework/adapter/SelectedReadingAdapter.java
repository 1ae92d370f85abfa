/*
 * Lists readings from a map keyed by question id, with one row per key whose ReadingInfo has a
 * package carrying that same id. setReadingInfos builds two parallel lists, keys and labels, which
 * getCount and getView read by position. It also flags each matching package so its row draws as
 * checked. Tapping a row removes its key and label and tells the HomeworkService to select the tab
 * for that question id. The map itself is left unchanged.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo.PackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo.ReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已选阅读列表
 */
public class SelectedReadingAdapter extends SingleTypeAdapter<ReadingInfo> {

    /**
     * Held by reference; getPackageInfo looks rows up in it by key.
     */
    private Map<String, ReadingInfo> readingInfos;
    /**
     * keys and labels are parallel: index i of each describes the same row, so they are always
     * added to and removed from together.
     */
    private List<String> keys = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private final HomeworkService homeworkService;

    public SelectedReadingAdapter(Context context) {
        super(context);
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    /**
     * A label is added only for a package whose questionId, as a string, equals the map key. A
     * reading with no such package is not listed; when several match, the last one gives the label.
     */
    public void setReadingInfos(Map<String, ReadingInfo> readingInfos) {
        this.readingInfos = readingInfos;
        keys.clear();
        labels.clear();
        // Requires a non-null map and a non-null packageInfos for each value.
        for (String key : readingInfos.keySet()) {
            String label = null;
            ReadingInfo info = readingInfos.get(key);
            for (PackageInfo packageInfo : info.packageInfos) {
                if (TextUtils.equals(String.valueOf(packageInfo.questionId), key)) {
                    label = info.title + " (" + packageInfo.question + ")";
                    // Set on the shared PackageInfo object; getView reads it to draw the check
                    // state.
                    packageInfo.isFlagged = true;
                }
            }
            if (label != null) {
                keys.add(key);
                labels.add(label);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (keys == null) {
            return 0;
        }
        return keys.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_section_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_section_name);
            holder.dividerView = view.findViewById(R.id.divider);
            holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The click listener captures this package rather than the position, so rows shifting
        // after a removal do not change which key a tap removes.
        final PackageInfo packageInfo = getPackageInfo(i);
        holder.titleView.setText(labels.get(i));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Searches by question id instead of using i, because earlier removals may have
                // shifted positions. If the id is already gone, nothing happens.
                int selectedIndex = -1;
                for (int j = 0; j < keys.size(); j++) {
                    if (TextUtils.equals(keys.get(j), String.valueOf(packageInfo.questionId))) {
                        selectedIndex = j;
                    }
                }
                if (selectedIndex > -1) {
                    keys.remove(selectedIndex);
                    labels.remove(selectedIndex);
                    notifyDataSetChanged();
                    // Runs only after an actual removal, passing the question id as a string.
                    homeworkService.selectTab(String.valueOf(packageInfo.questionId));
                }
            }
        });

        // Check and title state come from the flag set in setReadingInfos, not from the row
        // position.
        holder.checkView.setSelected(packageInfo.isFlagged);
        holder.titleView.setSelected(packageInfo.isFlagged);

        return view;
    }

    /**
     * Returns the package matching row i. If i is past the end, the reading is missing, or no
     * package matches, it returns a blank PackageInfo built from an empty JSON object instead, so
     * callers never get null.
     */
    private PackageInfo getPackageInfo(int i) {
        PackageInfo packageInfo = new PackageInfo(new JSONObject());
        if (keys.size() > i) {
            String key = keys.get(i);
            ReadingInfo info = readingInfos.get(key);
            if (info != null && info.packageInfos != null) {
                for (PackageInfo p : info.packageInfos) {
                    if (TextUtils.equals(String.valueOf(p.questionId), key)) {
                        packageInfo = p;
                    }
                }
            }
        }
        return packageInfo;
    }

    class ViewHolder {
        public TextView titleView;
        public View dividerView;
        public ImageView checkView;
    }
}
