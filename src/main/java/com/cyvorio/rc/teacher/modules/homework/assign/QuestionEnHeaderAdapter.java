/*
 * Binds English homework questions into a list with pinned section headers. Each row shows one
 * MultiQuestionInfo from questionList, and section headers and the pinned header read the first
 * row of their section. onItemBound sets the header, selection and feedback controls first, then
 * hides every question-body view and shows only the one that matches the question type before
 * handing content to QuestionFactory. Taps are passed to the OnCallbackListener, which is set
 * through setCallbackListener. removeQuestion edits questionList in place, lowers the group
 * counts, shifts the section positions kept by PinnedHeaderAdapter and refreshes the list.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.RiddlesView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.utils.EnCourseUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 习题Adapter
 */
public class QuestionEnHeaderAdapter extends PinnedHeaderAdapter {


    /**
     * Declares no methods; setVideoActionListener only stores an instance of it.
     */
    public interface OnVideoActionListener {
    }

    protected Context context;
    /**
     * The constructor replaces this with the caller's list, so this adapter, the super class and
     * the caller all share one list object, and removeQuestion changes it for all of them.
     */
    protected List<MultiQuestionInfo> questionList = new ArrayList<>();

    protected OnCallbackListener callbackListener;
    protected boolean oralTipEnabled;
    /**
     * Caches type 10 rows, keyed by adapter position; each inner SparseArray is created once per
     * position and the whole cache is passed to ProblemSolvingContainerView.renderQuestions, which
     * can read and write it across rebinds.
     */
    private SparseArray<SparseArray<String>> optionCache = new SparseArray<>();
    private boolean hideAnswerPanel = false;
    private OnVideoActionListener videoActionListener;
    /**
     * Compared in onItemBound against "homework_type_english_phonics" and
     * "homework_type_english_word_hero"; any other value, including the default empty string,
     * takes the normal branches.
     */
    protected String homeworkType = "";

    /**
     * Passed to EnCourseUtils.shouldHideOperations on every bind; the default is -1 until
     * setSelectedPosition is called.
     */
    protected int selectedPosition = -1;

