/*
 * Turns a list of MultiQuestionInfo rows into a pinned-header list of question cards, with one
 * card per row and a sticky section header over them. Item cards are filled in onItemBound, which
 * picks which sub-views to show from the row's select mode and questionType, then passes the
 * actual rendering to QuestionFactory, QuestionReadingView or ProblemSolvingContainerView. Section
 * headers come from bindSection and configureHeader, and configureHeader first calls
 * getSectionPosition to find the row that starts the section. Feedback and delete clicks go out
 * through the listener given to setCallbackListener. answerOptions keeps answer state for
 * problem-solving rows, keyed by adapter position, across rebinds.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The base adapter calls the create and bind hooks; this class supplies the layouts, holders and
 * binding logic for items and sections.
 */
public class EngStrongTrainingAdapter extends PinnedHeaderAdapter {

    private Context context;

    private OnCallbackListener<MultiQuestionInfo> callbackListener;

    //所有数据
    private List<MultiQuestionInfo> questions = new ArrayList();

    /**
     * Maps an adapter position to the answer map for that row's problem-solving question. Entries
     * are keyed by position, not by question, so they stay with a slot if rows are inserted or
     * removed.
     */
    private SparseArray<SparseArray<String>> answerOptions = new SparseArray<>();

    /**
     * Holds a reference to the caller's list, not a copy, so rows the caller later adds or removes
     * show up at the next bind.
     */
    public EngStrongTrainingAdapter(Context context, List<MultiQuestionInfo> data, List<Integer> selected) {
        super(context, data, selected);
        this.context = context;
        this.questions = data;
    }

    @Override
    public View createItemView() {
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container here.
        return View.inflate(context, R.layout.adapter_eng_strong_tringing, null);
    }

    @Override
    public PinnedHeaderAdapter.ViewHolder createItemHolder(View view) {
        return new ItemHolder(view);
    }

    /**
     * 行内容在onItemBound中绑定
     */
    @Override
    public void bindItem(int position, PinnedHeaderAdapter.ViewHolder holder) {
    }

    /**
     * Binds one card in a set order: mode-dependent buttons, intercept flag, click listeners,
     * titles, header visibility, a reset of the type-specific sub-views, then type-specific
     * rendering. cacheView is passed through to the renderers as their cache.
     */
    @Override
    public void onItemBound(int position, PinnedHeaderAdapter.ViewHolder holder, View cacheView) {
        // A null list means nothing to bind; an empty list is not checked here.
        if (questions == null){
            return;
        }
        final MultiQuestionInfo info = questions.get(position);
        final ItemHolder itemHolder = (ItemHolder) holder;

        // In select mode the add button is hidden when typeName is empty, equals the literal
        // below, or questionType is 18, 19 or 20. The select icon and edit blank appear only for
        // questionType 10, and feedback is hidden.
        if (info.isSelectMode){
            if (!TextUtils.isEmpty(info.typeName)){
                if ("朗读背诵".equals(info.typeName) || info.questionType == 18 || info.questionType == 19 || info.questionType == 20){
                    itemHolder.addButton.setVisibility(View.GONE);

                } else {
                    itemHolder.addButton.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.addButton.setVisibility(View.GONE);
            }



            if (info.questionType == 10){
                itemHolder.selectIcon.setVisibility(View.VISIBLE);
                itemHolder.editBlank.setVisibility(View.VISIBLE);

            } else {
                itemHolder.selectIcon.setVisibility(View.GONE);
                itemHolder.editBlank.setVisibility(View.GONE);
            }

            itemHolder.feedbackButton.setVisibility(View.GONE);

        } else {
            if (info.questionType == 10){
                itemHolder.selectIcon.setVisibility(View.GONE);
                itemHolder.editBlank.setVisibility(View.GONE);
            } else {
                itemHolder.selectIcon.setVisibility(View.GONE);
                itemHolder.editBlank.setVisibility(View.GONE);
            }

            itemHolder.addButton.setVisibility(View.GONE);
            itemHolder.deleteButton.setVisibility(View.VISIBLE);
            itemHolder.feedbackButton.setVisibility(View.VISIBLE);

        }

        // Hands the select-mode flag to the container, so its intercept behaviour follows the mode
        // of the row bound now.
        itemHolder.interceptContainer.setIntercept(info.isSelectMode);

        // Listeners are built again on every bind and capture this row's info, so a recycled view
        // reports the row it currently shows. The listener field is read at click time and may
        // still be null.
        itemHolder.feedbackButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override @Instrumented
            public void onClick(View view) { /** InjectionPoint-AOP */ VdsAgent.onClick(this, view);
                if (callbackListener != null){
                    callbackListener.onChanged(OnCallbackListener.ChangedType.FEEDBACK, info);
                }
            }
        });

