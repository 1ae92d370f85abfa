/*
 * Shows a list of math questions for preview in a RecyclerView, with one inflated item layout per
 * question, and lets the teacher toggle whether each question is selected. setData or appendData
 * fill the question list. bindItemView then resets each recycled item and shows a group header
 * only at the first question of a run that shares a group title. It sends the question body either
 * to the problem-solving container (show type 10) or to QuestionFactory, with a target view chosen
 * by show type. The select button flips the question's isSelected flag, refuses new selections
 * once the HomeworkService's selected keys reach maxQuestionCount, and reports each toggle to the
 * optional listener. Every bind reads mode, readOnly and showHeader, so set them before data is
 * shown.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * 数学试题预览adapter
 */
public class MathQuestionPreviewRvAdapter extends RecyclerView.Adapter{

    /**
     * Only the Context constructor sets context, homeworkService and maxQuestionCount; the
     * no-argument constructor leaves all three at their defaults.
     */
    private Context context;
    /**
     * Holds the parent from the latest createItemHolder call and passes it to the page builder and
     * QuestionFactory while binding, so binding depends on a holder having been created first.
     */
    private ViewGroup parentView;
    /**
     * Owned by the adapter and refilled in place; getQuestions hands out this same list, not a
     * copy.
     */
    private ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
    //试题数量上限
    private int maxQuestionCount;

    /**
     * Optional; when null, a toggle is only recorded on the question's isSelected flag.
     */
    private OnQuestionSelectBtnClickListener selectListener;

    public interface OnQuestionSelectBtnClickListener {
        void onSelectBtnClick(MultiQuestionInfo info);
    }

    //试题显示模式
    private int mode;
    //是否只读
    private boolean readOnly;
    //是否显示题型名称
    private boolean showHeader = true;

    /**
     * Only its getSelectedKeys size is read here, as the count checked against maxQuestionCount;
     * this adapter never adds keys to it.
     */
    private HomeworkService homeworkService;

