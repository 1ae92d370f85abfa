/*
 * Binds a sectioned list of MultiQuestionInfo rows for a pinned-header list. Each row is laid out
 * from its isMultiChoice flag and numeric questionType, drawn by QuestionFactory or a dedicated
 * view, and reports taps to an OnCallbackListener. Section headers and the pinned header take
 * their title from an item's imageList and their count from its blankCount, and getSectionPosition
 * maps any row to the index of the item that heads its section. removeItemById edits the shared
 * list in place, lowers the counts of the same module, shifts the stored section positions and
 * then calls notifyDataSetChanged so rows and headers rebind.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Section start indices live in the base class and are read and edited here through
 * getSectionPositions, so they must stay in step with the list after removals.
 */
public class EngStrongTrainingNewAdapter extends PinnedHeaderAdapter {

    /**
     * The constructor replaces this default with the caller's list, so removals made here change
     * that same list object.
     */
    private List<MultiQuestionInfo> list = new ArrayList<>();
    private SparseArray<SparseArray<String>> answerCache = new SparseArray<>();

    /**
     * Receives remove and revise events; it may stay null, and every handler checks it before
     * calling.
     */
    private OnCallbackListener listener;

    private Context context;

    /**
     * Passes the list and section start indices to the base class and keeps the same list
     * reference here for binding and removal.
     */
    public EngStrongTrainingNewAdapter(Context context, List<MultiQuestionInfo> list, List<Integer> sectionPositions) {
        super(context, list, sectionPositions);
        this.context = context;
        this.list = list;
    }

    @Override
    public View createItemView() {
        return View.inflate(context, R.layout.adapter_eng_strong_tringing_new, null);
    }

    @Override
    public ViewHolder createItemHolder(View view) {
        return new ItemHolder(view);
    }