    public List<MultiQuestionInfo> getQuestionList() {
        return questionList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The raw list and geList are also handed to PinnedHeaderAdapter, which builds its section
     * positions from them; the list is expected to hold MultiQuestionInfo objects, because every
     * bind casts its elements to that type.
     */
    public QuestionEnHeaderAdapter(Context context, List list, List<Integer> geList) {
        super(context, list, geList);
        this.context = context;
        questionList = list;
    }

    @Override
    public View createItemView() {
        // Inflates with a null parent, so the root layout params of layout_question_en_item are
        // not taken from a parent.
        return View.inflate(context, R.layout.layout_question_en_item, null);
    }

    @Override
    public ViewHolder createItemHolder(View view) {
        return new ItemHolder(view);
    }

    /**
     * 行内容在onItemBound中绑定，这里不需要再做什么
     */
    @Override
    public void bindItem(int position, ViewHolder vh) {
    }

    /**
     * Sets up one recycled row in three passes, and later passes override earlier ones: first the
     * action controls (select, add, revise, feedback), then the header panel and divider, then the
     * question body for the question type. Every view that any branch may show is set again on
     * each bind, because a holder can come back with the visibility from a row of another type.
     * Returns at once when questionList is null.
     */
    @Override
    public void onItemBound(final int position, ViewHolder vh, View view) {
        if (questionList == null) {
            return;
        }
        final MultiQuestionInfo info = questionList.get(position);
        final ItemHolder holder = (ItemHolder) vh;

        // 清空临时数据
        holder.questionView.setPageBlock(null);


        // Phonics homework hides every selection, add and feedback control and leaves only the
        // revise button, labelled "报错", whatever selectMode is.
        if (TextUtils.equals("homework_type_english_phonics", homeworkType)) {
            holder.feedbackView.setVisibility(View.GONE);
            holder.reviseView.setVisibility(View.VISIBLE);
            holder.reviseView.setText("报错");
            holder.applicationSelect.setVisibility(View.GONE);
            holder.applicationEditBlank.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            holder.bottomPanel.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
            holder.feedbackRightView.setVisibility(View.GONE);
        } else if (info.selectMode) {
            bindAddButton(holder, info);
            if (info.questionType == 10) {
                holder.applicationSelect.setVisibility(View.VISIBLE);
                holder.applicationEditBlank.setVisibility(View.VISIBLE);
                holder.selectView.setVisibility(View.GONE);
            } else {
                holder.applicationSelect.setVisibility(View.GONE);
                holder.applicationEditBlank.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.VISIBLE);
            }

            holder.feedbackRightView.setVisibility(View.GONE);
            holder.feedbackView.setVisibility(View.GONE);
            holder.reviseView.setVisibility(View.GONE);
        } else {
            // Outside select mode no select icon is shown for any type and the bottom panel is
            // visible; the type 10 branch further down hides it again for that type.
            holder.reviseView.setVisibility(View.VISIBLE);
            if (info.questionType == 10) {
                holder.applicationSelect.setVisibility(View.GONE);
                holder.applicationEditBlank.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            } else {
                holder.applicationSelect.setVisibility(View.GONE);
                holder.applicationEditBlank.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.GONE);
            }
            holder.addButton.setVisibility(View.GONE);
            holder.bottomPanel.setVisibility(View.VISIBLE);

            holder.tagView.setVisibility(View.GONE);
            holder.feedbackRightView.setVisibility(View.GONE);
            if (!info.feedbackDone) {
                holder.feedbackView.setVisibility(View.VISIBLE);
            } else {
                holder.feedbackView.setVisibility(View.GONE);
            }
            holder.feedbackView.setVisibility(View.GONE);
        }
        // The listener goes on whichever select view this type uses, and its selected state comes
        // from info.selected, so the icon stays in step when the row is rebound after
        // onQuestionSelect changes the data.
        if (info.questionType == 10) {
            holder.applicationSelect.setSelected(info.selected);
            holder.applicationSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        } else {
            holder.selectView.setSelected(info.selected);
            holder.selectView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        }

