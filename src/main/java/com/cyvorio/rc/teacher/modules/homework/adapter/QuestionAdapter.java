/*
 * Binds a list of Question items into list rows, choosing one of two row layouts by sourceType and
 * then, for the general layout, a set of sub-views chosen by each item's questionType. getView
 * inflates a layout and caches its views in a ViewHolder only when no recycled view is given. On
 * every call it first hides every type-specific sub-view and restores any saved margins, padding,
 * gravity and text, then shows and fills only what the current type needs, mostly through
 * QuestionFactory.dispatchQuestionWithSubView. State that must outlive recycling lives in the
 * per-position maps answerStates and optionTexts, while role, sourceType, listType, interactive
 * and expanded steer which branches run. Clicks are forwarded by adapter position to listeners
 * given through setters, and protected hooks let subclasses swap the row layout, the holder and
 * the extra view used for types 60 and 61.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionStepPassView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.DictationVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingItemView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.RiddlesView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The whole binding path is getView; the protected hooks createViewHolder, createExtraView,
 * bindExtraView, getItemLayoutId and isEnglishBlankType let a subclass change parts of a row
 * without rewriting it.
 */
public class QuestionAdapter extends SingleTypeAdapter<OnlineHomeworkDetail.Question> {

    /**
     * Fixed at construction. The value 1 shows the raw score in examScoreText, and 201 shows a
     * labelled score and enables group titles on voice rows (see isFirstOfGroup). Because it never
     * changes, recycled rows always take the same score branch.
     */
    private int listType;
    /**
     * Compared only against "1", which hides the next arrow, makes row clicks do nothing and
     * switches several question types to their own compact layouts. It is also copied onto every
     * question as it is bound.
     */
    private String role;

    private int numberOffset;

    /**
     * Read only in the reading layout to decide whether the rate is shown; a change reaches each
     * row the next time getView binds it.
     */
    private boolean expanded;

    /**
     * Keyed by adapter position; each inner map is handed to ProblemSolvingContainerView for type
     * 10 rows, so it outlives view recycling. Nothing here removes entries, so positions need to
     * keep pointing at the same questions while this map is in use.
     */
    private SparseArray<SparseArray<String>> optionTexts = new SparseArray<>();
    /**
     * Per-position state for the reading layout, seeded with -1 the first time a position is
     * bound; the same whole map is passed to every reading row's bindData.
     */
    private SparseArray<Integer> answerStates = new SparseArray<>();

    /**
     * Picks the reading row layout or the general one when a row is inflated, and on every bind
     * tunes the index text, question count and group header for a few specific codes.
     */
    private String sourceType;

    /**
     * When false, the average-rate lines, step pass view and next arrow stay hidden and row clicks
     * do nothing; type 21 rows then show the listen link instead of the rate.
     */
    protected boolean interactive;

    private OnVideoLayoutClickListener videoLayoutClickListener;

    /**
     * Passed to the problem-solving container of each type 10 row on every bind; it may be null.
     */
    private ProblemSolvingContainerView.OnFbChildItemClickListener fbChildItemClickListener;

    /**
     * interactive and listType are fixed for the adapter's lifetime; role, sourceType, expanded
     * and the listeners come from setters and stay null or false until set.
     */
    public QuestionAdapter(Context context, boolean interactive, int listType) {
        super(context);
        this.interactive = interactive;
        this.listType = listType;
    }


    /**
     * Only read in getView, so rows already on screen keep the old role until they are bound
     * again.
     */
    public void setRole(String role) {
        this.role = role;
    }

    public void setNumberOffset(int offset) {
        this.numberOffset = offset;
    }

    /**
     * Called without a null check from the row, listen-link, reading-link, literary-video and
     * video-content click handlers, so it must be set before any of those clicks can happen.
     */
    protected OnItemClickListener itemClickListener;
    /**
     * Called, also without a null check, when the tips icon of a group header is tapped.
     */
    protected OnTipClickListener tipClickListener;

