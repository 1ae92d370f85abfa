/*
 * Binds OnlinePhonicsHomeworkDetail.Question items to recycled list rows. For each row, getView
 * resets every optional sub-view to a baseline and then turns on only the views that fit the
 * item's numeric questionType. It hands the question content to QuestionFactory, or for type 10 to
 * ProblemSolvingContainerView, passing the row position as a string key. Constructor flags decide
 * whether rates, arrows and row clicks are active, and selectedOptions keeps type-10 selection
 * state by position across rebinds. Clicks are reported by row position through the nested
 * listener interfaces.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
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
import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionStepPassView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingItemView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.RiddlesView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

public class QuestionPhonicsAdapter extends SingleTypeAdapter<OnlinePhonicsHomeworkDetail.Question> {

    /**
     * Selection state for type-10 rows, keyed by adapter position; each value is an inner
     * SparseArray handed whole to ProblemSolvingContainerView.renderQuestions. It lives in the
     * adapter rather than the holder, so it stays tied to a position when a row view is recycled
     * for another item.
     */
    private SparseArray<SparseArray<String>> selectedOptions = new SparseArray<>();

    /**
     * Layout inflated for every row unless filterType names a reading type; the view ids looked up
     * in getView must exist in it.
     */
    protected int getItemLayoutId() {
        return R.layout.layout_analyze_question_item;
    }

    /**
     * Copied onto each item as it is bound, so every Question shown carries the adapter's current
     * value.
     */
    private String sceneId;

    /**
     * When true, average rates, step pass rates and the next arrow are shown and row clicks are
     * forwarded; when false, type-21 rows show a listen prompt instead.
     */
    private boolean showResult;

    /**
     * Only the value 1 has an effect: it makes the exam score text visible and fills it.
     */
    private int displayMode;

    /**
     * Picks the row layout at inflate time and, when it equals "-10", switches numbering to
     * questionNo and hides the group question count.
     */
    private String filterType;

    /**
     * The two flags are fixed for the adapter's life; sceneId and filterType keep their defaults
     * unless assigned elsewhere.
     */
    public QuestionPhonicsAdapter(Context context, boolean showResult, int displayMode) {
        super(context);
        this.showResult = showResult;
        this.displayMode = displayMode;
    }

    /**
     * Builds or reuses the row, then works in fixed order: numbering, rate text, a reset of every
     * optional view, the questionType branch, arrow and click wiring, the reading-content switch
     * and finally the group header. Type 10 can return early, after the reset but before any step
     * that follows the branch.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means a fresh inflate; otherwise the holder stored in the tag is
        // reused and every view in it may still hold another item's state.
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the two reading fields are filled for this layout, so the holder's other
            // references stay null for such rows.
            if (!TextUtils.isEmpty(filterType) && Utils.isReadingType(filterType)) {
                view = View.inflate(context, R.layout.layout_reading_question_item, null);
                holder.readingItemView = (QuestionReadingItemView) view;
                holder.readingDivider = view.findViewById(R.id.reading_question_divider);
            } else {
                view = View.inflate(context, getItemLayoutId(), null);
                holder.itemRoot = view.findViewById(R.id.rl_item);
                holder.containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.questionText = (QuestionTextView) view.findViewById(R.id.qtv);
                holder.selectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
                holder.indexText = (TextView) view.findViewById(R.id.index_txt);
                holder.averageRateText = (TextView) view.findViewById(R.id.average_right_rate_txt);
                holder.makeSentenceText = (TextView) view.findViewById(R.id.tv_make_sentence);
                holder.optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
                holder.nextArrow = view.findViewById(R.id.next_arrow);
                holder.makeSentenceQuestionText = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
                holder.examScoreText = (TextView) view.findViewById(R.id.tv_exam_score);
                holder.arrangeResultLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
                holder.arrangeSelectLayout = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
                holder.problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
                holder.applicationLayout = view.findViewById(R.id.layout_question_application);
                holder.resolveCountText = (TextView) view.findViewById(R.id.question_application_resolve_count);
                holder.stepPassView = (QuestionStepPassView) view.findViewById(R.id.step_pass_rate);
                holder.passRateDivider = view.findViewById(R.id.pass_rate_divider);
                holder.applicationRateText = (TextView) view.findViewById(R.id.application_right_rate);
                holder.groupItem = view.findViewById(R.id.group_item);
                holder.modelNameText = (TextView) holder.groupItem.findViewById(R.id.model_name);
                holder.questionCountText = (TextView) holder.groupItem.findViewById(R.id.question_count);
                holder.listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
                holder.readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
                holder.voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
                holder.tipIcon = (ImageView) view.findViewById(R.id.tv_question_tips);
                holder.listenText = (TextView) view.findViewById(R.id.tv_listen_text);
                holder.readingContentView = view.findViewById(R.id.tv_reading_content);
                holder.videoItemRoot = (RelativeLayout) view.findViewById(R.id.rl_video_item_root);
                holder.videoPic = (ImageView) view.findViewById(R.id.iv_video_pic);
                holder.videoNameText = (TextView) view.findViewById(R.id.tv_video_name);
                holder.videoRateText = (TextView) view.findViewById(R.id.tv_video_right_rate);
                holder.videoTimeText = (TextView) view.findViewById(R.id.tv_video_time);
                holder.videoCountText = (TextView) view.findViewById(R.id.tv_video_count);
                holder.riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
                holder.courseSectionText = (TextView) view.findViewById(R.id.tv_courseSectionName);
                // The inflated margins and padding are saved once as a baseline, in left, top,
                // right, bottom order; the type-21 branch overwrites them, and the reset below
                // restores them from these arrays on every bind.
                ViewGroup.MarginLayoutParams rateParams = (ViewGroup.MarginLayoutParams) holder.averageRateText.getLayoutParams();
                holder.rateMargins = new int[]{rateParams.leftMargin, rateParams.topMargin, rateParams.rightMargin, rateParams.bottomMargin};
                holder.rootPadding = new int[]{holder.itemRoot.getPaddingLeft(), holder.itemRoot.getPaddingTop(), holder.itemRoot.getPaddingRight(), holder.itemRoot.getPaddingBottom()};
            }
            // The holder is stored in the tag so the next call with this view as convertView can
            // skip all the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // The item is bound fresh on every call, so every visibility and text set below must be
        // set unconditionally or reset first.
        final OnlinePhonicsHomeworkDetail.Question item = getItem(position);

        item.sceneId = sceneId;
        // Numbering is either the item's own questionNo or one-based from the position; for
        // example position 0 shows "1".
        if (item.useQuestionNo) {
            holder.indexText.setText(item.questionNo + "");
        } else {
            holder.indexText.setText((position + 1) + "");
        }

        // The video block is hidden for every row and no branch below shows it.
        holder.videoItemRoot.setVisibility(View.GONE);

        String rate;
        // A negative rightRate means no submissions and shows the fixed placeholder text.
        // Otherwise the number is formatted into the average_right_rate resource and "%" is
        // appended, so 85 fills the resource with "85" and then "%".
        if (item.rightRate < 0) {
            rate = "暂无学生提交";
        } else {
            rate = String.format(context.getString(R.string.average_right_rate), (item.rightRate + "")) + "%";
        }

        holder.averageRateText.setText(rate);
        holder.averageRateText.setVisibility(showResult ? View.VISIBLE : View.GONE);
        // Only this branch touches the exam score view; in other modes it keeps whatever
        // visibility the layout or an earlier bind gave it.
        if (displayMode == 1) {
            holder.examScoreText.setVisibility(View.VISIBLE);
            holder.examScoreText.setText(item.examScore);
        }

        // Reset for recycling: every type-specific view is hidden and the question text and arrow
        // are shown, so a row last used for another questionType starts clean before the branch
        // turns on its own views.
        holder.selectLayout.setVisibility(View.GONE);

        holder.arrangeResultLayout.setVisibility(View.GONE);
        holder.arrangeSelectLayout.setVisibility(View.GONE);
        holder.questionText.setVisibility(View.VISIBLE);
        holder.problemContainer.setVisibility(View.GONE);
        holder.applicationLayout.setVisibility(View.GONE);
        holder.applicationRateText.setVisibility(View.GONE);

        holder.nextArrow.setVisibility(View.VISIBLE);

        holder.stepPassView.setVisibility(View.GONE);
        holder.passRateDivider.setVisibility(View.GONE);

        holder.readingView.setVisibility(View.GONE);
        holder.listeningSortLayout.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.listenText.setVisibility(View.GONE);
        holder.riddlesView.setVisibility(View.GONE);
        holder.makeSentenceText.setVisibility(View.GONE);
        holder.optionsLayout.setVisibility(View.GONE);
        holder.makeSentenceQuestionText.setVisibility(View.GONE);
        // Restores the margins and padding saved at inflate time, undoing the 30dp margin and zero
        // padding a type-21 bind may have applied to this view.
        ViewGroup.MarginLayoutParams rateParams = (ViewGroup.MarginLayoutParams) holder.averageRateText.getLayoutParams();
        rateParams.setMargins(holder.rateMargins[0], holder.rateMargins[1], holder.rateMargins[2], holder.rateMargins[3]);
        holder.averageRateText.setLayoutParams(rateParams);
        holder.itemRoot.setPadding(holder.rootPadding[0], holder.rootPadding[1], holder.rootPadding[2], holder.rootPadding[3]);

        // The course section label is set both ways on every bind, so it never carries over from a
        // recycled row.
        if (item.showCourseSection) {
            holder.courseSectionText.setVisibility(View.VISIBLE);
            holder.courseSectionText.setText(item.courseSectionName);
        } else {
            holder.courseSectionText.setVisibility(View.GONE);
        }
        // Types 3 and 74 show the sentence label, the options flow layout and the second question
        // text, and pass the options layout and that text view to QuestionFactory as the sub-views
        // to fill.
        if (item.questionType == 3 || item.questionType == 74) {
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.makeSentenceQuestionText.setVisibility(View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.optionsLayout, holder.makeSentenceQuestionText);
        } else if (item.questionType == 10) {
            // While the pinned-header list reports that it is measuring, the row is returned with
            // only the generic reset applied. The problem-solving content, click listener,
            // reading-content switch and group header are all skipped on that pass.
            if (parent instanceof NewPinnedHeaderListView) {
                if (((NewPinnedHeaderListView) parent).measuring) {
                    return view;
                }
            }
            // Type 10 hides the shared average rate and shows its own rate in applicationRateText,
            // next to the step pass view and the solution count.
            holder.averageRateText.setVisibility(View.GONE);
            holder.makeSentenceText.setVisibility(View.GONE);
            holder.problemContainer.setVisibility(View.VISIBLE);

            holder.stepPassView.setVisibility(View.VISIBLE);
            holder.passRateDivider.setVisibility(View.VISIBLE);

            ProblemSolvingBeans problem = item.problemSolving;
            // The solution count is shown with a fixed suffix; a count of 3 gives "3种解法".
            holder.resolveCountText.setText(problem.solutionCount + "种解法");
            holder.applicationLayout.setVisibility(View.VISIBLE);
            holder.stepPassView.setData(problem);

            // Same rate rule as the shared rate text above: a negative rate gives the placeholder,
            // otherwise the formatted value plus "%".
            String rate1;
            if (item.rightRate < 0) {
                rate1 = "暂无学生提交";
            } else {
                rate1 = String.format(context.getString(R.string.average_right_rate), (item.rightRate + "")) + "%";
            }
            holder.applicationRateText.setText(rate1);
            holder.applicationRateText.setVisibility(showResult ? View.VISIBLE : View.GONE);
            // The reset hides the step pass view and divider, and this branch shows them again;
            // without results they are hidden once more, so only showResult decides whether they
            // are visible.
            if (!showResult) {
                holder.stepPassView.setVisibility(View.GONE);
                holder.passRateDivider.setVisibility(View.GONE);
            }

            // The key "detail-application-parent" plus the position gives each row's page its own
            // identity; the text is fixed at 16dp and read-only.
            holder.questionText.getPageBuilder(parent, "detail-application-parent" + position, problem.questionContent).setTextSize(16 * Const.DP_1).setEditable(false).build();

            // Makes sure the map has an inner array at this position before rendering: a missing
            // or empty entry is replaced with a new empty one, while a non-empty one is kept, so
            // earlier selections survive rebinding.
            SparseArray<String> selectedArray = selectedOptions.get(position);
            if (selectedArray == null || selectedArray.size() <= 0) {
                selectedOptions.put(position, new SparseArray<String>());
            }
            // Gets the full selection map plus the position and this adapter, so the container
            // reads and writes the entry for its own row.
            holder.problemContainer.renderQuestions(1, parent, problem, position, selectedOptions, true, this, showResult);
            holder.problemContainer.setOnFbChildItemClickListener(fbChildItemClickListener);
        } else if (item.questionType == 21) {
            // With results, type 21 shows only the rate. The question text and options are hidden,
            // the rate gets a 30dp left margin and the root padding is zeroed; both are undone by
            // the restore at the top of the next bind.
            if (showResult) {
                holder.averageRateText.setVisibility(View.VISIBLE);

                holder.questionText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.averageRateText.getLayoutParams();
                params.setMargins(UIUtils.dip2px(30.0F), 0, 0, 0);
                holder.averageRateText.setLayoutParams(params);

                holder.itemRoot.setPadding(0, 0, 0, 0);
            } else {
                // Without results, a listen prompt replaces the question text, and tapping it
                // reports the row position.
                holder.listenText.setVisibility(View.VISIBLE);
                holder.questionText.setVisibility(View.GONE);
                holder.listenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // itemClickListener, tipClickListener and fbChildItemClickListener are
                        // never set in this class. They are checked for null when clicked, or
                        // passed on as they are.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(position);
                        }
                    }
                });
            }
        } else {
            // Every branch below starts from the reset, which has already hidden the second
            // question text.
            holder.makeSentenceQuestionText.setVisibility(View.GONE);
            // Types 17 and 30 render through the reading view from item.homeworkInfo, with its own
            // rate and title turned off, instead of through QuestionFactory.
            if (item.questionType == 17 || item.questionType == 30) {
                holder.questionText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.makeSentenceText.setVisibility(View.GONE);
                holder.readingView.setVisibility(View.VISIBLE);
                holder.readingView.setShowRate(false);
                holder.readingView.setShowTitle(false);
                holder.readingView.bindHomeworkInfo(item.homeworkInfo);
            } else if (item.questionType == 18 || item.questionType == 19 || item.questionType == 20 || item.questionType == 50
                    || item.questionType == 51 || item.questionType == 52 || item.questionType == 53) {
                // Types 18 to 20 and 50 to 53 hide the question text and fill the voice view, with
                // its title shown, through QuestionFactory.
                holder.questionText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                holder.makeSentenceText.setVisibility(View.GONE);
                holder.voiceView.setVisibility(View.VISIBLE);
                holder.voiceView.setShowTitle(true);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.voiceView, null);
            } else if (item.questionType == 16 || item.questionType == 25 || item.questionType == 73) {
                holder.listeningSortLayout.setVisibility(View.VISIBLE);
                holder.makeSentenceText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.listeningSortLayout, null);
            } else if (item.questionType == 2 || item.questionType == 28 || item.questionType == 64) {
                holder.makeSentenceText.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.selectLayout, holder.optionsLayout);
            } else if (item.questionType == 12 || item.questionType == 72) {
                holder.questionText.setVisibility(View.GONE);
                holder.makeSentenceText.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.containerLayout, holder.optionsLayout);
            } else if (item.questionType == 34) {
                holder.questionText.setVisibility(View.GONE);
                holder.riddlesView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, position + "", parent, holder.riddlesView, null);
            } else {
                holder.makeSentenceText.setVisibility(View.GONE);
                holder.optionsLayout.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(item, holder.questionText, (position + ""), parent, holder.selectLayout, null);
            }
        }

        // The arrow follows the same rule as the row click below: it is shown only when results
        // are on and the type is not 34.
        if (!showResult || item.questionType == 34) {
            holder.nextArrow.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so it captures the current position and item instead
        // of those from the row's previous use.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showResult && item.questionType != 34 && itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        // Reading-content rows show only the reading entry, which reports the position when
        // tapped, and hide the whole question body.
        if (item.isReadingContent) {
            holder.readingContentView.setVisibility(View.VISIBLE);
            holder.readingContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            holder.itemRoot.setVisibility(View.GONE);
        } else {
            holder.readingContentView.setVisibility(View.GONE);
            // The listener is cleared so a recycled view does not keep a click handler from an
            // earlier reading-content bind.
            holder.readingContentView.setOnClickListener(null);
            holder.itemRoot.setVisibility(View.VISIBLE);

            // the "-10" filter numbers items by their own question number
            if (TextUtils.equals(filterType, "-10") && holder.indexText != null) {
                holder.indexText.setText(item.questionNo + "");
            }
        }

        // Under the "-10" filter the group count is hidden, but it is never made visible again
        // here when the filter changes.
        if (TextUtils.equals(filterType, "-10")) {
            holder.questionCountText.setVisibility(View.GONE);
        }

        // The group header shows only when groupName is non-empty, with the count suffixed, so 5
        // gives "5道".
        if (TextUtils.isEmpty(item.groupName)) {
            holder.groupItem.setVisibility(View.GONE);
        } else {
            holder.groupItem.setVisibility(View.VISIBLE);
            holder.modelNameText.setText(item.groupName);
            holder.questionCountText.setText(item.groupQuestionCount + "道");

            // The tip icon appears only when the group name exactly equals "听说"; tapping it
            // reports the row position to tipClickListener.
            if (!TextUtils.isEmpty(item.groupName) && TextUtils.equals("听说", item.groupName)) {
                holder.tipIcon.setVisibility(View.VISIBLE);
                holder.tipIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tipClickListener != null) {
                            tipClickListener.onTipClick(position);
                        }
                    }
                });
            } else {
                holder.tipIcon.setVisibility(View.GONE);
            }
        }
        return view;
    }

    private OnItemClickListener itemClickListener;

    private OnTipClickListener tipClickListener;

    private ProblemSolvingContainerView.OnFbChildItemClickListener fbChildItemClickListener;

    /**
     * Receives the adapter position of the tapped row, the same position passed to getItem.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Receives the adapter position of the row whose group tip icon was tapped.
     */
    public interface OnTipClickListener {
        void onTipClick(int position);
    }

    /**
     * Holds the row views found once at inflate time. For the reading layout, only readingItemView
     * and readingDivider are filled.
     */
    class ViewHolder {
        public View itemRoot;
        public LinearLayout containerLayout;
        public QuestionTextView questionText;
        public LinearLayout selectLayout;
        public TextView indexText;
        public TextView averageRateText;
        public TextView makeSentenceText;
        public MultiAutoBreakLayout optionsLayout;
        public View nextArrow;
        public QuestionTextView makeSentenceQuestionText;
        public ArrangeResultLayout arrangeResultLayout;
        public TextView examScoreText;
        public ArrangeResultLayout arrangeSelectLayout;
        public ProblemSolvingContainerView problemContainer;
        public View applicationLayout;
        public TextView resolveCountText;
        public QuestionStepPassView stepPassView;
        public View passRateDivider;
        public TextView applicationRateText;
        public View groupItem;
        TextView modelNameText;
        TextView questionCountText;

        public LinearLayout listeningSortLayout;
        public QuestionReadingView readingView;
        public VoiceView voiceView;

        private ImageView tipIcon;


        private TextView listenText;

        public RelativeLayout videoItemRoot;
        public ImageView videoPic;
        public TextView videoNameText;
        public TextView videoRateText;
        public TextView videoTimeText;
        public TextView videoCountText;

        public View readingContentView;
        public QuestionReadingItemView readingItemView;


        private RiddlesView riddlesView;

        View readingDivider;

        public TextView courseSectionText;

        /**
         * Baseline rate margins and root padding saved at inflate time, each in left, top, right,
         * bottom order, and read back by the reset in getView.
         */
        int[] rateMargins;
        int[] rootPadding;
    }

}
