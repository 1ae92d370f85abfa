/*
 * Binds a pinned-header list of homework questions, one MultiQuestionInfo per row. onItemBound
 * resets a reused row's sub-views, then picks a layout from questionType and sectionType and hands
 * rendering to QuestionFactory, QuestionReadingView or ProblemSolvingContainerView. Section
 * headers come from bindSection and configureHeader, which find the header row through
 * getSectionPosition. The rows share questionList, which replaceData swaps together with the
 * position-keyed answerCache. The suffix and homeworkType setters only affect rows bound after
 * they are called, and the selection, feedback, video and reading clicks go to listeners that may
 * be null.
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

/**
 * Reads every row and header directly from questionList by adapter position, so each position
 * passed in is expected to index into that list.
 */
public class JiangSuTestPreviewHeaderAdapter extends PinnedHeaderAdapter {

    protected Context context;

    /**
     * Holds the list given to the constructor rather than this initial empty list, so replaceData
     * clears and refills the caller's list object.
     */
    protected List<MultiQuestionInfo> questionList = new ArrayList<>();

    protected OnCallbackListener callbackListener;

    private OnVideoActionListener videoListener;
    private OnReadingMoreListener readingMoreListener;
    /**
     * Outer key is the row position and inner array holds that row's typed problem-solving
     * answers, so after a data change the entries only stay correct if replaceData clears them.
     */
    private SparseArray<SparseArray<String>> answerCache = new SparseArray<>();

    /**
     * Overwritten on every onItemBound call with questionId plus suffix. It is only meaningful
     * during the bind that set it, where it serves as the render key for non-application
     * questions.
     */
    private String questionKey;
    /**
     * Starts empty so isFeedbackEnabled and the vacation check compare against a non-null value
     * before setHomeworkType is called.
     */
    private String homeworkType = "";

    /**
     * Read only by bindSection and configureHeader, together with the oral-practice section title,
     * to show the section tip; it defaults to false.
     */
    protected boolean showOralTip;

    private boolean enabled = false;
    /**
     * Appended to questionId to form questionKey. For example, id "123" with suffix "_p" gives
     * "123_p", which lets the same question rendered in two lists use distinct keys.
     */
    private String suffix = "";

    /**
     * The raw list is stored without copying and is treated as a list of MultiQuestionInfo, so it
     * must only contain that type or the casts in binding fail.
     */
    public JiangSuTestPreviewHeaderAdapter(Context context, List list, List<Integer> headerPosition) {
        super(context, list, headerPosition);
        this.context = context;
        this.questionList = list;
    }

    /**
     * Takes effect on the next bind only; rows already on screen keep the key built from the old
     * suffix.
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public View createItemView() {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the list container.
        return View.inflate(context, R.layout.layout_question_math_final_review_item, null);
    }

    @Override
    public ViewHolder createItemHolder(View view) {
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    /**
     * 行内容在onItemBound中绑定
     */
    @Override
    public void bindItem(int position, ViewHolder holder) {
    }

    /**
     * Builds a whole row in fixed stages: selection and feedback controls, click forwarding,
     * correct-rate text, video panel, a reset of all question sub-views, type-specific question
     * rendering, then the header line, tag and local label. Later stages can override visibility
     * set earlier; for example the tag view is finally decided by tagText.
     */
    @Override
    public void onItemBound(int position, ViewHolder viewHolder, View view) {
        // Guards against positions past the end, for example a pinned-list position that is no
        // longer in a list just replaced by replaceData.
        if (questionList == null || position >= questionList.size()) {
            return;
        }

        final MultiQuestionInfo info = questionList.get(position);
        questionKey = info.questionId + suffix;
        ItemHolder holder = (ItemHolder) viewHolder;
        // In select mode the checkbox matching the question kind is shown and both feedback
        // buttons are hidden. Application questions (type 10) use their own icon plus a blank
        // spacer, and all other types use selectIcon.
        if (info.selectMode) {

            if (info.questionType == 10) {
                holder.applicationSelectIcon.setVisibility(View.VISIBLE);
                holder.applicationBlank.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.GONE);
            } else {
                holder.applicationSelectIcon.setVisibility(View.GONE);
                holder.applicationBlank.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.VISIBLE);
            }

