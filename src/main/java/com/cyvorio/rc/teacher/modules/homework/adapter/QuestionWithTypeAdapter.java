/*
 * Turns a list of homework questions into list rows, using two row kinds: a sentence-blank row for
 * questionType 60 and a general question row for every other type. The general row inflates one of
 * two layouts. In a reading category it uses a compact reading-item layout and returns early.
 * Otherwise it uses a multi-part layout: most optional sub-views are reset to hidden, then the
 * ones each questionType needs are shown, and most content is handed to
 * QuestionFactory.dispatchQuestionWithSubView. Per-position state (selectedOptions, blankAnswers)
 * lives in the adapter so it survives view recycling, and clicks are forwarded to the listener
 * fields.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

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

/**
 * ListView adapter with two view types; each bind method reuses a convertView only through the
 * holder stored in its tag.
 */
public class QuestionWithTypeAdapter extends SingleTypeAdapter<OnlineHomeworkDetail.Question> {


    /**
     * When true, the average right rate and next arrow are shown and a row tap reaches
     * itemClickListener; it also gates the step pass views of application questions.
     */
    private boolean answerMode;
    /**
     * Only the value 1 makes the exam score visible and fills it with questionScore.
     */
    private int scoreType;
    /**
     * Forwarded to setRateVisible on reading-category rows only.
     */
    private boolean readingFlag;

    /**
     * Called with the row's question when the micro-lesson pack header is tapped; taps are ignored
     * while it is null.
     */
    private OnVideoLayoutClickListener videoClickListener;

    /**
     * Receives the row position from the listen text, the whole row, the submitted-content link
     * and the reading item view.
     */
    private QuestionAdapter.OnItemClickListener itemClickListener;

    /**
     * Handed to the solution container of application (type 10) rows on every bind.
     */
    private ProblemSolvingContainerView.OnFbChildItemClickListener fbChildClickListener;

    private OnTipClickListener tipClickListener;
    /**
     * Copied into question.hint at the start of every general-row bind.
     */
    private String subjectTag;

