/*
 * Binds a pinned-header list of homework questions for final review: each row shows one
 * MultiQuestionInfo, and section headers summarize the group that row belongs to. onItemBound sets
 * the selection, feedback, accuracy, video and tag views from the row's fields, then passes the
 * question to QuestionFactory or a dedicated view chosen by questionType. Section titles come from
 * tabName, groupTitle or sectionTitle depending on groupType, and getSectionPosition maps a row to
 * the first row of its section so configureHeader can fill the pinned header. State kept across
 * binds includes the question list, each item's selectMode flag, the homework type that decides
 * feedback visibility, and answerMap, which holds application-question answers per row position.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.RiddlesView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionFinalReviewHeaderAdapter extends PinnedHeaderAdapter {

    /**
     * Holds the caller's list itself, not a copy, once the constructor runs, so setData and
     * setEditMode change that same list.
     */
    protected List<MultiQuestionInfo> questionList = new ArrayList<MultiQuestionInfo>();
    protected Context context;
    /**
     * Receives selection and feedback taps from rows; every click handler checks it for null, so
     * taps before setCallbackListener are ignored.
     */
    protected OnCallbackListener callbackListener;

    //口算是否显示练习
    protected boolean showPractice;

    /**
     * When non-empty, this label replaces the numeric sequence for every row that goes through the
     * plain dispatch branch.
     */
    private String questionLabel;
    private OnVideoActionListener videoActionListener;
    private OnReadingMoreListener readingMoreListener;

    //答案集合
    private SparseArray<SparseArray<String>> answerMap = new SparseArray<>();

    /**
     * The raw List is stored as questionList unchecked, so every element must be a
     * MultiQuestionInfo or the get calls in the bind methods throw ClassCastException.
     */
    public QuestionFinalReviewHeaderAdapter(Context context, List data, List<Integer> headerPositions) {
        super(context, data, headerPositions);
        this.context = context;
        this.questionList = data;
    }

    @Override
    public View createItemView() {
        // Inflated with no parent, so the layout's root layout parameters are not applied here.
        return View.inflate(context, R.layout.layout_question_math_final_review_item, null);
    }

    @Override
    public ViewHolder createItemHolder(View itemView) {
        return new ItemHolder(itemView);
    }

    /**
     * Left empty; no section state is updated through this method.
     */
    public void updateSection(int sectionPosition, ViewHolder holder) {

    }

    /**
     * 行内容在onItemBound中绑定
     */
    @Override
    public void bindItem(int position, ViewHolder holder) {
    }

    /**
     * Binds a row in a fixed order: selection and feedback visibility, click and touch handlers,
     * accuracy text, group video, question body by type, then header, assigned mark and tags.
     * Later steps can override earlier ones, for example the application branch hides bottomLayout
     * after the feedback step may have shown it.
     */
    @Override
    public void onItemBound(final int position, ViewHolder holder, final View itemView) {
        // Positions past the end of the list, or a null list, leave the recycled view as it was.
        if(questionList == null || position >= questionList.size()){
            return;
        }
        final MultiQuestionInfo info = questionList.get(position);

        //选择的处理
        ItemHolder itemHolder = (ItemHolder) holder;
        // In select mode only one checkbox is shown, the application one for questionType 10 and
        // the general one otherwise, and both feedback buttons are hidden.
        if(info.selectMode) {
            if(info.questionType == 10){    //应用题
                itemHolder.applicationSelectView.setVisibility(View.VISIBLE);
                itemHolder.applicationEditBlank.setVisibility(View.VISIBLE);
                itemHolder.selectView.setVisibility(View.GONE);
            }else{
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.selectView.setVisibility(View.VISIBLE);
            }
            itemHolder.feedbackRightView.setVisibility(View.GONE);
            itemHolder.feedbackView.setVisibility(View.GONE);
        }else{
            // Outside select mode both branches hide all three selection views, so questionType
            // does not matter here.
            if(info.questionType == 10){    //应用题
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.selectView.setVisibility(View.GONE);
            }else {
                itemHolder.applicationSelectView.setVisibility(View.GONE);
                itemHolder.applicationEditBlank.setVisibility(View.GONE);
                itemHolder.selectView.setVisibility(View.GONE);
            }
            // Groups "0" and "10" show the bottom bar and hide the tag and right-hand feedback
            // button; any other groupType, including null, does the reverse.
            if(TextUtils.equals(info.groupType, "0") || TextUtils.equals(info.groupType, "10")){
                itemHolder.bottomLayout.setVisibility(View.VISIBLE);
                itemHolder.tagView.setVisibility(View.GONE);
                itemHolder.feedbackRightView.setVisibility(View.GONE);
            }else{
                itemHolder.bottomLayout.setVisibility(View.GONE);
                itemHolder.tagView.setVisibility(View.VISIBLE);
                itemHolder.feedbackRightView.setVisibility(View.VISIBLE);
            }

            if(!info.hideFeedback) {
                itemHolder.feedbackView.setVisibility(View.VISIBLE);
            }else{
                itemHolder.feedbackView.setVisibility(View.GONE);
            }

            // Runs after the hideFeedback check, so shouldHideFeedback can hide the button even
            // when the item itself allows feedback.
            if (shouldHideFeedback(info)) {
                itemHolder.feedbackView.setVisibility(View.GONE);
            }

        }

        // The selected state and click target follow the same questionType 10 split as the
        // visibility block above, so the listener lands on whichever checkbox is visible.
        if(info.questionType == 10){    //应用题
            itemHolder.applicationSelectView.setSelected(info.selected);
            itemHolder.applicationSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callbackListener != null){
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        }else {
            itemHolder.selectView.setSelected(info.selected);
            itemHolder.selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        }

        // 事件拦截
        itemHolder.containerLayout.setIntercept(info.selectMode);
        // Returns true for every event so the container consumes the whole gesture, and fires
        // onQuestionSelect only on ACTION_UP, giving one callback per tap.
        itemHolder.containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(callbackListener != null){
                        callbackListener.onQuestionSelect(info);
                    }
                }
                return true;
            }
        });

        // Both feedback buttons report the same item, so whichever one is visible gives the same
        // callback.
        itemHolder.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callbackListener != null){
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        itemHolder.feedbackRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callbackListener != null){
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        //正确率
        if(info.groupType != null && (TextUtils.equals(info.groupType, "0") || TextUtils.equals(info.groupType, "10"))){
            itemHolder.rightRateView.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(info.rightRateText)){
                // Without a server-supplied text the label is built from rightRate, e.g. rightRate
                // 85 shows the fixed prefix followed by "85%".
                itemHolder.rightRateView.setText("全国平均正确率"+info.rightRate+"%");
            }else{
                itemHolder.rightRateView.setText(info.rightRateText);
            }

        }else{
            itemHolder.rightRateView.setVisibility(View.INVISIBLE);
        }

        //显示分组内的视频信息
        if(TextUtils.equals(info.groupType, "0") || TextUtils.equals(info.groupType, "10") || info.groupByTab) {
            // Row 0 has no previous row, so it always starts a run.
                String curTitle = questionList.get(position).groupTitle;
                String preTitle = position == 0 ? null : questionList.get(position - 1).groupTitle;
                // An empty title on either row never matches, so rows without a groupTitle each
                // show their own video when hasVideo is set.
                if (!TextUtils.isEmpty(curTitle) && !TextUtils.isEmpty(preTitle) && curTitle.equals(preTitle)) {
                    itemHolder.videoLayout.setVisibility(View.GONE);

                } else if (info.hasVideo) {
                    itemHolder.videoLayout.setVisibility(View.VISIBLE);
                    itemHolder.questionCountView.setText("共 " + info.packageQuestionCount + " 题");
                    // Vacation homework hides the selected-count line, so only the total question
                    // count appears.
                    if (TextUtils.equals("homework_type_vacation", getHomeworkType())){
                        itemHolder.selectedCountView.setVisibility(View.GONE);
                    } else {
                        itemHolder.selectedCountView.setVisibility(View.VISIBLE);
                        // The count is wrapped in a coloured bold font tag and rendered as HTML by
                        // StringUtils.setHtmlText.
                        String selected = "已选 <font color=\"#01affe\"><b>" + info.selectedCount + "</b></font> 题";
                        StringUtils.setHtmlText(itemHolder.selectedCountView, selected);
                    }
                    itemHolder.packageName.setText(info.packageName);
                    itemHolder.videoLength.setText(DateUtils.formatDuration(info.videoDuration));
                    // Loads the cover with a corner radius of 6; the meaning of the trailing 0 is
                    // set by ImageUtil.
                    ImageUtil.displayRoundedImage(info.videoCoverUrl, 6, itemHolder.videoCover, 0);
                    itemHolder.videoCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (videoActionListener != null) {
                                videoActionListener.onVideoAction(info);
                            }
                        }
                    });

                } else {
                    itemHolder.videoLayout.setVisibility(View.GONE);
                }
        }

        //隐藏所有view
        itemHolder.questionSelectLayout.setVisibility(View.GONE);
        // Resets the per-type sub-views before dispatch so a recycled row does not keep another
        // type's views; each branch below then shows only what it needs.
        itemHolder.arrangeQuestion.setVisibility(View.GONE);
        itemHolder.arrangeQuestionSelect.setVisibility(View.GONE);
        itemHolder.questionText.setVisibility(View.VISIBLE);
        itemHolder.applicationLayout.setVisibility(View.GONE);
        itemHolder.listeningSortLayout.setVisibility(View.GONE);
        itemHolder.readingView.setVisibility(View.GONE);
        itemHolder.voiceView.setVisibility(View.GONE);
        itemHolder.riddlesView.setVisibility(View.GONE);
        itemHolder.chineseReadingLayout.setVisibility(View.GONE);

        // Types 17, 30 and 56 always use the reading view; 13, 36 and 44 use it only outside
        // groupType "1", because in that group each child row is drawn on its own and the shared
        // passage comes from parentInfo below.
        if (info.questionType == 17 || info.questionType == 30 ||
                ((info.questionType == 13 || info.questionType == 36 || info.questionType == 44) && !TextUtils.equals(info.groupType, "1")) || info.questionType == 56) {
            itemHolder.questionText.setVisibility(View.GONE);
            itemHolder.readingView.setVisibility(View.VISIBLE);
            itemHolder.makeSentenceView.setVisibility(View.GONE);
            itemHolder.makeSentenceText.setVisibility(View.GONE);
            itemHolder.readingView.setShowTitle(false);
            itemHolder.readingView.setShowRate(false);
            // The reading view's title and rate are turned off before binding, since the row
            // header already shows the type and the accuracy.
            itemHolder.readingView.bindHomeworkInfo(info.reading);
        } else {
            // The two checks are exclusive because the parent types differ (13, 36, 44 for
            // reading, 43 for listening); only the first child of a parent gets the shared passage
            // above it.
            if (isFirstInSubGroup(position)) {
                itemHolder.chineseReadingLayout.setVisibility(View.VISIBLE);
                final MultiQuestionInfo childInfo = info.parentInfo;
                // Reading passages take their text from the parent's readingContent, while
                // listening groups below use materialContent.
                itemHolder.readingText.getPageBuilder(childInfo.readingContent).build();
                // Only contentType 3 gets the "more" link, which hands the parent item to
                // readingMoreListener.
                if (childInfo.contentType == 3) {
                    itemHolder.readingMoreView.setVisibility(View.VISIBLE);
                    itemHolder.readingMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readingMoreListener != null) {
                                readingMoreListener.onReadingMore(childInfo);
                            }
                        }
                    });
                } else {
                    itemHolder.readingMoreView.setVisibility(View.GONE);
                }
            } else if (isFirstInListeningGroup(position)) {
                itemHolder.chineseReadingLayout.setVisibility(View.VISIBLE);
                MultiQuestionInfo childInfo = info.parentInfo;
                itemHolder.readingText.getPageBuilder(childInfo.materialContent).build();
                itemHolder.readingMoreView.setVisibility(View.GONE);
            }
            if (info.questionType == 3 || info.questionType == 74) {
                //造句
                itemHolder.makeSentenceView.setVisibility(View.VISIBLE);
                itemHolder.optionsLayout.setVisibility(View.VISIBLE);
                itemHolder.makeSentenceText.setVisibility(View.VISIBLE);
                // Types 3 and 74 pass the zero-based position as the sequence text and ignore
                // hideIndex and questionLabel, unlike the plain branch further down.
                QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, position + "", itemView, itemHolder.optionsLayout, itemHolder.makeSentenceText);

            } else if (info.questionType == 10) { //应用题
                itemHolder.applicationLayout.setVisibility(View.VISIBLE);
                itemHolder.questionText.setVisibility(View.GONE);
                // Application rows hide the bottom bar even in groups "0" and "10", where the
                // earlier step made it visible; their accuracy and feedback are shown inside
                // applicationLayout instead.
                itemHolder.bottomLayout.setVisibility(View.GONE);

                itemHolder.makeSentenceView.setVisibility(View.GONE);
                ProblemSolvingBeans problemSolvingBeans = info.problemSolving;
                // e.g. solutionCount 2 shows "2种解法".
                itemHolder.resolveCountView.setText(problemSolvingBeans.solutionCount + "种解法");

                if(TextUtils.isEmpty(info.rightRateText)){
                    itemHolder.applicationRightRate.setText("全国平均正确率"+info.rightRate+"%");
                }else{
                    itemHolder.applicationRightRate.setText(info.rightRateText);
                }

                if (shouldHideFeedback(info)) {
                    itemHolder.applicationFeedbackView.setVisibility(View.GONE);
                } else {
                    itemHolder.applicationFeedbackView.setVisibility(View.VISIBLE);
                    itemHolder.applicationFeedbackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callbackListener != null) {
                                callbackListener.onQuestionFeedback(info);
                            }
                        }
                    });
                }
                //题目字符串
                itemHolder.applicationText.getPageBuilder(itemView, "detail-application-parent" + position, problemSolvingBeans.questionContent)
                        .setTextSize(16 * Const.DENSITY)
                        .setEditable(false)
                        .build();

                //该位置还没有答案集合时, 先放入一个空的
                SparseArray<String> array = answerMap.get(position);
                if (array == null || array.size() <= 0) {
                    answerMap.put(position, new SparseArray<String>());
                }
                // The container gets the whole answerMap, the position key and this adapter, so it
                // can read and write the answers stored for this row.
                itemHolder.problemContainer.renderQuestions(0, itemView, problemSolvingBeans, position, answerMap, true, this, false);

            } else {
                itemHolder.makeSentenceText.setVisibility(View.GONE);
                // The sequence is the zero-based position unless hideIndex is set, and a non-empty
                // questionLabel overrides both; e.g. position 4 gives "4", or the label if one is
                // set.
                String sequence = "";
                if (!hideIndex) {
                    sequence = position + "";
                }
                if (!TextUtils.isEmpty(questionLabel)) {
                    sequence = questionLabel;
                }
                // Listening-order types 16, 25 and 73 render their items into listeningSortLayout.
                if (info.questionType == 16 || info.questionType == 25 || info.questionType == 73) {
                    //听音序
                    itemHolder.listeningSortLayout.setVisibility(View.VISIBLE);
                    itemHolder.makeSentenceView.setVisibility(View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.listeningSortLayout, null);
                } else if (info.questionType == 2 || info.questionType == 28 || info.questionType == 64) {
                    itemHolder.makeSentenceView.setVisibility(View.VISIBLE);
                    itemHolder.optionsLayout.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.questionSelectLayout, itemHolder.optionsLayout);
                } else if (info.questionType == 12 || info.questionType == 72) {
                    itemHolder.questionText.setVisibility(View.GONE);
                    itemHolder.questionSelectLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.containerLayout, itemHolder.optionsLayout);
                } else if (info.questionType == 18 || info.questionType == 19 || info.questionType == 20) {
                    //语音播放更多题型
                    itemHolder.questionText.setVisibility(View.GONE);
                    itemHolder.makeSentenceView.setVisibility(View.GONE);
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    itemHolder.voiceView.setVisibility(View.VISIBLE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.voiceView, null);
                } else if (info.questionType == 34) {
                    //谜语
                    itemHolder.questionText.setVisibility(View.GONE);
                    itemHolder.makeSentenceView.setVisibility(View.GONE);
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    itemHolder.riddlesView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.riddlesView, null);
                } else {
                    itemHolder.makeSentenceView.setVisibility(View.GONE);
                    itemHolder.optionsLayout.setVisibility(View.GONE);
                    itemHolder.makeSentenceText.setVisibility(View.GONE);
                    itemHolder.questionSelectLayout.setVisibility(View.GONE);
                    // Any other type gets the plain text view with every optional sub-view hidden.
                    QuestionFactory.dispatchQuestionWithSubView(info, itemHolder.questionText, sequence, itemView, itemHolder.questionSelectLayout, null);
                }
            }
       }

        itemHolder.previewHeader.setVisibility(View.VISIBLE);
        // position + 1 is evaluated as an int before the string joins, so position 0 shows "1."
        // followed by the type name.
        itemHolder.questionTypeView.setText(position + 1 + "." + info.questionTypeName);
        // The assigned mark appears only for assignedStatus 1.
        itemHolder.assignedView.setVisibility(info.assignedStatus == 1 ? View.VISIBLE : View.GONE);

        // This can override the tag visibility set by groupType in the earlier step: an empty
        // tagText always hides the tag.
        if (TextUtils.isEmpty(info.tagText)) {
            // 没有标记
            itemHolder.tagView.setVisibility(View.GONE);
        } else {
            itemHolder.tagView.setVisibility(View.VISIBLE);
            itemHolder.tagView.setText(info.tagText);
            // Indices 0 to 7 each pick a matching background and text colour; any other index
            // falls back to the same pair as index 4.
            switch (info.tagColorIndex) {
                case 0:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5722_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5722));
                    break;
                case 1:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff9800_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff9800));
                    break;
                case 2:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ffcd00_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_ffcd00));
                    break;
                case 3:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00ccc0_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_00ccc0));
                    break;
                case 4:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
                    break;
                case 5:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_5e76fe_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_5e76fe));
                    break;
                case 6:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5c5c_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5c5c));
                    break;
                case 7:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_a931be_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_a931be));
                    break;
                default:
                    itemHolder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    itemHolder.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
                    break;
            }
        }
        // 本地标记
        if (!TextUtils.isEmpty(info.localTag)) {
            itemHolder.localView.setText(info.localTag);
            itemHolder.localView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the local tag's space, so the header layout does
            // not shift between rows.
            itemHolder.localView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Gives the count text shown in section headers, e.g. 5 becomes "5道"; subclasses may override
     * it.
     */
    protected String formatQuestionCount(int questionCount) {
        return questionCount + "道";
    }

    /**
     * True only for a groupType "1" row whose parent is a reading type (13, 36 or 44) and that
     * starts the run: it is row 0, or the row before it has no parent, a parent of another type,
     * or a different parent questionId.
     */
    private boolean isFirstInSubGroup(int position) {
        MultiQuestionInfo info = questionList.get(position);
        if (TextUtils.equals(info.groupType, "1")) {
            if (info.parentInfo != null && (info.parentInfo.questionType == 13 || info.parentInfo.questionType == 36 || info.parentInfo.questionType == 44)) {
                //大小的阅读
                if (position == 0) {
                    return true;
                }

                MultiQuestionInfo preInfo = questionList.get(position - 1);
                // e.g. rows whose parents have ids P, P, Q give true for rows 0 and 2 and false
                // for row 1.
                if (preInfo.parentInfo == null || (preInfo.parentInfo.questionType != 13 && preInfo.parentInfo.questionType != 36 && preInfo.parentInfo.questionType != 44) || !TextUtils.equals(info.parentInfo.questionId, preInfo.parentInfo.questionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same first-of-run test as isFirstInSubGroup, but for parents of questionType 43; a changed
     * parent questionId starts a new run.
     */
    private boolean isFirstInListeningGroup(int position) {
        MultiQuestionInfo info = questionList.get(position);
        if (TextUtils.equals(info.groupType, "1")) {
            if (info.parentInfo != null && info.parentInfo.questionType == 43) {
                if (position == 0) {
                    return true;
                }

                MultiQuestionInfo preInfo = questionList.get(position - 1);
                if (preInfo.parentInfo == null || preInfo.parentInfo.questionType != 43 || !TextUtils.equals(info.parentInfo.questionId, preInfo.parentInfo.questionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public View createSectionView() {
        return View.inflate(context, R.layout.layout_question_section_header, null);
    }

    @Override
    public ViewHolder createSectionHolder(View headerView) {
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void bindSection(int position, ViewHolder holder) {
        if (position >= questionList.size()) {
            position = questionList.size() - 1;
        }


        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        MultiQuestionInfo info = questionList.get(position);
        if (TextUtils.equals(info.groupType, "0") || TextUtils.equals(info.groupType, "10") || info.groupByTab) {
            headerHolder.titleView.setText(info.tabName);
        } else {
            if (TextUtils.equals(info.groupType, "1") || TextUtils.equals(info.groupType, "2")) {
                headerHolder.titleView.setText(info.groupTitle);
            } else {
                headerHolder.titleView.setText(info.sectionTitle);
            }
        }
        String countText = formatQuestionCount(info.questionCount);
        headerHolder.countView.setText(countText);
        // The tip appears only on the tab whose name is the fixed practice label, and only after
        // setShowPractice(true).
        if (TextUtils.equals(info.tabName, "口算练习") && showPractice) {
            headerHolder.tipView.setVisibility(View.VISIBLE);
        } else {
            headerHolder.tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSectionPosition(int sectionPosition) {
        int index;
        if (sectionPosition >= questionList.size()) {
            sectionPosition = questionList.size() - 1;
        }
        // For tab grouping the header is the first row with the same tabName; e.g. tabs X, X, Y, Y
        // give 2 for position 3. The loop always stops at or before sectionPosition because that
        // row matches its own tab.
        if(TextUtils.equals(questionList.get(sectionPosition).groupType, "0") || TextUtils.equals(questionList.get(sectionPosition).groupType, "10")
                || questionList.get(sectionPosition).groupByTab) {
            //同一个tab的sectionPosition是同一个
            String tab = questionList.get(sectionPosition).tabName;
            index = 0;
            for (int i = 0; i < questionList.size(); i++) {
                if (TextUtils.equals(questionList.get(i).tabName, tab)) {
                    index = i;
                    break;
                }
            }
            return index;
        }else if(TextUtils.equals(questionList.get(sectionPosition).groupType, "1")) {
            // Copies groupTitle into the row's sectionTitle, which persists on the item, then
            // looks up an item with that sectionTitle; the match depends on how MultiQuestionInfo
            // defines equality, and indexOf returns -1 when nothing matches.
            MultiQuestionInfo info = new MultiQuestionInfo();
            MultiQuestionInfo temInfo = questionList.get(sectionPosition);
            temInfo.sectionTitle = temInfo.groupTitle;
            info.sectionTitle = temInfo.groupTitle;
            return questionList.indexOf(info);

        }else{
            return findSectionIndex(sectionPosition);
        }
    }

    /**
     * Uses the row's categoryTitle as the sectionTitle of a probe item and returns the index
     * List.indexOf finds for it, or -1 when no element is equal; subclasses may override it.
     */
    protected int findSectionIndex(int sectionPosition) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        //同一分组的sectionPosition是同一个
        info.sectionTitle = questionList.get(sectionPosition).categoryTitle;
        return questionList.indexOf(info);
    }

    /**
     * Copies the input before clearing, so passing the adapter's own list still works: clearing
     * first would empty that same list. Since questionList may be the list given to the
     * constructor, that caller's list is replaced too.
     */
    public void setData(List<MultiQuestionInfo> data) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }

        List<MultiQuestionInfo> newData = new ArrayList<>(data);
        questionList.clear();
        questionList.addAll(newData);
        notifyDataSetChanged(); //数据更新
    }

    @Override
    public void configureHeader(View header, int sectionPosition) {
        if (sectionPosition >= questionList.size()) {
            sectionPosition = questionList.size() - 1;
        }
        TextView titleView = (TextView) header.findViewById(R.id.tv_section_title);
        TextView countView = (TextView) header.findViewById(R.id.tv_section_total_count);
        View tipView = header.findViewById(R.id.tv_section_tip);

        //找到指定sectionPosition的headerPosition和section的title
        int headerPosition = getSectionPosition(sectionPosition);

        MultiQuestionInfo info = questionList.get(headerPosition);
        // The tab-grouping test reads groupByTab from the clamped section row, while the groupType
        // test reads the heading row.
        if (TextUtils.equals(info.groupType, "0") || TextUtils.equals(info.groupType, "10")
                || questionList.get(sectionPosition).groupByTab) {
            titleView.setText(info.tabName);
        } else {
            if (TextUtils.equals(info.groupType, "1") || TextUtils.equals(info.groupType, "2")) {
                titleView.setText(info.groupTitle);
            } else {
                titleView.setText(info.sectionTitle);
            }
        }

        countView.setText(formatQuestionCount(info.questionCount));
        if (TextUtils.equals(info.tabName, "口算练习") && showPractice) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * When true, plain-dispatch rows get an empty sequence unless questionLabel supplies one.
     */
    private boolean hideIndex = false;

    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setVideoActionListener(OnVideoActionListener videoActionListener) {
        this.videoActionListener = videoActionListener;
    }

    public void setReadingMoreListener(OnReadingMoreListener readingMoreListener) {
        this.readingMoreListener = readingMoreListener;
    }

    public void setShowPractice(boolean showPractice) {
        this.showPractice = showPractice;
    }

    /**
     * 进入或退出选题模式，作用于当前列表中的题目
     */
    public void setEditMode(boolean editMode) {
        for (MultiQuestionInfo info : questionList) {
            info.selectMode = editMode;
        }
        notifyDataSetChanged();
    }

    /**
     * Starts as an empty string, so the string comparisons below see a non-null value until
     * setHomeworkType is called.
     */
    private String homeworkType = "";

    public void setHomeworkType(String type) {
        homeworkType = type;
    }

    public String getHomeworkType() {
        return homeworkType;
    }

    /**
     * True only when the homework type is one of the three literal values and the question has a
     * type name; e.g. type "50" with a named question hides feedback, while an empty
     * questionTypeName always keeps it.
     */
    public boolean shouldHideFeedback(MultiQuestionInfo info) {
        return (TextUtils.equals("50", getHomeworkType()) || TextUtils.equals("homework_type_math_generic_new", getHomeworkType())
                || TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", getHomeworkType())) &&
                !TextUtils.isEmpty(info.questionTypeName);
    }

    /**
     * Looks up each row view once from the item layout; an id missing from that layout leaves its
     * field null, and a view of another class makes the cast throw.
     */
    public static class ItemHolder extends ViewHolder {
         public ImageView selectView;
         public TextView tagView;
         public ImageView applicationSelectView;
         public View applicationEditBlank;
         public TextView feedbackView;
         public TextView feedbackRightView;
         public QuestionTextView questionText;
         public LinearLayout questionSelectLayout;
         public ArrangeResultLayout arrangeQuestion;
         public ArrangeResultLayout arrangeQuestionSelect;
         public LinearLayout contentPanel;
         public TextView rightRateView;
         public InterceptLayout containerLayout;
         public TextView makeSentenceView;
         public MultiAutoBreakLayout optionsLayout;
         public LinearLayout bottomLayout;
         public View videoLayout;
         public ImageView videoCover;
         public TextView videoLength;
         public TextView packageName;
         public TextView questionCountView;
         public TextView selectedCountView;
        View previewHeader;
        View assignedView;
        TextView localView;
        TextView questionTypeView;
        /**
         * Final because it is only assigned in the constructor; onItemBound reads it for the
         * sentence-making types.
         */
        private final QuestionTextView makeSentenceText;

        //听音序
        public LinearLayout listeningSortLayout;
        public QuestionTextView applicationText;
        //应用题的纠错
        public TextView applicationFeedbackView;

        public View applicationLayout;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountView;
        public TextView applicationRightRate;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
        public RiddlesView riddlesView;
        LinearLayout chineseReadingLayout;
        QuestionTextView readingText;
        TextView readingMoreView;

        public ItemHolder(View view) {
            selectView = (ImageView) view.findViewById(R.id.tv_select);
            applicationSelectView = (ImageView) view.findViewById(R.id.tv_application_select);
            applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
            feedbackView = (TextView) view.findViewById(R.id.tv_feedback);
            questionText = (QuestionTextView) view.findViewById(R.id.qtv);
            questionSelectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
            contentPanel = (LinearLayout) view.findViewById(R.id.ll_contentPanel);
            rightRateView = (TextView) view.findViewById(R.id.tv_right_rate);
            containerLayout = (InterceptLayout) view.findViewById(R.id.ll_container);
            arrangeQuestion = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            arrangeQuestionSelect = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
            makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            makeSentenceText = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
            feedbackRightView = (TextView) view.findViewById(R.id.tv_feedback_r);

            applicationLayout = view.findViewById(R.id.layout_question_application);
            applicationText = (QuestionTextView) view.findViewById(R.id.qtv_application);
            applicationFeedbackView = (TextView) view.findViewById(R.id.tv_application_feedback);
            applicationRightRate = (TextView) view.findViewById(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            resolveCountView = (TextView) view.findViewById(R.id.question_application_resolve_count);
            listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
            videoLayout = view.findViewById(R.id.video_layout);
            videoCover = (ImageView) view.findViewById(R.id.video_cover);
            videoLength =  (TextView) view.findViewById(R.id.video_len);
            packageName = (TextView) view.findViewById(R.id.pkg_name);
            questionCountView = (TextView) view.findViewById(R.id.question_count);
            selectedCountView = (TextView) view.findViewById(R.id.question_count_selected);

            previewHeader = view.findViewById(R.id.rl_preview_header);
            assignedView = view.findViewById(R.id.tv_assigned);
            questionTypeView = (TextView) view.findViewById(R.id.tv_question_type);

            riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
            localView = (TextView) view.findViewById(R.id.tv_local);

            readingText = (QuestionTextView) view.findViewById(R.id.qt_reading);
            chineseReadingLayout = (LinearLayout)view.findViewById(R.id.ll_ch_reading);
            readingMoreView = (TextView) view.findViewById(R.id.reading_more);
        }
    }

    /**
     * Holds the three section header views that bindSection fills; configureHeader looks up the
     * same ids itself on the pinned header.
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
     * Called with the row's item when its video cover is tapped; the adapter does nothing if no
     * listener is set.
     */
    public interface OnVideoActionListener {
        void onVideoAction(MultiQuestionInfo info);
    }

    /**
     * Called with the parent item, not the child row, when the "more" link under a reading passage
     * is tapped.
     */
    public interface OnReadingMoreListener {
        void onReadingMore(MultiQuestionInfo info);
    }
}