    @Override
    public void onItemBound(int position, ViewHolder viewHolder, View view) {
        if (this.list == null) {
            return;
        }
        View currentView = view;
        MultiQuestionInfo item = this.list.get(position);
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        // Chooses the action controls: multi-choice rows of type 10 show the application select,
        // blank area and revise button; other multi-choice rows show only the select icon; rows
        // that are not multi-choice show only the revise button.
        if (item.isMultiChoice) {
            // The add label shows only when questionKey is non-empty, differs from the key
            // compared below, and the type is not 18, 19 or 20; it is hidden in every other case.
            if (!TextUtils.isEmpty(item.questionKey)) {
                if ("朗读背诵".equals(item.questionKey) || item.questionType == 18 || item.questionType == 19 || item.questionType == 20) {
                    itemHolder.addView.setVisibility(View.GONE);
                } else {
                    itemHolder.addView.setVisibility(View.VISIBLE);
                }
            } else {
                itemHolder.addView.setVisibility(View.GONE);
            }
            if (item.questionType == 10) {
                itemHolder.applicationSelectView.setVisibility(View.VISIBLE);
                itemHolder.applicationEditBlank.setVisibility(View.VISIBLE);
                itemHolder.reviseView.setVisibility(View.VISIBLE);
                itemHolder.selectView.setVisibility(View.GONE);
            } else {
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.reviseView.setVisibility(View.GONE);
                itemHolder.selectView.setVisibility(View.VISIBLE);
            }
        } else {
            if (item.questionType == 10) {
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.reviseView.setVisibility(View.VISIBLE);
                itemHolder.selectView.setVisibility(View.GONE);
            } else {
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.reviseView.setVisibility(View.VISIBLE);
                itemHolder.selectView.setVisibility(View.GONE);
            }
            itemHolder.addView.setVisibility(View.GONE);
        }
        // Type 10 rows carry the answered state and the remove callback on the application select
        // icon, all other types on the plain select icon; both report the item through
        // onQuestionRemove.
        if (item.questionType == 10) {
            itemHolder.applicationSelectView.setSelected(item.isAnswered);
            itemHolder.applicationSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onQuestionRemove(item);
                    }
                }
            });
        } else {
            itemHolder.selectView.setSelected(item.isAnswered);
            itemHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onQuestionRemove(item);
                    }
                }
            });
        }
        // Intercept follows isMultiChoice; the touch listener consumes every event by returning
        // true and calls onQuestionRemove only on ACTION_UP, so one down, move and up sequence
        // triggers one callback.
        itemHolder.containerLayout.setIntercept(item.isMultiChoice);
        itemHolder.containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (listener != null) {
                        listener.onQuestionRemove(item);
                    }
                }
                return true;
            }
        });

        // Revise hands the button itself to onQuestionClick along with the item.
        itemHolder.reviseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onQuestionClick(item, itemHolder.reviseView);
                }
            }
        });

        itemHolder.titleView.setText(item.contentId);
        itemHolder.countView.setText(item.blankCount + "题");
        itemHolder.rightRateView.setText("全国正确率" + item.nationalAverageRightRate + "%");
        itemHolder.divider.setVisibility(View.VISIBLE);
        // The header panel appears on the first row and wherever contentId differs from the
        // previous row or either is empty; for ids A, A, B it shows on rows 0 and 2.
        if (position != 0) {
            String id = this.list.get(position).contentId;
            String preId = this.list.get(position - 1).contentId;
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(preId)
                    || !id.equals(preId)) {
                itemHolder.headerPanel.setVisibility(View.VISIBLE);

            } else {
                itemHolder.headerPanel.setVisibility(View.GONE);

            }
        } else {
            itemHolder.headerPanel.setVisibility(View.VISIBLE);
        }
        // Resets the optional panels to hidden with the question text shown, so each type branch
        // below turns on only what it needs.
        itemHolder.questionSelectPanel.setVisibility(View.GONE);
        itemHolder.arrangeQuestion.setVisibility(View.GONE);
        itemHolder.arrangeQuestionSelect.setVisibility(View.GONE);

        itemHolder.questionView.setVisibility(View.VISIBLE);
        itemHolder.applicationPanel.setVisibility(View.GONE);
        itemHolder.listeningSortPanel.setVisibility(View.GONE);
        itemHolder.readingView.setVisibility(View.GONE);
        itemHolder.voiceView.setVisibility(View.GONE);
        // Types 17 and 30 bypass QuestionFactory and render item.reading in the reading view, with
        // its title and rate hidden.
        if (item.questionType == 17 ||
                item.questionType == 30) {
            itemHolder.questionView.setVisibility(View.GONE);
            itemHolder.readingView.setVisibility(View.VISIBLE);
            itemHolder.makeSentenceView.setVisibility(View.GONE);
            itemHolder.optionsLayout.setVisibility(View.GONE);
            itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
            itemHolder.readingView.setShowTitle(false);
            itemHolder.readingView.setShowRate(false);
            itemHolder.readingView.bindHomeworkInfo(item.reading);
        } else if (item.questionType == 3) {
            itemHolder.makeSentenceView.setVisibility(View.VISIBLE);
            itemHolder.optionsLayout.setVisibility(View.VISIBLE);
            itemHolder.makeSentenceQuestion.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                    itemHolder.optionsLayout, itemHolder.makeSentenceQuestion);
        } else {
            itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
            if (item.questionType == 16 ||
                    item.questionType == 25) {
                // Types 16 and 25 render into the listening sort panel with no second sub-view.
                itemHolder.listeningSortPanel.setVisibility(View.VISIBLE);
                itemHolder.makeSentenceView.setVisibility(View.GONE);
                itemHolder.optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                        itemHolder.listeningSortPanel, null);

            } else if (item.questionType == 2
                    || item.questionType == 28) {
                // Types 2 and 28 use the select panel and the options layout as sub-views.
                itemHolder.makeSentenceView.setVisibility(View.VISIBLE);
                itemHolder.optionsLayout.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                        itemHolder.questionSelectPanel, itemHolder.optionsLayout);
            } else if (item.questionType == 12 || item.questionType == 72) {
                // Types 12 and 72 hide the question text and select panel and give QuestionFactory
                // the touch container and options layout instead.
                itemHolder.questionView.setVisibility(View.GONE);
                itemHolder.questionSelectPanel.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                        itemHolder.containerLayout, itemHolder.optionsLayout);
            } else if (item.questionType == 18 || item.questionType == 19
                    || item.questionType == 20) {
                // Types 18 to 20 render into the voice view; the same types also keep the add
                // label hidden above.
                itemHolder.questionView.setVisibility(View.GONE);
                itemHolder.makeSentenceView.setVisibility(View.GONE);
                itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
                itemHolder.voiceView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                        itemHolder.voiceView, null);
            } else {
                // Every other type renders through the question text with the select panel as its
                // only sub-view.
                itemHolder.makeSentenceView.setVisibility(View.GONE);
                itemHolder.optionsLayout.setVisibility(View.GONE);
                itemHolder.makeSentenceQuestion.setVisibility(View.GONE);
                itemHolder.questionSelectPanel.setVisibility(View.GONE);

                QuestionFactory.dispatchQuestionWithSubView(item, itemHolder.questionView, position + "", currentView,
                        itemHolder.questionSelectPanel, null);
            }
        }
    }

    @Override
    public void bindItem(int position, ViewHolder viewHolder) {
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
    public void bindSection(int position, ViewHolder viewHolder) {
        // Clamps a position past the end to the last item, then shows that item's imageList as the
        // section title and its blankCount as the count.
        if (position >= this.list.size()) {
            position = this.list.size() - 1;
        }
        HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        MultiQuestionInfo item = this.list.get(position);
        holder.titleView.setText(item.imageList);
        holder.countView.setText(item.blankCount + "题");
        holder.countView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getSectionPosition(int childPosition) {
        // Returns the list index of the item that heads the section of childPosition, clamping
        // positions past the end to the last item.
        int position = childPosition;
        if (position >= list.size()) {
            position = list.size() - 1;
        }
        // When subject is "2" or the row is selected, the section head is the first row with the
        // same imageList; imageList values X, X, Y, Y map row 3 to index 2.
        if (TextUtils.equals(list.get(position).subject, "2") || list.get(position).selected) {
            String imageList = list.get(position).imageList;
            int start = 0;
            for (int i = 0; i < list.size(); i++) {
                MultiQuestionInfo item = list.get(i);
                if (item.imageList.equals(imageList)) {
                    start = i;
                    break;
                }
            }
            return start;
        } else {
            // Otherwise a probe item whose questionKey is this row's imagePath is looked up with
            // indexOf, so the result rests on how MultiQuestionInfo defines equals and is -1 when
            // nothing matches.
            MultiQuestionInfo item = new MultiQuestionInfo();
            item.questionKey = list.get(position).imagePath;
            return list.indexOf(item);
        }
    }


    @Override
    public void configureHeader(View header, int childPosition) {
        // Fills the pinned header from the item that heads the row's section, found through
        // getSectionPosition.
        int position = childPosition;
        if (position >= list.size()) {
            position = list.size() - 1;
        }

        TextView sectionTitle = (TextView) header.findViewById(R.id.tv_section_title);
        TextView sectionTotalCount = (TextView) header.findViewById(R.id.tv_section_total_count);

        sectionTotalCount.setVisibility(View.VISIBLE);

        int headerPosition = getSectionPosition(position);
        MultiQuestionInfo item = list.get(headerPosition);
        sectionTitle.setText(item.imageList);
        sectionTotalCount.setText(item.blankCount + "题");
    }

    /**
     * 设置回调
     */
    public void setOnCallbackListener(OnCallbackListener listener) {
        this.listener = listener;
    }


    /**
     * Linear search by questionId; it returns 0 for the first row and also when nothing matches or
     * the list is null, so callers must compare the id at the returned index, as removeItemById
     * does.
     */
    public int findPositionById(String questionId) {
        List<MultiQuestionInfo> list = getList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                MultiQuestionInfo questionInfo = list.get(i);
                if (TextUtils.equals(questionId, questionInfo.questionId)) {
                    return i;
                }
            }
        }
        return 0;
    }

    public List<MultiQuestionInfo> getList() {
        return list;
    }

    public void removeItemById(String questionId) {
        int questionIndex = findPositionById(questionId);
        // Comparing the id at the returned index rejects the 0 that findPositionById gives for an
        // unknown id, so such an id removes nothing.
        if (list == null || list.isEmpty()
                || !TextUtils.equals(questionId, list.get(questionIndex).questionId)) {
            return;
        }
        // Keeps the removed row's imageList as the module name and clears its multi-choice flag
        // before dropping it, so the remaining rows of that module can be matched below.
        String moduleName = null;
        MultiQuestionInfo questionInfo = list.get(questionIndex);
        if (questionInfo != null) {
            moduleName = questionInfo.imageList;
            questionInfo.isMultiChoice = false;
            list.remove(questionIndex);
        }
        // One pass over the remaining rows: each row whose imageList matches the module has
        // blankCount lowered by one, and rows reaching zero are removed through the iterator,
        // which avoids a ConcurrentModificationException during the walk.
        for (Iterator<MultiQuestionInfo> iterator = list.iterator();
             iterator.hasNext(); ) {
            MultiQuestionInfo item = iterator.next();
            if (TextUtils.equals(moduleName, item.imageList)) {
                item.blankCount--;
            }
            // For a defaultSelected row of the module with correctCount2 of zero or more, and only
            // while more than one section exists, correctCount2 is taken as a section start: later
            // starts shift down by one and the matching section is dropped once blankCount reaches
            // zero.
            if (item.defaultSelected && TextUtils.equals(moduleName, item.imageList)) {
                if (item.correctCount2 > -1 && getSectionPositions().size() > 1) {
                    // Starts [0, 5, 9] with correctCount2 5 become [0, 5, 8] and section is 1; if
                    // blankCount is then 0 the list becomes [0, 8]. With no matching start,
                    // section stays 0.
                    int section = 0;
                    for (int i = 0; i < getSectionPositions().size(); i++) {
                        int sectionPosition = getSectionPositions().get(i);
                        if (sectionPosition > item.correctCount2) {
                            getSectionPositions().set(i, sectionPosition - 1);
                        } else {
                            if (sectionPosition == item.correctCount2) {
                                section = i;
                            }
                        }
                    }
                    if (item.blankCount == 0) {
                        getSectionPositions().remove(section);
                    }
                }
            }
            if (item.blankCount == 0) {
                iterator.remove();
            }

        }
        // Rebinds everything once, after all list and section edits.
        notifyDataSetChanged();
    }

    /**
     * Holds the title and count views of a section header row; bindSection fills them.
     */
    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_section_title);
            countView = (TextView) view.findViewById(R.id.tv_section_total_count);

        }

        public TextView countView;
        public TextView titleView;
    }

    public static class ItemHolder extends ViewHolder {
        /**
         * Looks up each sub-view of a question row once, so onItemBound only toggles visibility
         * and fills content.
         */
        public ItemHolder(View view) {
            headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            countView = (TextView) view.findViewById(R.id.tv_count);
            addView = (TextView) view.findViewById(R.id.tv_add);
            selectView = (ImageView) view.findViewById(R.id.tv_select);
            reviseView = (TextView) view.findViewById(R.id.tv_revise);
            applicationSelectView = (ImageView) view.findViewById(R.id.tv_application_select);
            applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            divider = view.findViewById(R.id.divider);
            questionView = (QuestionTextView) view.findViewById(R.id.qtv);
            questionSelectPanel = (LinearLayout) view.findViewById(R.id.ll_question_select);
            contentPanel = (RelativeLayout) view.findViewById(R.id.ll_contentPanel);
            containerLayout = (InterceptLayout) view.findViewById(R.id.ll_container);
            arrangeQuestion = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            arrangeQuestionSelect = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
            makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            makeSentenceQuestion = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            applicationPanel = view.findViewById(R.id.layout_question_application);
            applicationQuestion = (QuestionTextView) view.findViewById(R.id.qtv_application);
            applicationFeedback = (TextView) view.findViewById(R.id.tv_application_feedback);
            applicationRightRate = (TextView) view.findViewById(R.id.tv_application_right_rate);

            problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            resolveCountView = (TextView) view.findViewById(R.id.question_application_resolve_count);
            listeningSortPanel = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
            rightRateView = (TextView) view.findViewById(R.id.tv_right_rate);
        }

        public ImageView selectView, applicationSelectView;
        public View applicationEditBlank;
        public TextView addView;
        public LinearLayout headerPanel;
        public TextView titleView, countView, reviseView, rightRateView;
        public View divider;
        public QuestionTextView questionView;
        public LinearLayout questionSelectPanel;
        public RelativeLayout contentPanel;
        public InterceptLayout containerLayout;

        public ArrangeResultLayout arrangeQuestion;
        public ArrangeResultLayout arrangeQuestionSelect;
        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        /**
         * Private, yet onItemBound can still read it because the holder is nested inside the
         * adapter.
         */
        private final QuestionTextView makeSentenceQuestion;
        public View applicationPanel;
        public QuestionTextView applicationQuestion;
        public TextView applicationFeedback, applicationRightRate;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountView;
        public LinearLayout listeningSortPanel;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
    }
}
