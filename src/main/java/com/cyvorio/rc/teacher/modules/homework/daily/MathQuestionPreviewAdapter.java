/*
 * Binds a list of MultiQuestionInfo items to preview rows, reusing inflated rows through an
 * ItemHolder kept in the view tag. Each bind rebuilds the row from the item and from
 * HomeworkService. Section headers and dividers come from comparing sectionName with the
 * neighbouring items. Selection state is read from the service's video ids in mode 5 and from its
 * preview-all ids otherwise. The select button toggles the item, tells the listener and refreshes
 * the list, or opens the over-limit dialog instead. The question body is chosen by questionType:
 * type 10 goes to ProblemSolvingContainerView, and every other type goes to QuestionFactory with a
 * type-specific target view.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class MathQuestionPreviewAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
    private Context context;
    private HomeworkService homeworkService;
    /**
     * Keyed by adapter position, not question id. getView only ever adds an inner array, and only
     * for type-10 rows. The whole map is handed to renderQuestions, so answers stay attached to a
     * row position.
     */
    private SparseArray<SparseArray<String>> selectedOptions = new SparseArray<>();
    private OnQuestionSelectBtnClickListener selectListener;
    /**
     * The value 5 hides every section header and reads selection from getVideoIds(); any other
     * value, including the default 0, shows headers and uses getPreviewAllIds().
     */
    private int mode;

    /**
     * Read once in the constructor, so a later change to the preference is not seen by an adapter
     * that already exists.
     */
    private final int maxQuestionCount;

    @SuppressLint("WrongConstant")
    public MathQuestionPreviewAdapter(Context context) {
        super(context);
        this.context = context;
        // Looks the service up by a custom name rather than a Context constant, which is why the
        // WrongConstant lint check is suppressed. The cast needs the context to return a
        // HomeworkService for that name.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // Falls back to 100 when the preference is absent.
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    /**
     * Does not refresh the list, so set it before the first bind or call notifyDataSetChanged
     * afterwards.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;

        // All child views are looked up once per inflated row and cached in the tag; recycled rows
        // skip straight to getTag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context, R.layout.layout_math_daily_question_preview_item, null);
            holder.headerPanel = convertView.findViewById(R.id.ll_header_panel);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.title = convertView.findViewById(R.id.tv_title);
            holder.count = convertView.findViewById(R.id.tv_count);
            holder.applicationSelect = convertView.findViewById(R.id.tv_application_select);
            holder.applicationSelectRight = convertView.findViewById(R.id.tv_application_select_right);
            holder.applicationEditBlank = convertView.findViewById(R.id.application_edit_blank);
            holder.applicationRightBlank = convertView.findViewById(R.id.application_right_blank);
            holder.questionText = convertView.findViewById(R.id.qtv);
            holder.questionSelect = convertView.findViewById(R.id.ll_question_select);
            holder.contentPanel = convertView.findViewById(R.id.ll_contentPanel);
            holder.rightRate = convertView.findViewById(R.id.tv_right_rate);
            holder.container = convertView.findViewById(R.id.ll_container);
            holder.applicationLayout = convertView.findViewById(R.id.layout_question_application);
            holder.applicationQuestionText = convertView.findViewById(R.id.qtv_application);
            holder.applicationFeedback = convertView.findViewById(R.id.tv_application_feedback);
            holder.applicationRightRate = convertView.findViewById(R.id.tv_application_right_rate);
            holder.problemContainer = convertView
                    .findViewById(R.id.id_problem_container);
            holder.resolveCount = convertView
                    .findViewById(R.id.question_application_resolve_count);
            holder.titleLabel = convertView
                    .findViewById(R.id.iv_title_label);

            holder.previewHeader = convertView.findViewById(R.id.rl_preview_header);
            holder.questionType = convertView.findViewById(R.id.tv_question_type);
            holder.assigned = convertView.findViewById(R.id.tv_assigned);
            holder.selectButton = convertView.findViewById(R.id.tv_btn_select);

            holder.arrangeResult = convertView.findViewById(R.id.ar_question);
            holder.arrangeResultSelect = convertView.findViewById(R.id.ar_question_select);
            holder.makeSentence = convertView.findViewById(R.id.tv_make_sentence);
            //选项布局
            holder.options = convertView.findViewById(R.id.mb_options);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Recycled rows may still show these views from an earlier item, so they are hidden on
        // every bind. The two arrange views are never made visible again in this method.
        holder.makeSentence.setVisibility(View.GONE);
        holder.arrangeResult.setVisibility(View.GONE);
        holder.arrangeResultSelect.setVisibility(View.GONE);

        final MultiQuestionInfo info = getItem(position);
        // A non-empty rightRateText replaces the built label; with empty text and rightRate 85,
        // the row shows the fixed prefix followed by "85%".
        if (TextUtils.isEmpty(info.rightRateText)) {
            holder.rightRate.setText("全国平均正确率" + info.rightRate + "%");
        } else {
            holder.rightRate.setText(info.rightRateText);
        }
        // Interception is reset before dispatch because a recycled container may have been left
        // intercepting by an earlier item.
        holder.container.setIntercept(false);

        String type = getItem(position).sectionName;
        if (mode == 5) {
            holder.headerPanel.setVisibility(View.GONE);
        } else {
            holder.headerPanel.setVisibility(View.VISIBLE);
            holder.title.setText(info.sectionName);
            holder.count.setText(info.questionCount + "道");

            // Only the first row of a run of equal, non-empty section names keeps its header. For
            // sections A, A, B, headers show at rows 0 and 2. An empty name on either side keeps
            // the header visible.
            if (position != 0) {
                String type1 = getItem(position - 1).sectionName;
                if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(type1)) && type.equals(type1)) {
                    holder.headerPanel.setVisibility(View.GONE);
                }
            }
        }

        holder.divider.setVisibility(View.VISIBLE);
        // The position check comes first so getItem(position + 1) is never called past the end.
        // For A, A, B: row 0 keeps its divider (next is A), row 1 hides it (next is B), and row 2
        // keeps it as the last row.
        if (!(position == getCount() - 1 || TextUtils.equals(type, getItem(position + 1).sectionName))) {
            holder.divider.setVisibility(View.GONE);
        }

        // isSelected is re-derived from the service on every bind, so the service sets are the
        // source of truth. A toggle made in the click handler survives the following
        // notifyDataSetChanged only if the listener has updated these sets.
        if (mode == 5) {
            info.isSelected = homeworkService.getVideoIds().contains(info.questionId);
        } else {
            info.isSelected = homeworkService.getPreviewAllIds().contains(info.questionId);
        }

        // With hideHeader 1, no click listener is attached in this bind, but the header holding
        // the button is hidden.
        if (info.hideHeader == 1) {
            holder.previewHeader.setVisibility(View.GONE);
        } else {
            holder.previewHeader.setVisibility(View.VISIBLE);
            holder.questionType.setText(info.questionTypeName);

            holder.assigned.setVisibility(info.isAssigned == 1 ? View.VISIBLE : View.GONE);
            holder.selectButton.setSelected(info.isSelected);
            // A new listener replaces the old one on each bind, so the final info it captures
            // always matches the current position.
            holder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimUtils.pulseView(v);
                    // The limit is checked only when adding; deselecting always goes through. The
                    // count is always read from getSelectedQuestionIds(), even in mode 5, where
                    // isSelected comes from getVideoIds(). With the default limit
                    // of 100 and 100 ids selected, the 101st tap opens the dialog and leaves the
                    // state unchanged.
                    if (!info.isSelected && homeworkService.getPreviewAllIds().size() >= maxQuestionCount) {
                        showOverLimitDialog();
                    } else {
                        info.isSelected = !info.isSelected;
                        if (selectListener != null) {
                            selectListener.onSelect(info);
                        }
                        // Rebinds every row, which re-reads isSelected from the service, as
                        // described at the selection lookup above.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        // Type 10 swaps the plain question area for the application layout and takes its content
        // from info.problemSolving. That field is dereferenced without a check, so it must be set
        // for this type.
        if (info.questionType == 10) { // 应用题
            holder.questionText.setVisibility(View.GONE);
            holder.questionSelect.setVisibility(View.GONE);
            holder.options.setVisibility(View.GONE);
            holder.rightRate.setVisibility(View.GONE);

            holder.applicationLayout.setVisibility(View.VISIBLE);
            holder.applicationSelect.setVisibility(View.GONE);
            holder.applicationEditBlank.setVisibility(View.GONE);
            holder.applicationFeedback.setVisibility(View.GONE);

            ProblemSolvingBeans bean = info.problemSolving;
            holder.resolveCount.setText(bean.solutionCount + "种解法");
            if (TextUtils.isEmpty(info.rightRateText)) {
                holder.applicationRightRate.setText("全国平均正确率" + info.rightRate + "%");
            } else {
                holder.applicationRightRate.setText(info.rightRateText);
            }

            // The page key joins a fixed prefix with the position, so each row builds under its
            // own key. The text is 16dp and read-only.
            holder.applicationQuestionText.getPageBuilder(parent, "detail-application-parent" + position, bean.questionContent)
                    .setTextSize(16 * Const.DP_1).setEditable(false).build();

            SparseArray<String> array = selectedOptions.get(position);
            // An existing but empty inner array is replaced with a new empty one; a non-empty
            // array keeps its answers across rebinds.
            if (array == null || array.size() <= 0) {
                selectedOptions.put(position, new SparseArray<String>());
            }
            // Receives the whole selectedOptions map plus the position, so the container looks up
            // this row's answers itself. The adapter is passed along as well.
            holder.problemContainer
                    .renderQuestions(
                            0,
                            parent,
                            bean,
                            position,
                            selectedOptions, true, this,false);

            holder.applicationSelectRight.setVisibility(View.GONE);
            holder.applicationRightBlank.setVisibility(View.GONE);
        } else {
            holder.questionSelect.setVisibility(View.GONE);
            holder.options.setVisibility(View.GONE);

            holder.questionText.setVisibility(View.VISIBLE);
            holder.rightRate.setVisibility(View.VISIBLE);
            holder.applicationLayout.setVisibility(View.GONE);

            // Types 12 and 72 show the make-sentence label, hide the question text and dispatch
            // into the InterceptLayout container. Type 2 shows the options layout and passes it as
            // the last argument with no sub view. All other types dispatch into questionSelect.
            if (info.questionType == 12 || info.questionType == 72) {
                holder.makeSentence.setVisibility(View.VISIBLE);
                holder.questionText.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, position + "", parent, holder.container, null);

            } else if (info.questionType == 2) { //展示选项
                holder.makeSentence.setVisibility(View.VISIBLE);
                holder.options.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, position + "", parent, null, holder.options);

            } else {
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, position + "", parent, holder.questionSelect, null);
            }

        }

        return convertView;
    }

    /**
     * Uses the certified message when authenticationState is 2 and the other message otherwise.
     * Both are formatted with maxQuestionCount. The single button only dismisses, so selection
     * stays unchanged. Being protected, subclasses can replace it.
     */
    protected void showOverLimitDialog() {
        String message;
        if (Utils.getCurrentUser().authenticationState == 2) {
            message = String.format(context.getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            message = String.format(context.getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        FrameDialog questionDialog = DialogUtils.showMessageDialog(context, "超出限制", "确定", null, message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int which) {
                dialog.dismiss();
            }
        });
        questionDialog.show(null);
    }

    /**
     * Null is allowed; the click handler checks before calling onSelect.
     */
    public void setSelectListener(OnQuestionSelectBtnClickListener selectListener) {
        this.selectListener = selectListener;
    }


    /**
     * One instance per inflated row, filled once in getView and then reused through the view tag.
     */
    class ItemHolder {
        LinearLayout headerPanel;
        TextView title;
        TextView count;

        View divider;

        ImageView applicationSelect;
        ImageView applicationSelectRight;
        View applicationEditBlank;
        View applicationRightBlank;
        TextView makeSentence;  // 造句题

        QuestionTextView questionText;
        LinearLayout questionSelect;

        LinearLayout contentPanel;
        TextView rightRate;

        InterceptLayout container;

        View applicationLayout;
        QuestionTextView applicationQuestionText;
        TextView applicationFeedback;
        TextView applicationRightRate;
        ProblemSolvingContainerView problemContainer;
        TextView resolveCount; // 解法数量
        ImageView titleLabel; // 标题标签

        View previewHeader;
        TextView questionType;
        View assigned;
        TextView selectButton;
        ArrangeResultLayout arrangeResult;//连词成句
        ArrangeResultLayout arrangeResultSelect;//连词成句(已选择)
        MultiAutoBreakLayout options;//选项
    }


    /**
     * onSelect is called after info.isSelected has been flipped and before the list refreshes, so
     * the argument carries the new state.
     */
    public interface OnQuestionSelectBtnClickListener {
        void onSelect(MultiQuestionInfo questionInfo);
    }

}