        itemHolder.deleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override @Instrumented
            public void onClick(View view) { /** InjectionPoint-AOP */ VdsAgent.onClick(this, view);
                if (callbackListener != null){
                    callbackListener.onChanged(OnCallbackListener.ChangedType.DELETE, info);
                }
            }
        });

        itemHolder.titleText.setText(info.title);
        // The count is followed by a literal suffix; bindSection and configureHeader use the same
        // format for the header count.
        itemHolder.countText.setText(info.questionCount + "题");

        // The in-card header shows on row 0, when either title is empty, or when the title differs
        // from the previous row's. With titles A, A, B, rows 0 and 2 show it and row 1 hides it.
        // This compares title, while the pinned header uses sectionTitle.
        itemHolder.divider.setVisibility(View.VISIBLE);
        if (position != 0){
            final String currentSection = questions.get(position).title;
            String lastSection = questions.get(position - 1).title;

            if (!TextUtils.isEmpty(currentSection) && !TextUtils.isEmpty(lastSection)) {
                if (currentSection.equals(lastSection)) {
                    itemHolder.headerPanel.setVisibility(View.GONE);
                } else {
                    itemHolder.headerPanel.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.headerPanel.setVisibility(View.VISIBLE);
            }
        } else {
            itemHolder.headerPanel.setVisibility(View.VISIBLE);
        }

        // Recycled views keep the state of their last row, so these shared panels go back to a
        // default before the type branches turn on what they need.
        itemHolder.questionSelectPanel.setVisibility(View.GONE);
        itemHolder.arrangeResult.setVisibility(View.GONE);
        itemHolder.arrangeResultSelect.setVisibility(View.GONE);
        itemHolder.questionText.setVisibility(View.VISIBLE);
        itemHolder.applicationLayout.setVisibility(View.GONE);
        itemHolder.listeningSortPanel.setVisibility(View.GONE);
        itemHolder.readingView.setVisibility(View.GONE);
        itemHolder.voiceView.setVisibility(View.GONE);


        // Types 17 and 30 hide the question text and use the reading view instead, bound to
        // info.homeworkInfo with its title and rate hidden.
        if (info.questionType == 17 || info.questionType == 30){
            itemHolder.questionText.setVisibility(View.GONE);
            itemHolder.readingView.setVisibility(View.VISIBLE);
            itemHolder.makeSentenceText.setVisibility(View.GONE);
            itemHolder.optionsLayout.setVisibility(View.GONE);
            itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
            itemHolder.readingView.setShowTitle(false);
            itemHolder.readingView.setShowRate(false);
            itemHolder.readingView.bindHomeworkInfo(info.homeworkInfo);

        } else if (info.questionType == 3) {
            itemHolder.makeSentenceText.setVisibility(View.VISIBLE);
            itemHolder.optionsLayout.setVisibility(View.VISIBLE);
            itemHolder.makeSentenceQuestion.setVisibility(View.VISIBLE);

            // The position, as a string, is passed to QuestionFactory next to cacheView, so each
            // row gets its own string.
            QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                    itemHolder.optionsLayout, itemHolder.makeSentenceQuestion);


        } else if (info.questionType == 10){
            itemHolder.applicationLayout.setVisibility(View.VISIBLE);
            itemHolder.questionText.setVisibility(View.GONE);
            itemHolder.makeSentenceText.setVisibility(View.GONE);
            itemHolder.optionsLayout.setVisibility(View.GONE);
            itemHolder.makeSentenceQuestion.setVisibility(View.GONE);

            ProblemSolvingBeans problemSolvingBeans = info.problemSolving;
            // The solution count and info.rightRate are joined with literal text; rightRate is
            // shown as it is, followed by a percent sign.
            itemHolder.resolveCountText.setText(problemSolvingBeans.solutionCount + "种解法");
            itemHolder.rightRateText.setText("全国平均正确率" + info.rightRate + "%");

            // This feedback button sits inside the type-10 layout and sends the same FEEDBACK
            // event as the main feedback button.
            itemHolder.applicationFeedback.setOnClickListener(new android.view.View.OnClickListener() {
                @Override @Instrumented
                public void onClick(View view) { /** InjectionPoint-AOP */ VdsAgent.onClick(this, view);
                    if (callbackListener != null){
                        callbackListener.onChanged(OnCallbackListener.ChangedType.FEEDBACK, info);
                    }
                }
            });
            // The builder key joins a fixed prefix and the position, so rows do not share built
            // pages; text size is 16 times Const.DP_1, and editing is off.
            itemHolder.applicationQuestion.getPageBuilder(cacheView, "detail-application-parent" + position,
                    problemSolvingBeans.questionContent).setTextSize(16 * Const.DP_1).setEditable(false).build();

            // Makes sure the row has an answer map before rendering. A non-empty map is kept so
            // earlier answers survive a rebind; a missing or empty one is replaced with a new map.
            SparseArray<String> answerOptionsItem = answerOptions.get(position);
            if (answerOptionsItem == null || answerOptionsItem.size() <= 0) {
                answerOptions.put(position, new SparseArray<String>());
            }
            // Passes the whole answerOptions map along with the position and this adapter, so the
            // container can reach the row's entry itself.
            itemHolder.problemContainer.renderQuestions(0, cacheView, problemSolvingBeans, position,
                    answerOptions, true, this, false);
        } else {
            // Every type not handled above comes here; the second question view is hidden first,
            // then the type picks its sub-views.
            itemHolder.makeSentenceQuestion.setVisibility(View.GONE);

            // Types 16 and 25 use the listening-sort panel as QuestionFactory's only sub-view.
            if (info.questionType  == 16 || info.questionType == 25){
                itemHolder.listeningSortPanel.setVisibility(View.VISIBLE);
                itemHolder.makeSentenceText.setVisibility(View.GONE);
                itemHolder.optionsLayout.setVisibility(View.GONE);

                QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                        itemHolder.listeningSortPanel, null);
            } else if (info.questionType == 28 || info.questionType == 2){
                itemHolder.makeSentenceText.setVisibility(View.VISIBLE);
                itemHolder.optionsLayout.setVisibility(View.VISIBLE);

                QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                        itemHolder.questionSelectPanel, itemHolder.optionsLayout);

            } else if (info.questionType == 72 || info.questionType == 12){
                itemHolder.questionText.setVisibility(View.GONE);
                itemHolder.makeSentenceText.setVisibility(View.GONE);
                itemHolder.questionSelectPanel.setVisibility(View.GONE);

                QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                        itemHolder.interceptContainer, itemHolder.optionsLayout);

            } else {
                // Types 18, 19 and 20 hide the text views and options and render into the voice
                // view; these same types also have no add button in select mode.
                if (info.questionType == 18 || info.questionType == 19 || info.questionType == 20){
                    itemHolder.questionText.setVisibility(View.GONE);
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    itemHolder.voiceView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                            itemHolder.voiceView, null);
                } else {
                    // Remaining types keep only the question text and pass the hidden select panel
                    // as the sub-view.
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
                    itemHolder.questionSelectPanel.setVisibility(View.GONE);

                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", cacheView,
                            itemHolder.questionSelectPanel, null);
                }
            }
        }

        // Runs last, so delete is visible in both modes, whatever ran before.
        itemHolder.deleteButton.setVisibility(View.VISIBLE);

    }

    @Override
    public View createSectionView() {
        return View.inflate(context, R.layout.adapter_eng_strong_training_header, null);
    }

    @Override
    public ViewHolder createSectionHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void bindSection(int position, ViewHolder holder) {
        // An index past the end is clamped to the last row: with 5 rows, index 7 binds row 4. With
        // an empty list the clamp gives -1.
        if (position >= questions.size()) {
            position = questions.size() - 1;
        }

        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        MultiQuestionInfo multiQuestionInfo = questions.get(position);
        // The count shown is that row's own questionCount, not a sum over the section.
        headerHolder.sectionTitle.setText(multiQuestionInfo.sectionTitle);
        headerHolder.sectionCount.setText(multiQuestionInfo.questionCount + "题");
        headerHolder.sectionCount.setVisibility(View.VISIBLE);

    }

    public void onBindFooterView(int position, ViewHolder holder) {

    }



    /**
     * Returns the row index where the section of the given row starts, for configureHeader.
     */
    @Override
    public int getSectionPosition(int sectionIndex) {
        if (sectionIndex >= questions.size()) {
            sectionIndex = questions.size() - 1;
        }
        MultiQuestionInfo multiQuestionInfo = questions.get(sectionIndex);
        // For sectionType "0" or a fixed section, it scans from the top for the first row with the
        // same sectionTitle, or 0 if none matches. With sectionTitles X, X, Y, Y, index 3 gives 2.
        // Every row scanned before a match needs a non-null sectionTitle, since equals is called
        // on it.
        if(TextUtils.equals(questions.get(sectionIndex).sectionType,"0")||questions.get(sectionIndex).isFixedSection){
            String sectionTitle = multiQuestionInfo.sectionTitle;
            int position = 0;
            for (int i = 0, size = questions.size(); i < size; i++) {
                if (questions.get(i).sectionTitle.equals(sectionTitle)) {
                    position = i;
                    break;
                }

            }
            return position;
        }
        // Other sections are located by indexOf on a probe carrying only typeName, so the result
        // depends on how MultiQuestionInfo defines equals; with no matching row indexOf returns -1
        // and configureHeader would then fail in questions.get.
        MultiQuestionInfo empty = new MultiQuestionInfo();
        empty.typeName = multiQuestionInfo.sectionTypeName;
        int position = questions.indexOf(empty);
        return position;
    }

    /**
     * Clamps the position as bindSection does, moves it to the row that starts the section, then
     * shows that row's sectionTitle and questionCount on the pinned view.
     */
    @Override
    public void configureHeader(View view, int position) {
        if (position >= questions.size()) {
            position = questions.size() - 1;
        }
        // Views are looked up on each call, not taken from a holder; the ids are the same ones
        // HeaderViewHolder uses, so both layouts need them.
        TextView sectionTitle = (TextView) view.findViewById(R.id.tv_section_title);
        TextView sectionCount = (TextView) view.findViewById(R.id.tv_section_total_count);
        sectionCount.setVisibility(View.VISIBLE);
        position = getSectionPosition(position);
        MultiQuestionInfo multiQuestionInfo = questions.get(position);
        sectionTitle.setText(multiQuestionInfo.sectionTitle);
        sectionCount.setText(multiQuestionInfo.questionCount + "题");
    }

    /**
     * Caches the two header text views for bindSection; the section layout must contain both ids.
     */
    public static class HeaderViewHolder extends ViewHolder {

        public TextView sectionTitle;
        public TextView sectionCount;

        public HeaderViewHolder(View view) {
            sectionTitle = (TextView) view.findViewById(R.id.tv_section_title);
            sectionCount = (TextView) view.findViewById(R.id.tv_section_total_count);
        }
    }

    /**
     * Caches every sub-view of an item card once per inflated view, so onItemBound only toggles
     * and fills them. makeSentenceQuestion is private, but the outer class can still use it.
     */
    public static class ItemHolder extends ViewHolder {
        public LinearLayout headerPanel;
        public View divider;
        public TextView titleText;
        public TextView addButton;
        public TextView countText;
        public ImageView selectIcon;
        public View editBlank;
        public TextView deleteButton;
        public QuestionTextView questionText;
        public LinearLayout questionSelectPanel;

        public LinearLayout contentPanel;
        public InterceptLayout interceptContainer;
        public ArrangeResultLayout arrangeResult;
        public ArrangeResultLayout arrangeResultSelect;
        public TextView makeSentenceText;
        public MultiAutoBreakLayout optionsLayout;
        private final QuestionTextView makeSentenceQuestion;
        public TextView feedbackButton;

        public View applicationLayout;
        public QuestionTextView applicationQuestion;
        public TextView applicationFeedback;
        public TextView rightRateText;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountText;
        public LinearLayout listeningSortPanel;
        public QuestionReadingView readingView;
        public VoiceView voiceView;

        public ItemHolder(View view) {
            headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            divider = view.findViewById(R.id.divider);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            addButton = (TextView) view.findViewById(R.id.tv_add);
            countText = (TextView) view.findViewById(R.id.tv_count);
            selectIcon = (ImageView) view.findViewById(R.id.tv_application_select);
            editBlank = view.findViewById(R.id.application_edit_blank);
            deleteButton = (TextView) view.findViewById(R.id.tv_delete);
            questionText = (QuestionTextView) view.findViewById(R.id.qtv);
            questionSelectPanel = (LinearLayout) view.findViewById(R.id.ll_question_select);

            contentPanel = (LinearLayout) view.findViewById(R.id.ll_contentPanel);
            interceptContainer = (InterceptLayout) view.findViewById(R.id.ll_container);
            arrangeResult = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            arrangeResultSelect = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);

            makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            makeSentenceQuestion = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            feedbackButton = (TextView) view.findViewById(R.id.tv_feedback_r);

            applicationLayout = view.findViewById(R.id.layout_question_application);
            applicationQuestion = (QuestionTextView) view.findViewById(R.id.qtv_application);
            applicationFeedback = (TextView) view.findViewById(R.id.tv_application_feedback);
            rightRateText = (TextView) view.findViewById(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            resolveCountText = (TextView) view.findViewById(R.id.question_application_resolve_count);
            listeningSortPanel = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);

        }
    }

    /**
     * Until a listener is set, clicks on feedback and delete do nothing. The field is read at
     * click time, so a new listener also applies to rows already bound.
     */
    public void setCallbackListener(OnCallbackListener<MultiQuestionInfo> callbackListener) {
        this.callbackListener = callbackListener;
    }

}