    /**
     * Reuses convertView's holder or inflates one of two layouts, then binds in a fixed order:
     * extra view, role, then either the reading row or the general row. The general row goes
     * through index and video header, rate and score, a reset of every optional sub-view, the
     * per-type branch, arrow and row click, the reading-content link and finally the group header.
     * Because the reset runs before the branch, each branch only turns on what it needs.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final OnlineHomeworkDetail.Question question = getItem(position);
        View view = null;
        final ViewHolder viewHolder;
        // The layout is chosen only here, so a recycled view keeps the layout it was inflated
        // with; sourceType has to be set before the first row is built.
        if (convertView == null) {
            viewHolder = createViewHolder();
            // Reading rows use a self-binding QuestionReadingItemView as the whole row; any other
            // sourceType, including a null or empty one, uses getItemLayoutId().
            if (!TextUtils.isEmpty(sourceType)
                    && (Utils.isThirteenCode(sourceType) || TextUtils.equals(sourceType, "1002"))) { // 阅读类型
                view = View.inflate(context, R.layout.layout_reading_question_item, null);
                viewHolder.readingItemView = (QuestionReadingItemView) view;
                viewHolder.readingDivider = view.findViewById(R.id.reading_question_divider);
            } else {
                view = View.inflate(context, getItemLayoutId(), null);
                viewHolder.panelLayout = (LinearLayout) view.findViewById(R.id.rl_content_panel);
                viewHolder.itemRoot = view.findViewById(R.id.rl_item);
                viewHolder.containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                viewHolder.questionText = (QuestionTextView) view.findViewById(R.id.qtv);
                viewHolder.verticalQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_vertical);
                viewHolder.verticalScrollView = view.findViewById(R.id.vertical_scrollview);
                viewHolder.selectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
                viewHolder.indexText = (TextView) view.findViewById(R.id.index_txt);
                viewHolder.averageRateText = (TextView) view.findViewById(R.id.average_right_rate_txt);
                viewHolder.makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
                viewHolder.optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
                viewHolder.nextArrowView = view.findViewById(R.id.next_arrow);
                viewHolder.makeSentenceQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
                viewHolder.examScoreText = (TextView) view.findViewById(R.id.tv_exam_score);
                viewHolder.examQuestionScoreText = (TextView) view.findViewById(R.id.tv_exam_question_score);
                viewHolder.arrangeQuestionLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
                viewHolder.arrangeSelectLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
                viewHolder.problemSolvingContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
                viewHolder.applicationLayout = view.findViewById(R.id.layout_question_application);
                viewHolder.questionApplicationResolveCountText = (TextView) view.findViewById(R.id.question_application_resolve_count);
                viewHolder.stepPassView = (QuestionStepPassView) view.findViewById(R.id.step_pass_rate);
                viewHolder.passRateDivider = view.findViewById(R.id.pass_rate_divider);
                viewHolder.applicationRightRateText = (TextView) view.findViewById(R.id.application_right_rate);
                viewHolder.groupItemView = view.findViewById(R.id.group_item);
                // These header views are looked up within group_item only, so the search is
                // limited to the header subtree.
                viewHolder.groupItemIcon = viewHolder.groupItemView.findViewById(R.id.icon);
                viewHolder.modelNameText = (TextView) viewHolder.groupItemView.findViewById(R.id.model_name);
                viewHolder.questionCountText = (TextView) viewHolder.groupItemView.findViewById(R.id.question_count);
                viewHolder.contentPanel = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
                viewHolder.readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
                viewHolder.voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
                viewHolder.dictationVoiceView = (DictationVoiceView) view.findViewById(R.id.ll_en_dictation_voice);
                viewHolder.tipsIcon = (ImageView) view.findViewById(R.id.tv_question_tips);
                viewHolder.listenText = (TextView) view.findViewById(R.id.tv_listen_text);
                viewHolder.readingContentView = view.findViewById(R.id.tv_reading_content);

                // 视频item 布局
                viewHolder.videoItemRoot = (RelativeLayout) view.findViewById(R.id.rl_video_item_root);
                viewHolder.videoPicView = (ImageView) view.findViewById(R.id.iv_video_pic);
                viewHolder.videoNameText = (TextView) view.findViewById(R.id.tv_video_name);
                viewHolder.videoRightRateText = (TextView) view.findViewById(R.id.tv_video_right_rate);
                viewHolder.videoTimeText = (TextView) view.findViewById(R.id.tv_video_time);
                viewHolder.videoCountText = (TextView) view.findViewById(R.id.tv_video_count);

                viewHolder.riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
                viewHolder.courseSectionNameText = (TextView) view.findViewById(R.id.tv_courseSectionName);
                viewHolder.sentenceBlanksView = (EnSentenceBlanksView) view.findViewById(R.id.ll_blank_view);
                viewHolder.essayView = (EnEssayView) view.findViewById(R.id.ll_essay_view);
                viewHolder.iconView = view.findViewById(R.id.icon);
                // Captured once at inflate time so the group icon can be put back after an
                // exam-type row replaced it with the purple background.
                viewHolder.iconBackground = viewHolder.iconView.getBackground();

                // 语文 朗读item 布局
                viewHolder.chReadingLayout = (LinearLayout) view.findViewById(R.id.ll_ch_reading);
                viewHolder.chReadingText = (TextView) view.findViewById(R.id.qt_reading);
                viewHolder.readingMoreText = (TextView) view.findViewById(R.id.reading_more);

                // 课文动画
                viewHolder.literaryItemRoot = view.findViewById(R.id.ll_literary_item_root);
                viewHolder.literaryTitleText = (TextView) view.findViewById(R.id.tv_literary_title);
                viewHolder.literaryVideoText = (TextView) view.findViewById(R.id.tv_literary_video);

                // 课文视频
                viewHolder.videoContentView = view.findViewById(R.id.tv_video_content);
                // 24点
                viewHolder.twentyFourPointLayout = (LinearLayout) view.findViewById(R.id.hw_question_twenty_four_point);
                // 认读拼音
                viewHolder.rienduPinyinLayout = (LinearLayout) view.findViewById(R.id.hw_question_rendu_pinyin);

            }
            // The holder travels with the view, so recycled rows skip every lookup above.
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Rebuilt on every bind, not only at inflate: types 60 and 61 get a fresh view, every
        // other type gets null, and it starts hidden until the English blank branch shows it.
        viewHolder.extraView = createExtraView(viewHolder, position);
        if (viewHolder.extraView != null) {
            viewHolder.extraView.setVisibility(View.GONE);
        }



        // Stamps the adapter's role onto the item, so the factory and child views that receive
        // this question carry the same role as the adapter.
        question.role = role;
        // Same reading test as at inflate time; the holder only has reading views when this test
        // held then, so it must give the same answer on every bind.
        if (!TextUtils.isEmpty(sourceType)
                && (Utils.isThirteenCode(sourceType) || TextUtils.equals(sourceType, "1002"))) { // 阅读类型的特殊处理
            // Seeds -1 only for positions never bound before, so whatever is stored for a position
            // afterwards is not overwritten when the row is bound again.
            if (answerStates.get(position) == null) {
                answerStates.put(position, -1);
            }

            // The first row has no divider above it; every later row has one.
            viewHolder.readingDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            viewHolder.readingItemView.bindData(question, position, answerStates, parent, itemClickListener);
            viewHolder.readingItemView.setRateVisible(expanded);
            // Role "1" hides the reading row's arrow, matching what the general layout does with
            // its own arrow.
            if (TextUtils.equals(role, "1")) {
                viewHolder.readingItemView.hideNextArrow();
            }
        } else {
            // With showQuestionNo the item's own pageIndex is shown; otherwise the 1-based
            // position, so position 0 reads "1".
            if(question.showQuestionNo){
                viewHolder.indexText.setText(question.pageIndex+"");
            }else{
                viewHolder.indexText.setText((position + 1) + "");
            }
            // The video header appears only on the first row of a section: for sectionIds A, A, B
            // at positions 0 to 2, all with videoFlag 1, positions 0 and 2 show it and position 1
            // hides it.
            if (question.videoFlag == 1 && isNewSection(position)) {
                viewHolder.videoItemRoot.setVisibility(View.VISIBLE);
                viewHolder.videoNameText.setText(question.videoName);
                // A NaN rate clears the text rather than printing "NaN%".
                if (!Double.isNaN(question.videoRightRate)) {
                    viewHolder.videoRightRateText.setText("平均正确率" + question.videoRightRate + "%");
                } else {
                    viewHolder.videoRightRateText.setText("");
                }

                // Example: videoQuestionCount 4 gives "共4题".
                viewHolder.videoCountText.setText("共" + question.videoQuestionCount + "题");
                // Without videoInfo the duration is cleared and the default image is set directly,
                // so a recycled row never keeps another video's cover or time.
                if (question.videoInfo != null) {
                    viewHolder.videoTimeText.setText(DateUtils.formatDuration(question.videoInfo.duration));
                    ImageUtil.displayImage(question.videoInfo.coverUrl, viewHolder.videoPicView,
                            R.drawable.default_headphoto_img);
                } else {
                    viewHolder.videoTimeText.setText("");
                    viewHolder.videoPicView.setImageResource(R.drawable.default_headphoto_img);
                }
                viewHolder.videoItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoLayoutClickListener != null) videoLayoutClickListener.onVideoLayoutClick(question);
                    }
                });
            } else {
                viewHolder.videoItemRoot.setVisibility(View.GONE);
            }

            // selectedIndex carries the rate here: a negative value shows the no-submission text,
            // otherwise a value of 85 fills "85" into the average_right_rate format and "%" is
            // appended.
            String averageRate = question.selectedIndex < 0 ? "暂无学生提交" : String.format(context.getString(R.string.average_right_rate), question.selectedIndex + "") + "%";
            viewHolder.averageRateText.setText(averageRate);
            viewHolder.averageRateText.setVisibility(interactive ? View.VISIBLE : View.GONE);

            // For list type 201, types 17 and 30 hide the labelled score. For list types other
            // than 1 and 201, neither score view is touched here and both keep the layout's own
            // visibility.
            if (listType == 1) {
                viewHolder.examScoreText.setVisibility(View.VISIBLE);
                viewHolder.examScoreText.setText(question.score);
            } else if (listType == 201) {
                if (question.questionType != 17 && question.questionType != 30) {
                    viewHolder.examQuestionScoreText.setVisibility(View.VISIBLE);
                    viewHolder.examQuestionScoreText.setText("分值：" + question.score);
                }else{
                    viewHolder.examQuestionScoreText.setVisibility(View.GONE);
                }
            }
            // 选择题布局
            viewHolder.selectLayout.setVisibility(View.GONE);
            viewHolder.arrangeQuestionLayout.setVisibility(View.GONE);
            viewHolder.arrangeSelectLayout.setVisibility(View.GONE);
            viewHolder.questionText.setVisibility(View.VISIBLE);
            viewHolder.problemSolvingContainer.setVisibility(View.GONE);
            viewHolder.applicationLayout.setVisibility(View.GONE);
            viewHolder.applicationRightRateText.setVisibility(View.GONE);
            viewHolder.nextArrowView.setVisibility(View.VISIBLE);
            viewHolder.stepPassView.setVisibility(View.GONE);
            viewHolder.passRateDivider.setVisibility(View.GONE);
            viewHolder.readingView.setVisibility(View.GONE);
            viewHolder.contentPanel.setVisibility(View.GONE);
            viewHolder.voiceView.setVisibility(View.GONE);
            viewHolder.dictationVoiceView.setVisibility(View.GONE);
            viewHolder.listenText.setVisibility(View.GONE);
            viewHolder.riddlesView.setVisibility(View.GONE);
            viewHolder.makeSentenceText.setVisibility(View.GONE);
            viewHolder.optionsLayout.setVisibility(View.GONE);
            viewHolder.makeSentenceQuestionText.setVisibility(View.GONE);
            viewHolder.chReadingLayout.setVisibility(View.GONE);
            viewHolder.literaryItemRoot.setVisibility(View.GONE);
            viewHolder.verticalScrollView.setVisibility(View.GONE);
            viewHolder.sentenceBlanksView.setVisibility(View.GONE);
            viewHolder.essayView.setVisibility(View.GONE);
            viewHolder.videoContentView.setVisibility(View.GONE);
            viewHolder.rienduPinyinLayout.setVisibility(View.GONE);
            viewHolder.twentyFourPointLayout.setVisibility(View.GONE);
            // Non-null only after an interactive type 21 bind saved the layout's original margins
            // and padding; from then on every bind of this holder restores them, and type 21
            // reapplies its own override afterwards.
            if (viewHolder.averageRateMargins != null) {
                RelativeLayout.LayoutParams rateLp = (RelativeLayout.LayoutParams) viewHolder.averageRateText.getLayoutParams();
                rateLp.setMargins(viewHolder.averageRateMargins[0], viewHolder.averageRateMargins[1], viewHolder.averageRateMargins[2], viewHolder.averageRateMargins[3]);
                viewHolder.averageRateText.setLayoutParams(rateLp);
                viewHolder.itemRoot.setPadding(viewHolder.itemRootPadding[0], viewHolder.itemRootPadding[1], viewHolder.itemRootPadding[2], viewHolder.itemRootPadding[3]);
            }
            if (question.showCourseSection) {
                viewHolder.courseSectionNameText.setVisibility(View.VISIBLE);
                viewHolder.courseSectionNameText.setText(question.courseSectionName);
            } else {
                viewHolder.courseSectionNameText.setVisibility(View.GONE);
            }

            // Each branch hands the question and one or two container views to
            // QuestionFactory.dispatchQuestionWithSubView; what differs per type is which
            // containers are passed and which views are made visible first.
            if (question.questionType == 32) {
                viewHolder.questionText.setVisibility(View.GONE);
                viewHolder.twentyFourPointLayout.setVisibility(View.VISIBLE);
                viewHolder.makeSentenceText.setVisibility(View.GONE);
                viewHolder.optionsLayout.setVisibility(View.GONE);
                // Type 32 draws into the twenty-four-point layout, with the question text hidden
                // and only passed along as the factory's text argument.
                QuestionFactory.dispatchQuestionWithSubView(question, viewHolder.questionText, position + "", parent, viewHolder.twentyFourPointLayout,null);
            } else if (question.questionType == 3 || question.questionType == 74) {
                // Types 3 and 74 show the sentence label, the options and a second question text,
                // and the factory receives the options layout and that second text.
                viewHolder.makeSentenceText.setVisibility(View.VISIBLE);
                viewHolder.optionsLayout.setVisibility(View.VISIBLE);
                viewHolder.makeSentenceQuestionText.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(question,
                        viewHolder.questionText, position + "",
                        parent, viewHolder.optionsLayout, viewHolder.makeSentenceQuestionText);
            } else if (question.questionType == 69) {
                // Type 69 renders into the vertical question text inside its scroll view instead
                // of the normal question text, with selectLayout as the container.
                viewHolder.questionText.setVisibility(View.GONE);
                viewHolder.verticalScrollView.setVisibility(View.VISIBLE);
                viewHolder.makeSentenceText.setVisibility(View.GONE);
                viewHolder.optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(question,
                        viewHolder.verticalQuestionText, position + "",
                        parent, viewHolder.selectLayout, null);
            } else if (question.questionType == 10) {
                // While the pinned-header list reports that it is measuring, the row is returned
                // right after the reset, so type 10 content is bound only on calls made while it
                // is not measuring.
                if (parent instanceof NewPinnedHeaderListView) {
                    if (((NewPinnedHeaderListView) parent).measuring) return view;
                }

                viewHolder.averageRateText.setVisibility(View.GONE);
                viewHolder.makeSentenceText.setVisibility(View.GONE);

                // problemSolving is dereferenced straight away, so type 10 items must carry it.
                ProblemSolvingBeans problemSolvingBeans = question.problemSolving;
                viewHolder.problemSolvingContainer.setVisibility(View.VISIBLE);
                viewHolder.stepPassView.setVisibility(View.VISIBLE);
                viewHolder.passRateDivider.setVisibility(View.VISIBLE);
                // Example: solutionCount 2 shows "2种解法".
                viewHolder.questionApplicationResolveCountText.setText(problemSolvingBeans.solutionCount + "种解法");
                viewHolder.applicationLayout.setVisibility(View.VISIBLE);
                viewHolder.stepPassView.setData(problemSolvingBeans);
                String averageRate2 = question.selectedIndex < 0 ? "暂无学生提交" : String.format(context.getString(R.string.average_right_rate), question.selectedIndex + "") + "%";
                viewHolder.applicationRightRateText.setText(averageRate2);
                viewHolder.applicationRightRateText.setVisibility(interactive ? View.VISIBLE : View.GONE);
                // In non-interactive mode the step pass rates and their divider, shown just above,
                // are turned off again.
                if (!interactive) {
                    viewHolder.stepPassView.setVisibility(View.GONE);
                    viewHolder.passRateDivider.setVisibility(View.GONE);
                }
                // The page key joins a fixed prefix with the position, for example
                // "detail-application-parent3" at position 3, so each row's content gets its own
                // key; text size is 16 scaled by Const.DENSITY and editing is off.
                viewHolder.questionText
                        .getPageBuilder(parent,
                                "detail-application-parent" + position, problemSolvingBeans.content)
                        .setTextSize(Const.DENSITY * 16).setEditable(false).build();
                // An existing but empty inner map is replaced with a new empty one, while a
                // non-empty one is kept, so entries already present persist across binds.
                SparseArray<String> optionText = optionTexts.get(position);
                if (optionText == null || optionText.size() <= 0) {
                    optionTexts.put(position, new SparseArray<String>());
                }

                // Receives the whole optionTexts map together with the position, whose entry was
                // ensured just above, plus this adapter and the interactive flag.
                viewHolder.problemSolvingContainer.renderQuestions(1, parent, problemSolvingBeans, position, optionTexts, true, this, interactive);
                viewHolder.problemSolvingContainer.setOnFbChildItemClickListener(fbChildItemClickListener);

            } else if (question.questionType == 21) {

                // Interactive type 21 rows show the rate and pull it left into the emptied body;
                // non-interactive ones show a listen link that opens the item by position.
                if (interactive) {
                    viewHolder.averageRateText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.listenText.setVisibility(View.VISIBLE);
                }
                viewHolder.questionText.setVisibility(View.GONE);
                if (interactive) {
                    viewHolder.optionsLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.averageRateText.getLayoutParams();
                    // The originals are saved only the first time, before any override, so the
                    // restore at the top of later binds returns the row to its inflated margins
                    // and padding rather than to the override.
                    if (viewHolder.averageRateMargins == null) {
                        viewHolder.averageRateMargins = new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
                        viewHolder.itemRootPadding = new int[]{viewHolder.itemRoot.getPaddingLeft(), viewHolder.itemRoot.getPaddingTop(), viewHolder.itemRoot.getPaddingRight(), viewHolder.itemRoot.getPaddingBottom()};
                    }
                    // The rate text gets a 30dp left margin converted to pixels and no other
                    // margins, and the row root loses all its padding.
                    lp.setMargins(UIUtils.dip2px(30.0F), 0, 0, 0);
                    viewHolder.averageRateText.setLayoutParams(lp);
                    viewHolder.itemRoot.setPadding(0, 0, 0, 0);
                } else {
                    viewHolder.listenText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(position);
                        }
                    });
                }

            } else {
                // With role "1", types 13, 36, 44 and 43 (except subType 1) show only a title
                // line, a title X becoming "《X》", and hide the normal body; tapping the more link
                // opens the item by position.
                if (TextUtils.equals(role, "1") && (question.questionType == 13 || question.questionType == 36 || question.questionType == 44 || (question.questionType == 43 && question.subType != 1))){
                    // 语文 朗读 题
                    viewHolder.chReadingLayout.setVisibility(View.VISIBLE);
                    viewHolder.chReadingText.setText("《" + question.title + "》");
                    viewHolder.itemRoot.setVisibility(View.GONE);
                    viewHolder.readingMoreText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onItemClick(position);
                        }
                    });
                } else if (TextUtils.equals(role, "1") && question.questionType == 115) {
                    // Role "1" type 115 rows hide the body and put nothing in its place.
                    viewHolder.itemRoot.setVisibility(View.GONE);
                } else if (TextUtils.equals(role, "1") && question.questionType == 116 ){
                    // 认读拼音
                    viewHolder.questionText.setVisibility(View.GONE);
                    // Role "1" type 116 rows render into the pinyin layout with the question text
                    // hidden.
                    viewHolder.rienduPinyinLayout.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(question, viewHolder.questionText, position + "",
                            parent, viewHolder.rienduPinyinLayout, null);

                }
                else {
                    viewHolder.makeSentenceQuestionText.setVisibility(View.GONE);
                    if (question.questionType == 17 || question.questionType == 30) {
                        // Types 17 and 30 show the reading summary view bound from
                        // readingHomework, with its title off and its rate following the item's
                        // showRate.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.readingView.setVisibility(View.VISIBLE);
                        viewHolder.readingView.setShowRate(false);
                        viewHolder.readingView.setShowTitle(false);
                        viewHolder.readingView.setShowRate(question.showRate);
                        viewHolder.readingView.bindHomeworkInfo(question.readingHomework);
                    } else if (question.questionType == 18
                            || question.questionType == 19
                            || question.questionType == 20
                            || question.questionType == 50
                            || question.questionType == 51
                            || question.questionType == 52
                            || question.questionType == 53) {
                        // The listed audio types share voiceView; its title shows only on the
                        // first of a run of the same type, and only in list type 201.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.voiceView.setVisibility(View.VISIBLE);
                        isFirstOfGroup(question, position);
                        viewHolder.voiceView.setShowTitle(isFirstOfGroup(question, position));
                        QuestionFactory.dispatchQuestionWithSubView(question, viewHolder.questionText, position + "",
                                parent, viewHolder.voiceView, null);
                    } else if (question.questionType == 16 || question.questionType == 25 || question.questionType == 73) {
                        // Types 16, 25 and 73 keep the question text and render their extra
                        // content into contentPanel.
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.contentPanel.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.contentPanel, null);
                    } else if (question.questionType == 2 || question.questionType == 28 || question.questionType == 64) {
                        // Types 2, 28 and 64 keep the question text and pass both selectLayout and
                        // the visible options layout.
                        viewHolder.makeSentenceText.setVisibility(View.VISIBLE);
                        viewHolder.optionsLayout.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.selectLayout, viewHolder.optionsLayout);
                    } else if (question.questionType == 12 || question.questionType == 72) {
                        // Types 12 and 72 render into containerLayout with the question text
                        // hidden; the options layout is passed but stays hidden.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.containerLayout, viewHolder.optionsLayout);
                    } else if (question.questionType == 34) {
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.riddlesView.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.riddlesView, null);
                    } else if (isEnglishBlankType(question)) {
                        // extraView is used without a null check, so any override of
                        // isEnglishBlankType must only accept types for which createExtraView
                        // returns a view.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.makeSentenceQuestionText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.extraView.setVisibility(View.VISIBLE);
                        bindExtraView(viewHolder, question, position, parent);
                    } else if (question.questionType == 66) { // 课文动画
                        // Type 66 hides the group header and the body and shows a title row whose
                        // video link opens the item; the group header's visibility is set again at
                        // the end of getView.
                        viewHolder.literaryItemRoot.setVisibility(View.VISIBLE);
                        viewHolder.groupItemView.setVisibility(View.GONE);
                        viewHolder.itemRoot.setVisibility(View.GONE);
                        viewHolder.literaryTitleText.setText(question.title);
                        viewHolder.literaryVideoText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemClickListener.onItemClick(position);
                            }
                        });
                    }  else if (question.questionType == 65) {
                        // Type 65 hides the text, sentence and options views and renders only into
                        // the dictation voice view.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.makeSentenceQuestionText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.dictationVoiceView.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.dictationVoiceView, null);
                    }  else if (question.questionType == 77) { // 课文视频
                        // Type 77 shows only the video content link, which opens the item by
                        // position.
                        viewHolder.questionText.setVisibility(View.GONE);
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.makeSentenceQuestionText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        viewHolder.videoContentView.setVisibility(View.VISIBLE);
                        viewHolder.videoContentView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                itemClickListener.onItemClick(position);
                            }
                        });
                    } else {
                        // Any other type renders its text and choices through selectLayout.
                        viewHolder.makeSentenceText.setVisibility(View.GONE);
                        viewHolder.optionsLayout.setVisibility(View.GONE);
                        QuestionFactory.dispatchQuestionWithSubView(question,
                                viewHolder.questionText, position + "",
                                parent, viewHolder.selectLayout, null);
                    }
                }
            }

            // The arrow turned on by the reset is taken away again when the row cannot be opened.
            if (!interactive || TextUtils.equals(role, "1")) {
                viewHolder.nextArrowView.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at click time, so the adapter's current role is used rather
                    // than the one at bind time.
                    if (!interactive || TextUtils.equals(role, "1")) {
                        return;
                    }
                    itemClickListener.onItemClick(position);
                }
            });

            // Rows with reading content replace the body with a single link that opens the item by
            // position.
            if (question.hasReadingContent) {
                viewHolder.readingContentView.setVisibility(View.VISIBLE);
                // Non-null only after a type 48 or 67 bind saved the layout's original text and
                // gravity; they are put back first so other types don't inherit the video label or
                // centring.
                if (viewHolder.readingContentText != null) {
                    LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) viewHolder.readingContentView.getLayoutParams();
                    contentLp.gravity = viewHolder.readingContentGravity;
                    viewHolder.readingContentView.setLayoutParams(contentLp);
                    ((TextView) viewHolder.readingContentView).setText(viewHolder.readingContentText);
                }
                viewHolder.readingContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(position);
                    }
                });
                viewHolder.itemRoot.setVisibility(View.GONE);
                // Types 48 and 67 turn the link into a centred "查看视频 >" entry, saving the
                // originals once before the first change.
                if (question.questionType == 48 || question.questionType == 67) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.readingContentView.getLayoutParams();
                    if (viewHolder.readingContentText == null) {
                        viewHolder.readingContentGravity = lp.gravity;
                        viewHolder.readingContentText = ((TextView) viewHolder.readingContentView).getText();
                    }
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    viewHolder.readingContentView.setLayoutParams(lp);
                    ((TextView) viewHolder.readingContentView).setText("查看视频 >");
                    // mediaInfo is parsed as JSON and only a present media_type whose optInt value
                    // is 0 hides the entry; a missing key or a non-zero value keeps it, and text
                    // that fails to parse leaves it visible after printing the stack trace.
                    String videoUrl = question.mediaInfo;
                    try {
                        JSONObject jsonObject = new JSONObject(videoUrl);
                        if (jsonObject.has("media_type")) {
                            int mediaType = jsonObject.optInt("media_type");
                            if (mediaType == 0) {  // media_type 为 0 时隐藏入口
                                viewHolder.readingContentView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // Restores the body for every type that did not hide itRoot above. Role-"1" types
                // 115, 13, 36, 44 and 43 (subType not 1), and type 66, keep their own layout.
                if (!(TextUtils.equals(role, "1") && (question.questionType == 115 || question.questionType == 13 || question.questionType == 36 || question.questionType == 44 || (question.questionType == 43 && question.subType != 1))) && question.questionType != 66) {
                    viewHolder.readingContentView.setVisibility(View.GONE);
                    viewHolder.readingContentView.setOnClickListener(null);
                    viewHolder.itemRoot.setVisibility(View.VISIBLE);
                    // For sourceType "-10" the index is rewritten to pageIndex, replacing the
                    // 1-based position set earlier.
                    if (TextUtils.equals(sourceType, "-10") && viewHolder.indexText != null) {
                        viewHolder.indexText.setText(question.pageIndex+"");
                    }
                }

            }


            // For sourceTypes "-10" and "1008" the count stays hidden; the group block below only
            // re-shows it for other codes.
            if (TextUtils.equals(sourceType, "-10") || TextUtils.equals(sourceType, "1008")) {
                viewHolder.questionCountText.setVisibility(View.GONE);
            }
            // An empty or null groupName hides the header; with sourceType "3007" it is hidden as
            // well, though its name and count are still filled in.
            if (TextUtils.isEmpty(question.groupName)) {
                viewHolder.groupItemView.setVisibility(View.GONE);
            } else {
                if (TextUtils.equals(sourceType, "3007")) {
                    viewHolder.groupItemView.setVisibility(View.GONE);
                } else {
                    viewHolder.groupItemView.setVisibility(View.VISIBLE);
                }
                viewHolder.modelNameText.setText(question.groupName);

                // Types 48, 67 and 77 show no count; others show, for example, "5道" for groupCount
                // 5.
                if (question.questionType == 48 || question.questionType == 67 || question.questionType == 77) {
                    viewHolder.questionCountText.setText("");
                } else {
                    viewHolder.questionCountText.setText(question.groupCount + "道");
                }

                // Exam-type groups get the purple background, and all others get the background
                // saved at inflate, undoing an earlier exam row's change on a recycled view.
                if(HomeworkMultiDetailAdapter.isExamType(getItem(position).groupName)){
                    viewHolder.iconView.setBackgroundResource(R.drawable.bg_corner_2_purple_press);
                } else {
                    viewHolder.iconView.setBackground(viewHolder.iconBackground);
                }
                if (HomeworkMultiDetailAdapter.isExamType(question.groupName)) {
                    // INVISIBLE rather than GONE keeps the count's space in the header for exam
                    // groups.
                    viewHolder.questionCountText.setVisibility(View.INVISIBLE);
                } else if (!TextUtils.equals(sourceType, "-10") && !TextUtils.equals(sourceType, "1008")) {
                    viewHolder.questionCountText.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(question.groupName)) {
                    // Only a group named 听说 shows the tips icon, whose tap forwards the row
                    // position to tipClickListener.
                    if (TextUtils.equals("听说", question.groupName)) {
                        viewHolder.tipsIcon.setVisibility(View.VISIBLE);
                        viewHolder.tipsIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipClickListener.onTipClick(position);
                            }
                        });
                    } else {
                        viewHolder.tipsIcon.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Override to supply a ViewHolder subclass; it is only created when a row is inflated.
     */
    protected ViewHolder createViewHolder() {
        return new ViewHolder();
    }

