/*
 * Binds one row per section, with + and − buttons that change the section's question count in
 * steps of 5. Each step is limited by the section's maximum in countMap and by a total cap read
 * from preferences (default 100). Clicks change the MathPreviewSectionInfo items in place and
 * adjust the running selectedCount, which the caller seeds with the starting total. Then
 * notifyDataSetChanged redraws every row, so each − icon's enabled look follows the new totals.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;

public class CalculationCountModifyAdapter extends SingleTypeAdapter<MathPreviewSectionInfo> {
    public CalculationCountModifyAdapter(Context context, HashMap<String, OnlineQuestionClassification.MaxCount> countMap, int homeworkCount) {
        super(context);
        this.countMap = countMap;
        this.selectedCount = homeworkCount;
        // Read once, so a later change to the preference does not affect an open list.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    private HashMap<String, OnlineQuestionClassification.MaxCount> countMap;

    /**
     * Starts from the caller's total and changes in the click handlers together with the item
     * counts; the add cap uses getSelectedTotal instead.
     */
    private int selectedCount;

    private final int maxQuestionCount;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are recycled, and the ViewHolder in the tag avoids repeated lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_calculation_modify_item, null);
            holder = new ViewHolder();
            holder.sectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
            holder.removeIcon = (ImageView) convertView.findViewById(R.id.remove_question_icon);
            holder.addIcon = convertView.findViewById(R.id.add_question_icon);
            holder.countText = (TextView) convertView.findViewById(R.id.question_count_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MathPreviewSectionInfo sectionInfo = getItem(position);
        holder.sectionName.setText(sectionInfo.sectionName);
        // Since && binds tighter than ||, the icon is disabled when the section has 0 questions,
        // or when it holds the whole total and that total is at most 5 (e.g. total 5, section 5).
        if (sectionInfo.questionCount == 0 || selectedCount == sectionInfo.questionCount && sectionInfo.questionCount <= 5) {
            holder.removeIcon.setImageResource(R.drawable.btn_reduce_unable);
        } else {
            holder.removeIcon.setImageResource(R.drawable.reduce);
        }
        holder.countText.setText("" + sectionInfo.questionCount);
        final ViewHolder currentHolder = holder;
        // Handlers are rebound on each getView so they act on the item now shown in a recycled
        // row.
        holder.addIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                BoxLogUtils.logEvent("600118");
                // The check uses >, so an add that would land exactly on the cap is allowed. With
                // a cap of 100 and 96 already selected, the + button does nothing.
                if (getSelectedTotal() + 5 > maxQuestionCount) {
                    ToastUtil.showToast(context, "题量选太多啦");
                    return;
                }
                int maxCount = countMap.get(sectionInfo.sectionId).count;
                // Strict <, so reaching the maximum exactly takes the else branch: with max 12, 5
                // goes to 10, then 10 goes to 12 with total +2 and the toast; with max 10, 5 goes
                // straight to 10 with the toast.
                if (sectionInfo.questionCount + 5 < maxCount) {
                    sectionInfo.questionCount += 5;
                    selectedCount += 5;
                } else {
                    selectedCount += (maxCount - sectionInfo.questionCount);
                    sectionInfo.questionCount = maxCount;
                    ToastUtil.showToast(context, "已添加该章节下全部题目");
                }
                currentHolder.countText.setText("" + sectionInfo.questionCount);
                notifyDataSetChanged();
            }
        });

        holder.removeIcon.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Refuses when the total is 5 or less, so the last 5 questions cannot be removed;
                // a section at 0 passes and then changes nothing.
                if (sectionInfo.questionCount > 0 && selectedCount - 5 <= 0) {
                    ToastUtil.showToast(context, "再减就没有题啦");
                    BoxLogUtils.logEvent("600120");
                    return;
                }
                BoxLogUtils.logEvent("600119");
                // A section with 5 or fewer drops to 0, and the total falls by what it had; e.g. 3
                // takes the total down by 3.
                if (sectionInfo.questionCount - 5 > 0) {
                    sectionInfo.questionCount -= 5;
                    selectedCount -= 5;
                } else {
                    selectedCount -= sectionInfo.questionCount;
                    sectionInfo.questionCount = 0;
                }
                currentHolder.countText.setText("" + sectionInfo.questionCount);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView sectionName;

        ImageView removeIcon;

        View addIcon;

        TextView countText;
    }

    /**
     * Sums the current item counts; the add button checks this against maxQuestionCount.
     */
    private int getSelectedTotal() {
        int total = 0;
        for (MathPreviewSectionInfo info : getItems()) {
            total += info.questionCount;
        }
        return total;
    }
}