            holder.feedbackRightView.setVisibility(View.GONE);
            holder.feedbackView.setVisibility(View.GONE);
        } else {
            // Outside select mode every selection control is hidden; both type branches end with
            // the same visibility.
            if (info.questionType == 10) {
                holder.applicationSelectIcon.setVisibility(View.GONE);
                holder.applicationBlank.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            } else {
                holder.applicationSelectIcon.setVisibility(View.GONE);
                holder.applicationBlank.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            }

            // Sections "0" and "10" get the bottom bar and no side feedback button; other sections
            // show the tag and the right-hand feedback button instead.
            if (TextUtils.equals(info.sectionType, "0")
                    || TextUtils.equals(info.sectionType, "10")) {
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.tagView.setVisibility(View.GONE);
                holder.feedbackRightView.setVisibility(View.GONE);
            } else {
                holder.bottomLayout.setVisibility(View.GONE);

                holder.tagView.setVisibility(View.VISIBLE);

                // 是否显示报错按钮
                holder.feedbackRightView.setVisibility(View.VISIBLE);
            }

            // 是否显示报错按钮
            if (!info.hasFeedback) {
                holder.feedbackView.setVisibility(View.VISIBLE);
            } else {
                holder.feedbackView.setVisibility(View.GONE);
            }

            if (isFeedbackEnabled(info)) {
                holder.feedbackView.setVisibility(View.GONE);
            }
        }

        // Each listener captures the final info of this bind, so a tap reports the question shown
        // at bind time. Rebinding a reused holder replaces the listener, so a stale row is never
        // reported.
        if (info.questionType == 10) {
            holder.applicationSelectIcon.setSelected(info.selected);
            holder.applicationSelectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        } else {
            holder.selectIcon.setSelected(info.selected);
            holder.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
            });
        }

        // 设置是否拦截点击事件
        holder.interceptContainer.setIntercept(info.selectMode);
        holder.interceptContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }

                return true;
            }
        });

        // 报错
        holder.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        holder.feedbackRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        // 正确率
        if (info.sectionType != null && (TextUtils.equals(info.sectionType, "0")
                || TextUtils.equals(info.sectionType, "10"))) {
            holder.rightRateView.setVisibility(View.INVISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);

            if (TextUtils.isEmpty(info.rightRateText)) {
                holder.rightRateView.setText("全国平均正确率" + info.rightRate + "%");
            } else {
                holder.rightRateView.setText(info.rightRateText);
            }
        } else {
            holder.rightRateView.setVisibility(View.INVISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // 相关视频列表
        if (TextUtils.equals(info.sectionType, "0")
                || TextUtils.equals(info.sectionType, "10")
                || info.isTypeSection) {
            String groupKey = questionList.get(position).groupTitle;
            String groupKeyLast = position != 0 ? questionList.get(position - 1).groupTitle : null;
                if (TextUtils.isEmpty(groupKey) || TextUtils.isEmpty(groupKeyLast) || !groupKey.equals(groupKeyLast)) {
                    // 显示视频推荐
                    if (info.hasVideo) {
                        holder.videoLayout.setVisibility(View.VISIBLE);
                        holder.questionCountView.setText("共 " + info.videoQuestionCount + " 题");
                        // Vacation homework hides the selected-count line; otherwise the count is
                        // shown with an HTML-coloured number, for example "已选 3 题" with the 3
                        // highlighted.
                        if (TextUtils.equals("homework_type_vacation", getHomeworkType())) {
                            holder.questionCountSelected.setVisibility(View.GONE);
                        } else {
                            holder.questionCountSelected.setVisibility(View.VISIBLE);
                            String selected = "已选 <font color=\"#01affe\"><b>" + info.selectedCount + "</b></font> 题";
                            StringUtils.setHtmlText(holder.questionCountSelected, selected);
                        }
                        holder.packageName.setText(info.packageName);
                        // videoDuration is formatted by DateUtils, and the cover is loaded with a
                        // 6-unit corner radius; tapping the cover, not the whole panel, triggers
                        // the video listener.
                        holder.videoLength.setText(DateUtils.formatDuration(info.videoDuration));
                        ImageUtil.displayRoundedImage(info.videoCoverUrl, 6, holder.videoCover, 0);
                        holder.videoCover.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (videoListener != null) {
                                    videoListener.onVideoAction(info);
                                }
                            }
                        });
                    } else {
                        holder.videoLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.videoLayout.setVisibility(View.GONE);
                }
        } else {
            holder.videoLayout.setVisibility(View.GONE);
        }

        // Reused holders keep the visibility of the previous row, so every optional question view
        // is reset here before one type branch turns its own views back on; skipping this leaves
        // panels from other question types visible.
        holder.questionSelectLayout.setVisibility(View.GONE);
        holder.arrangeQuestion.setVisibility(View.GONE);
        holder.arrangeQuestionSelect.setVisibility(View.GONE);
        holder.questionText.setVisibility(View.VISIBLE);
        holder.applicationLayout.setVisibility(View.GONE);
        holder.listeningSortLayout.setVisibility(View.GONE);
        holder.readingView.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.riddlesView.setVisibility(View.GONE);
        holder.chineseReadingLayout.setVisibility(View.GONE);

        // 阅读题题型跟其他题型不一样，需要特殊处理
        if (info.questionType == 17 || info.questionType == 30 || (info.questionType == 13 && !TextUtils.equals(info.sectionType, "1")) || info.questionType == 56) {
            holder.questionText.setVisibility(View.GONE);
            holder.readingView.setVisibility(View.VISIBLE);
            holder.makeSentenceView.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.readingView.setShowTitle(false);
            holder.readingView.setShowRate(false);
            holder.readingView.bindItems(info.readingInfo, position);
        } else {
            // Only the first child of a reading (parent type 13/36/44) or sentence (parent type
            // 43) group shows the parent's passage above it. Later children rely on the earlier
            // reset to keep chineseReadingLayout hidden.
            if (isReadingGroupStart(position)) {
                holder.chineseReadingLayout.setVisibility(View.VISIBLE);
                MultiQuestionInfo contentInfo = info.parentInfo;
                holder.readingText.getPageBuilder(contentInfo.readingContent).build();
                // readingType 3 adds a "more" button that reports the parent info, not the child
                // row, to the reading-more listener.
                if (contentInfo.readingType == 3) {
                    holder.readingMoreView.setVisibility(View.VISIBLE);
                    holder.readingMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readingMoreListener != null) {
                                readingMoreListener.onReadingMore(contentInfo);
                            }
                        }
                    });
                } else {
                    holder.readingMoreView.setVisibility(View.GONE);
                }
            } else if (isSentenceGroupStart(position)) {
                holder.chineseReadingLayout.setVisibility(View.VISIBLE);
                MultiQuestionInfo contentInfo = info.parentInfo;
                holder.readingText.getPageBuilder(contentInfo.sentenceContent).build();
                holder.readingMoreView.setVisibility(View.GONE);
            }

            // type为3,74的时候显示连句成篇题布局
            if (info.questionType == 3 || info.questionType == 74) {
                holder.makeSentenceView.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.makeSentenceText.setVisibility(View.VISIBLE);

                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, position + "", view, holder.optionsLayout, holder.makeSentenceText);
            } else {
                // 其他题适配
                if (info.questionType == 10) {  // 应用题特殊处理
                    holder.applicationLayout.setVisibility(View.VISIBLE);
                    holder.questionText.setVisibility(View.GONE);

                    holder.bottomLayout.setVisibility(View.GONE);
                    holder.makeSentenceView.setVisibility(View.GONE);

                    ProblemSolvingBeans bean = info.problemSolving;
                    holder.resolveCountView.setText(bean.solutionCount + "种解法");

                    if (TextUtils.isEmpty(info.rightRateText)) {
                        holder.applicationRightRate.setText("全国平均正确率" + info.rightRate + "%");
                    } else {
                        holder.applicationRightRate.setText(info.rightRateText);
                    }
                    // The rate text is filled but the view is then hidden, so rightRateText has no
                    // visible effect here.
                    holder.applicationRightRate.setVisibility(View.GONE);

                    // The application feedback button uses the same isFeedbackEnabled rule as the
                    // main button: it is hidden when the rule returns true and shown with a click
                    // listener otherwise.
                    if (isFeedbackEnabled(info)) {
                        holder.applicationFeedbackView.setVisibility(View.GONE);
                    } else {
                        holder.applicationFeedbackView.setVisibility(View.VISIBLE);

                        holder.applicationFeedbackView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callbackListener != null) {
                                    callbackListener.onQuestionFeedback(info);
                                }
                            }
                        });
                    }

                    // The key includes the position, for example "detail-application-parent3", so
                    // each row's stem is built under its own key.
                    String key = "detail-application-parent" + position;
                    holder.applicationText.getPageBuilder(view, key, bean.content)
                            .setTextSize(16 * Const.DENSITY)
                            .setEditable(false).build();

                    // A fresh answer map is created per position when none exists or when the
                    // existing one is empty. Non-empty maps survive rebinding, so answers typed
                    // into the problem-solving view are kept while scrolling. The cache is keyed
                    // by position and is cleared by replaceData.
                    SparseArray<String> sparseArray = answerCache.get(position);
                    if (sparseArray == null || sparseArray.size() <= 0) {
                        answerCache.put(position, new SparseArray<String>());
                    }

                    // The whole answerCache is passed along with this position and this adapter,
                    // so the container reads and writes the inner array created just above for
                    // this row.
                    holder.problemContainer.renderQuestions(0, view, bean, position, answerCache, true, this, false);
                } else {
                    holder.makeSentenceText.setVisibility(View.GONE);
                    // Falls back to an empty key when questionKey is empty; all branches below
                    // pass this same key to QuestionFactory.
                    String key = "";
                    if (!TextUtils.isEmpty(questionKey)) {
                        key = questionKey;
                    }

                    // Listening-sort types render their sub-view into listeningSortLayout and hide
                    // the option and sentence areas.
                    if (info.questionType == 16 || info.questionType == 25 || info.questionType == 73) {
                        holder.listeningSortLayout.setVisibility(View.VISIBLE);
                        holder.makeSentenceView.setVisibility(View.GONE);
                        holder.optionsLayout.setVisibility(View.GONE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.listeningSortLayout, null);
                    } else if (info.questionType == 2
                            || info.questionType == 28
                            || info.questionType == 64) {
                        holder.makeSentenceView.setVisibility(View.VISIBLE);
                        holder.optionsLayout.setVisibility(View.VISIBLE);

                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.questionSelectLayout, holder.optionsLayout);

                    } else if (info.questionType == 12 || info.questionType == 72) {
                        holder.questionText.setVisibility(View.GONE);

                        holder.questionSelectLayout.setVisibility(View.GONE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.interceptContainer, holder.optionsLayout);
                    } else if (info.questionType == 18 || info.questionType == 19 || info.questionType == 20) {
                        holder.questionText.setVisibility(View.GONE);
                        holder.makeSentenceView.setVisibility(View.GONE);
                        holder.makeSentenceText.setVisibility(View.GONE);
                        holder.voiceView.setVisibility(View.VISIBLE);
                        holder.optionsLayout.setVisibility(View.GONE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.voiceView, null);
                    } else if (info.questionType == 34) { // 谜语题
                        holder.questionText.setVisibility(View.GONE);
                        holder.makeSentenceView.setVisibility(View.GONE);
                        holder.makeSentenceText.setVisibility(View.GONE);
                        holder.optionsLayout.setVisibility(View.GONE);
                        holder.riddlesView.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.riddlesView, null);
                    } else {
                        holder.makeSentenceView.setVisibility(View.GONE);
                        holder.optionsLayout.setVisibility(View.GONE);
                        holder.makeSentenceText.setVisibility(View.GONE);
                        holder.questionSelectLayout.setVisibility(View.GONE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionText, key, view, holder.questionSelectLayout, null);
                    }
                }
            }
        }

        holder.previewHeaderLayout.setVisibility(View.VISIBLE);
        // Numbering is 1-based from the row position: position 0 with type name "填空" shows "1.填空".
        holder.questionTypeView.setText((position + 1) + "." + info.questionTypeName);
        holder.assignedView.setVisibility(info.assignedStatus == 1 ? View.VISIBLE : View.GONE);
        // An empty tagText hides the tag even when the section logic above showed it. Levels 0 to
        // 7 each pick a matching outline drawable and text colour, and any other level falls back
        // to the level 4 style.
        if (TextUtils.isEmpty(info.tagText)) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(info.tagText);

            switch (info.tagLevel) {
                case 0:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5722_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5722));

                    break;

                case 1:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff9800_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff9800));

                    break;

                case 2:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ffcd00_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ffcd00));

                    break;

                case 3:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00ccc0_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_00ccc0));

                    break;

                case 4:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));

                    break;

                case 5:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_5e76fe_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_5e76fe));

                    break;

                case 6:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5c5c_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5c5c));

                    break;

                case 7:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_a931be_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_a931be));

                    break;

                default:
                    holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    holder.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
            }
        }

        // 本地题
        if (!TextUtils.isEmpty(info.localText)) {
            holder.localView.setText(info.localText);
            holder.localView.setVisibility(View.VISIBLE);
        } else {
            holder.localView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Nothing is held per row outside answerCache, so releasing a row does no work.
     */
    public void releaseItem(int position, ViewHolder viewHolder) {

    }

    /**
     * Used for the count on both the inline and the pinned section header; for example, 12 becomes
     * "12道".
     */
    protected String formatCount(final int count) {
        return count + "道";
    }

    /**
     * Looks up every sub-view once per inflated row, so onItemBound only changes visibility and
     * content without new lookups.
     */
    public static class ItemHolder extends ViewHolder {

        View previewHeaderLayout;
        View assignedView;
        TextView questionTypeView;

        public ImageView selectIcon;
        public ImageView applicationSelectIcon;
        public View applicationBlank;
        public TextView tagView;

        public TextView feedbackView;
        public TextView feedbackRightView;

        public QuestionTextView questionText;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
        public RiddlesView riddlesView;
        public LinearLayout listeningSortLayout;
        public LinearLayout questionSelectLayout;
        public LinearLayout contentPanel;
        public TextView rightRateView;
        public InterceptLayout interceptContainer;
        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        public ArrangeResultLayout arrangeQuestionSelect;
        public ArrangeResultLayout arrangeQuestion;
        /**
         * Private but still reachable from the enclosing adapter, which sets its visibility and
         * passes it to QuestionFactory.
         */
        private final QuestionTextView makeSentenceText;
        public LinearLayout bottomLayout;

        public View videoLayout;
        public ImageView videoCover;
        public TextView videoLength;
        public TextView packageName;
        public TextView questionCountView;
        public TextView questionCountSelected;
        TextView localView;

        public View applicationLayout;
        public QuestionTextView applicationText;
        public TextView applicationFeedbackView;
        public TextView applicationRightRate;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountView;

        QuestionTextView readingText;
        LinearLayout chineseReadingLayout;
        TextView readingMoreView;

        public ItemHolder(View v) {

            selectIcon = (ImageView) v.findViewById(R.id.tv_select);
            applicationSelectIcon = (ImageView) v.findViewById(R.id.tv_application_select);
            applicationBlank = v.findViewById(R.id.application_edit_blank);
            tagView = (TextView) v.findViewById(R.id.tv_tag);

            feedbackView = (TextView) v.findViewById(R.id.tv_feedback);
            questionText = (QuestionTextView) v.findViewById(R.id.qtv);
            questionSelectLayout = (LinearLayout) v.findViewById(R.id.ll_question_select);
            contentPanel = (LinearLayout) v.findViewById(R.id.ll_contentPanel);
            rightRateView = (TextView) v.findViewById(R.id.tv_right_rate);
            interceptContainer = (InterceptLayout) v.findViewById(R.id.ll_container);
            arrangeQuestion = (ArrangeResultLayout) v.findViewById(R.id.ar_question);
            arrangeQuestionSelect = (ArrangeResultLayout) v.findViewById(R.id.ar_question_select);
            makeSentenceView = (TextView) v.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) v.findViewById(R.id.mb_options);
            makeSentenceText = (QuestionTextView) v.findViewById(R.id.qtv_make_sentence);
            bottomLayout = (LinearLayout) v.findViewById(R.id.ll_bottom);
            feedbackRightView = (TextView) v.findViewById(R.id.tv_feedback_r);

            applicationLayout = v.findViewById(R.id.layout_question_application);
            applicationText = (QuestionTextView) v.findViewById(R.id.qtv_application);
            applicationFeedbackView = (TextView) v.findViewById(R.id.tv_application_feedback);
            applicationRightRate = (TextView) v.findViewById(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView)
                    v.findViewById(R.id.id_problem_container);
            resolveCountView = (TextView) v.findViewById(R.id.question_application_resolve_count);

            listeningSortLayout = (LinearLayout) v.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) v.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) v.findViewById(R.id.ll_en_voice);

            videoLayout = v.findViewById(R.id.video_layout);
            videoCover = (ImageView) v.findViewById(R.id.video_cover);
            videoLength = (TextView) v.findViewById(R.id.video_len);
            packageName = (TextView) v.findViewById(R.id.pkg_name);
            questionCountView = (TextView) v.findViewById(R.id.question_count);
            questionCountSelected = (TextView) v.findViewById(R.id.question_count_selected);

            previewHeaderLayout = v.findViewById(R.id.rl_preview_header);
            assignedView = v.findViewById(R.id.tv_assigned);
            questionTypeView = (TextView) v.findViewById(R.id.tv_question_type);

            riddlesView = (RiddlesView) v.findViewById(R.id.ll_riddles);

            localView = v.findViewById(R.id.tv_local);

            readingText = v.findViewById(R.id.qt_reading);
            chineseReadingLayout = v.findViewById(R.id.ll_ch_reading);
            readingMoreView = v.findViewById(R.id.reading_more);
        }
    }

    /**
     * Holds the three views of a section header: the title, the question count and the optional
     * tip.
     */
    public static class HeaderViewHolder extends ViewHolder {

        public TextView title;
        public TextView totalCount;
        public View tipView;

        public HeaderViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_section_title);
            totalCount = (TextView) view.findViewById(R.id.tv_section_total_count);
            tipView = view.findViewById(R.id.tv_section_tip);
        }
    }

    /**
     * Returns true when the row is in section "1", has a parent of type 13, 36 or 44, and is at
     * position 0 or follows a row whose parent differs. For example, rows 2 and 3 under parent id
     * "p1" of type 13 give true for row 2 and false for row 3.
     */
    private boolean isReadingGroupStart(int position) {
        MultiQuestionInfo item = questionList.get(position);
        if (!TextUtils.equals(item.sectionType, "1")) {
            return false;
        }

        if (item.parentInfo == null
                || (item.parentInfo.questionType != 13
                && item.parentInfo.questionType != 36
                && item.parentInfo.questionType != 44)) {
            return false;
        }

        if (position == 0) {
            return true;
        }

        MultiQuestionInfo preItem = questionList.get(position - 1);
        // The previous item is treated as a continuation only if its parent has the same type and
        // the same id.
        if (preItem.parentInfo == null || preItem.parentInfo.questionType != item.parentInfo.questionType || !TextUtils.equals(item.parentInfo.questionId, preItem.parentInfo.questionId)) {
            return true;
        }

        return false;
    }

    /**
     * Same grouping rule as isReadingGroupStart but only for parent type 43, whose sentenceContent
     * is shown instead of readingContent.
     */
    private boolean isSentenceGroupStart(int position) {
        MultiQuestionInfo item = questionList.get(position);
        if (!TextUtils.equals(item.sectionType, "1")) {
            return false;
        }

        if (item.parentInfo == null
                || item.parentInfo.questionType != 43) {
            return false;
        }

        if (position == 0) {
            return true;
        }

        MultiQuestionInfo preItem = questionList.get(position - 1);
        if (preItem.parentInfo == null || preItem.parentInfo.questionType != 43 || !TextUtils.equals(item.parentInfo.questionId, preItem.parentInfo.questionId)) {
            return true;
        }

        return false;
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
     * Out-of-range positions are clamped to the last row. The title source depends on the section:
     * sections "0", "10" and type sections use sectionTitle, sections "1" and "2" use groupTitle,
     * and any other section uses title.
     */
    @Override
    public void bindSection(int position, ViewHolder viewHolder) {
        if (position >= questionList.size()) {
            position = questionList.size() - 1;
        }
        final HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
        final MultiQuestionInfo questionInfo = questionList.get(position);

        if (!TextUtils.equals(questionInfo.sectionType, "0")
                && !TextUtils.equals(questionInfo.sectionType, "10")
                && !questionInfo.isTypeSection) {

            if (TextUtils.equals(questionInfo.sectionType, "1")
                    || TextUtils.equals(questionInfo.sectionType, "2")) {

                holder.title.setText(questionInfo.groupTitle);
            } else {
                holder.title.setText(questionInfo.title);
            }
        } else {
            holder.title.setText(questionInfo.sectionTitle);
        }
        String content = formatCount(questionInfo.questionCount);
        holder.totalCount.setText(content);

        // The tip shows only for the oral-practice section title and only when showOralTip is set.
        if (TextUtils.equals(questionInfo.sectionTitle, "口算练习") && showOralTip) {
            holder.tipView.setVisibility(View.VISIBLE);
        } else {
            holder.tipView.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a row to the index of its section header row in three ways. Sections "0", "10" and type
     * sections scan for the first row with the same sectionTitle. Section "1" searches by group
     * title. Any other section searches by headerTitle.
     */
    @Override
    public int getSectionPosition(int position) {
        int index = position;
        if (index >= questionList.size()) {
            index = questionList.size() - 1;
        }
        if (TextUtils.equals(questionList.get(index).sectionType, "0")
                || TextUtils.equals(questionList.get(index).sectionType, "10")
                || questionList.get(index).isTypeSection) {
            String title = questionList.get(index).sectionTitle;
            // The clamped row itself has the title being compared, so the scan returns at the
            // latest when it reaches that row.
            for (int i = 0; i < questionList.size(); i++) {
                if (TextUtils.equals(questionList.get(i).sectionTitle, title)) {
                    return i;
                }
            }
        } else if (TextUtils.equals(questionList.get(index).sectionType, "1")){
            // 以分组标题作为查找条件，定位分组头所在的位置
            MultiQuestionInfo multiQuestionInfo = new MultiQuestionInfo();
            MultiQuestionInfo m = questionList.get(index);
            m.title = m.groupTitle;
            multiQuestionInfo.title = m.groupTitle;
            return questionList.indexOf(multiQuestionInfo);
        } else {
            return findIndexByTitle(index);
        }
        return 0;
    }

    /**
     * Builds a probe whose title is the row's headerTitle and returns the first row equal to it
     * under MultiQuestionInfo.equals, or -1 when none is equal.
     */
    protected int findIndexByTitle(int index) {
        MultiQuestionInfo multiQuestionInfo = new MultiQuestionInfo();
        multiQuestionInfo.title = questionList.get(index).headerTitle;
        return questionList.indexOf(multiQuestionInfo);
    }

    /**
     * Clears answerCache together with the list because the cache is keyed by position; otherwise
     * answers typed for an old row would show up under whichever new question takes that position.
     */
    public void replaceData(List<MultiQuestionInfo> data) {
        if (questionList == null) {
            questionList = new ArrayList<>();
        }

        questionList.clear();
        answerCache.clear();
        if (data != null) {
            questionList.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Fills the pinned header for the row at the top of the list. It finds the header row through
     * getSectionPosition and takes the title and count from that row, but the isTypeSection check
     * reads the clamped row at position.
     */
    @Override
    public void configureHeader(View view, int position) {
        if (position >= questionList.size()) {
            position = questionList.size() - 1;
        }
        TextView title = (TextView) view.findViewById(R.id.tv_section_title);
        TextView totalCount = (TextView) view.findViewById(R.id.tv_section_total_count);
        View tipView = view.findViewById(R.id.tv_section_tip);
        int headerIndex = getSectionPosition(position);
        MultiQuestionInfo questionInfo = questionList.get(headerIndex);
        if (!TextUtils.equals(questionInfo.sectionType, "0")
                && !TextUtils.equals(questionInfo.sectionType, "10")
                && !questionList.get(position).isTypeSection) {

            if (TextUtils.equals(questionInfo.sectionType, "1")
                    || TextUtils.equals(questionInfo.sectionType, "2")) {

                title.setText(questionInfo.groupTitle);
            } else {
                title.setText(questionInfo.title);
            }
        } else {
            title.setText(questionInfo.sectionTitle);
        }

        String content = formatCount(questionInfo.questionCount);
        totalCount.setText(content);

        if (TextUtils.equals(questionInfo.sectionTitle, "口算练习") && showOralTip) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the question whose video cover was tapped in the video recommendation panel.
     */
    public interface OnVideoActionListener {
        void onVideoAction(MultiQuestionInfo info);
    }

    /**
     * Receives the parent passage info, not the child row, when the "more" button of a reading
     * group is tapped.
     */
    public interface OnReadingMoreListener {
        void onReadingMore(MultiQuestionInfo info);
    }

    /**
     * Set before binding, since click listeners read this field when tapped and ignore taps while
     * it is null.
     */
    public void setCallbackListener(OnCallbackListener adapterListener) {
        this.callbackListener = adapterListener;
    }

    public void setVideoListener(OnVideoActionListener listener) {
        this.videoListener = listener;
    }

    public void setReadingMoreListener(OnReadingMoreListener listener) {
        this.readingMoreListener = listener;
    }

    /**
     * Controls the vacation check for the selected-count line and the isFeedbackEnabled result;
     * rows already bound keep their state until rebound.
     */
    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }

    public String getHomeworkType() {
        return homeworkType;
    }

    /**
     * Returns true only when homeworkType is one of the three listed values and the question has a
     * type name. Callers hide the feedback buttons when it returns true.
     */
    public boolean isFeedbackEnabled(MultiQuestionInfo info) {

        return (TextUtils.equals("50", getHomeworkType())
                || TextUtils.equals("homework_type_math_generic_new", getHomeworkType())
                || TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", getHomeworkType()))
                && (!TextUtils.isEmpty(info.questionTypeName));
    }
}
