/*
 * Shows a list of the calculation sections that have a positive maximum in countMap, and lets the
 * teacher change their counts through CalculationCountModifyAdapter. countMap comes from the
 * "max_count_map" argument or from setCountMap. The adapter changes the section objects returned
 * by getCalcSections in place. The dialog itself stores nothing, so the confirm button only calls
 * the optional listener and closes, and the close icon just closes.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class CalculationCountModifyDialog extends FrameDialog implements View.OnClickListener{
    private ArrayList<MathPreviewSectionInfo> sections;
    private ArrayList<MathPreviewSectionInfo> selectedSections;
    /**
     * The adapter reads per-section maximums from it, so it must hold an entry for each section
     * that stays in the list.
     */
    public HashMap<String, OnlineQuestionClassification.MaxCount> countMap;
    private HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setCanceledOnTouchOutside(true);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            // When arguments exist this replaces any map set earlier through setCountMap.
            countMap = (HashMap<String, OnlineQuestionClassification.MaxCount>) getArguments().getSerializable("max_count_map");
        }
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_calculation_count_modify, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        sections = homeworkService.getCalcSections();
        selectedSections = new ArrayList<>();
        int homeworkCount = 0;
        for (MathPreviewSectionInfo sectionInfo : sections) {
            // Keeps only sections with a positive maximum, and sums their current counts as the
            // starting total for the adapter.
            if (countMap.get(sectionInfo.sectionId) != null && countMap.get(sectionInfo.sectionId).count > 0) {
                selectedSections.add(sectionInfo);
                homeworkCount += sectionInfo.questionCount;
            }
        }
        ListView selectedSectionsList = (ListView) view.findViewById(R.id.lv_selected_sections);
        CalculationCountModifyAdapter countModifyAdapter = new CalculationCountModifyAdapter(getContext(), countMap, homeworkCount);
        selectedSectionsList.setAdapter(countModifyAdapter);
        // The list holds the service's own section objects, so count changes reach them without
        // any copy step.
        countModifyAdapter.setItems(selectedSections);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.tv_confirm:
                BoxLogUtils.logEvent("600121");
                // The listener is optional, and the dialog closes either way.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
                finish();
                break;
        }
    }

    public void setCountMap(HashMap<String, OnlineQuestionClassification.MaxCount> countMap) {
        this.countMap = countMap;
    }


    CalculationCountModifyDialog.OnConfirmListener confirmListener;
    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setOnConfirmListener(CalculationCountModifyDialog.OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    protected void initAllViews() {
        super.initAllViews();
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_40));
    }
}