    /**
     * Types 60 and 61 get a full-width, wrap-content view (-1 and -2) with 30dp side margins from
     * the framework's dip2px; all other types get null.
     */
    protected View createExtraView(ViewHolder viewHolder, int position) {
        OnlineHomeworkDetail.Question question = getItem(position);
        View view = null;
        if (question.questionType == 60) {
            view = createEssayView();
        } else if (question.questionType == 61) {
            view = createSentenceBlankView();
        }

        if (view != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.setMargins(com.solsabex.framework.utils.UIUtils.dip2px(30.0F), 0, com.solsabex.framework.utils.UIUtils.dip2px(30.0F), 0);
            view.setLayoutParams(lp);
        }
        return view;
    }

    /**
     * The inflated root is itself the EnEssayView and is tagged with its own EssayBlankHolder.
     */
    private View createEssayView() {
        EssayBlankHolder viewHolder = new EssayBlankHolder();
        View view = View.inflate(context, R.layout.layout_en_essay_view, null);
        viewHolder.essayView = (EnEssayView) view;
        view.setTag(viewHolder);
        return view;
    }

    /**
     * The inflated root is itself the EnSentenceBlanksView and is tagged with its own
     * EssayBlankHolder.
     */
    private View createSentenceBlankView() {
        EssayBlankHolder viewHolder = new EssayBlankHolder();
        View view = View.inflate(context, R.layout.layout_en_sentence_blank_view, null);
        viewHolder.sentenceBlanksView = (EnSentenceBlanksView) view;
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Binds types 60 and 61 into the essay or sentence-blank view held in the row layout, passing
     * null as the question text; other types are left untouched.
     */
    protected void bindExtraView(ViewHolder viewHolder, OnlineHomeworkDetail.Question question, int position, ViewGroup parent) {
        if (question.questionType == 60) {
            viewHolder.essayView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(question,
                    null, position + "",
                    parent, viewHolder.essayView, null);
        } else if (question.questionType == 61) {
            viewHolder.sentenceBlanksView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(question,
                    null, position + "",
                    parent, viewHolder.sentenceBlanksView, null);
        }
    }

    /**
     * A subclass may return another layout, but it must contain every id looked up in getView,
     * since those views are used without null checks.
     */
    protected int getItemLayoutId() {
        return R.layout.layout_analyze_question_item;
    }

    /**
     * Caches every view of either row layout; in a reading row only readingItemView and
     * readingDivider are set. The package-private fields at the end keep originals saved before a
     * type overrode them, so later binds can restore them.
     */
    public static class ViewHolder {
        public LinearLayout panelLayout;
        View readingDivider;
        public View itemRoot;
        public LinearLayout containerLayout;
        public QuestionTextView questionText;
        public QuestionTextView verticalQuestionText;
        public View verticalScrollView;
        public LinearLayout selectLayout;
        public TextView averageRateText, indexText;
        public TextView makeSentenceText;
        public View groupItemView;
        View groupItemIcon;
        TextView modelNameText;
        TextView questionCountText;
        public MultiAutoBreakLayout optionsLayout;
        public View nextArrowView;
        public QuestionTextView makeSentenceQuestionText;
        public TextView examScoreText;
        public TextView examQuestionScoreText;
        public ArrangeResultLayout arrangeQuestionLayout;
        public ArrangeResultLayout arrangeSelectLayout;
        public ProblemSolvingContainerView problemSolvingContainer;
        public View applicationLayout;
        public TextView questionApplicationResolveCountText;
        public QuestionStepPassView stepPassView;
        public View passRateDivider;
        public TextView applicationRightRateText;
        public LinearLayout contentPanel;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
        public DictationVoiceView dictationVoiceView;

        public QuestionReadingItemView readingItemView;

        private RiddlesView riddlesView;
        private TextView listenText;
        private ImageView tipsIcon;

        public View readingContentView;

        // 视频item view
        public RelativeLayout videoItemRoot;
        public ImageView videoPicView;
        public TextView videoNameText;
        public TextView videoRightRateText;
        public TextView videoTimeText;
        public TextView videoCountText;

        public TextView courseSectionNameText;
        public EnSentenceBlanksView sentenceBlanksView;
        public EnEssayView essayView;
        public View iconView;
        public View extraView;

        public LinearLayout chReadingLayout;
        public TextView chReadingText;
        public TextView readingMoreText;

        public View literaryItemRoot;
        public TextView literaryTitleText;
        public TextView literaryVideoText;

        public View videoContentView; // 课文视频

        public LinearLayout twentyFourPointLayout;
        public LinearLayout rienduPinyinLayout;// 认读拼音作答布局

        /**
         * Left, top, right and bottom, in that order, as captured before the type 21 override.
         */
        int[] averageRateMargins;
        int[] itemRootPadding;
        int readingContentGravity;
        /**
         * Doubles as the saved flag: once non-null, the link's original gravity and text have been
         * captured.
         */
        CharSequence readingContentText;
        Drawable iconBackground;
    }


    /**
     * Decides which rows show extraView and call bindExtraView; by default types 60 and 61,
     * matching createExtraView.
     */
    protected boolean isEnglishBlankType(OnlineHomeworkDetail.Question question) {
        return question.questionType == 60 || question.questionType == 61;
    }

    /**
     * onItemClick(int) is the method every click path in this adapter calls, passing the adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);

        void onItemClick(OnlineHomeworkDetail.Question question);

        /**
         * 打开题目详情
         */
        default void onDetailClick(OnlineHomeworkDetail.Question question) {
        }
    }