        // In select mode the InterceptLayout is told to intercept, so a tap anywhere on the
        // question body selects the row.
        holder.containerLayout.setIntercept(info.selectMode);
        // Only ACTION_UP reports a selection, so a press and release counts as one select and not
        // one per move event.
        holder.containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (callbackListener != null) {

                        callbackListener.onQuestionSelect(info);
                    }
                }
                // Returning true consumes every touch event that reaches this listener, so views
                // under it do not get them.
                return true;
            }
        });


        //意见反馈
        holder.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });
        // 报错
        holder.reviseView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionClick(info, holder.reviseView);
                }
            }
        });
        // The right-side feedback button goes to the same onQuestionFeedback callback as
        // feedbackView.
        holder.feedbackRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });


        bindTitle(holder, info);

        // 组的题数是 count (HomeWorkEntry 分组时写入；questionCount 英语预览没有写)
        String count = formatSectionCount(info.count);
        // The group's total comes from info.count and formatSectionCount, e.g. a count of 4 shows
        // "4道".
        holder.countView.setText(count);
        holder.rightRateView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(info.rightRateText)) {
            // Without a server-supplied text the label is built from the national rate (the
            // English parsers fill nationalAverageRightRate): 85 gives "全国平均正确率85%".
            holder.rightRateView.setText("全国平均正确率" + info.nationalAverageRightRate + "%");
        } else {
            holder.rightRateView.setText(info.rightRateText);
        }
        // Header and divider are reset to visible first, so each hide rule below only has to
        // switch them off.
        holder.headerPanel.setVisibility(View.VISIBLE);
        holder.dividerLine.setVisibility(View.VISIBLE);

        // Can hide the header when this row continues the group of the row above; the rules after
        // it can hide it as well but never show it again.
        hideDividerIfSameGroup(info, position, holder);


        // Rows in the "个性化背诵" section drop both header and divider; any other section shows the
        // divider again here.
        if ("个性化背诵".equals(info.sectionName)) {
            holder.headerPanel.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        // hideAnswerPanel or word-hero homework hides the header and divider for every row.
        if (hideAnswerPanel || TextUtils.equals(homeworkType, "homework_type_english_word_hero")) {
            holder.headerPanel.setVisibility(View.GONE);
            holder.dividerLine.setVisibility(View.GONE);
        }

        // When the selected position calls for hidden operations, this block overrides the control
        // visibility set above: only the revise button stays, and the header is hidden.
        if (EnCourseUtils.shouldHideOperations(selectedPosition)) {
            holder.headerPanel.setVisibility(View.GONE);
            // The first row has no divider, so the list does not start with a line; each later row
            // keeps one to separate it from the row above.
            holder.dividerLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.feedbackView.setVisibility(View.GONE);
            holder.reviseView.setVisibility(View.VISIBLE);
            holder.applicationSelect.setVisibility(View.GONE);
            holder.applicationEditBlank.setVisibility(View.GONE);
            holder.selectView.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.GONE);
            holder.bottomPanel.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
            holder.feedbackRightView.setVisibility(View.GONE);
        }

        // 题干区域
        holder.questionSelectPanel.setVisibility(View.GONE);
        // Every body view starts hidden and questionView visible; each branch below shows only the
        // views its type needs.
        holder.arrangeQuestion.setVisibility(View.GONE);
        holder.arrangeQuestionSelect.setVisibility(View.GONE);
        holder.questionView.setVisibility(View.VISIBLE);
        holder.applicationLayout.setVisibility(View.GONE);
        holder.listeningSortPanel.setVisibility(View.GONE);
        holder.readingView.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.riddlesView.setVisibility(View.GONE);
        holder.blanksView.setVisibility(View.GONE);
        holder.essayView.setVisibility(View.GONE);

        // These five types are drawn only by QuestionReadingView from info.reading, with its own
        // title and rate switched off, because the row header already shows them.
        if (info.questionType == 17
                || info.questionType == 30
                || info.questionType == 13
                || info.questionType == 36
                || info.questionType == 44) {
            holder.questionView.setVisibility(View.GONE);
            holder.readingView.setVisibility(View.VISIBLE);
            holder.makeSentenceView.setVisibility(View.GONE);
            holder.makeSentenceQuestionView.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.readingView.setShowTitle(false);
            holder.readingView.setShowRate(false);
            holder.readingView.bindHomeworkInfo(info.reading);
        } else if (info.questionType == 3) {
            holder.makeSentenceView.setVisibility(View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.makeSentenceQuestionView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + "", view,
                    holder.optionsLayout, holder.makeSentenceQuestionView);
        } else if (info.questionType == 10) {
            // Type 10 renders its own block: question text, a solution count such as "3种解法" for
            // solutionCount 3, and a rate label built the same way as the row rate but from
            // applicationRightRate.
            holder.applicationLayout.setVisibility(View.VISIBLE);
            holder.questionView.setVisibility(View.GONE);
            holder.bottomPanel.setVisibility(View.GONE);
            holder.makeSentenceView.setVisibility(View.GONE);
            ProblemSolvingBeans mProblemSolvingInfo;
            mProblemSolvingInfo = info.problemSolving;
            holder.resolveCountView.setText(mProblemSolvingInfo.solutionCount + "种解法");
            if (TextUtils.isEmpty(info.rightRateText)) {
                holder.applicationRightRateView.setText("全国平均正确率" + info.applicationRightRate + "%");
            } else {
                holder.applicationRightRateView.setText(info.rightRateText);
            }
            holder.applicationFeedbackView.setVisibility(View.GONE);
            // The page key includes the position, e.g. "detail-application-parent2", so each row's
            // content is built under its own key.
            holder.applicationQuestionView.getPageBuilder(view, "detail-application-parent" + position, mProblemSolvingInfo.questionContent)
                    .setTextSize(16 * Const.DP_1).setEditable(false).build();
            // An entry is created for this position when it is missing or empty, so
            // renderQuestions always finds a SparseArray for the row.
            SparseArray<String> opt = optionCache.get(position);
            if (opt == null || opt.size() <= 0) {
                opt = new SparseArray<String>();
                optionCache.put(position, opt);
            }
            // Passes this adapter and the shared optionCache, so the container can reach adapter
            // state while it draws the sub-questions.
            holder.problemContainer.renderQuestions(0, view, mProblemSolvingInfo, position, optionCache, true, this, false);
        } else {
            holder.makeSentenceQuestionView.setVisibility(View.GONE);
            // Every branch below builds the page key from id and position, e.g. questionId "q7" at
            // position 3 gives "En_q7_3".
            if (info.questionType == 16
                    || info.questionType == 25) {
                holder.listeningSortPanel.setVisibility(View.VISIBLE);
                holder.makeSentenceView.setVisibility(View.GONE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.listeningSortPanel, null);
            } else if (info.questionType == 2
                    || info.questionType == 28) {
                holder.makeSentenceView.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.questionSelectPanel, holder.optionsLayout);
            } else if (info.questionType == 12
                    || info.questionType == 72) {
                // Types 12 and 72 hide questionView and dispatch into containerLayout itself.
                holder.questionView.setVisibility(View.GONE);
                holder.questionSelectPanel.setVisibility(View.GONE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.containerLayout, holder.optionsLayout);
            } else if (info.questionType == 18
                    || info.questionType == 19
                    || info.questionType == 20
                    || info.questionType == 50
                    || info.questionType == 51
                    || info.questionType == 52
                    || info.questionType == 53) {
                // For "听说" sections with no book set, the row shows only the stem and a selected
                // count instead of the voice view, and the rate label is hidden.
                if (TextUtils.equals(info.oralSectionType, "听说") && Utils.isBookUnset(context)) {
                    holder.questionView.setVisibility(View.VISIBLE);
                    holder.makeSentenceView.setVisibility(View.GONE);
                    holder.makeSentenceQuestionView.setVisibility(View.GONE);
                    holder.voiceView.setVisibility(View.GONE);
                    holder.optionsLayout.setVisibility(View.GONE);
                    holder.rightRateView.setVisibility(View.GONE);
                    // Wraps info.content in the paragraph markup that
                    // QuestionTextView.getPageBuilder reads, with size 16 and left alignment.
                    String showDataStr = "#{\"type\":\"para_begin\",\"size\":\"16\",\"align\": \"left\",\"color\":\"#31333b\"}#"
                            + info.content + "#{\"type\":\"para_end\"}#";
                    // The count is the sub-questions plus the main question, e.g. 2 sub-questions
                    // give "已选3题"; removeQuestion subtracts the same sub-question count for such
                    // rows.
                    String selectCount = "#{\"type\":\"para_begin\",\"size\":\"14\",\"align\": \"left\",\"color\":\"#aeb2ba\"}#已选"
                            + (info.subQuestions.size() + 1) + "题#{\"type\":\"para_end\"}#";
                    String all = showDataStr + selectCount;
                    holder.questionView.getPageBuilder(all).build();
                } else {
                    // In every other case these oral types are drawn by VoiceView with its title
                    // on, and no second sub view is passed.
                    holder.questionView.setVisibility(View.GONE);
                    holder.makeSentenceView.setVisibility(View.GONE);
                    holder.makeSentenceQuestionView.setVisibility(View.GONE);
                    holder.voiceView.setVisibility(View.VISIBLE);
                    holder.voiceView.setShowTitle(true);
                    holder.optionsLayout.setVisibility(View.GONE);
                    String html = "En_" + info.questionId + "_" + position;
                    QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                            holder.voiceView, null);
                }
            } else if (info.questionType == 34) {// 谜语据对话
                holder.questionView.setVisibility(View.GONE);
                holder.makeSentenceView.setVisibility(View.GONE);
                holder.makeSentenceQuestionView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.riddlesView.setVisibility(View.VISIBLE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.riddlesView, null);
            } else if (info.questionType == 61) {// 超级填空
                holder.questionView.setVisibility(View.GONE);
                holder.makeSentenceView.setVisibility(View.GONE);
                holder.makeSentenceQuestionView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.blanksView.setVisibility(View.VISIBLE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.blanksView, null);
            } else if (info.questionType == 60) {
                holder.questionView.setVisibility(View.GONE);
                holder.makeSentenceView.setVisibility(View.GONE);
                holder.makeSentenceQuestionView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.essayView.setVisibility(View.VISIBLE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.essayView, null);
            } else {
                // Any type not matched above goes to questionView, with questionSelectPanel as its
                // only sub view.
                holder.makeSentenceView.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.makeSentenceQuestionView.setVisibility(View.GONE);
                holder.questionSelectPanel.setVisibility(View.GONE);
                String html = "En_" + info.questionId + "_" + position;
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, html, view,
                        holder.questionSelectPanel, null);
            }
        }
        holder.previewHeaderView.setVisibility(View.VISIBLE);
        // The assigned badge shows only when assigned is exactly 1; any other value hides it.
        holder.assignedView.setVisibility(info.assigned == 1 ? View.VISIBLE : View.GONE);
        holder.tagView.setVisibility(View.GONE);
    }

    /**
     * Shared by row headers, section headers and the pinned header, so a subclass that overrides
     * it changes all three, e.g. 12 gives "12道" here.
     */
    protected String formatSectionCount(int count) {
        return count + "道";
    }

    /**
     * Used only in select mode. The add button is hidden when sectionName is empty, for the "朗读背诵"
     * section and for types 18, 19 and 20. The click listener is set in every case, but a hidden
     * button receives no clicks.
     */
    protected void bindAddButton(ItemHolder holder, final MultiQuestionInfo info) {

        if (TextUtils.isEmpty(info.sectionName)) {
            holder.addButton.setVisibility(View.GONE);
        } else if ("朗读背诵".equals(info.sectionName) || info.questionType == 18
                || info.questionType == 19
                || info.questionType == 20) {
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.VISIBLE);
        }
        holder.addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionAdd(info);
                }
            }
        });
    }

    protected void bindTitle(ItemHolder holder, MultiQuestionInfo info) {
        holder.titleView.setText(info.title);
    }

    /**
     * Despite the name, this hides the header panel, not the divider. The previous row must have a
     * non-empty title equal to this row's and a non-empty groupRule equal to this row's, e.g. rows
     * 3 and 4 both titled "Unit 1" with groupRule "r1" show one header for the pair. Row 0 always
     * keeps its header.
     */
    protected void hideDividerIfSameGroup(MultiQuestionInfo info, int position, ItemHolder holder) {
        if (position != 0) {
            String curTitle = questionList.get(position).title;
            String preTitle = questionList.get(position - 1).title;
            String curGroupRule = questionList.get(position).groupRule;
            String preGroupRule = questionList.get(position - 1).groupRule;
            // Empty or null titles or group rules never match, so rows with no grouping data keep
            // their own header.
            if (!TextUtils.isEmpty(curTitle) && !TextUtils.isEmpty(preTitle) && curTitle.equals(preTitle)
                    && !TextUtils.isEmpty(curGroupRule) && !TextUtils.isEmpty(preGroupRule)
                    && TextUtils.equals(curGroupRule, preGroupRule)) {
                holder.headerPanel.setVisibility(View.GONE);
            }
        }
    }

    public void recycleItemHolder(int position, ViewHolder vh) {

    }

    @Override
    public View createSectionView() {
        return View.inflate(context, R.layout.layout_question_section_header, null);
    }

    @Override
    public ViewHolder createSectionHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * A position past the end is clamped to the last row, e.g. size 5 and position 7 read row 4.
     * The title comes from secondHeadName when headType is "1" or "2", otherwise from sectionName.
     */
    @Override
    public void bindSection(int position, ViewHolder vh) {
        if (position >= questionList.size()) {
            position = questionList.size() - 1;
        }
        HeaderViewHolder holder = (HeaderViewHolder) vh;
        MultiQuestionInfo info = questionList.get(position);
        if (TextUtils.equals(info.headType, "1") || TextUtils.equals(info.headType, "2")) {
            holder.titleView.setText(info.secondHeadName);
        } else {
            holder.titleView.setText(info.sectionName);
        }
        String count = formatSectionCount(info.count);
        holder.countView.setText(count);
        // The tip shows only for the "口算练习" category, and only after setOralTipEnabled(true).
        if (TextUtils.equals(info.categoryName, "口算练习") && oralTipEnabled) {
            holder.tipView.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps like bindSection, then finds the first row of the section that holds this position.
     */
    @Override
    public int getSectionPosition(int position) {
        if (position >= questionList.size()) {
            position = questionList.size() - 1;
        }
        // The value returned is a list index of the section's first row, not a section ordinal;
        // configureHeader reads the header data from that row.
        int sectionStart = findSectionStart(position);
        return sectionStart;
    }

    /**
     * Builds a probe object with only sectionName set, taken from the row's parentSectionName, and
     * returns the index of the first list element that List.indexOf finds equal to it, or -1 if
     * none is. Which element matches therefore depends on how MultiQuestionInfo defines equality.
     */
    protected int findSectionStart(int position) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        info.sectionName = questionList.get(position).parentSectionName;
        return questionList.indexOf(info);
    }

    /**
     * Fills the pinned header view that PinnedHeaderAdapter supplies, looking up its views by the
     * same ids HeaderViewHolder uses, so it matches what bindSection shows for the section.
     */
    @Override
    public void configureHeader(View view, int sectionPosition) {
        if (sectionPosition >= questionList.size()) {
            sectionPosition = questionList.size() - 1;
        }

        TextView titleView = (TextView) view.findViewById(R.id.tv_section_title);
        TextView countView = (TextView) view.findViewById(R.id.tv_section_total_count);
        View tipView = view.findViewById(R.id.tv_section_tip);

        // The clamped position is turned into its section's first row, and the title and count are
        // read from there, so the pinned header always shows the section header row's data.
        int sectionStart = getSectionPosition(sectionPosition);
        MultiQuestionInfo info = questionList.get(sectionStart);
        if (TextUtils.equals(info.headType, "1") || TextUtils.equals(info.headType, "2")) {
            titleView.setText(info.secondHeadName);
        } else {
            titleView.setText(info.sectionName);
        }
        String count = formatSectionCount(info.count);
        countView.setText(count);

        if (TextUtils.equals(info.categoryName, "口算练习") && oralTipEnabled) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the section header views once per inflated header; bindSection then only sets text
     * and visibility.
     */
    public static class HeaderViewHolder extends ViewHolder {

        public TextView titleView;
        public TextView countView;
        public View tipView;

        public HeaderViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_section_title);
            countView = (TextView) view.findViewById(R.id.tv_section_total_count);
            tipView = view.findViewById(R.id.tv_section_tip);
        }
    }

    /**
     * Looks up every row view once per inflated item, so onItemBound avoids findViewById on each
     * bind. The ids must exist in layout_question_en_item, because onItemBound calls into most of
     * these fields without null checks.
     */
    public static class ItemHolder extends ViewHolder {

        public LinearLayout headerPanel;
        public ImageView panelCircle;
        public View dividerLine;
        public TextView titleView;
        public TextView addButton;
        public TextView countView;
        public ImageView selectView;
        public ImageView applicationSelect;
        public View applicationEditBlank;
        public TextView tagView;
        public TextView feedbackView;
        public TextView reviseView;
        public QuestionTextView questionView;
        public LinearLayout questionSelectPanel;
        public RelativeLayout contentPanel;
        public TextView rightRateView;
        public InterceptLayout containerLayout;
        public ArrangeResultLayout arrangeQuestion;
        public ArrangeResultLayout arrangeQuestionSelect;
        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        public LinearLayout bottomPanel;
        public TextView feedbackRightView;
        public View applicationLayout;
        public QuestionTextView applicationQuestionView;
        public TextView applicationFeedbackView;
        public TextView applicationRightRateView;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountView;
        public LinearLayout listeningSortPanel;
        public QuestionReadingView readingView;

        public VoiceView voiceView;
        public View videoLayout;
        public ImageView videoCover;
        public TextView videoLength;
        public TextView packageNameView;
        public TextView questionCountView;
        public TextView questionCountSelectedView;
        View previewHeaderView;
        View assignedView;
        public RiddlesView riddlesView;
        public EnSentenceBlanksView blanksView;
        public EnEssayView essayView;
        private final QuestionTextView makeSentenceQuestionView;


        public ItemHolder(View view) {

            headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            panelCircle = (ImageView) view.findViewById(R.id.image_panel_circle);
            dividerLine = view.findViewById(R.id.divider_line);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            addButton = (TextView) view.findViewById(R.id.tv_add);
            countView = (TextView) view.findViewById(R.id.tv_count);
            selectView = (ImageView) view.findViewById(R.id.tv_select);
            applicationSelect = (ImageView) view.findViewById(R.id.tv_application_select);
            applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
            feedbackView = (TextView) view.findViewById(R.id.tv_feedback);
            reviseView = (TextView) view.findViewById(R.id.tv_revise);
            questionView = (QuestionTextView) view.findViewById(R.id.qtv);
            questionSelectPanel = (LinearLayout) view.findViewById(R.id.ll_question_select);
            contentPanel = (RelativeLayout) view.findViewById(R.id.ll_contentPanel);
            rightRateView = (TextView) view.findViewById(R.id.tv_right_rate);
            containerLayout = (InterceptLayout) view.findViewById(R.id.ll_container);
            arrangeQuestion = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            arrangeQuestionSelect = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
            makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            makeSentenceQuestionView = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            bottomPanel = (LinearLayout) view.findViewById(R.id.ll_bottom);
            feedbackRightView = (TextView) view.findViewById(R.id.tv_feedback_r);
            applicationLayout = view.findViewById(R.id.layout_question_application);
            applicationQuestionView = (QuestionTextView) view.findViewById(R.id.qtv_application);
            applicationFeedbackView = (TextView) view.findViewById(R.id.tv_application_feedback);
            applicationRightRateView = (TextView) view.findViewById(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            resolveCountView = (TextView) view.findViewById(R.id.question_application_resolve_count);
            listeningSortPanel = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
            videoLayout = view.findViewById(R.id.video_layout);
            videoCover = (ImageView) view.findViewById(R.id.video_cover);
            videoLength = (TextView) view.findViewById(R.id.video_len);
            packageNameView = (TextView) view.findViewById(R.id.pkg_name);
            questionCountView = (TextView) view.findViewById(R.id.question_count);
            questionCountSelectedView = (TextView) view.findViewById(R.id.question_count_selected);
            previewHeaderView = view.findViewById(R.id.rl_preview_header);
            assignedView = view.findViewById(R.id.tv_assigned);
            riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
            blanksView = (EnSentenceBlanksView) view.findViewById(R.id.ll_blank_view);
            essayView = (EnEssayView) view.findViewById(R.id.ll_essay_view);
        }
    }

    /**
     * Every click and touch handler checks this listener for null, so rows work without one but
     * report nothing.
     */
    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    /**
     * Read during bindSection and configureHeader, so rows and headers bound before this call keep
     * their old tip until they are bound again.
     */
    public void setOralTipEnabled(boolean oralTipEnabled) {
        this.oralTipEnabled = oralTipEnabled;
    }

    public void setVideoActionListener(OnVideoActionListener videoActionListener) {
        this.videoActionListener = videoActionListener;
    }

    /**
     * Read on each onItemBound; rows already on screen change only after they are rebound, for
     * example after notifyDataSetChanged.
     */
    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }


    /**
     * Linear scan that returns the first row whose questionId equals the argument, or -1 when
     * there is none or the list is null. Through TextUtils.equals a null id matches the first row
     * whose questionId is null.
     */
    public int findQuestionIndex(String questionId) {
        List<MultiQuestionInfo> questionInfos = getQuestionList();
        if (questionInfos != null) {
            for (int i = 0; i < questionInfos.size(); i++) {
                MultiQuestionInfo infoTemp = questionInfos.get(i);
                if (TextUtils.equals(questionId, infoTemp.questionId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Removes one question and keeps the group counts and pinned section positions consistent.
     * Example: a group head with count 3 goes to 2. If section positions are [0, 4, 9] and
     * headIndex is 4, the 9 becomes 8. If the count reaches 0 instead, 9 becomes 7, the entry for
     * 4 is removed, giving [0, 7], and the head row leaves the list. Does nothing when the id is
     * not found.
     */
    public void removeQuestion(String questionId) {
        int index = findQuestionIndex(questionId);
        if (index == -1) {
            return;
        }
        String secondHeadName = null;
        String thirdHeadName = null;
        String oralSectionType = null;
        String oralChildSectionType = null;

        // The grouping keys are read before the row is removed, because the loop below matches the
        // other rows against them.
        MultiQuestionInfo info = questionList.get(index);
        if (info != null) {
            // HomeWorkEntry 分组时写下的名字: 组头按 rootId、thirdLevelId (isGroupHead), 组内按 questionCategory、fourthLevelId, 题数是 count, 组头位置是 headIndex
            secondHeadName = info.rootId;
            thirdHeadName = info.thirdLevelId;
            oralSectionType = info.questionCategory;
            oralChildSectionType = info.fourthLevelId;
            info.selectMode = false;
            questionList.remove(index);
        }

        // An Iterator is used because rows whose count reaches 0 are removed during the same pass;
        // removing through the list while looping would fail.
        Iterator<MultiQuestionInfo> it = questionList.iterator();
        while (it.hasNext()) {
            MultiQuestionInfo next = it.next();
            // A group head matches on both rootId and thirdLevelId; any other row that matches on
            // questionCategory and fourthLevelId is decremented through the else branch.
            if (TextUtils.equals(secondHeadName, next.rootId) && TextUtils.equals(thirdHeadName, next.thirdLevelId) && next.isGroupHead) {
                next.count--;

                // A "听说" row with no book set was counted as itself plus its sub-questions (see
                // the "已选" count), so that many are taken off the count here.
                if (TextUtils.equals(info.questionCategory, "听说") && Utils.isBookUnset(context)) {
                    next.count -= info.subQuestions.size();
                }

            } else if (TextUtils.equals(oralSectionType, next.questionCategory) && TextUtils.equals(oralChildSectionType, next.fourthLevelId)) {
                next.count--;
                if (TextUtils.equals(info.questionCategory, "听说")
                        && Utils.isBookUnset(context)) {
                    next.count -= info.subQuestions.size();
                }
            }
            // Only header rows in the same rootId and thirdLevelId group move the section
            // positions, and only if their headIndex is set and there is more than one section.
            if (next.isHeader) {
                if (TextUtils.equals(secondHeadName, next.rootId)) {
                    if (TextUtils.equals(thirdHeadName, next.thirdLevelId)) {
                        if (next.headIndex > -1 && getSectionPositions().size() > 1) {
                            int titlePos = 0;
                            for (int i = 0; i < getSectionPositions().size(); i++) {
                                int pos = getSectionPositions().get(i);
                                // Sections after this header move up by one for the removed
                                // question, or by two when the header row also goes away because
                                // its count is now 0.
                                if (pos > next.headIndex) {
                                    // The test uses the count after the decrements above, so the
                                    // header row's own removal is counted only when its group is
                                    // now empty.
                                    if (next.count != 0) {
                                        getSectionPositions().set(i, pos - 1);
                                    } else {
                                        getSectionPositions().set(i, pos - 2);
                                    }
                                } else if (pos == next.headIndex) {
                                    titlePos = i;
                                }
                            }
                            // Drops the section whose position equals headIndex; titlePos starts
                            // at 0, so if no position equals headIndex, the first section entry is
                            // the one removed.
                            if (next.count == 0) {
                                getSectionPositions().remove(titlePos);
                            }
                        }
                    }
                }
            }
            // Every remaining row whose count is 0 at this point is removed, not only the rows
            // decremented in this pass.
            if (next.count == 0) {
                it.remove();
            }
        }
        // A full refresh is needed because the rows, counts and section positions may all have
        // changed.
        notifyDataSetChanged();
    }
}