    @Override
    public int getItemViewType(int position) {
        // Type 60 maps to view type 1 (sentence-blank row); every other type uses the superclass
        // value. ListView expects values below getViewTypeCount(), so a new type here also needs a
        // higher count.
        if (((OnlineHomeworkDetail.Question) getItem(position)).questionType == 60) {
            return 1;

        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Protected, so the adapter is created through a subclass, which can override getItemLayoutId
     * or bindBlankView.
     */
    protected QuestionWithTypeAdapter() {
        super(null);
    }

    /**
     * Selection per row position for reading rows; a position with no entry gets -1 before
     * binding.
     */
    private SparseArray<Integer> selectedOptions;

    /**
     * A reading category switches the general row to the reading layout; the value "-10" also
     * swaps the index to pageIndex and hides the question count.
     */
    private String category;

    /**
     * Outer key is the row position; the inner map holds blank answers of an application question
     * and is passed whole to the solution container, so the answers outlive recycled views.
     */
    private SparseArray<SparseArray<String>> blankAnswers = new SparseArray<SparseArray<String>>();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView only hands back a convertView of the same view type, so each bind method can
        // cast the tag to its own holder class.
        if (getItemViewType(position) == 1) {
            convertView = bindBlankView(position, convertView, parent);
        } else {
            convertView = bindQuestionView(position, convertView, parent);
        }

        return convertView;
    }

    /**
     * Builds or reuses the holder, then binds in a fixed order: reading shortcut, index, pack
     * header, rate and score, the visibility reset, the per-type branch, click handling, the
     * submitted-state swap and finally the group header. The reset must run before the type
     * branch, or a recycled row would keep views from its previous question type.
     */
    private View bindQuestionView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        final OnlineHomeworkDetail.Question question = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is picked from category only at inflation, while a recycled view is
            // reused as is, so category is expected to stay the same while rows are on screen.
            if (!TextUtils.isEmpty(category) && Utils.isReadingCategory(category)) {
                view = View.inflate(context, R.layout.layout_reading_question_item, null);
                holder.readingItemView = (QuestionReadingItemView) view;
                holder.readingDivider =  view.findViewById(R.id.reading_question_divider);
            } else {
                view = View.inflate(context, getItemLayoutId(), null);
                holder.itemRoot = view.findViewById(R.id.rl_item);
                holder.containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.questionText = (QuestionTextView) view.findViewById(R.id.qtv);
                holder.questionSelectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
                holder.indexText = (TextView) view.findViewById(R.id.index_txt);
                holder.averageRightRateText = (TextView) view.findViewById(R.id.average_right_rate_txt);
                holder.makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
                holder.optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options); // 整句选择
                holder.nextArrow = view.findViewById(R.id.next_arrow);
                holder.makeSentenceQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence); // 整句选择
                holder.examScoreText = (TextView) view.findViewById(R.id.tv_exam_score); // 考试分数
                holder.arrangeResultLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
                holder.arrangeSelectLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
                holder.problemContainer = view.findViewById(R.id.id_problem_container);
                holder.applicationLayout = view.findViewById(R.id.layout_question_application);
                holder.resolveCountText = (TextView) view.findViewById(R.id.question_application_resolve_count);
                holder.stepPassView = view.findViewById(R.id.step_pass_rate);
                holder.passRateDivider = view.findViewById(R.id.pass_rate_divider);
                holder.applicationRightRateText = (TextView) view.findViewById(R.id.application_right_rate);
                holder.groupItem = view.findViewById(R.id.group_item);
                holder.modelNameText = holder.groupItem.findViewById(R.id.model_name);
                holder.questionCountText = holder.groupItem.findViewById(R.id.question_count);
                holder.listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
                holder.readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
                holder.voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
                holder.questionTipsImage = (ImageView) view.findViewById(R.id.tv_question_tips);
                holder.listenText = (TextView) view.findViewById(R.id.tv_listen_text);
                holder.readingContentView = view.findViewById(R.id.tv_reading_content);
                // The text and gravity the layout defines are saved once so that the submitted
                // branch can restore them after a type 48 row has overwritten them on a recycled
                // view.
                holder.readingContentText = ((TextView) holder.readingContentView).getText();
                holder.readingContentGravity = ((LinearLayout.LayoutParams) holder.readingContentView.getLayoutParams()).gravity;
                holder.videoItemRoot = (RelativeLayout) view.findViewById(R.id.rl_video_item_root);
                holder.videoPicImage = (ImageView) view.findViewById(R.id.iv_video_pic);
                holder.videoNameText = (TextView) view.findViewById(R.id.tv_video_name);
                holder.videoRightRateText = (TextView) view.findViewById(R.id.tv_video_right_rate);
                holder.videoTimeText = (TextView) view.findViewById(R.id.tv_video_time);
                holder.videoCountText = (TextView) view.findViewById(R.id.tv_video_count);
                holder.riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
                holder.courseSectionNameText = (TextView) view.findViewById(R.id.tv_courseSectionName);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Mutates the model itself on each bind, not only the view.
        question.hint = subjectTag;
        if (!TextUtils.isEmpty(category) && Utils.isReadingCategory(category)) {
            // Seeds -1 so that readingItemView finds an entry for every bound position.
            if (selectedOptions.get(position) == null) {
                selectedOptions.put(position, -1);
            }
            // The first reading row has no divider above it; every later row shows one.
            holder.readingDivider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.readingItemView.bindData(question, position, selectedOptions, parent, itemClickListener);
            holder.readingItemView.setRateVisible(readingFlag);
            // Reading rows skip all remaining binding, including the row click listener set
            // further down.
            return view;
        }

        // Model items show their pageIndex; others show a 1-based position, so position 0 displays
        // "1".
        if (question.isModelItem) {
            holder.indexText.setText("" + question.pageIndex);
        } else {
            holder.indexText.setText("" + (position + 1));
        }

