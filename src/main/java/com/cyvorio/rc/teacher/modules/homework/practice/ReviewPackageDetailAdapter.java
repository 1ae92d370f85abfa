/*
 * Renders each MultiQuestionInfo of a review package as a question row, with ItemHolder caching
 * the views of a recycled row. Rows with questionType 10 use the problem-solving layout: the
 * application view draws their content, and ProblemSolvingContainerView renders their solutions,
 * with per-row selections kept in selectionCache. All other types go through QuestionFactory into
 * the plain question view. Both kinds check the caller's selectedIds list, held by reference, to
 * mark themselves selected, so the caller's edits show on the next bind. The highlighted and
 * showNumbering flags are read on each bind and only affect later getView calls.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;

import java.util.ArrayList;

public class ReviewPackageDetailAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
    private boolean highlighted;
    private boolean showNumbering;
    private Context context;
    /**
     * The same list object the caller passed in; it is only read here, with contains on
     * questionId.
     */
    private final ArrayList<String> selectedIds;
    /**
     * Maps a row position to that row's SparseArray of selected answer strings. The whole map is
     * handed to renderQuestions, and because it is keyed by position rather than by view, it
     * survives view recycling.
     */
    private SparseArray<SparseArray<String>> selectionCache = new SparseArray<SparseArray<String>>();

    public ReviewPackageDetailAdapter(Context context, ArrayList<String> selectedIds) {
        super(context);
        this.context = context;
        this.selectedIds = selectedIds;
    }

    /**
     * Takes effect on the next getView; rows already shown are not redrawn by this setter.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemHolder holder;
        // Inflation and every findViewById lookup happen once per new row; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context, R.layout.layout_review_package_question_item,
                    null);
            holder.headerPanel = (LinearLayout) convertView
                    .findViewById(R.id.ll_header_panel);

            holder.typeText = (TextView) convertView
                    .findViewById(R.id.tv_question_type);
            holder.divider = convertView
                    .findViewById(R.id.divider);

            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            holder.selectIcon = (ImageView) convertView
                    .findViewById(R.id.tv_application_select);
            holder.selectRightIcon = (ImageView) convertView
                    .findViewById(R.id.tv_application_select_right);
            holder.editBlank = convertView.findViewById(R.id.application_edit_blank);
            holder.rightBlank = convertView.findViewById(R.id.application_right_blank);
            holder.questionView = (QuestionTextView) convertView
                    .findViewById(R.id.qtv);
            holder.selectPanel = (LinearLayout) convertView
                    .findViewById(R.id.ll_question_select);
            holder.contentPanel = (LinearLayout) convertView
                    .findViewById(R.id.ll_contentPanel);
            holder.rightRateText = (TextView) convertView.findViewById(R.id.tv_right_rate);
            holder.container = (InterceptLayout) convertView
                    .findViewById(R.id.ll_container);
            holder.applicationLayout = convertView
                    .findViewById(R.id.layout_question_application);
            holder.applicationView = (QuestionTextView) convertView
                    .findViewById(R.id.qtv_application);
            holder.feedbackText = (TextView) convertView
                    .findViewById(R.id.tv_application_feedback);
            holder.reviseText = (TextView) convertView
                    .findViewById(R.id.tv_application_revise);
            holder.applicationRateText = (TextView) convertView
                    .findViewById(R.id.tv_application_right_rate);

            holder.problemContainer = (ProblemSolvingContainerView) convertView.findViewById(R.id.id_problem_container);
            holder.resolveCountText = (TextView) convertView.findViewById(R.id.question_application_resolve_count);

            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.titleLabelIcon = (ImageView) convertView.findViewById(R.id.iv_title_label);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Applies the grey title colour and label drawable only when the flag is true. Nothing
        // resets them when it is false, so a view styled once keeps that look.
        if (highlighted) {
            holder.titleText.setTextColor(ContextCompat.getColor(context,R.color.color_90969e));
            holder.titleLabelIcon.setImageResource(R.drawable.bg_corner_2_00ccbf);
        }

        MultiQuestionInfo item = getItem(position);
        // Numbered mode puts a 1-based index before the type name and uses the prepared
        // rightRateDesc, so position 0 with type name T gives "1. T". Otherwise the type line is
        // hidden and the rate line is built from rightRate, so 72 gives "全国平均正确率72%".
        if (showNumbering) {
            holder.typeText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.typeText, View.VISIBLE);
            holder.typeText.setText((position + 1) + ". " + item.questionTypeName);
            holder.rightRateText.setText(item.rightRateDesc);
        } else {
            holder.typeText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.typeText, View.GONE);
            holder.rightRateText.setText("全国平均正确率" + item.rightRate + "%");
        }
        holder.container.setIntercept(true);

        // The header panel is set GONE on every bind, before the title check below.
        holder.headerPanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.headerPanel, View.GONE);
        holder.titleText.setText(item.title);
        holder.countText.setText("" + item.questionCount + "道");

        // Titles are compared only when both this row's and the previous row's are non-empty.
        // Equal titles, such as X followed by X, leave the header hidden on the second row.
        if (position != 0) {// 如果不是第一个item
            String currTitle = getItem(position).title;
            String preTitle = getItem(position - 1).title;
            if (!TextUtils.isEmpty(currTitle) && !TextUtils.isEmpty(preTitle)) {// 如果标题都不为空
                if (currTitle.equals(preTitle)) {// 如果这个item的标题和它上一个的相等
                    holder.headerPanel.setVisibility(View.GONE);// 隐藏这个item上方的布局
                    VdsAgent.onSetViewVisibility(holder.headerPanel, View.GONE);

                }
            }
        }

        // Type 10 uses the application layout and needs item.problemSolving to be present. Both
        // branches set each view's visibility explicitly, because a recycled row may have been
        // bound as the other type.
        if (item.questionType == 10) {
            holder.questionView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.questionView, View.GONE);
            holder.selectPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.selectPanel, View.GONE);
            holder.rightRateText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.rightRateText, View.GONE);

            holder.checkIcon.setVisibility(View.GONE);

            holder.applicationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.applicationLayout, View.VISIBLE);
            holder.selectIcon.setVisibility(View.GONE);
            holder.editBlank.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.editBlank, View.GONE);
            holder.selectRightIcon.setVisibility(View.VISIBLE);
            holder.rightBlank.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.rightBlank, View.VISIBLE);
            holder.feedbackText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.feedbackText, View.GONE);
            holder.reviseText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.reviseText, View.GONE);

            ProblemSolvingBeans problemBean = item.problemSolving;
            holder.resolveCountText.setText(problemBean.solutionCount + "种解法");
            holder.applicationRateText.setText("全国平均正确率" + item.rightRate + "%");

            // In this layout the right-hand icon, not checkIcon, carries the selection state.
            holder.selectRightIcon.setSelected(selectedIds.contains(item.questionId));
            // The key includes the position, so each row builds its page under its own name; row
            // 3, for example, uses "detail-application-parent3".
            holder.applicationView
                    .getPageBuilder(parent, "detail-application-parent" + position,
                            problemBean.content)
                    .setTextSize(16 * Const.DENSITY).setEditable(false).build();

            // 初始化选中的题解和答案
            SparseArray<String> selectResult = selectionCache.get(position);
            // A missing or empty entry is replaced with a new empty SparseArray, so
            // renderQuestions always finds one at this position. A non-empty entry is kept, so
            // choices already made in this row survive rebinding.
            if (selectResult == null || selectResult.size() <= 0) {
                selectionCache.put(position, new SparseArray<String>());
            }
            // Passes the whole cache with this row's position, so the container can read and store
            // this row's selections; the adapter itself is passed along too.
            holder.problemContainer.renderQuestions(0, parent, problemBean, position, selectionCache,
                    true, this, false);

        } else {
            holder.selectPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.selectPanel, View.GONE);
            holder.questionView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.questionView, View.VISIBLE);
            holder.rightRateText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.rightRateText, View.VISIBLE);

            holder.applicationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.applicationLayout, View.GONE);

            // Other question types show their selection on checkIcon, again from selectedIds.
            holder.checkIcon.setVisibility(View.VISIBLE);
            holder.checkIcon.setSelected(selectedIds.contains(item.questionId));
            holder.questionView.a(parent, "" + position);
            // QuestionFactory fills questionView and selectPanel for the question, using the same
            // position string as the call above as this row's key.
            QuestionFactory.dispatchQuestionWithSubView(item, holder.questionView,
                    "" + position, parent, holder.selectPanel, null);
        }

        return convertView;
    }


    /**
     * Takes effect on the next getView, switching between the numbered type line and the
     * national-rate text.
     */
    public void setShowNumbering(boolean showNumbering) {
        this.showNumbering = showNumbering;
    }

    /**
     * Views of one inflated question row, kept in the row's tag. It has fields for both layouts
     * because a recycled row may be rebound as either type.
     */
    class ItemHolder {
        LinearLayout headerPanel;
        TextView titleText;
        TextView typeText;
        TextView countText;
        QuestionTextView questionView;
        LinearLayout selectPanel;
        LinearLayout contentPanel;
        InterceptLayout container;
        QuestionTextView applicationView;
        TextView feedbackText;
        TextView reviseText;
        ImageView selectIcon;
        View editBlank;// 应用 左边的间隔
        ImageView selectRightIcon;
        View rightBlank;// 图标右边空出来的位置
        TextView applicationRateText;
        View applicationLayout;
        // 解法容器
        ProblemSolvingContainerView problemContainer;
        TextView rightRateText;
        TextView resolveCountText;
        View divider;
        ImageView checkIcon;
        ImageView titleLabelIcon;
    }
}
