/*
 * Lists answer statistics for a three-step question, one row per AppliedAnswerStats record, each
 * with step icons, an HTML summary and a nested grid of students. getView inflates views once and
 * caches them in a ViewHolder. On every bind it picks icons, connecting-line colours and summary
 * text from stageNo: 1, 2, 3, or -1 for all steps right. The student grid gets a fresh GridAdapter
 * each bind and shows either the full or the preview student list, chosen by the record's expanded
 * flag. Tapping the show-all area flips that flag on the record itself and redraws the whole list,
 * so the fold state stays with the data rather than with recycled views.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineAppliedStatsInfo;
import com.cyvorio.rc.teacher.modules.database.bean.StudentItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

public class AppliedStatsAdapter extends SingleTypeAdapter<OnlineAppliedStatsInfo.AppliedAnswerStats> {

    public AppliedStatsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are inflated and looked up only when convertView is null; a recycled row reuses
        // the ViewHolder kept in its tag, so every per-record field below is set again on each
        // bind.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.layout_applied_stats_item, null);
            holder = new ViewHolder();
            holder.studentGrid = (AccuracGridView) convertView
                    .findViewById(R.id.student_grid);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.descText = (TextView) convertView.findViewById(R.id.desc);
            holder.questionIndex = convertView.findViewById(R.id.question_index);
            // The question index is hidden once at inflation and is never shown again, so reused
            // rows keep it hidden.
            holder.questionIndex.setVisibility(View.GONE);
            // Each visibility change is also reported to the analytics SDK's VdsAgent next to the
            // real setVisibility call.
            VdsAgent.onSetViewVisibility(holder.questionIndex, View.GONE);

            holder.step1Image = (ImageView) convertView.findViewById(R.id.step_1);
            holder.step2Image = (ImageView) convertView.findViewById(R.id.step_2);
            holder.step3Image = (ImageView) convertView.findViewById(R.id.step_3);
            holder.step1To2Line = convertView.findViewById(R.id.step_1_to_2);
            holder.step2To3Line = convertView.findViewById(R.id.step_2_to_3);
            holder.stepImageLayout = (LinearLayout) convertView
                    .findViewById(R.id.step_image_layout);
            // Both step layouts also get a 30dp left margin, applied only here at inflation, so
            // recycled rows keep it.
            holder.stepNameLayout = (LinearLayout) convertView
                    .findViewById(R.id.step_name_layout);

            ((RelativeLayout.LayoutParams) holder.stepImageLayout.getLayoutParams()).leftMargin = UIUtils
                    .dip2px(30);
            ((RelativeLayout.LayoutParams) holder.stepNameLayout.getLayoutParams()).leftMargin = UIUtils
                    .dip2px(30);


            // The show-all area takes the fold click; the collapse text and arrow beside it are
            // shown or hidden per record below.
            holder.showAll = convertView.findViewById(R.id.show_all);
            holder.collapseText = (TextView) convertView.findViewById(R.id.tv_collapse);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineAppliedStatsInfo.AppliedAnswerStats appliedAnswerStats = getItem(position);
        // desc stays empty for any stageNo other than 1, 2, 3 or -1, and then no step image or
        // line colour is set either.
        String desc = "";
        // Each stage marks earlier steps right, the current step as an error and later steps
        // empty; a connecting line takes color_e7f4dd only when the step it leaves from was
        // answered right, otherwise gray_line.
        if (appliedAnswerStats.stageNo == 1) {
            holder.step1Image.setImageResource(R.drawable.icon_student_question_step_error);
            holder.step2Image.setImageResource(R.drawable.icon_student_question_step_null);
            holder.step3Image.setImageResource(R.drawable.icon_student_question_step_null);
            holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.gray_line));
            holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.gray_line));
            // Counts are inserted into HTML as they are; with startCount 30, targetCount 5 and
            // remainingCount 25 the text reads 30 answered, 5 failed step one, 25 continued.
            desc = "共<font><b>" + appliedAnswerStats.startCount
                    + "</b></font>人作答<br>以下<font color=\"#fc575c\"><b>"
                    + appliedAnswerStats.targetCount
                    + "</b></font>人在第一步出错，剩下<font color=\"#149dfd\"><b>"
                    + appliedAnswerStats.remainingCount + "</b></font>人继续作答";
        } else if (appliedAnswerStats.stageNo == 2) {
            holder.step1Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step2Image.setImageResource(R.drawable.icon_student_question_step_error);
            holder.step3Image.setImageResource(R.drawable.icon_student_question_step_null);
            holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_e7f4dd));
            holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.gray_line));
            // Here startCount counts only the students who got step one right, so with startCount
            // 25, targetCount 10 and remainingCount 15 the text covers those 25, of whom 10 fail
            // step two.
            desc = "<font><b>" + appliedAnswerStats.startCount
                    + "</b></font>个做对第一步的学生中<br>以下<font color=\"#fc575c\"><b>"
                    + appliedAnswerStats.targetCount
                    + "</b></font>人在第二步出错，剩下<font color=\"#149dfd\"><b>"
                    + appliedAnswerStats.remainingCount + "</b></font>人继续作答";
        } else if (appliedAnswerStats.stageNo == 3) {
            holder.step1Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step2Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step3Image.setImageResource(R.drawable.icon_student_question_step_error);
            holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_e7f4dd));
            holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_e7f4dd));
            // At stage three the remaining students are described as finishing the whole question
            // correctly rather than continuing.
            desc = "<font><b>" + appliedAnswerStats.startCount
                    + "</b></font>个做对第二步的学生中<br>以下<font color=\"#fc575c\"><b>"
                    + appliedAnswerStats.targetCount
                    + "</b></font>人在第三步出错，剩下<font color=\"#149dfd\"><b>"
                    + appliedAnswerStats.remainingCount + "</b></font>人顺利答对整道题目";
        } else if (appliedAnswerStats.stageNo == -1) {
            // -1: every step answered correctly
            holder.step1Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step2Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step3Image.setImageResource(R.drawable.icon_student_question_step_right);
            holder.step1To2Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_e7f4dd));
            holder.step2To3Line.setBackgroundColor(ContextCompat.getColor(context,
                    R.color.color_e7f4dd));
            // The all-correct row has no counts; an empty students list switches the text to say
            // no student solved the question.
            desc = "以下同学顺利答对了整道大题";
            if (appliedAnswerStats.students.size() == 0) {
                desc = "没有同学答对此大题";
            }
        }
        // setHtmlText renders the markup, so the counts show in bold and the failing and
        // continuing counts in their own colours.
        StringUtils.setHtmlText(holder.descText, desc);
        // The divider is hidden only on the last row: with 4 records, position 3 hides it and
        // positions 0 to 2 show it.
        if (position == getItems().size() - 1) {
            holder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
        }

        // A new GridAdapter is built on every bind, so the grid never keeps students from a record
        // the row showed before.
        final GridAdapter gridAdapter = new GridAdapter(context);
        holder.studentGrid.setAdapter(gridAdapter);

        // The fold toggle appears only for stages other than -1 with more than 10 students; 11
        // students show it, while 10 or fewer, or the all-correct row at any size, list every
        // student with the toggle hidden.
        if (appliedAnswerStats.stageNo != -1 && appliedAnswerStats.students.size() > 10) {
            holder.collapseText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.collapseText, View.VISIBLE);
            holder.arrowImage.setVisibility(View.VISIBLE);
            if (appliedAnswerStats.expanded) {
                holder.collapseText.setText("收起全文");
                gridAdapter.setItems(appliedAnswerStats.students);
                // The arrow is turned 180 degrees while expanded and back to 0 when folded.
                ViewHelper.setRotation(holder.arrowImage, 180);
            } else {
                holder.collapseText.setText("展开全文");
                ViewHelper.setRotation(holder.arrowImage, 0);
                // When folded the grid shows previewStudents, a list kept separately on the record
                // from the full students list.
                gridAdapter.setItems(appliedAnswerStats.previewStudents);
            }
        } else {
            holder.collapseText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.collapseText, View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            gridAdapter.setItems(appliedAnswerStats.students);
        }

        // A listener is set on every bind and replaces the one from the row's earlier record; it
        // captures this record, flips its expanded flag and redraws all rows so the branch above
        // picks the other list.
        holder.showAll.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                appliedAnswerStats.expanded = !appliedAnswerStats.expanded;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * One holder class serves both adapters: outer rows fill the grid, step and text fields, while
     * GridAdapter uses only studentPhoto and studentName.
     */
    class ViewHolder {
        AccuracGridView studentGrid;
        ImageView studentPhoto;
        TextView studentName;
        ImageView step1Image;
        ImageView step2Image;
        ImageView step3Image;
        View step1To2Line;
        View step2To3Line;
        LinearLayout stepImageLayout;
        LinearLayout stepNameLayout;
        View questionIndex;
        View divider;

        View showAll;
        TextView collapseText;
        ImageView arrowImage;

        TextView descText;
    }

    /**
     * Shows one cell per StudentItem with its name and head photo, handing ImageUtil.displayImage
     * a default head-photo drawable alongside the photo address.
     */
    public class GridAdapter extends SingleTypeAdapter<StudentItem> {

        public GridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.layout_grid_student_item, null);
                holder.studentPhoto = (ImageView) convertView
                        .findViewById(R.id.student_photo);
                holder.studentName = (TextView) convertView.findViewById(R.id.student_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            StudentItem item = getItem(position);
            holder.studentName.setText(item.name);
            ImageUtil.displayImage(item.headPhoto, holder.studentPhoto,
                    R.drawable.default_headphoto_img);
            return convertView;
        }
    }
}