    /**
     * Outer key is the adapter position and each inner map belongs to one problem-solving item;
     * the whole structure goes to the container so it can look up its own position.
     */
    private SparseArray<SparseArray<String>> answerCache = new SparseArray<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createItemHolder.
        bindItemView((ItemHolder) holder, position);
    }

    public MathQuestionPreviewRvAdapter() {
    }

    @SuppressLint("WrongConstant")
    public MathQuestionPreviewRvAdapter(Context context) {
        super();
        this.context = context;
        // Looks up the shared HomeworkService through the context's system-service lookup under a
        // custom name; the lint suppression above covers that non-standard name.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Falls back to 100 when the preference has no stored value.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    /**
     * 设置预览只读
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * 设置预览模式
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 是否显示题型标题
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Clears answerCache along with the list, because cached answers are keyed by position and
     * those positions now point at different questions; null data leaves an empty list.
     */
    public void setData(ArrayList<MultiQuestionInfo> data) {
        this.questions.clear();
        answerCache.clear();
        if (data != null)
            this.questions.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Null data adds nothing but still triggers a full refresh.
     */
    public void appendData(ArrayList<MultiQuestionInfo> data) {
        if (data != null)
            this.questions.addAll(data);
        notifyDataSetChanged();
    }

    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        parentView = parent;
        View view = View.inflate(context, R.layout.layout_math_daily_question_preview_item_rv, null);
        return new ItemHolder(view);
    }

    public void bindItemView(ItemHolder holder, final int position) {

        // Holders are recycled, so these optional views start hidden and only the branch for the
        // current show type shows them again.
        holder.makeSentenceView.setVisibility(View.GONE);
        holder.resultView.setVisibility(View.GONE);
        holder.selectResultView.setVisibility(View.GONE);
        holder.scrollView.setVisibility(View.GONE);

        final MultiQuestionInfo info = questions.get(position);

        // Mode 9 hides the rate; otherwise the description text wins, and when it is empty the
        // rate is formatted, e.g. rightRate 85 shows as 全国平均正确率85%.
        if (mode == 9) {
            holder.rightRateView.setVisibility(View.GONE);
        }else {
            holder.rightRateView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(info.rightRateDesc)) {
                holder.rightRateView.setText("全国平均正确率" + info.rightRate + "%");
            } else {
                holder.rightRateView.setText(info.rightRateDesc);
            }
        }

        // Resets the intercept flag on every bind so a recycled container does not keep a value
        // from another question.
        holder.container.setIntercept(false);

        String title = info.groupTitle;
        if (showHeader) {
            holder.headerPanel.setVisibility(View.VISIBLE);
            holder.titleView.setText(info.groupTitle);
            holder.countView.setText(info.groupCount + "道");
            // Hides the header when the previous question has the same non-empty group title. With
            // titles A, A, B the headers show at positions 0 and 2 only; empty titles never merge,
            // so each of those items keeps its header.
            if (position != 0) {
                MultiQuestionInfo previous = questions.get(position - 1);
                String title1 = previous.groupTitle;
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(title1) && title.equals(title1)) {
                    holder.headerPanel.setVisibility(View.GONE);
                }
            }
        }else {
            holder.headerPanel.setVisibility(View.GONE);
        }

        // The divider stays on the last item and between questions of the same group, and is
        // hidden at a group boundary: with A, A, B it shows at 0, hides at 1 and shows at 2.
        // TextUtils.equals treats two null titles as equal.
        holder.divider.setVisibility(View.VISIBLE);
        if (position != getItemCount() - 1) {
            title = questions.get(position + 1).groupTitle;
            if (!TextUtils.equals(title, info.groupTitle)) {
                holder.divider.setVisibility(View.GONE);
            }
        }

        // Source "1" in mode 1 drops the whole preview header, select button included; source "6"
        // keeps the header but hides only the button.
        if ("1".equals(info.questionSource) && mode == 1) {
            holder.previewHeader.setVisibility(View.GONE);
        } else {
            holder.previewHeader.setVisibility(View.VISIBLE);

            holder.questionTypeView.setText(info.questionTypeName);
            holder.assignedLabel.setVisibility(info.assignedFlag == 1 ? View.VISIBLE : View.GONE);
            if ("6".equals(info.questionSource)) {
                holder.selectButton.setVisibility(View.GONE);
            }else {
                holder.selectButton.setVisibility(View.VISIBLE);
                holder.selectButton.setSelected(info.isSelected);
                // A new listener is set on each bind, capturing this position's info and replacing
                // the recycled holder's previous one.
                holder.selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimUtils.pulseView(v);
                        // The limit is checked only when adding, so a question can always be
                        // deselected. For example, with a limit of 100 and 100 keys already
                        // selected, the dialog shows and the flag stays unchanged.
                        if (!info.isSelected) {
                            if (homeworkService.getSelectedKeys().size() >= maxQuestionCount) {
                                showLimitDialog();
                                return;
                            }
                        }

                        // The flag is flipped before the listener runs, so the listener sees the
                        // new state.
                        info.isSelected = !info.isSelected;
                        v.setSelected(info.isSelected);
                        if (selectListener != null)
                            selectListener.onSelectBtnClick(info);

                        //添加题目后埋点
                        if (info.isSelected && !readOnly) {
                            // Sources other than "1", "6" and "4" log no event.
                            switch (info.questionSource) {
                                case "1":
                                    BoxLogUtils.logEvent("hzxx234");
                                    break;
                                case "6":
                                    BoxLogUtils.logEvent("hzxx241");
                                    break;
                                case "4":
                                    BoxLogUtils.logEvent("hzxx243");
                                    break;
                            }
                        }
                    }
                });
            }
        }

        // Show type 10 uses the problem-solving panel, so the plain question views and the shared
        // rate line are hidden and the panel's own rate label is used instead.
        if (info.showType == 10) {
            holder.questionView.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.selectPanel.setVisibility(View.GONE);
            holder.rightRateView.setVisibility(View.GONE);
            holder.applicationPanel.setVisibility(View.VISIBLE);

            holder.selectIcon.setVisibility(View.GONE);
            holder.editBlank.setVisibility(View.GONE);
            holder.feedbackView.setVisibility(View.GONE);

            final ProblemSolvingBeans problemSolvingBeans = info.problemSolving;
            holder.resolveCountView.setText(problemSolvingBeans.solutionCount + "种解法");
            // The page key includes the position, so each item gets a distinct key; the text is
            // 16dp and not editable.
            holder.applicationView.getPageBuilder(parentView, "detail-application-parent" + position,
                    problemSolvingBeans.questionContent)
                    .setTextSize(Const.DP_1 * 16)
                    .setEditable(false)
                    .build();

            if (TextUtils.isEmpty(info.rightRateDesc)) {
                holder.applicationRightRate.setText("全国平均正确率" + info.rightRate + "%");
            } else {
                holder.applicationRightRate.setText(info.rightRateDesc);
            }
            if (mode == 9) {
                // INVISIBLE keeps the label's space in the layout, unlike the GONE used for the
                // shared rate line.
                holder.applicationRightRate.setVisibility(View.INVISIBLE);
            }else {
                holder.applicationRightRate.setVisibility(View.VISIBLE);
            }

            // Each position gets its own answer map, created on first bind or when it is still
            // empty, before the container reads answerCache. The cache is keyed by position, so
            // appendData keeps it and setData clears it.
            SparseArray<String> stringSparseArray = answerCache.get(position);
            if (stringSparseArray == null || stringSparseArray.size() <= 0) {
                answerCache.put(position, new SparseArray<String>());
            }
            // Passes the whole cache plus the position rather than a single map, matching the
            // cache layout described on the field.
            holder.problemContainer.bindQuestions(0, parentView, problemSolvingBeans, position, answerCache,
                    true, this, false);
            holder.selectRightIcon.setVisibility(View.GONE);
            holder.rightBlank.setVisibility(View.GONE);
        } else {
            // Starts from the plain question view with the select panel and options hidden; each
            // show type below shows only what it needs.
            holder.selectPanel.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.questionView.setVisibility(View.VISIBLE);

            holder.rightRateView.setVisibility(mode == 9 ? View.GONE : View.VISIBLE);
            holder.applicationPanel.setVisibility(View.GONE);
            // Types 12 and 72 show the sentence view in place of the question view and give the
            // factory the container as its sub-view target.
            if (info.showType == 12 || info.showType == 72) {
                holder.makeSentenceView.setVisibility(View.VISIBLE);
                holder.questionView.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, "" + position, parentView, holder.container, null);
            } else if (info.showType == 2) {
                holder.makeSentenceView.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, "" + position, parentView, null, holder.optionsLayout);
            } else if (info.showType == 15 || info.showType == 69) {
                // 题目内容放在纵向滚动容器中显示
                holder.questionView.setVisibility(View.GONE);
                // Types 15 and 69 render into contentView inside the vertical scroll view instead
                // of questionView.
                holder.scrollView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.contentView, "" + position, parentView, null, holder.optionsLayout);

            } else {
                // Every other type renders into questionView and hands the factory the select
                // panel that was hidden above.
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, "" + position, parentView, holder.selectPanel, null);
            }
        }
    }

    @Override
    public int getItemCount() {
        // This count also decides which item is last for the divider rule in bindItemView.
        return questions != null ? questions.size() : 0;
    }

    /**
     * Looks up every sub-view once per inflated layout, so each bind reuses these references.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        LinearLayout headerPanel;
        View divider;
        TextView titleView;
        TextView countView;
        ImageView selectIcon;
        ImageView selectRightIcon;
        View editBlank;
        View rightBlank;
        QuestionTextView questionView;
        View scrollView;
        QuestionTextView contentView;
        LinearLayout selectPanel;
        LinearLayout contentPanel;
        TextView rightRateView;
        InterceptLayout container;
        View applicationPanel;
        QuestionTextView applicationView;
        TextView feedbackView;
        TextView applicationRightRate;
        ProblemSolvingContainerViewRv problemContainer;
        TextView resolveCountView;
        ImageView titleLabel;
        View previewHeader;
        TextView questionTypeView;
        View assignedLabel;
        TextView selectButton;
        ArrangeResultLayout resultView;
        ArrangeResultLayout selectResultView;
        TextView makeSentenceView;
        MultiAutoBreakLayout optionsLayout;

        public ItemHolder(View view) {
            super(view);
            headerPanel = view.findViewById(R.id.ll_header_panel);
            divider = view.findViewById(R.id.divider);
            titleView = view.findViewById(R.id.tv_title);
            countView = view.findViewById(R.id.tv_count);
            selectIcon = view.findViewById(R.id.tv_application_select);
            selectRightIcon = view.findViewById(R.id.tv_application_select_right);
            editBlank = view.findViewById(R.id.application_edit_blank);
            rightBlank = view.findViewById(R.id.application_right_blank);
            questionView = view.findViewById(R.id.qtv);
            scrollView = view.findViewById(R.id.vertical_scrollview);
            contentView = view.findViewById(R.id.question_content);
            selectPanel = view.findViewById(R.id.ll_question_select);
            contentPanel = view.findViewById(R.id.ll_contentPanel);
            rightRateView = view.findViewById(R.id.tv_right_rate);
            container = view.findViewById(R.id.ll_container);
            applicationPanel = view.findViewById(R.id.layout_question_application);
            applicationView = view.findViewById(R.id.qtv_application);
            feedbackView = view.findViewById(R.id.tv_application_feedback);
            applicationRightRate = view.findViewById(R.id.tv_application_right_rate);
            problemContainer = view.findViewById(R.id.id_problem_container);
            resolveCountView = view.findViewById(R.id.question_application_resolve_count);
            titleLabel = view.findViewById(R.id.iv_title_label);
            previewHeader = view.findViewById(R.id.rl_preview_header);
            questionTypeView = view.findViewById(R.id.tv_question_type);
            assignedLabel = view.findViewById(R.id.tv_assigned);
            selectButton = view.findViewById(R.id.tv_btn_select);
            resultView = view.findViewById(R.id.ar_question);
            selectResultView = view.findViewById(R.id.ar_question_select);
            makeSentenceView = view.findViewById(R.id.tv_make_sentence);
            optionsLayout = view.findViewById(R.id.mb_options);
        }
    }

    /**
     * Certified users (authenticationState 2) get a different message resource; both resources
     * receive maxQuestionCount through String.format, and the dialog's single button only
     * dismisses it.
     */
    protected void showLimitDialog() {
        String message;
        if (Utils.getCurrentUser().authenticationState == 2) {
            message = String.format(context.getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            message = String.format(context.getString(R.string.once_assign_work_out), maxQuestionCount);
        }

        DialogUtils.showMessageDialog(context, "超出限制", "确定", null, message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog frameDialog, int resultType) {
                frameDialog.dismiss();
            }
        }).show(null);
    }

    public void setSelectListener(OnQuestionSelectBtnClickListener listener) {
        selectListener = listener;
    }

    /**
     * Returns the live list; changes made through it are not announced to the RecyclerView.
     */
    public ArrayList<MultiQuestionInfo> getQuestions() {
        return questions;
    }
}
