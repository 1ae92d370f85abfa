/*
 * Shows a student's English exam answers as a list with two row kinds. Items with questionType -1
 * become group header rows that show the type name, the right count over the total and an optional
 * passage link. Every other item becomes a content row. getView picks the row kind, and each
 * builder reuses a ViewHolder kept as the view tag. A content row hides every answer widget, then
 * selectAnswerView shows the one for its type, which QuestionFactory, ProblemSolvingContainerView
 * or the speaking widgets fill. Neighbour checks compare an item with the previous or next item to
 * place video summaries, question numbers and dividers, while reading passages open in a fragment
 * or expand inline depending on the constructor's mode.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.ExamDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.beans.ReadingQuestionItem;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.AnswerDetailsWidget;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Rows are recycled, so the bind code resets the visibility of shared widgets before it decides
 * what to show for the current item.
 */
public class EngExamStudentAnwserDetailAdapter extends SingleTypeAdapter<OnlineMultiHomeworkDetailInfo
        .ExamDetailInfo> {
    /**
     * When false, content rows keep the question-number label INVISIBLE, so the column keeps its
     * width. It is read on every bind, so a change takes effect once rows are bound again.
     */
    private boolean showIndex;

    /**
     * Host fragment: its activity is used to create passage fragments, and its showFragment
     * displays them.
     */
    private BaseUIFragment fragment;
    /**
     * Holds, per list position, a SparseArray of stem strings handed to
     * ProblemSolvingContainerView.renderQuestions for application questions. bindApplication
     * creates the inner array for a position when it is absent or empty.
     */
    private SparseArray<SparseArray<String>> positionStrings = new SparseArray<>();
    /**
     * Mode from the constructor. "1" makes reading passages open on a separate screen, and any
     * other value expands or collapses them inline. It is compared with equals, so it must not be
     * null once a passage row is bound or tapped.
     */
    private String checkMode;

    /**
     * Context used to inflate rows and to read strings and colors.
     */
    private Context context4;

    /**
     * Height in pixels of a collapsed reading passage, converted once from 60dp in the
     * constructor.
     */
    private int collapsedHeight;
    /**
     * Optional: taps on the video summary do nothing while it is null.
     */
    private OnVideoLayoutClickListener videoLayoutClickListener;

    public void setShowIndex(boolean isShow) {
        showIndex = isShow;
    }

    /**
     * Keeps the host fragment so passage screens can be opened later, and stores mode as
     * checkMode.
     */
    public EngExamStudentAnwserDetailAdapter(BaseUIFragment fragment, Context context, String mode) {
        super(context);
        context4 = context;
        this.fragment = fragment;
        collapsedHeight = UIUtils.dip2px(60.0f);
        checkMode = mode;
    }


    @Override
    public int getCount() {
        // A null item list counts as empty instead of failing.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only -1 marks a header row. Every other questionType, including -2 for a reading
        // passage, uses the content layout.
        ExamDetailInfo data = getItem(position);
        if (data.questionType == -1) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // getItemViewType only ever returns 0 or 1, and both stay below this count, as the list
        // requires.
        return 5;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts at -1 so the log line below shows whether the type was read before an exception.
        int typeLog = -1;
        // Any exception while binding is printed and logged instead of reaching the list. The
        // method then falls through and returns convertView, which is null for a row that had no
        // recycled view.
        try {
            typeLog = getItemViewType(position);
            switch (typeLog) {
                case 0:
                    return getHeaderView(position, convertView, parent);
                case 1:
                    return getContentView(position, convertView, parent);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtil.d("jdoe", "getView: exception " + exception.getLocalizedMessage());
        }
        LogUtil.d("jdoe", "getView: position = " + position + "  " + (convertView == null) + " typeLog = " + typeLog);
        return convertView;
    }

    /**
     * Called with the header position when the tips icon of a "听说" group is tapped.
     */
    private OnTipClickListener tipClickListener;

    /**
     * Builds a group header: section name, type name, right count over total, and an optional tips
     * icon, hint line and passage link, each shown or hidden on every bind.
     */
    protected View getHeaderView(final int position, View convertView, ViewGroup parent) {
        final View itemView;
        final ViewHolder holder;
        // Header and content rows share ViewHolder, but only the fields found in the header layout
        // are filled here. The list recycles a view only into a row of the same view type, so the
        // tag here is always a holder filled by this branch.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context4, getLayoutResId(), null);
            holder.typeLeft = (TextView) itemView.findViewById(R.id.tv_homework_item_type_left);
            holder.typeRight = (TextView) itemView.findViewById(R.id.tv_homework_item_type_right);
            holder.questionHint = (TextView) itemView.findViewById(R.id.tv_question_hint);
            holder.groupDivider = itemView.findViewById(R.id.group_divider);
            holder.tipsIcon = (ImageView) itemView.findViewById(R.id.tv_question_tips);
            holder.readingContent = itemView.findViewById(R.id.tv_reading_content);
            holder.courseSectionName = itemView.findViewById(R.id.tv_courseSectionName);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        final MultiHomeworkDetailInfo item = getItem(position);
        // The section name is hidden when it is empty, so a recycled header does not keep the
        // previous group's name.
        if (!TextUtils.isEmpty(item.courseSectionName)) {
            holder.courseSectionName.setVisibility(View.VISIBLE);
            holder.courseSectionName.setText(item.courseSectionName);
        }else{
            holder.courseSectionName.setVisibility(View.GONE);
        }


        holder.typeLeft.setText(item.typeName);
        // The tips icon appears only for the "听说" type. Its listener is rebound on each bind so it
        // reports the current position.
        if (!TextUtils.isEmpty(item.typeName) && "听说".equals(item.typeName)) {
            holder.tipsIcon.setVisibility(View.VISIBLE);
            holder.tipsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipClickListener.onTipClick(position);
                }
            });

        } else {
            holder.tipsIcon.setVisibility(View.GONE);
        }

        // The hint line shows only for the "个性化背诵" type.
        if (!TextUtils.isEmpty(item.typeName) && "个性化背诵".equals(item.typeName)) {
            holder.questionHint.setVisibility(View.VISIBLE);
        } else {
            holder.questionHint.setVisibility(View.GONE);
        }

        // The passage link opens the passage. When checkShowType is 3 it opens plain text in
        // ReadingSelectFragment with show_type mode_check_detail, and any other value opens
        // ReadEssayFragment with a Question built from the item's reading fields.
        if (item.hasReadingContent) {
            holder.readingContent.setVisibility(View.VISIBLE);
            holder.readingContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.checkShowType == 3) {
                        //普通短文展示。
                        Bundle b = new Bundle();
                        OnlineSectionReadingInfo.ReadingInfo section = new OnlineSectionReadingInfo.ReadingInfo();
                        section.content = item.readingContent;
                        b.putSerializable("reading_content", section);
                        b.putString("show_type", "mode_check_detail");
                        ReadingSelectFragment readingSelectFragment =
                                ReadingSelectFragment.newFragment(fragment.getActivity(),
                                        ReadingSelectFragment.class);
                        readingSelectFragment.setArguments(b);
                        fragment.showFragment(readingSelectFragment);
                    } else {
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question();
                        question.content = item.readingContent;
                        question.pageIndex = item.readingIndex;
                        // ReadEssayFragment is given a readingItem built from an empty JSONObject
                        // that then receives only the passage name.
                        question.readingItem = new ReadingQuestionItem(new JSONObject());
                        question.readingItem.readingName = item.readingName;
                        ReadEssayFragment.open(fragment, question);
                    }
                }
            });
        } else {
            holder.readingContent.setVisibility(View.GONE);
            // Clearing the listener stops a recycled header from opening the previous group's
            // passage.
            holder.readingContent.setOnClickListener(null);
        }
        // For example, rightCount 3 and totalCount 5 render as a blue "3" followed by a grey " / 5
        // 道正确".
        Spanned result = Html.fromHtml(String.format("<font color=\"#00b0ff\">%s</font>" +
                "<font color=\"#90969e\"> / %s 道正确</font>", item.rightCount, item.totalCount));

        holder.typeRight.setText(result);

        // The first header in the list has no divider above it.
        if (position == 0) {
            holder.groupDivider.setVisibility(View.GONE);
        } else {
            holder.groupDivider.setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    /**
     * Layout for header rows. A subclass can override it to supply another layout that carries the
     * same view ids.
     */
    protected int getLayoutResId() {
        return R.layout.layout_student_rank_detail_item_type;

    }

    /**
     * Binds one question row. It adjusts the item, hides every optional block, shows the widget
     * for the question type, then sets the result icon, scores, dividers and the unanswered label.
     * The item object itself is changed (answerList, editable, matchAnswer) before the question
     * views receive it.
     */
    private View getContentView(final int position, View convertView, ViewGroup parent) {
        final View itemView;
        final ViewHolder holder;
        // Every widget is looked up once when the row is inflated; later binds only read the
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            itemView = View.inflate(context4, R.layout.layout_student_en_exam_detail_item_content, null);
            holder.blankView = itemView.findViewById(R.id.hw_question_blank);
            holder.judgeView = itemView.findViewById(R.id.hw_question_judge);
            holder.choiceView = itemView.findViewById(R.id.hw_question_choice);
            holder.selectWordView = itemView.findViewById(R.id.hw_question_select_word);
            holder.connectWordView = itemView.findViewById(R.id.hw_question_connect_word);
            holder.audioView = itemView.findViewById(R.id.hw_question_audio);
            holder.verticalView = itemView.findViewById(R.id.hw_question_vertical);
            holder.resultIcon = (ImageView) itemView.findViewById(R.id.iv_icon_right);
            holder.score = (TextView) itemView.findViewById(R.id.tv_score);
            holder.arrangeView = itemView.findViewById(R.id.hw_question_arrange);
            holder.matchView = itemView.findViewById(R.id.hw_question_match);
            holder.tuoshiView = itemView.findViewById(R.id.hw_question_tuoshi);
            holder.titleText = (QuestionTextView) itemView.findViewById(R.id.q_title);
            holder.applicationView = itemView.findViewById(R.id.hw_question_application);
            holder.problemContainer = (ProblemSolvingContainerView) itemView.findViewById(R.id.id_problem_container);
            holder.indexText = (TextView) itemView.findViewById(R.id.index);

            holder.readingTextView = itemView.findViewById(R.id.ll_reading_text);
            holder.readingText = (QuestionTextView) itemView.findViewById(R.id.qtv_reading_text);
            holder.dropArrow = (ImageView) itemView.findViewById(R.id.drop_arrow);

            holder.collapseText = (TextView) itemView.findViewById(R.id.tv_collapse);
            holder.showCompleteLayout = (ViewGroup) itemView.findViewById(R.id.show_complete);
            holder.readingTitle = (TextView) itemView.findViewById(R.id.tv_reading_title);
            holder.readingTextContainer = (FrameLayout) itemView.findViewById(R.id.fl_reading_text_container);
            holder.readingDivider = itemView.findViewById(R.id.reading_text_divider);
            holder.chineseAudioView = itemView.findViewById(R.id.ll_audio_chinese);
            holder.englishAudioView = itemView.findViewById(R.id.ll_audio_english);
            holder.listeningSortView = itemView.findViewById(R.id.hw_question_listening_sort);
            holder.readingView = (QuestionReadingView) itemView.findViewById(R.id.ll_reading);
            holder.listenText = (TextView) itemView.findViewById(R.id.tv_listen_text);
            holder.newWordView = itemView.findViewById(R.id.hw_question_newword);
            holder.wordDetail = (TextView) itemView.findViewById(R.id.word_detail);
            holder.enVoiceView = itemView.findViewById(R.id.hw_question_en_voice);

            holder.videoItemRoot = (RelativeLayout) itemView.findViewById(R.id.rl_video_item_root);
            holder.videoPic = (ImageView) itemView.findViewById(R.id.iv_video_pic);
            holder.videoName = (TextView) itemView.findViewById(R.id.tv_video_name);
            holder.videoRightRate = (TextView) itemView.findViewById(R.id.tv_video_right_rate);
            holder.videoTime = (TextView) itemView.findViewById(R.id.tv_video_time);
            holder.videoCount = (TextView) itemView.findViewById(R.id.tv_video_count);

            holder.riddlesView = itemView.findViewById(R.id.hw_question_riddles);

            holder.studentScore = itemView.findViewById(R.id.tv_student_score);
            holder.questionName = itemView.findViewById(R.id.tv_question_name);
            holder.questionView = itemView.findViewById(R.id.question_view);
            holder.answerDetail = itemView.findViewById(R.id.answer_detail);
            holder.examDetailDivider = itemView.findViewById(R.id.exam_student_detail_dv);
            holder.enFourView = itemView.findViewById(R.id.hw_question_en_four);
            holder.dividerView = itemView.findViewById(R.id.divider);
            holder.totalScore = itemView.findViewById(R.id.tv_question_totalscore);
            holder.studentStatus = itemView.findViewById(R.id.tv_student_status);

            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }

        final ExamDetailInfo item = getItem(position);
        // Question views receive an empty list instead of null.
        if (item.answerList == null) {
            item.answerList = new ArrayList<>();
        }
        // Rows only display answers, so each item is set to not editable before it reaches the
        // question views.
        item.editable = false;
        // Types 11 and 71 are shown by the match view, so studentAnswer is copied into matchAnswer
        // before binding.
        if (item.questionType == 11 || item.questionType == 71) {
            item.matchAnswer = item.studentAnswer;
        }


        // Resets every optional block so nothing from the row last shown in this recycled view
        // stays visible. The branches below turn on only what the current type needs.
        holder.readingDivider.setVisibility(View.GONE);
        holder.applicationView.setVisibility(View.GONE);
        holder.readingTextView.setVisibility(View.GONE);
        holder.enFourView.setVisibility(View.GONE);
        holder.enVoiceView.setVisibility(View.GONE);
        holder.choiceView.setVisibility(View.GONE);
        holder.judgeView.setVisibility(View.GONE);
        holder.matchView.setVisibility(View.GONE);
        holder.arrangeView.setVisibility(View.GONE);
        holder.connectWordView.setVisibility(View.GONE);
        holder.listeningSortView.setVisibility(View.GONE);
        holder.blankView.setVisibility(View.GONE);
        holder.audioView.setVisibility(View.GONE);
        holder.newWordView.setVisibility(View.GONE);
        holder.readingTextView.setVisibility(View.GONE);
        holder.selectWordView.setVisibility(View.GONE);
        holder.tuoshiView.setVisibility(View.GONE);
        // Only audio questions (4, 6, 43) can switch to the Chinese audio view, when languageType
        // is "1". Every other type shows the English view.
        if (item.questionType == 4 || item.questionType == 6 || item.questionType == 43) {
            if (TextUtils.equals(item.languageType, "1")) {
                holder.chineseAudioView.setVisibility(View.VISIBLE);
                holder.englishAudioView.setVisibility(View.GONE);
            } else {
                holder.chineseAudioView.setVisibility(View.GONE);
                holder.englishAudioView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.chineseAudioView.setVisibility(View.GONE);
            holder.englishAudioView.setVisibility(View.VISIBLE);
        }

        // Computed before the branch because both passage rows and question rows use it for the
        // bottom divider.
        boolean isLastOfType = isLastOfSameType(item, position);
        // Type -2 is a reading passage. It shows text instead of a result, so icon, index and
        // score are hidden. Passages after the first (readingIndex above 0) also get a divider.
        if (item.questionType == -2) { //阅读文章不需要展示答案是对错还是
            holder.readingTextView.setVisibility(View.VISIBLE);
            bindReadingPassage(position, parent, holder, item);
            holder.resultIcon.setVisibility(View.GONE);
            holder.indexText.setVisibility(View.GONE);
            holder.score.setVisibility(View.GONE);
            if (item.readingIndex > 0) {
                holder.readingDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // The video summary shows only on the first row of a group (a groupId that differs
            // from the previous row's) and only when the item has hasVideo 1.
            if (item.hasVideo == 1 && isFirstInGroup(position)) {
                holder.videoItemRoot.setVisibility(View.VISIBLE);
                holder.videoName.setText(item.videoName);
                // The right rate is rightCount * 100 / videoQuestionCount, rounded up to two
                // decimals. For example, 2 right of 3 gives 66.666…, shown as 正确率66.67%. It is
                // skipped when the count is 0 or rightCount is negative, which avoids dividing by
                // zero.
                if (item.rightCount >= 0 && item.videoQuestionCount > 0) {
                    BigDecimal bigDecimal =
                            new BigDecimal(item.rightCount * 100.0F / item.videoQuestionCount).setScale(2, RoundingMode.UP);
                    holder.videoRightRate.setText("正确率" + bigDecimal.doubleValue() + "%");
                }
                // R.string.right_question_count is formatted with both counts, then parsed as
                // HTML.
                holder.videoCount.setText(Html.fromHtml(context4.getString(R.string.right_question_count, "" + item.rightCount,
                        "" + item.videoQuestionCount)));
                // Duration and cover image are set only when videoInfo exists.
                if (item.videoInfo != null) {
                    holder.videoTime.setText(DateUtils.formatDuration(item.videoInfo.duration));
                    ImageUtil.displayImage(item.videoInfo.coverUrl, holder.videoPic, R.drawable.default_headphoto_img);
                }
                holder.videoItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (videoLayoutClickListener != null) {
                            videoLayoutClickListener.onVideoLayoutClick(item);
                        }
                    }
                });
            } else {
                holder.videoItemRoot.setVisibility(View.GONE);
            }

            // The index label uses INVISIBLE rather than GONE so rows stay aligned. Rows with
            // groupFlag 1 never show it; other rows show it only where isNewTypeStart is true. For
            // example, the second of two consecutive type-18 rows hides its number.
            if (showIndex) {
                holder.indexText.setVisibility(View.VISIBLE);
                if (item.groupFlag == 1) {
                    holder.indexText.setVisibility(View.INVISIBLE);
                } else {
                    boolean isFirst = isNewTypeStart(item, position);
                    holder.indexText.setVisibility(isFirst ? View.VISIBLE : View.INVISIBLE);
                }
                holder.indexText.setText(item.paperQuestionNo);
            } else {
                holder.indexText.setVisibility(View.INVISIBLE);
            }


            // 处理听力题目的文字提示
            holder.listenText.setVisibility(View.GONE);
            // Listening types 17 and 30 show the reading view in detail mode with no title or
            // rate. Type 21 shows a text link, type 22 makes the word detail tappable, and types
            // 37 to 40 show the speaking block, whose question view and answer details are bound
            // here rather than through selectAnswerView.
            if (item.questionType == 17
                    || item.questionType == 30) {
                holder.readingView.setVisibility(View.VISIBLE);
                holder.readingView.setDetailMode(true);
                holder.readingView.setShowTitle(false);
                holder.readingView.setShowRate(false);
                holder.readingView.bindHomeworkInfo(item.readingInfo);
            } else if (item.questionType == 21) {
                holder.listenText.setVisibility(View.VISIBLE);
                holder.listenText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the item and its readingIndex to itemClickListener, which must be
                        // assigned before the user taps.
                        itemClickListener.onItemClick(item, item.readingIndex);

                    }
                });
            } else if (item.questionType == 22) {
                holder.wordDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onItemClick(item, item.readingIndex);
                    }
                });
            } else if (item.questionType == 37 || item.questionType == 38 || item.questionType == 39 || item.questionType == 40) {
                holder.enFourView.setVisibility(View.VISIBLE);
                holder.questionView.bindExamData(item.questionType, item.content);
                holder.questionView.showAnswer(item);
                holder.answerDetail.bindDetail(item, 1);
                holder.dividerView.setVisibility(View.GONE);
            }

            // Type 10 is drawn by bindApplication, which hides the result icon. All other types
            // show a result icon.
            if (item.questionType == 10) {
                bindApplication(position, parent, holder, item);
            } else {
                holder.resultIcon.setVisibility(View.VISIBLE);
                // When isAnswered is true the dingdui or dingcuo icons are used. Otherwise the
                // round icons are used, and correctScore 50 selects the half-right icon before
                // isRight is checked.
                if (!isAnswered(item)) {
                    LogUtil.d("asmith", "data.correctScore: " + item.correctScore);
                    if (item.correctScore == 50) {
                        holder.resultIcon.setImageResource(R.drawable.homework_detail_round_half_right);
                    } else if (item.isRight) { //对
                        holder.resultIcon.setImageResource(R.drawable.homework_detail_round_right);
                    } else { //错
                        holder.resultIcon.setImageResource(R.drawable.homework_detail_round_wrong);
                    }
                } else {
                    if (item.isRight) { //对
                        holder.resultIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
                    } else { //错
                        holder.resultIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
                    }
                }
                // Shows the widget for this type and hides the others. For unmapped types, such as
                // 37 to 40, it returns null and nothing is dispatched.
                View answerView = selectAnswerView(holder, ((ExamDetailInfo) getItem(position)).questionType);

                if (answerView != null) {
                    // The position string is passed as this row's key.
                    QuestionFactory.dispatchDetailInfo(item, position + "", parent, answerView);
                }
            }
        }
        // Listening types 17 and 30 show no result, score or divider. Every other row shows its
        // score, and the divider only when it is the last of its run.
        if (item.questionType == 17
                || item.questionType == 30) {
            holder.resultIcon.setVisibility(View.GONE);
            holder.studentScore.setVisibility(View.INVISIBLE);
            holder.examDetailDivider.setVisibility(View.INVISIBLE);
        } else {
            holder.studentScore.setVisibility(View.VISIBLE);
            holder.examDetailDivider.setVisibility(isLastOfType ? View.VISIBLE : View.INVISIBLE);
            holder.studentScore.setText("得分: " + item.score + "分");
        }

        // The full score is hidden when it is empty and for types 17 and 30.
        if (TextUtils.isEmpty(item.fullScore)) {
            holder.totalScore.setVisibility(View.INVISIBLE);
        } else {
            if (item.questionType == 17
                    || item.questionType == 30) {
                holder.totalScore.setVisibility(View.INVISIBLE);
            } else {
                holder.totalScore.setVisibility(View.VISIBLE);
                holder.totalScore.setText("满分: " + item.fullScore + "分");
            }
        }

        // An empty studentAnswer shows the unanswered label, except for types 17, 30, 18 to 20 and
        // 37 to 40, which keep it hidden. Any non-empty answer hides it.
        if (TextUtils.isEmpty(item.studentAnswer)) { //是否未作答
            if (item.questionType == 17
                    || item.questionType == 30) {
                holder.studentStatus.setVisibility(View.INVISIBLE);
            } else if (item.questionType == 18
                    || item.questionType == 19
                    || item.questionType == 20
                    || item.questionType == 37
                    || item.questionType == 38
                    || item.questionType == 39
                    || item.questionType == 40

            ) {
                holder.studentStatus.setVisibility(View.INVISIBLE);
            } else {
                holder.studentStatus.setVisibility(View.VISIBLE);
            }
        } else {
            holder.studentStatus.setVisibility(View.INVISIBLE);
        }


        return itemView;
    }

    /**
     * Counts correctState below -1 or above 0 as answered. For example, 2 or -2 give true, while
     * -1 and 0 give false.
     */
    protected boolean isAnswered(MultiHomeworkDetailInfo data) {
        return -1 > data.correctState || data.correctState > 0;
    }

    /**
     * One holder class serves both layouts. Header rows fill only the type, hint, tips, group
     * divider, passage link and section fields; content rows fill the rest.
     */
    private static final class ViewHolder {
        TextView indexText;
        TextView typeLeft;
        TextView typeRight;
        TextView questionHint;
        ImageView tipsIcon;
        View groupDivider;
        View readingContent;

        View readingDivider;

        View blankView;
        View judgeView;
        View choiceView;
        View connectWordView;
        View selectWordView;
        View audioView;
        ImageView resultIcon;
        TextView score;
        View arrangeView;
        View matchView;
        View tuoshiView;
        View applicationView;
        View readingTextView;
        View verticalView;
        View listeningSortView;
        QuestionReadingView readingView;
        QuestionTextView readingText;
        View enVoiceView;
        View newWordView;
        View riddlesView;
        ProblemSolvingContainerView problemContainer;
        QuestionTextView titleText;

        ImageView dropArrow;
        TextView collapseText;
        ViewGroup showCompleteLayout;

        TextView readingTitle;
        FrameLayout readingTextContainer;
        View chineseAudioView;
        View englishAudioView;
        TextView listenText;
        TextView wordDetail;

        //视频题部分的
        public RelativeLayout videoItemRoot;
        public ImageView videoPic;
        public TextView videoName;
        public TextView videoRightRate;
        public TextView videoTime;
        public TextView videoCount;
        //课标：
        public TextView courseSectionName;
        public TextView studentScore;
        public TextView questionName;
        public EngSpeakExamQuestionView questionView;
        public AnswerDetailsWidget answerDetail;
        public View examDetailDivider;
        public View enFourView;
        public TextView totalScore;
        public TextView studentStatus;
        public View dividerView;
    }


    /**
     * Position 0 always starts a group. Any other row starts one when its groupId differs from the
     * previous item's; TextUtils.equals treats two null ids as equal, so consecutive rows without
     * a groupId form one group.
     */
    private boolean isFirstInGroup(int position) {
        if (position == 0) {
            return true;
        }
        ExamDetailInfo data = getItem(position);
        ExamDetailInfo data2 = getItem(position - 1);
        return !TextUtils.equals(data.groupId, data2.groupId);
    }

    /**
     * Decides whether the bottom divider shows. The last row always returns true. Otherwise types
     * 30 and 17 return false, and a change of type at the next row returns true. Types 18 to 20
     * followed by the same type return false. Other equal types return true unless both this
     * question and the next item have groupFlag 1; for example, two adjacent type-1 rows with
     * groupFlag 1 keep the first row's divider off. The type is read from the item at position,
     * while groupFlag comes from the question argument.
     */
    boolean isLastOfSameType(MultiHomeworkDetailInfo question, int position) {
        MultiHomeworkDetailInfo info = getItem(position);
        if (position == getCount() - 1) {
            return true;
        } else {
            MultiHomeworkDetailInfo item = getItem(position + 1);
            if (info.questionType == 30 || info.questionType == 17) {
                return false;
            }
            if (info.questionType != item.questionType) {
                return true;
            } else if (info.questionType == 18
                    || info.questionType == 20
                    || info.questionType == 19
            ) {
                return false;
            } else {
                return question.groupFlag != 1 || item.groupFlag != 1;
            }
        }
    }

    /**
     * Decides whether the question number shows. Position 0 always returns true, because both
     * paths lead there. For types 18, 19, 20, 37, 38 and 40, a row that follows a row of the same
     * type returns false. Every other case returns true, including each row of type 39.
     */
    boolean isNewTypeStart(MultiHomeworkDetailInfo question, int position) {
        if (position == 0 && getCount() > 1) {
            return true;
        }
        if (position > 0 && (question.questionType == 18
                || question.questionType == 19
                || question.questionType == 20
                || question.questionType == 37
                || question.questionType == 38
                || question.questionType == 40)
        ) {
            MultiHomeworkDetailInfo lastinfo = getItem(position - 1);
            if (lastinfo.questionType == question.questionType) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the passage block through selectAnswerView with type -2 and titles it 第N篇. N is
     * readingIndex + 1 written by StringUtils.toChineseNumber, so readingIndex 0 titles the first
     * passage. The content is rendered read-only at 16dp.
     */
    private void bindReadingPassage(final int position, final ViewGroup parentView, final ViewHolder
            holder, final MultiHomeworkDetailInfo item) {
        selectAnswerView(holder, ((ExamDetailInfo) getItem(position)).questionType);

        holder.readingTitle.setText("第" + StringUtils.toChineseNumber(item.readingIndex + 1) + "篇" + " 《" + item.readingName + "》");
        // The builder key joins the position with "reading", so each passage row is built under
        // its own key.
        holder.readingText.getPageBuilder(parentView, position + "reading", item.content).setTextSize(Const.DP_1 * 16).setEditable
                (false).build();
        // In mode "1" a tap opens the passage on its own screen: checkShowType 3 uses
        // ReadingSelectFragment, 4 uses OriginPoetyFragment with the content as param_question,
        // and any other value uses ReadEssayFragment. In other modes it flips isShowAll and
        // refreshes the list, which rebinds this row in the new state.
        holder.showCompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkMode.equals("1")) {
                    if (item.checkShowType == 3) {
                        //普通短文展示。
                        Bundle b = new Bundle();
                        OnlineSectionReadingInfo.ReadingInfo section = new OnlineSectionReadingInfo.ReadingInfo();
                        section.content = item.content;
                        b.putSerializable("reading_content", section);
                        b.putString("show_type", "mode_check_detail");
                        ReadingSelectFragment readingSelectFragment =
                                ReadingSelectFragment.newFragment(fragment.getActivity(),
                                        ReadingSelectFragment.class);
                        readingSelectFragment.setArguments(b);
                        fragment.showFragment(readingSelectFragment);
                    } else if (item.checkShowType == 4) {
                        OriginPoetyFragment readingSelectFragment =
                                OriginPoetyFragment.newFragment(fragment.getActivity(),
                                        OriginPoetyFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("param_question", item.content);
                        readingSelectFragment.setArguments(bundle);
                        fragment.showFragment(readingSelectFragment);
                    } else {
                        OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question();
                        question.content = item.content;
                        question.pageIndex = item.readingIndex;
                        question.readingItem = new ReadingQuestionItem(new JSONObject());
                        question.readingItem.readingName = item.readingName;
                        ReadEssayFragment.open(fragment, question);
                    }
                } else {
                    item.isShowAll = !item.isShowAll;
                    notifyDataSetChanged();
                }
            }
        });
        // Posted so it runs after layout, when readingText has a measured height to compare with
        // collapsedHeight.
        holder.readingTitle.post(new Runnable() {
            @Override
            public void run() {
                // Mode "1" always hides the text container, sets its height to 0, removes the
                // arrow and turns the label into a blue link.
                if (checkMode.equals("1")) {
                    ViewGroup.LayoutParams layoutParams = holder.readingTextContainer.getLayoutParams();
                    holder.collapseText.setText("查看短文 >");
                    holder.collapseText.setTextColor(context4.getResources().getColor(R.color.blue_default));
                    layoutParams.height = 0;
                    holder.dropArrow.setVisibility(View.GONE);
                    holder.readingTextContainer.setVisibility(View.GONE);
                } else {
                    holder.readingTextContainer.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams layoutParams = holder.readingTextContainer.getLayoutParams();

                    holder.collapseText.setTextColor(context4.getResources().getColor(R.color.color_90969e));
                    holder.dropArrow.setImageResource(R.drawable.arrow_drop);
                    holder.dropArrow.setVisibility(View.VISIBLE);
                    // Only text taller than collapsedHeight (60dp) gets the toggle. Collapsed, it
                    // shows 展开全文, a container height of collapsedHeight and the arrow at 0°;
                    // expanded, it shows 收起全文, wrap_content and the arrow turned 180°. Shorter
                    // text hides the toggle and wraps.
                    if (holder.readingText.getHeight() > collapsedHeight) {
                        holder.showCompleteLayout.setVisibility(View.VISIBLE);
                        if (item.isShowAll) {
                            holder.collapseText.setText("收起全文");
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            ViewHelper.setRotation(holder.dropArrow, 180f);
                        } else {
                            holder.collapseText.setText("展开全文");
                            layoutParams.height = collapsedHeight;
                            ViewHelper.setRotation(holder.dropArrow, 0f);
                        }
                    } else {
                        holder.showCompleteLayout.setVisibility(View.GONE);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }

            }
        });
    }

    /**
     * Shows the application block and hides the result icon. With no problemSolvingInfo it stops
     * there, leaving the title and container unchanged. Otherwise it builds the stem title, makes
     * sure positionStrings has an inner array for this position, and lets the container render the
     * sub-questions with this adapter.
     */
    private void bindApplication(int position, ViewGroup parent, ViewHolder holder, MultiHomeworkDetailInfo item) {

        holder.applicationView.setVisibility(View.VISIBLE);
        holder.resultIcon.setVisibility(View.GONE);
        ProblemSolvingBeans mProblemSolvingInfo = item.problemSolvingInfo;
        if (mProblemSolvingInfo == null) {
            return;
        }
        holder.titleText.getPageBuilder(parent, "detail-application-parent"
                + position, mProblemSolvingInfo.content).setTextSize(Const.DP_1 * 16).setEditable(false).build();
        SparseArray<String> stemString = positionStrings.get(position);
        // A missing or empty entry is replaced with a new array. A non-empty one is kept, so
        // strings already stored for this position survive rebinding.
        if (stemString == null || stemString.size() <= 0) {
            positionStrings.put(position, new SparseArray<String>());
        }
        // Type 10 maps to applicationView, and this call also hides every other answer widget.
        View answerView = selectAnswerView(holder, ((ExamDetailInfo) getItem(position)).questionType);

        if (answerView != null) {
            ProblemSolvingContainerView container =
                    holder.problemContainer;
            container.renderQuestions(2, parent, mProblemSolvingInfo, position,
                    positionStrings, false, this, true);
        }

    }


    /**
     * Maps a questionType to its answer widget, hides every other widget in the set and shows the
     * chosen one. Unmapped types return null and leave them all hidden. For example, type 1 or 24
     * shows choiceView, while type 37 shows none. enFourView and the two audio language views are
     * not in the set; the caller handles them.
     */
    private View selectAnswerView(ViewHolder holder, final int type) {
        View answerView = null;
        // A HashSet, so adding readingTextView twice keeps a single entry, and removing the chosen
        // view removes it completely.
        Set<View> allViews = new HashSet<>();
        allViews.add(holder.blankView);
        allViews.add(holder.judgeView);
        allViews.add(holder.choiceView);
        allViews.add(holder.connectWordView);
        allViews.add(holder.selectWordView);
        allViews.add(holder.audioView);
        allViews.add(holder.arrangeView);
        allViews.add(holder.matchView);
        allViews.add(holder.tuoshiView);
        allViews.add(holder.applicationView);
        allViews.add(holder.readingTextView);
        allViews.add(holder.readingTextView);
        allViews.add(holder.verticalView);
        allViews.add(holder.listeningSortView);
        allViews.add(holder.readingView);
        allViews.add(holder.newWordView);
        allViews.add(holder.enVoiceView);
        allViews.add(holder.riddlesView);

        switch (type) {
            case 0:
            case 8:
            case 23:
                answerView = holder.blankView;
                break;
            case 1:
            case 24:
                answerView = holder.choiceView;
                break;
            case 2:
            case 28:
                answerView = holder.selectWordView;
                break;
            case 3:
                answerView = holder.connectWordView;
                break;
            case 4:
            case 6:
            case 43:
                answerView = holder.audioView;
                break;
            case 5:
            case 27:
            case 75:
                answerView = holder.judgeView;
                break;
            case 10:
                answerView = holder.applicationView;
                break;
            case 11:
            case 26:
            case 71:
                answerView = holder.matchView;
                break;
            case 12:
            case 72:
                answerView = holder.arrangeView;
                break;
            case 15:
            case 69:
                answerView = holder.verticalView;
                break;
            case 16:
            case 25:
                answerView = holder.listeningSortView;
                break;
            case 17:
            case 30:
                answerView = holder.readingView;
                break;
            case 18:
            case 19:
            case 20:
                answerView = holder.enVoiceView;
                break;
            case 22:
                answerView = holder.newWordView;
                break;
            case 29:
                answerView = holder.tuoshiView;
                break;
            case -2:
                answerView = holder.readingTextView;
                break;
            case 34:
                answerView = holder.riddlesView;
                LogUtil.d(getClass().getSimpleName()
                        + ":invalid questionType " + type);
                break;
            default:
                answerView = null;
                LogUtil.d(getClass().getSimpleName()
                        + ":invalid questionType " + type);
                break;
        }

        // When no type matched, removing null leaves the set unchanged, so every widget is hidden.
        allViews.remove(answerView);
        for (View view : allViews) {
            view.setVisibility(View.GONE);
        }
        if (answerView != null) {
            answerView.setVisibility(View.VISIBLE);
        }
        return answerView;
    }

    /**
     * Receives the row's item when its video summary is tapped.
     */
    public interface OnVideoLayoutClickListener {
        public void onVideoLayoutClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo exampleList);
    }

    /**
     * Receives the item and its readingIndex when a type-21 listening text or a type-22 word
     * detail is tapped.
     */
    public interface ItemClickListener {
        void onItemClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo data, int
                arrangeAnswer);
    }

    /**
     * Package-visible. The type-21 and type-22 tap handlers call it directly, so it must be
     * assigned before those rows are tapped.
     */
    ItemClickListener itemClickListener;

    /**
     * Receives the header position when the tips icon of a "听说" group is tapped.
     */
    public interface OnTipClickListener {
        void onTipClick(int positon);
    }

}