        // The pack header appears only on the first row of a run with the same categoryId; with
        // categoryIds A, A, B it shows at positions 0 and 2.
        if (question.questionPackType == 1 && isFirstInGroup(position)) {
            //微课组
            holder.videoItemRoot.setVisibility(View.VISIBLE);
            holder.videoNameText.setText(question.packName);
            // When the pack rate is NaN the rate text is not set.
            if (!Double.isNaN(question.packAvgRightRate)) {
                holder.videoRightRateText.setText("平均正确率" + question.packAvgRightRate + "%");
            }
            holder.videoCountText.setText("共" + question.packQuestionNum + "题");
            if (question.packBody != null) {
                holder.videoTimeText.setText(DateUtils.formatDuration(question.packBody.timeLength));
                ImageUtil.displayImage(question.packBody.videoCover,holder.videoPicImage, R.drawable.default_headphoto_img);
            }
            holder.videoItemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoClickListener != null) {
                        videoClickListener.onVideoLayoutClick(question);
                    }
                }
            });
        } else {
            holder.videoItemRoot.setVisibility(View.GONE);
        }

        String s;
        // selectedIndex carries the average right rate; a negative value means no student has
        // submitted. For 85, the formatted string receives "85" and "%" is appended.
        if (question.selectedIndex < 0) {
            s = "暂无学生提交";

        } else {
            s = String.format(context.getString(R.string.average_right_rate), "" + question.selectedIndex) + "%";
        }
        holder.averageRightRateText.setText(s);

        holder.averageRightRateText.setVisibility(answerMode ? View.VISIBLE : View.GONE);

        // Any other scoreType leaves the score view's visibility untouched.
        if (scoreType == 1) {
            holder.examScoreText.setVisibility(View.VISIBLE);
            holder.examScoreText.setText(question.questionScore);
        }

        // Resets shared sub-views to a neutral state. makeSentenceText, optionsLayout and
        // makeSentenceQuestionText are not reset here; the type branches set them instead.
        holder.questionSelectLayout.setVisibility(View.GONE);
        holder.arrangeResultLayout.setVisibility(View.GONE);
        holder.arrangeSelectLayout.setVisibility(View.GONE);
        holder.questionText.setVisibility(View.VISIBLE);
        holder.problemContainer.setVisibility(View.GONE);
        holder.applicationLayout.setVisibility(View.GONE);
        holder.applicationRightRateText.setVisibility(View.GONE);
        holder.nextArrow.setVisibility(View.VISIBLE);
        holder.stepPassView.setVisibility(View.GONE);
        holder.passRateDivider.setVisibility(View.GONE);
        holder.readingView.setVisibility(View.GONE);
        holder.listeningSortLayout.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.listenText.setVisibility(View.GONE);
        holder.riddlesView.setVisibility(View.GONE);

        // When hasAnswer is set, the analysis text fills the course section line.
        if (question.hasAnswer) {
            holder.courseSectionNameText.setVisibility(View.VISIBLE);
            holder.courseSectionNameText.setText(question.analysis);
        } else {
            holder.courseSectionNameText.setVisibility(View.GONE);
        }


        // For these types the two sub-views given to the factory are the options layout and the
        // sentence-choice text.
        if (question.questionType == 3 || question.questionType == 74) {
            //句子整句
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.makeSentenceQuestionText.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.optionsLayout, holder.makeSentenceQuestionText);
        } else if (question.questionType == 2 || question.questionType == 28) {
            //选词填空 + 选词填空(复合)
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.questionSelectLayout, holder.optionsLayout);
        } else if (question.questionType == 12 || question.questionType == 72) {
            //断句
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.questionText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            holder.optionsLayout.setVisibility(View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.containerLayout, holder.optionsLayout);
        } else if (question.questionType == 21) {
            if (answerMode) {
                //听后选择
                holder.averageRightRateText.setVisibility(View.VISIBLE);
                holder.questionText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.averageRightRateText.getLayoutParams();
                layoutParams.setMargins(UIUtils.dip2px(30), 0, 0, 0);
                holder.averageRightRateText.setLayoutParams(layoutParams);
                holder.itemRoot.setPadding(0, 0, 0, 0);
            } else {
                holder.listenText.setVisibility(View.VISIBLE);
                holder.questionText.setVisibility(View.GONE);
                holder.listenText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A tap is ignored while itemClickListener is not set.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        } else if (question.questionType == 16 || question.questionType == 25
                || question.questionType == 73) {
            //听后排序、排序、排序（复合）
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.listeningSortLayout.setVisibility(View.VISIBLE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.listeningSortLayout, null);
        } else if (question.questionType == 17 || question.questionType == 30) {
            // 听后朗读跟读、句子跟读
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.questionText.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.readingView.setVisibility(View.VISIBLE);
            holder.readingView.setShowRate(false);
            holder.readingView.setShowTitle(false);
            holder.readingView.bindHomeworkInfo(question.readingHomework);
        } else if (question.questionType == 18 || question.questionType == 19
                || question.questionType == 20) {
            //听音选择、听音判断、连线题
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.questionText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.voiceView.setVisibility(View.VISIBLE);
            holder.voiceView.setShowTitle(true);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.voiceView, null);
        } else if (question.questionType == 10) {
            //应用题
            if ((parent instanceof NewPinnedHeaderListView) && ((NewPinnedHeaderListView) parent).measuring) {
                return view; // 在measuring 的情况下不绘制解法
            }
            holder.averageRightRateText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.problemContainer.setVisibility(View.VISIBLE);
            holder.stepPassView.setVisibility(View.VISIBLE);
            holder.passRateDivider.setVisibility(View.VISIBLE);
            // Type 10 questions are dereferenced without a check, so they must carry
            // problemSolving.
            ProblemSolvingBeans problemSolving = question.problemSolving;
            int count = problemSolving.solutionCount;//解法总数
            holder.resolveCountText.setText(count + "种解法");//设置解法数量
            holder.applicationLayout.setVisibility(View.VISIBLE);
            holder.stepPassView.setData(problemSolving);//设置步骤通过率
            if (question.selectedIndex < 0) {
                s = "暂无学生提交";

            } else {
                s = String.format(context.getString(R.string.average_right_rate), "" + question.selectedIndex) + "%";
            }
            holder.applicationRightRateText.setText(s);
            holder.applicationRightRateText.setVisibility(answerMode ? View.VISIBLE : View.GONE);
            // Outside answer mode the step pass view and divider that were just shown are hidden
            // again.
            if (!answerMode) {
                holder.stepPassView.setVisibility(View.GONE);
                holder.passRateDivider.setVisibility(View.GONE);
            }

            // The page key includes the position, so each row builds its own page; the text is 16
            // dp and read-only.
            holder.questionText.getPageBuilder(parent, "detail-application-parent" + position, problemSolving.content).setTextSize(Const.DP_1 * 16).setEditable(false).build();
            // A missing or empty answer map is replaced with a fresh empty one, so renderQuestions
            // always finds an entry for this position.
            SparseArray<String> map = blankAnswers.get(position);
            if (map == null || map.size() <= 0) {
                blankAnswers.put(position, new SparseArray<String>());
            }
            // Receives the whole answer map plus the position, the adapter itself and the answer
            // mode.
            holder.problemContainer.renderQuestions(1, parent, problemSolving, position, blankAnswers, true, this, answerMode);
            holder.problemContainer.setOnFbChildItemClickListener(fbChildClickListener);
        } else if (question.questionType == 34) {
            // 谜语
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            holder.questionText.setVisibility(View.GONE);
            holder.riddlesView.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.riddlesView, null);
        } else {
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.optionsLayout.setVisibility(View.GONE);
            QuestionFactory.dispatchQuestionWithSubView(question, holder.questionText,
                    position + "", parent, holder.questionSelectLayout, null);
        }

        // Same condition the row click checks below, so the arrow is shown exactly when a tap does
        // something.
        if (!answerMode || question.questionType == 34 || Utils.isReadingCategory(category)) {
            holder.nextArrow.setVisibility(View.GONE);
        }
        // A new listener is set on each bind, so it captures this bind's position and question.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerMode && question.questionType != 34 && !Utils.isReadingCategory(category)) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        // Submitted rows swap the whole item body for a single tappable content line and hide
        // itemRoot.
        if (question.isSubmitted) {
            holder.readingContentView.setVisibility(View.VISIBLE);
            holder.readingContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(position);
                }
            });
            holder.itemRoot.setVisibility(View.GONE);
            // Video questions get a centred "查看视频 >" link; all other types get back the layout's
            // saved text and gravity.
            if (question.questionType == 48) {
                //视频试题
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.readingContentView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                holder.readingContentView.setLayoutParams(layoutParams);
                ((TextView) holder.readingContentView).setText("查看视频 >");
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.readingContentView.getLayoutParams();
                layoutParams.gravity = holder.readingContentGravity;
                holder.readingContentView.setLayoutParams(layoutParams);
                ((TextView) holder.readingContentView).setText(holder.readingContentText);
            }
        } else {
            // Clearing the listener keeps a recycled row from acting on a tap bound to an earlier
            // position.
            holder.readingContentView.setVisibility(View.GONE);
            holder.readingContentView.setOnClickListener(null);
            holder.itemRoot.setVisibility(View.VISIBLE);
            // For category "-10" the index is replaced with pageIndex, overriding the
            // position-based number set earlier.
            if (TextUtils.equals(category, "-10") && holder.indexText != null) {
                holder.indexText.setText("" + question.pageIndex);
            }
        }
        if (TextUtils.equals(category, "-10")) {
            holder.questionCountText.setVisibility(View.GONE);
        }

        // The group header is shown only for a non-empty title. Type 48 shows an empty count;
        // others show subQuestionCount2 followed by "道", so 5 becomes "5道".
        if (TextUtils.isEmpty(question.title)) {
            holder.groupItem.setVisibility(View.GONE);
        } else {
            holder.groupItem.setVisibility(View.VISIBLE);
            holder.modelNameText.setText(question.title);
            if (question.questionType == 48) {
                holder.questionCountText.setText("");
            } else {
                holder.questionCountText.setText(question.subQuestionCount2 + "道");
            }
            if (!TextUtils.isEmpty(question.title)) {
                // The tips icon appears only for the exact title "听说". A tap is ignored while
                // its listener is not set.
                if (TextUtils.equals("听说", question.title)) {
                    holder.questionTipsImage.setVisibility(View.VISIBLE);
                    holder.questionTipsImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (tipClickListener != null) {
                                tipClickListener.onTipClick(position);
                            }
                        }
                    });
                } else {
                    holder.questionTipsImage.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }


    /**
     * Binds type-60 rows. Only the index (from pageIndex) and the sentence blank layout are filled
     * here; the factory is given no main text view.
     */
    protected View bindBlankView(int position, View convertView, ViewGroup parent) {
        MaterialBlankHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.layout_analyze_question_sentence_blank_item, null);
            holder = new MaterialBlankHolder();
            holder.indexText = (TextView) convertView.findViewById(R.id.index_txt);
            holder.nextArrow = convertView.findViewById(R.id.next_arrow);
            holder.averageRightRateText = (TextView) convertView.findViewById(R.id.average_right_rate_txt);
            holder.examScoreText = (TextView) convertView.findViewById(R.id.tv_exam_score);
            holder.groupItem = convertView.findViewById(R.id.group_item);
            holder.modelNameText = (TextView) holder.groupItem.findViewById(R.id.model_name);
            holder.questionCountText = (TextView) holder.groupItem.findViewById(R.id.question_count);
            holder.sentenceBlankLayout = (ViewGroup) convertView
                    .findViewById(R.id.sentence_blank);
            convertView.setTag(holder);
        } else {
            holder = (MaterialBlankHolder) convertView.getTag();
        }

        OnlineHomeworkDetail.Question item = getItem(position);
        holder.indexText.setText(item.pageIndex + "");
        QuestionFactory.dispatchQuestionWithSubView(item, null, position + "",
                parent, holder.sentenceBlankLayout, null);

        return convertView;
    }

    /**
     * Position 0 always starts a group; later rows start one when their categoryId differs from
     * the previous row's. TextUtils.equals treats two null ids as equal, so consecutive null ids
     * form one group.
     */
    private boolean isFirstInGroup(final int position) {
        if (position == 0) {
            return true;
        }

        String categroyId = getItem(position).categoryId;
        String preCategroyId = getItem(position - 1).categoryId;

        if (TextUtils.equals(categroyId, preCategroyId)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses may return another layout, but it must contain every id looked up in the
     * general-row inflation, because those views are dereferenced while binding.
     */
    protected int getItemLayoutId() {
        return R.layout.layout_analyze_question_item;
    }

    /**
     * One count for the general row and one for the type-60 blank row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Holder for type-60 sentence-blank rows, stored as the view tag.
     */
    class MaterialBlankHolder {
        public TextView averageRightRateText;// 平均正确率
        public TextView indexText;// 序号
        public View nextArrow;// 箭头
        public TextView examScoreText;// 分数
        public View groupItem;

        TextView modelNameText;
        TextView questionCountText;
        ViewGroup sentenceBlankLayout;
    }

    /**
     * Shared by both general layouts. With the reading layout only readingItemView and
     * readingDivider are set; with the main layout readingItemView stays null.
     */
    class ViewHolder {
        public View itemRoot;
        public LinearLayout containerLayout;
        public QuestionTextView questionText;  //题 构造题
        public LinearLayout questionSelectLayout;  //选词填空 + 选词填空(复合)
        public TextView averageRightRateText;  //平均正确率
        public TextView indexText;  //序号
        public TextView makeSentenceText;  //整句选择， 公共选项
        public MultiAutoBreakLayout optionsLayout;  //整句选择， 公共选项
        public View nextArrow;  //跳转箭头
        public QuestionTextView makeSentenceQuestionText; //整句选择-选项
        public TextView examScoreText; // 考试模式下考试分数
        public ArrangeResultLayout arrangeResultLayout;
        public ArrangeResultLayout arrangeSelectLayout;
        public ProblemSolvingContainerView problemContainer;   //解法模块
        public View applicationLayout;  //解法独有的，应用题
        public TextView resolveCountText;  //解法总数
        public TextView applicationRightRateText;  //应用题,题目正确率
        public QuestionStepPassView stepPassView;//步骤通过率
        public View passRateDivider;//步骤通过率的分割线
        public View groupItem;
        public View readingContentView;
        /**
         * Captured from the inflated layout so the submitted branch can restore the link's
         * original text.
         */
        CharSequence readingContentText;
        int readingContentGravity;
        public QuestionReadingItemView readingItemView;
        public LinearLayout listeningSortLayout;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
        public RelativeLayout videoItemRoot;
        public ImageView videoPicImage;
        public TextView videoNameText;
        public TextView videoRightRateText;
        public TextView videoTimeText;
        public TextView videoCountText;
        TextView modelNameText;
        TextView questionCountText;
        View readingDivider;
        public TextView courseSectionNameText;
        private ImageView questionTipsImage;
        private TextView listenText;
        private RiddlesView riddlesView;
    }

    /**
     * Receives the question of the row whose pack header was tapped.
     */
    public interface OnVideoLayoutClickListener {
        void onVideoLayoutClick(OnlineHomeworkDetail.Question question);
    }

    /**
     * Receives the position of the row whose tips icon was tapped.
     */
    public interface OnTipClickListener {
        void onTipClick(int position);
    }

}
