/*
 * Binds MultiQuestionInfo items to rows of a question preview list, inflating one layout per row
 * and caching its sub-views in an ItemHolder stored as the view's tag. getView first hides views
 * that a recycled row may still show. It then sets the group header and divider by comparing group
 * titles with the neighbouring items, fills the rate text, assigned badge and select button, and
 * picks a rendering path by questionType. Type 10 goes to ProblemSolvingContainerView, with
 * per-position answers kept in answerCache. Other types go to QuestionFactory with the sub-view
 * that type needs. Select clicks are written back to the model and reported through an optional
 * listener.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

public class MathGenericQuestionPreviewAdapter extends SingleTypeAdapter<MultiQuestionInfo> {

    /**
     * Used to inflate row layouts in getView.
     */
    private Context context;
    private HomeworkService homeworkService;
    //最大题目数量
    private final int maxQuestionCount;
    /**
     * Starts at 0 until setPreviewMode is called and is read on every bind; in getView only the
     * value 5 changes anything, hiding every group header.
     */
    private int previewMode;

    /**
     * Optional; when null, a select click only toggles the model flag and the button state.
     */
    private OnQuestionSelectBtnClickListener selectListener;

    /**
     * The outer key is the list position and the inner array holds answer strings for type 10
     * rows. Because the key is the position and not the question, entries follow positions if the
     * item list changes.
     */
    private SparseArray<SparseArray<String>> answerCache = new SparseArray<>();

    /**
     * Called after a row's select button has flipped isSelected on its question.
     */
    public interface OnQuestionSelectBtnClickListener {
        void onQuestionSelected(MultiQuestionInfo questionInfo);
    }

    @SuppressLint("WrongConstant")
    public MathGenericQuestionPreviewAdapter(Context context) {
        // The service is looked up by a custom name and cast, so anything other than a
        // HomeworkService or null under that name throws ClassCastException here.
        super(context);
        this.context = context;
        homeworkService = (HomeworkService) context
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Read once, with 100 passed as the default, so a later preference change does not reach
        // an adapter that already exists.
        this.maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    /**
     * Only rows bound after this call see the new mode; rows already on screen keep their header
     * state until they are bound again.
     */
    public void setPreviewMode(int mode) {
        this.previewMode = mode;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ItemHolder itemHolder;
        // A null convertView means a new row: the layout is inflated and every sub-view is looked
        // up once into the holder. Recycled rows read the holder back from the tag instead.
        if (null == view) {
            itemHolder = new ItemHolder();
            view = View.inflate(context, R.layout.layout_math_daily_question_preview_item, null);
            itemHolder.headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            itemHolder.divider = view.findViewById(R.id.divider);
            itemHolder.titleText = (TextView) view.findViewById(R.id.tv_title);
            itemHolder.countText = (TextView) view.findViewById(R.id.tv_count);
            itemHolder.applicationSelectIcon = (ImageView) view.findViewById(R.id.tv_application_select);
            itemHolder.applicationSelectRightIcon = (ImageView) view.findViewById(R.id
                    .tv_application_select_right);
            itemHolder.applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            itemHolder.applicationRightBlank = view.findViewById(R.id.application_right_blank);
            itemHolder.questionText = (QuestionTextView) view.findViewById(R.id.qtv);
            itemHolder.questionSelectPanel = (LinearLayout) view.findViewById(R.id.ll_question_select);
            itemHolder.contentPanel = (LinearLayout) view.findViewById(R.id.ll_contentPanel);
            itemHolder.rightRateText = (TextView) view.findViewById(R.id.tv_right_rate);
            itemHolder.container = (InterceptLayout) view.findViewById(R.id.ll_container);
            itemHolder.applicationLayout = view.findViewById(R.id.layout_question_application);
            itemHolder.applicationQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_application);
            itemHolder.applicationFeedbackText = (TextView) view.findViewById(R.id.tv_application_feedback);
            itemHolder.applicationRightRateText = (TextView) view.findViewById(R.id.tv_application_right_rate);
            itemHolder.problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            itemHolder.resolveCountText = (TextView) view.findViewById(R.id.question_application_resolve_count);

            itemHolder.titleLabelIcon = (ImageView) view.findViewById(R.id.iv_title_label);

            itemHolder.previewHeader = view.findViewById(R.id.rl_preview_header);
            itemHolder.questionTypeText = (TextView) view.findViewById(R.id.tv_question_type);
            itemHolder.assignedView = view.findViewById(R.id.tv_assigned);
            itemHolder.selectButton = (TextView) view.findViewById(R.id.tv_btn_select);

            itemHolder.arrangeResult = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            itemHolder.arrangeSelectResult = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);

            itemHolder.makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
            itemHolder.optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }

        // A recycled row may still show these views from the item it last held, so they are hidden
        // before any type path runs; this method only ever hides the two arrange views.
        itemHolder.makeSentenceText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(itemHolder.makeSentenceText, View.GONE);
        itemHolder.arrangeResult.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(itemHolder.arrangeResult, View.GONE);
        itemHolder.arrangeSelectResult.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(itemHolder.arrangeSelectResult, View.GONE);

        final MultiQuestionInfo question = getItem(i);

        // An empty rightRateText falls back to the national average rate, e.g. 85 shows
        // "全国平均正确率85%". A non-empty rightRateText is shown verbatim.
        if (TextUtils.isEmpty(question.rightRateText)) {
            itemHolder.rightRateText.setText("全国平均正确率" + question.nationalAverageRightRate + "%");
        } else {
            itemHolder.rightRateText.setText(question.rightRateText);
        }

        // Reset on every bind so that a row never keeps an intercept setting from earlier use.
        itemHolder.container.setIntercept(false);
        String groupName = getItem(i).groupTitle;
        if (previewMode == 5) {
            itemHolder.headerPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.headerPanel, View.GONE);
        } else {
            // With titles A, A, B, headers show on rows 0 and 2 only, because row 1 matches row 0.
            // An empty title never matches, so a row with an empty title always shows its header.
            itemHolder.headerPanel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(itemHolder.headerPanel, View.VISIBLE);
            itemHolder.titleText.setText(question.groupTitle);
            // For example, a groupQuestionCount of 3 shows "3道".
            itemHolder.countText.setText(question.groupQuestionCount + "道");

            // 与上一题同组时不重复显示组标题
            if (i != 0 && !TextUtils.isEmpty(groupName) && !TextUtils.isEmpty(getItem(i
                    - 1).groupTitle) && groupName.equals(getItem(i - 1).groupTitle)) {
                itemHolder.headerPanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(itemHolder.headerPanel, View.GONE);
            }
        }
        // The divider is hidden only when a next item exists and has a different title. With
        // titles A, A, B it shows on rows 0 and 2 and is hidden on row 1, so it separates rows
        // inside a group and stays on the last row. TextUtils.equals counts two null titles as
        // equal.
        itemHolder.divider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(itemHolder.divider, View.VISIBLE);
        if (i != getCount() - 1 && !TextUtils.equals(groupName, getItem(i + 1).groupTitle)) {
            itemHolder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.divider, View.GONE);
        }

        itemHolder.previewHeader.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(itemHolder.previewHeader, View.VISIBLE);
        itemHolder.questionTypeText.setText(question.questionTypeName);

        // Only assigned == 1 marks the question as assigned; any other value hides the badge.
        int assignedVisibility = question.assigned == 1 ? View.VISIBLE : View
                .GONE;
        itemHolder.assignedView.setVisibility(assignedVisibility);
        VdsAgent.onSetViewVisibility(itemHolder.assignedView, assignedVisibility);
        itemHolder.selectButton.setSelected(question.isSelected);
        // A new listener is attached on every bind, so a recycled button acts on the question now
        // at this position, which the listener captures as final.
        itemHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                AnimUtils.pulseView(view);
                // The selection flag lives on the model and is flipped before the listener runs,
                // so the listener sees the new value of isSelected.
                question.isSelected = !question.isSelected;
                view.setSelected(question.isSelected);
                if (selectListener != null) {
                    selectListener.onQuestionSelected(question);
                }
            }
        });

        // questionType 10 uses the application layout driven by problemSolving. The plain question, option and rate
        // views are hidden, and the application panel shows its own rate text instead.
        if (question.questionType == 10) {
            itemHolder.questionText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.questionText, View.GONE);
            itemHolder.questionSelectPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.questionSelectPanel, View.GONE);
            itemHolder.optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.optionsLayout, View.GONE);
            itemHolder.rightRateText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.rightRateText, View.GONE);
            itemHolder.applicationLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(itemHolder.applicationLayout, View.VISIBLE);

            itemHolder.applicationSelectIcon.setVisibility(View.GONE);
            itemHolder.applicationEditBlank.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.applicationEditBlank, View.GONE);
            itemHolder.applicationFeedbackText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.applicationFeedbackText, View.GONE);

            // problemSolving is dereferenced without a check, so a type 10 question must carry it.
            ProblemSolvingBeans question11 = question.problemSolving;
            // For example, a solutionCount of 2 shows "2种解法".
            itemHolder.resolveCountText.setText(question11.solutionCount + "种解法");

            // This uses the same fallback as the main rate text, but writes to the application
            // panel's own view because rightRateText is hidden on this path.
            if (TextUtils.isEmpty(question.rightRateText)) {
                itemHolder.applicationRightRateText.setText("全国平均正确率" + question.nationalAverageRightRate + "%");
            } else {
                itemHolder.applicationRightRateText.setText(question.rightRateText);
            }

            // The page key includes the position, for example "detail-application-parent3" for row
            // 3, so each row builds its own page; editing is turned off.
            itemHolder.applicationQuestionText.getPageBuilder(viewGroup, "detail-application-parent" + i, question11.question).setTextSize(16 * Const.DP).setEditable(false).build();
            // A missing or empty answer array for this position is replaced with a new one. A
            // non-empty array is kept, so answers stored for the row survive when it is bound
            // again.
            SparseArray<String> sparseArray = answerCache.get(i);
            if (null == sparseArray || sparseArray.size() <= 0) {
                answerCache.put(i, new SparseArray<String>());
            }
            // The whole cache is passed along with the position, so the container can reach this
            // row's entry, which the step above ensures exists.
            itemHolder.problemContainer.renderQuestions(0, viewGroup, question11, i, answerCache, true, this, false);

            itemHolder.applicationSelectRightIcon.setVisibility(View.GONE);
            itemHolder.applicationRightBlank.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.applicationRightBlank, View.GONE);
        } else {
            // All type-specific panels are reset first; the checks below show again only what each
            // type needs.
            itemHolder.questionSelectPanel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.questionSelectPanel, View.GONE);
            itemHolder.optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.optionsLayout, View.GONE);
            itemHolder.questionText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(itemHolder.questionText, View.VISIBLE);
            itemHolder.rightRateText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(itemHolder.rightRateText, View.VISIBLE);
            itemHolder.applicationLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(itemHolder.applicationLayout, View.GONE);
            // For questionType 12 and 72, makeSentenceText is shown in place of questionText. questionText
            // is still passed to the factory, with the container as the extra view.
            if (question.questionType == 12 || question.questionType == 72) {
                itemHolder.makeSentenceText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(itemHolder.makeSentenceText, View.VISIBLE);
                itemHolder.questionText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(itemHolder.questionText, View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(question, itemHolder.questionText, "" + i, viewGroup, itemHolder.container, null);
            } else {
                // questionType 2 renders its choices into optionsLayout. Every other type uses
                // questionSelectPanel, which stays hidden here unless the factory shows it.
                if (question.questionType == 2) {
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(itemHolder.makeSentenceText, View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(itemHolder.optionsLayout, View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, itemHolder.questionText, "" + i, viewGroup, null, itemHolder
                            .optionsLayout);
                } else {
                    QuestionFactory.dispatchQuestionWithSubView(question, itemHolder.questionText, "" + i, viewGroup, itemHolder
                            .questionSelectPanel, null);
                }
            }

        }
        // The same row view is returned whether it was inflated or recycled.
        return view;
    }

    /**
     * Holds the sub-views of one row. It is filled only at inflation, so a new field must be
     * looked up there before getView uses it.
     */
    class ItemHolder {
        InterceptLayout container;
        QuestionTextView questionText;
        View applicationLayout;
        TextView rightRateText;
        LinearLayout contentPanel;
        LinearLayout headerPanel;
        View divider;
        TextView titleText;
        TextView countText;

        LinearLayout questionSelectPanel;

        ProblemSolvingContainerView problemContainer;
        ImageView applicationSelectRightIcon;
        ImageView applicationSelectIcon;
        View applicationRightBlank;
        View applicationEditBlank;
        QuestionTextView applicationQuestionText;
        TextView applicationFeedbackText;
        TextView applicationRightRateText;
        TextView resolveCountText;
        MultiAutoBreakLayout optionsLayout;
        TextView makeSentenceText;
        View previewHeader;
        TextView questionTypeText;
        View assignedView;
        TextView selectButton;
        ArrangeResultLayout arrangeResult;
        ArrangeResultLayout arrangeSelectResult;
        ImageView titleLabelIcon;
    }

    /**
     * Replaces any earlier listener. Passing null turns the callback off, which the null check in
     * onClick allows.
     */
    public void setSelectListener(OnQuestionSelectBtnClickListener selectListener) {
        this.selectListener = selectListener;
    }


}
