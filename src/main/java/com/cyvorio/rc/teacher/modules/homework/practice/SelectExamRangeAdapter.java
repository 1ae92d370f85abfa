/*
 * Lists the units of an online review exam for multiple selection. Each row shows a section name,
 * and the first unit of each run of the same volume also shows the volume heading. The selection
 * is kept as a list of unit titles. Tapping a row toggles its title, redraws, and reports the
 * whole list. selectAll either adds every missing title or clears the list, then reports the same
 * way.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewExamUnitInfo;

import java.util.ArrayList;

public class SelectExamRangeAdapter extends SingleTypeAdapter<OnlineReviewExamUnitInfo.UnitInfo> {

    /**
     * Keyed by unit title, not position, so units that share a title select together; the listener
     * receives this same list instance.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();

    public SelectExamRangeAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_review_exam_range_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_select_unit_item);
            viewHolder.volumeText = (TextView) convertView.findViewById(R.id.tv_unit_volume);
            viewHolder.unitNameText = (TextView) convertView.findViewById(R.id.tv_unit_name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final OnlineReviewExamUnitInfo.UnitInfo unitInfo = getItems().get(position);
        viewHolder.unitNameText.setText(unitInfo.sectionName);

        // 同一册的第一个单元才显示册名
        if (position == 0 || !TextUtils.equals(getItems().get(position - 1).volume, getItems().get(position).volume)) {
            viewHolder.volumeText.setText(unitInfo.volume);
            viewHolder.volumeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.volumeText.setVisibility(View.GONE);
        }

        // Selection is reapplied on every bind so recycled rows do not keep a stale highlight.
        viewHolder.itemLayout.setSelected(selectedIds.contains(unitInfo.title));
        viewHolder.unitNameText.setSelected(selectedIds.contains(unitInfo.title));

        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIds.contains(unitInfo.title)) {
                    selectedIds.remove(unitInfo.title);
                } else {
                    selectedIds.add(unitInfo.title);
                }
                notifyDataSetChanged();
                // Called here without a null check, so setOnSelectedChangedListener must be called
                // before rows can be tapped.
                onSelectedChangedListener.onSelectedChanged(selectedIds);
            }
        });
        return convertView;
    }

    class ViewHolder {
        RelativeLayout itemLayout;
        TextView volumeText;
        TextView unitNameText;
    }

    /**
     * With no items it returns without redrawing or notifying; the contains check keeps repeated
     * select-all calls from adding duplicates.
     */
    public void selectAll(boolean isSelectAll) {
        if (getItems() == null) {
            return;
        }
        if (isSelectAll) {
            for (OnlineReviewExamUnitInfo.UnitInfo unitInfo : getItems()) {
                if (!selectedIds.contains(unitInfo.title)) {
                    selectedIds.add(unitInfo.title);
                }
            }
        } else {
            selectedIds.clear();
        }
        notifyDataSetChanged();
        if (onSelectedChangedListener != null) {
            onSelectedChangedListener.onSelectedChanged(selectedIds);
        }
    }

    private OnSelectedChangedListener onSelectedChangedListener;

    public void setOnSelectedChangedListener(OnSelectedChangedListener listener) {
        onSelectedChangedListener = listener;
    }

    public interface OnSelectedChangedListener {
        void onSelectedChanged(ArrayList<String> selectedIds);
    }
}