    /**
     * Fired by the video header; its click handler checks for null first, so this listener is
     * optional.
     */
    public interface OnVideoLayoutClickListener {
        void onVideoLayoutClick(OnlineHomeworkDetail.Question question);
    }



    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Tag for the extra views built for types 60 and 61; each instance fills only the one view its
     * type uses.
     */
    class EssayBlankHolder {
        public EnEssayView essayView;
        public EnSentenceBlanksView sentenceBlanksView;

    }

    /**
     * True only when listType is 201 and the question is at position 0 or differs in questionType
     * from the one before: for types 18, 18, 19 in list type 201 this gives true, false, true, and
     * for any other list type it is always false.
     */
    protected boolean isFirstOfGroup(OnlineHomeworkDetail.Question question, int position) {
        boolean isListType = listType == 201;
        boolean isTheFirst;
        if (position <= 0)
            isTheFirst = true;
        else {
            OnlineHomeworkDetail.Question prevQuestion = getItem(position - 1);
            isTheFirst = prevQuestion.questionType != question.questionType;
        }

        if (isListType && isTheFirst) {
            return true;
        }
        return false;
    }

    /**
     * For layout choice this reaches only newly inflated rows; the other sourceType checks read it
     * on every bind.
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Only the reading layout reads this, on its next bind.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFbChildItemClickListener(ProblemSolvingContainerView.OnFbChildItemClickListener listener) {
        this.fbChildItemClickListener = listener;
    }

    public interface OnTipClickListener{
        void onTipClick(int position);
    }

    public void setTipClickListener(OnTipClickListener tipClickListener){
        this.tipClickListener = tipClickListener;
    }

    /**
     * 判断该题是否与上一题属于不同的分段
     */
    private boolean isNewSection(int position){
        // TextUtils.equals treats two null sectionIds as equal, so neighbouring items without a
        // section count as one section; position 0 always starts one.
        if(position == 0) return true;
        return !TextUtils.equals(getItem(position).sectionId, getItem(position -1).sectionId);
    }

    /**
     * Optional; with no listener set, a tap on the video header does nothing.
     */
    public void setVideoLayoutClickListener(OnVideoLayoutClickListener listener){
        this.videoLayoutClickListener = listener;
    }
}
