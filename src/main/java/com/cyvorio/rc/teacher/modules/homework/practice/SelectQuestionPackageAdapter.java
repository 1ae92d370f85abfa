/*
 * Binds question packages to list rows, grouping consecutive rows that share a title under one
 * header. It also toggles a whole package in or out of HomeworkService. Each row's selected state
 * and count text come from the service, and a tap updates the item and the service and then
 * rebinds the list. Selecting is capped at a question limit read from preferences (default 100),
 * with an over-limit dialog when the cap would be passed.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class SelectQuestionPackageAdapter extends SingleTypeAdapter<OnlinePackageInfo.QuestionPackageInfo> {
    private HomeworkService homeworkService;
    private int displayMode;

    /**
     * @param context
     * @param displayMode 题包展示模式：1 为知识点模式，否则为正确率模式
     */
    public SelectQuestionPackageAdapter(Context context, int displayMode) {
        super(context);
        this.displayMode = displayMode;
        // The service comes from the context under the same name the fragment injects, so the
        // context passed in must provide it.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder finalHolder;
        // Standard holder pattern: views are looked up once per inflated row and recovered from
        // the tag when a row is recycled.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_select_question_package_item, null);
            finalHolder = new ViewHolder();
            convertView.setTag(finalHolder);
            finalHolder.titleText = (TextView) convertView.findViewById(R.id.tv_select_question_package_item_title);
            finalHolder.sectionNameText = (TextView) convertView.findViewById(R.id.tv_select_question_package_item_section_name);
            finalHolder.knowledgeText = (TextView) convertView.findViewById(R.id.tv_select_question_package_item_knowledge);
            finalHolder.descText = (TextView) convertView.findViewById(R.id.tv_select_question_package_item_desc);
            finalHolder.selectCountText = (TextView) convertView.findViewById(R.id.tv_select_question_package_item_select_cnt);
            finalHolder.divider = convertView.findViewById(R.id.tv_select_question_package_item_divider);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }

        final OnlinePackageInfo.QuestionPackageInfo item = getItem(position);
        // Rows with no title never show a header and get a divider unless they are first. Titled
        // rows show the header only at the start of a run: titles A, A, B give row 0 a header, row
        // 1 a divider and row 2 a header.
        if (TextUtils.isEmpty(item.title)) {
            finalHolder.titleText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(finalHolder.titleText, View.GONE);
            int dividerVisibility = position > 0 ? View.VISIBLE : View.GONE;
            finalHolder.divider.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(finalHolder.divider, dividerVisibility);
        } else {
            if (isGroupHead(position)) {
                finalHolder.titleText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(finalHolder.titleText, View.VISIBLE);
                finalHolder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finalHolder.divider, View.GONE);
            } else {
                finalHolder.titleText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(finalHolder.titleText, View.GONE);
                finalHolder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(finalHolder.divider, View.VISIBLE);
            }
            finalHolder.titleText.setText(item.title);
        }
        // The count comes from the service rather than from item.selectedCount, so after
        // notifyDataSetChanged the row shows what the service holds.
        int count = homeworkService.getSelectedQuestionCount(item.packageId);
        if (count > 0) {
            finalHolder.selectCountText.setSelected(true);
            finalHolder.selectCountText.setText("已选" + count + "道题");
        } else {
            finalHolder.selectCountText.setSelected(false);
            finalHolder.selectCountText.setText("选入");
        }
        finalHolder.sectionNameText.setText(item.sectionName);
        if (displayMode == 1) {
            finalHolder.knowledgeText.setText("知识点：" + item.knowledge);
        } else {
            finalHolder.knowledgeText.setText("正确率：" + item.rightRate + "%");
        }
        finalHolder.descText.setText("共" + item.questionCount + "题，预计用时" + item.estimatedMinutes + "分钟");

        // A new listener is attached on every bind, so a recycled view always acts on the item and
        // holder of its current position.
        finalHolder.selectCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Deselecting is always allowed. Selecting needs the service's current total plus
                // this package's questions to stay within the cap. With a cap of 100 and 90
                // questions already chosen, a 10-question package is allowed (100) but a
                // 15-question one opens the dialog (105).
                int maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
                if (finalHolder.selectCountText.isSelected()
                        || homeworkService.getTabCount() + item.questionCount <= maxCount) {
                    UmengUtils.onEvent(UmengUtils.revisionQpackageSelect);
                    // Selection is all or nothing: selectedCount becomes the full question count
                    // or 0. The service is updated before the list is rebound, so the new count
                    // text comes from the service.
                    finalHolder.selectCountText.setSelected(!finalHolder.selectCountText.isSelected());
                    if (finalHolder.selectCountText.isSelected()) {
                        item.selectedCount = item.questionCount;
                    } else {
                        item.selectedCount = 0;
                    }
                    homeworkService.updateMathEntry(item);
                    notifyDataSetChanged();
                } else {
                    showOverLimitDialog();
                }
            }
        });
        return convertView;
    }

    private void showOverLimitDialog() {
        // The cap is read again so the message shows the same number the click check used. The
        // message template depends on whether authenticationState is 2.
        int maxCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
        String content = "";
        if (Utils.getCurrentUser().authenticationState == 2) {
            content = String.format(context.getString(R.string.once_assign_work_out_certified), maxCount);
        } else {
            content = String.format(context.getString(R.string.once_assign_work_out), maxCount);
        }
        DialogUtils.showMessageDialog(context, "超出限制", "确定", null,
                content,
                new DialogUtils.OnDialogListener() {

                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        dialog.dismiss();
                    }
                }).show(null);
    }

    /**
     * Only called for rows with a non-empty title. A row heads a group when it is first or its
     * title differs from the previous row's.
     */
    private boolean isGroupHead(int position) {
        if (position == 0) {
            return true;
        } else {
            return !getItem(position).title.equals(getItem(position - 1).title);
        }
    }

    class ViewHolder {
        public TextView titleText; //标题
        public TextView sectionNameText; //节名
        public TextView knowledgeText; //知识点
        public TextView descText; //描述
        public TextView selectCountText; //选择
        public View divider;
    }
}
