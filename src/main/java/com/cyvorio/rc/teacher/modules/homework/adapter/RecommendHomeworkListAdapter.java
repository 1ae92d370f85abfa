/*
 * Shows recommended questions in a list and lets the teacher pick them for homework. getView
 * reuses rows through ItemHolder. An application problem (questionType 10) is drawn by
 * ProblemSolvingContainerView, and any other question by QuestionFactory. Selection lives in each
 * item's isAnswered flag: selectAll and toggleSelect change it, send the change to HomeworkService
 * through dispatchSelection, and redraw. isAllSelected and getUnselectedCount read the same flag,
 * while feedbackEnabled and selectable control the feedback button and the select action on the
 * next bind.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;

import java.util.List;

public class RecommendHomeworkListAdapter extends SingleTypeAdapter<MultiQuestionInfo> {

    /**
     * Holds a row's child views after the first inflate, so recycled rows skip the findViewById
     * calls; it is stored as the row view's tag.
     */
    class ItemHolder {
        LinearLayout headerPanel;

        TextView action;

        TextView position;

        TextView questionType;

        TextView hasPublished;

        View divider;

        TextView title;

        TextView count;

        ImageView applicationSelect;

        ImageView applicationSelectRight;

        View applicationEditBlank;

        View applicationRightBlank;

        QuestionTextView questionText;

        LinearLayout questionSelect;

        LinearLayout contentPanel;

        TextView rightRate;

        InterceptLayout container;

        View questionApplicationLayout;

        QuestionTextView applicationQuestionText;

        TextView applicationFeedback;

        TextView applicationRightRate;

        ProblemSolvingContainerView problemContainer;

        TextView resolveCount;

        ImageView check;

        ImageView titleLabel;

        TextView feedback;
    }

    /**
     * Callbacks to the host for row taps, feedback button taps and every selection change made
     * through selectAll or toggleSelect.
     */
    public interface OnItemClickListener {
        void onItemClick(MultiQuestionInfo info, int position);

        void onFeedbackClick(MultiQuestionInfo info);

        void onSelectionChanged();
    }

    /**
     * Receives the questions that are added and removed; dispatchSelection calls it for four
     * teachingAssistType values.
     */
    private HomeworkService homeworkService;

    private Context context;

    private OnItemClickListener itemClickListener;

    /**
     * When true, every row's type label shows the fixed oral-calculation text instead of the
     * item's displayTypeText.
     */
    private boolean oralCalc;

    /**
     * Per-row option state for application problems, keyed by list position and passed to
     * ProblemSolvingContainerView. Entries are never removed here, so they stay tied to positions,
     * not to particular items.
     */
    private SparseArray<SparseArray<String>> optionCache;

    //是否允许错题反馈
    private boolean feedbackEnabled;

    //是否显示选题按钮
    private boolean selectable;

    @SuppressLint("WrongConstant")
    public RecommendHomeworkListAdapter(Context context) {
        super(context);
        this.optionCache = new SparseArray<SparseArray<String>>();
        this.context = context;
        // Looked up once by a custom service name; each later dispatchSelection call depends on
        // this reference.
        homeworkService = (HomeworkService) this.context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    /**
     * Changes only the labels drawn on the next bind; no refresh is triggered here.
     */
    public void setOralCalc(boolean oralCalc) {
        this.oralCalc = oralCalc;
    }

    /**
     * Gives every item the same selected state and dispatches each one in turn, so the listener
     * fires once per item, then redraws once. A null item list makes this a no-op.
     */
    public void selectAll(boolean isSelected) {
        List<MultiQuestionInfo> infos = getItems();
        if (infos == null) {
            return;
        }
        int len = infos.size();
        for (int idx = 0; idx < len; idx++) {
            MultiQuestionInfo info = infos.get(idx);
            info.isAnswered = isSelected;
            dispatchSelection(info);
        }
        notifyDataSetChanged();
    }

    /**
     * Flips one item's selection, dispatches it and redraws; position is used as an index into the
     * items without a range check.
     */
    public void toggleSelect(int position) {
        List<MultiQuestionInfo> infos = getItems();
        if (infos == null) {
            return;
        }
        MultiQuestionInfo info = infos.get(position);
        info.isAnswered = !info.isAnswered;
        dispatchSelection(info);
        notifyDataSetChanged();
    }

    /**
     * Maps teachingAssistType to the service's first argument: 0 to 1, 1 to 2, 18 to 5, 21 to 4.
     * Selecting goes through setQuestion and deselecting through removePreviewQuestion. For any other
     * type the service is not called, but the listener is still notified.
     */
    private void dispatchSelection(MultiQuestionInfo info) {
        // isAnswered serves as the selected flag: true calls addPreviewQuestion and false calls
        // removePreviewQuestion, with the same mapped first argument in both cases.
        switch (info.teachingAssistType) {
            case 0:
                if (info.isAnswered) {
                    homeworkService.addPreviewQuestion(1, info);
                } else {
                    homeworkService.removePreviewQuestion(1, info);
                }
                break;
            case 1:
                if (info.isAnswered) {
                    homeworkService.addPreviewQuestion(2, info);
                } else {
                    homeworkService.removePreviewQuestion(2, info);
                }
                break;
            case 18:
                if (info.isAnswered) {
                    homeworkService.addPreviewQuestion(5, info);
                } else {
                    homeworkService.removePreviewQuestion(5, info);
                }
                break;
            case 21:
                if (info.isAnswered) {
                    homeworkService.addPreviewQuestion(4, info);
                } else {
                    homeworkService.removePreviewQuestion(4, info);
                }
                break;
            default:
                break;
        }
        if (itemClickListener != null) {
            itemClickListener.onSelectionChanged();
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ItemHolder holder;
        // A new row is inflated and all its child views are looked up; a recycled row reuses the
        // ItemHolder kept in its tag.
        if (view == null) {
            holder = new ItemHolder();
            view = View.inflate(context, R.layout.item_layout_recommend_homework_list, null);
            holder.headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            holder.action = (TextView) view.findViewById(R.id.tv_action);
            holder.position = (TextView) view.findViewById(R.id.tv_position);
            holder.questionType = (TextView) view.findViewById(R.id.tv_question_type);
            holder.hasPublished = (TextView) view.findViewById(R.id.tv_has_published);
            holder.divider = view.findViewById(R.id.divider);

            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.count = (TextView) view.findViewById(R.id.tv_count);
            holder.applicationSelect = (ImageView) view.findViewById(R.id.tv_application_select);
            holder.applicationSelectRight = (ImageView) view.findViewById(R.id.tv_application_select_right);
            holder.applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            holder.applicationRightBlank = view.findViewById(R.id.application_right_blank);

            holder.questionText = (QuestionTextView) view.findViewById(R.id.qtv);
            holder.questionSelect = (LinearLayout) view.findViewById(R.id.ll_question_select);
            holder.contentPanel = (LinearLayout) view.findViewById(R.id.ll_contentPanel);
            holder.rightRate = (TextView) view.findViewById(R.id.tv_right_rate);
            holder.container = (InterceptLayout) view.findViewById(R.id.ll_container);
            holder.questionApplicationLayout = view.findViewById(R.id.layout_question_application);
            holder.applicationQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_application);
            holder.applicationFeedback = (TextView) view.findViewById(R.id.tv_application_feedback);
            holder.applicationRightRate = (TextView) view.findViewById(R.id.tv_application_right_rate);
            holder.problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            holder.resolveCount = (TextView) view.findViewById(R.id.question_application_resolve_count);

            holder.check = (ImageView) view.findViewById(R.id.iv_check);
            holder.titleLabel = (ImageView) view.findViewById(R.id.iv_title_label);

            holder.feedback = (TextView) view.findViewById(R.id.tv_feedback);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        // Listeners are set again on every bind because they capture this call's position. The tap
        // pulses the select action and reports the item, but the selection does not change here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                AnimUtils.pulseView(holder.action);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(getItem(position), position);
                }
            }
        });
        MultiQuestionInfo info = getItem(position);
        // The container's intercept flag is always the inverse of feedbackEnabled.
        holder.container.setIntercept(!feedbackEnabled);
        // The header panel and the application feedback are hidden on every row; each VdsAgent
        // call repeats the visibility change just made on the view.
        holder.headerPanel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.headerPanel, View.GONE);
        holder.applicationFeedback.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.applicationFeedback, View.GONE);

        holder.applicationSelect.setVisibility(View.GONE);
        holder.feedback.setVisibility(feedbackEnabled ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(holder.feedback, feedbackEnabled ? View.VISIBLE : View.GONE);
        holder.feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (itemClickListener != null) {
                    itemClickListener.onFeedbackClick(getItem(position));
                }
            }
        });

        // Numbering starts at one: the int sum is worked out before the string is joined, so
        // position 0 gives "1.".
        holder.position.setText(position + 1 + ".");

        if (oralCalc) {
            holder.questionType.setText("口算");
        } else {
            holder.questionType.setText(info.displayTypeText);
        }

        // Only isPublished == 1 shows the published mark; any other value hides it, which also
        // clears a mark left on a recycled row.
        if (info.isPublished == 1) {
            holder.hasPublished.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.hasPublished, View.VISIBLE);
        } else {
            holder.hasPublished.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.hasPublished, View.GONE);
        }

        // The action's selected state follows isAnswered, and the action is shown only when
        // selectable is set.
        holder.action.setSelected(info.isAnswered);
        holder.action.setVisibility(selectable ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(holder.action, selectable ? View.VISIBLE : View.GONE);
        holder.rightRate.setText(info.tags);
        // questionType 10 uses the application layout: the question text and select area are
        // hidden, and the solution count, the national average rate and the problem container are
        // shown. info.problemSolving is read without a null check on this path.
        if (info.questionType == 10) {
            holder.questionSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.questionSelect, View.GONE);
            holder.questionText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.questionText, View.GONE);
            holder.questionApplicationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.questionApplicationLayout, View.VISIBLE);
            holder.applicationEditBlank.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.applicationEditBlank, View.GONE);
            holder.applicationRightBlank.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.applicationRightBlank, View.VISIBLE);
            ProblemSolvingBeans infoBeans = info.problemSolving;
            holder.resolveCount.setText(infoBeans.routeCount + "种解法");
            holder.applicationRightRate.setText("全国平均正确率" + info.rightRate + "%");
            // The builder key includes the position, so each row gets its own key; for example,
            // position 2 gives "detail-application-parent2".
            holder.applicationQuestionText.getPageBuilder(parent,
                    "detail-application-parent" + position, infoBeans.question).setTextSize(16 * Const.DP_1).setEditable(false).build();

            // Puts an empty option map for this position when none exists or the one there is
            // empty, so renderQuestions always finds an entry; a map that holds options is kept.
            SparseArray<String> array = optionCache.get(position);
            if (array == null || array.size() <= 0) {
                optionCache.put(position, new SparseArray<>());
            }
            holder.problemContainer.renderQuestions(0, parent, infoBeans, position, optionCache, true, this, false);
        } else {
            // Other types show the plain question text and let QuestionFactory fill it, keyed by
            // the position as a string; the select area stays hidden on both paths.
            holder.questionSelect.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.questionSelect, View.GONE);
            holder.questionText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.questionText, View.VISIBLE);
            holder.questionApplicationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.questionApplicationLayout, View.GONE);
            holder.applicationEditBlank.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.applicationEditBlank, View.VISIBLE);
            holder.applicationRightBlank.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.applicationRightBlank, View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, position + "", parent, holder.questionSelect, null);
        }

        return view;
    }

    /**
     * Returns false for a null or empty list, so an empty list never counts as all selected;
     * otherwise it stops at the first unselected item.
     */
    public boolean isAllSelected() {
        List<MultiQuestionInfo> infos = getItems();
        if (infos == null || infos.size() == 0) {
            return false;
        }
        int len = infos.size();
        for (int idx = 0; idx < len; idx++) {
            MultiQuestionInfo info = infos.get(idx);
            if (!info.isAnswered) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the items whose isAnswered is false and returns 0 for a null or empty list; for
     * example, 5 items with 2 selected gives 3.
     */
    public int getUnselectedCount() {
        List<MultiQuestionInfo> infos = getItems();
        if (infos == null || infos.size() == 0) {
            return 0;
        }
        int len = infos.size();
        int count = 0;
        for (int idx = 0; idx < len; idx++) {
            MultiQuestionInfo info = infos.get(idx);
            if (!info.isAnswered) {
                count++;
            }
        }
        return count;
    }

    /**
     * 是否允许错题反馈
     */
    public void setFeedbackEnabled(boolean feedbackEnabled) {
        // Read in getView for the feedback button's visibility and the container's intercept flag;
        // it takes effect on the next bind.
        this.feedbackEnabled = feedbackEnabled;
    }

    /**
     * 是否显示选题按钮
     */
    public void setSelectable(boolean selectable) {
        // Controls whether getView shows the select action; no refresh is triggered here.
        this.selectable = selectable;
    }
}
