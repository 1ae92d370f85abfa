/*
 * Builds the rows of a weekly-report list that reviews wrongly answered questions. A row is either
 * a group header (question type -1) or a content row showing one question, a reading passage (type
 * -2) or a video entry (type -4). getView routes each position to getGroupView or getItemView,
 * which cache child views in a ViewHolder kept in the row's tag. getItemView first resets shared
 * parts to GONE, then resolveTypeView shows the single layout for the question type and hides the
 * others before QuestionFactory or a question view fills it. reviewMode "1" makes reading rows
 * open a separate fragment on tap, while other modes expand or collapse the passage in place by
 * flipping a flag on the item and rebinding through notifyDataSetChanged.
 */
package com.cyvorio.rc.teacher.modules.homework.weeklyreport;

import android.content.Context;
import android.os.Bundle;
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
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.beans.ReadingQuestionItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionVerticalCalculationView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionView;
import com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment;
import com.cyvorio.rc.teacher.modules.homework.poety.PoemVideoFragment;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 周报错题回顾列表adapter
 */

public class WeeklyWrongReviewAdapter extends SingleTypeAdapter<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> {
    /**
     * Host fragment: supplies the activity for new fragments and is the target of showFragment
     * calls when a passage or video is opened.
     */
    private BaseUIFragment fragment;
    /**
     * Null until setItemClickListener is called; every click handler checks for null, so listening
     * and word-detail taps do nothing without a listener.
     */
    ItemClickListener itemClickListener;
    /**
     * When false, the index text becomes INVISIBLE rather than GONE, so question rows keep the
     * same left indent either way.
     */
    private boolean showIndex;
    private HomeworkMultiDetailAdapter.OnVideoLayoutClickListener videoLayoutClickListener;
    /**
     * Pixel height of a collapsed reading passage, converted from 60dp in the constructor;
     * passages measured taller than this get the expand/collapse bar.
     */
    private int collapsedHeight;
    /**
     * application response return has nested structure, so we have to use two
     * floor children index values.
     */
    private SparseArray<SparseArray<String>> nestedTextCache = new SparseArray<SparseArray<String>>();

    /**
     * Compared with "1" by calling equals on it when reading rows are bound or tapped, so it must
     * be non-null for lists that contain passages.
     */
    private String reviewMode;

    public void setShowIndex(boolean showIndex) {
        this.showIndex = showIndex;
    }


    /**
     * Type 0 is a group header and type 1 is content; getView switches on exactly these two
     * values, and getItem must return an item for every position below getCount.
     */
    public int getItemViewType(int position) {
        // 题型为-1的是分组，返回0；其余为内容，返回1
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo itemInfo = getItem(position);
        return itemInfo.questionType == -1 ? 0 : 1;
    }

    private Context context;

    /**
     * Context is kept for inflating rows and reading colors and strings; the fragment and
     * reviewMode drive the reading and video click behaviour.
     */
    public WeeklyWrongReviewAdapter(BaseUIFragment baseUIFragment, Context context, String reviewMode) {
        super(context);
        this.context = context;
        this.fragment = baseUIFragment;
        collapsedHeight = UIUtils.dip2px(60.0F);
        this.reviewMode = reviewMode;
    }

    public int getViewTypeCount() {
        return 5;
    }

    @Override
    public int getCount() {
        // A null item list is reported as an empty list instead of failing.
        return getItems() == null ? 0 : getItems().size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception thrown while binding is printed, and the convertView passed in is returned
        // unchanged, because the assignment inside the failing branch never happens.
        try {
            switch (getItemViewType(position)) {
                case 0:
                    convertView = getGroupView(position, convertView, parent);
                    break;
                case 1:
                    convertView = getItemView(position, convertView, parent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Header rows only fill the group name. The same ViewHolder class serves both row kinds, which
     * works because the list recycles views only within a view type, so a header view's tag always
     * holds a header holder.
     */
    protected View getGroupView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout comes from the overridable getGroupLayoutId, so a subclass can swap the
            // header layout.
            convertView = View.inflate(context, getGroupLayoutId(), null);
            holder.groupNameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo group = getItem(position);
        holder.groupNameText.setText(group.sectionName);
        return convertView;
    }

    /**
     * Binds one content row. The layout is inflated once and every child is looked up into the
     * holder; on reuse only the holder is read back, so every visibility that a previous item
     * could have changed must be set again below.
     */
    private View getItemView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_weekly_wrong_item, null);
            holder.blankView = convertView.findViewById(R.id.hw_question_blank);
            holder.judgeView = convertView.findViewById(R.id.hw_question_judge);
            holder.choiceView = convertView.findViewById(R.id.hw_question_choice);
            holder.selectWordView = convertView.findViewById(R.id.hw_question_select_word);
            holder.connectWordView = convertView.findViewById(R.id.hw_question_connect_word);
            holder.audioView = convertView.findViewById(R.id.hw_question_audio);
            holder.verticalView = convertView.findViewById(R.id.hw_question_vertical);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_icon_right);
            holder.focusView = convertView.findViewById(R.id.tv_focus);
            holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);
            holder.arrangeView = convertView.findViewById(R.id.hw_question_arrange);
            holder.matchView = convertView.findViewById(R.id.hw_question_match);
            holder.tuoshiView = convertView.findViewById(R.id.hw_question_tuoshi);
            holder.titleText = (QuestionTextView) convertView.findViewById(R.id.q_title);
            holder.applicationView = convertView.findViewById(R.id.hw_question_application);
            holder.problemContainer = (ProblemSolvingContainerView) convertView.findViewById(R.id.id_problem_container);
            holder.indexText = (TextView) convertView.findViewById(R.id.index);
            holder.readingTextLayout = convertView.findViewById(R.id.ll_reading_text);
            holder.readingText = (QuestionTextView) convertView.findViewById(R.id.qtv_reading_text);
            holder.dropArrow = (ImageView) convertView.findViewById(R.id.drop_arrow);
            holder.collapseText = (TextView) convertView.findViewById(R.id.tv_collapse);
            holder.showCompleteLayout = (ViewGroup) convertView.findViewById(R.id.show_complete);
            holder.readingTitleText = (TextView) convertView.findViewById(R.id.tv_reading_title);
            holder.readingTextContainer = (FrameLayout) convertView.findViewById(R.id.fl_reading_text_container);
            holder.readingDivider = convertView.findViewById(R.id.reading_text_divider);
            holder.audioChineseLayout = convertView.findViewById(R.id.ll_audio_chinese);
            holder.audioEnglishLayout = convertView.findViewById(R.id.ll_audio_english);

            holder.listeningSortView = convertView.findViewById(R.id.hw_question_listening_sort);
            holder.readingView = (QuestionReadingView) convertView.findViewById(R.id.ll_reading);
            holder.listenText = (TextView) convertView.findViewById(R.id.tv_listen_text);
            holder.newWordView = convertView.findViewById(R.id.hw_question_newword);
            holder.wordDetailText = (TextView) convertView.findViewById(R.id.word_detail);

            holder.enVoiceView = convertView.findViewById(R.id.hw_question_en_voice);
            holder.videoItemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_video_item_root);
            holder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
            holder.videoNameText = (TextView) convertView.findViewById(R.id.tv_video_name);
            holder.videoRightRateText = (TextView) convertView.findViewById(R.id.tv_video_right_rate);
            holder.videoTimeText = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.videoCountText = (TextView) convertView.findViewById(R.id.tv_video_count);

            holder.riddlesView = convertView.findViewById(R.id.hw_question_riddles);

            //听写
            holder.enDictationView = convertView.findViewById(R.id.ll_en_dictation_voice);

            holder.literaryKnowledgeView= convertView.findViewById(R.id.hw_question_literary_knowledge);

            holder.videoContent = (convertView.findViewById(R.id.tv_video_content));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail = getItem(position);
        // Recycled rows may still show the reading, video, focus or listening parts of an earlier
        // item, so these start hidden and each branch below turns on only what it needs.
        holder.readingDivider.setVisibility(View.GONE);
        holder.applicationView.setVisibility(View.GONE);//应用题
        holder.readingTextLayout.setVisibility(View.GONE);//短文/视频
        holder.videoContent.setVisibility(View.GONE);
        holder.videoItemRoot.setVisibility(View.GONE);
        holder.focusView.setVisibility(View.GONE);
        holder.listenText.setVisibility(View.GONE);
        // Audio questions of types 4, 6, 43, 49 and 54 use the Chinese audio layout when audioType
        // equals "1"; every other case uses the English one. For example, type 43 with audioType
        // "0" shows the English layout.
        if ((detail.questionType == 4 || detail.questionType == 6 || detail.questionType == 43 || detail.questionType == 49 || detail.questionType == 54)
                && TextUtils.equals(detail.audioType, "1")) {
            holder.audioChineseLayout.setVisibility(View.VISIBLE);
            holder.audioEnglishLayout.setVisibility(View.GONE);
        } else {
            holder.audioChineseLayout.setVisibility(View.GONE);
            holder.audioEnglishLayout.setVisibility(View.VISIBLE);
        }
        // Reading passage rows show no index, score or right/wrong icon; the divider appears above
        // each passage after the first one (index greater than 0).
        if (detail.questionType == -2) {
            holder.readingTextLayout.setVisibility(View.VISIBLE);
            bindReadingItem(position, parent, holder, detail);
            holder.rightIcon.setVisibility(View.GONE);
            holder.indexText.setVisibility(View.GONE);
            holder.scoreText.setVisibility(View.GONE);
            if (detail.index > 0) {
                holder.readingDivider.setVisibility(View.VISIBLE);
            }
        } else if (detail.questionType == -4) {
            holder.readingTextLayout.setVisibility(View.VISIBLE);
            bindVideoItem(position, parent, holder, detail);
            holder.rightIcon.setVisibility(View.GONE);
            holder.indexText.setVisibility(View.GONE);
            holder.scoreText.setVisibility(View.GONE);
            if (detail.index > 0) {
                holder.readingDivider.setVisibility(View.VISIBLE);
            }
        } else {
            // The video summary is shown only on the first row of a group (see isGroupStart), so a
            // video shared by a group's questions appears once at the top of that group.
            if (detail.showVideo == 1 && isGroupStart(position)) {
                holder.videoItemRoot.setVisibility(View.VISIBLE);
                holder.videoNameText.setText(detail.videoName);

                // The accuracy is rounded up to two decimals. For example, 2 right out of 3 gives
                // 66.666…, which becomes 66.67%. The text is only updated when totalCount is above
                // 0, which prevents division by zero. When that check fails, the text is
                // cleared.
                if (detail.rightCount >= 0 && detail.totalCount > 0) {
                    BigDecimal bigDecimal = new BigDecimal((detail.rightCount * 100f) / detail.totalCount)
                            .setScale(2, RoundingMode.UP);
                    holder.videoRightRateText.setText("正确率" + bigDecimal.doubleValue() + "%");
                } else {
                    holder.videoRightRateText.setText("");
                }

                // The right and total counts are passed as strings into the right_question_count
                // resource and the result is parsed as HTML, so the resource may style the
                // numbers.
                holder.videoCountText.setText(Html.fromHtml(context.getString(R.string.right_question_count, detail.rightCount + "",
                        detail.totalCount + "")));
                // Duration is formatted with DateUtils.formatClock and the cover falls back to the
                // default image resource while it loads or if it fails.
                if (detail.videoInfo != null) {
                    holder.videoTimeText.setText(DateUtils.formatClock(detail.videoInfo.duration));
                    ImageUtil.displayImage(detail.videoInfo.coverUrl, holder.videoPic, R.drawable.default_headphoto_img);
                }

                holder.videoItemRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (videoLayoutClickListener != null) {
                            videoLayoutClickListener.onVideoClick(detail);
                        }
                    }
                });
            }

            // Shows the item's own index field followed by a dot, for example "3.", not the
            // adapter position.
            if (showIndex) {
                holder.indexText.setVisibility(View.VISIBLE);
                holder.indexText.setText(detail.index + ".");
            } else {
                holder.indexText.setVisibility(View.INVISIBLE);
            }
            // Reading comprehension types 17 and 30 reuse QuestionReadingView in detail mode with
            // its title and rate hidden.
            if (detail.questionType == 17 || detail.questionType == 30) {
                holder.readingView.setVisibility(View.VISIBLE);
                holder.readingView.setDetailMode(true);
                holder.readingView.setShowTitle(false);
                holder.readingView.setShowRate(false);
                holder.readingView.bindHomeworkInfo(detail.readingInfo);
            } else if (detail.questionType == 21) {
                holder.listenText.setVisibility(View.VISIBLE);
                holder.listenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(detail, detail.index);
                        }
                    }
                });
            } else if (detail.questionType == 22) {
                holder.wordDetailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(detail, detail.index);
                        }
                    }
                });
            } else if (detail.questionType == 77) {
                holder.videoContent.setVisibility(View.VISIBLE);
                holder.videoContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPoemVideo(detail);
                    }
                });
            }

            // Application questions (type 10) are bound separately because they contain nested
            // sub-questions; all other types go through the icon, focus mark and type-view path
            // below.
            if (detail.questionType == 10) {
                bindApplicationItem(position, parent, holder, detail);
            } else {
                holder.rightIcon.setVisibility(View.VISIBLE);
                if (!isScored(detail)) {
                    holder.rightIcon.setVisibility(View.GONE);
                } else {
                    if (detail.isRight) {
                        holder.rightIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
                    } else {
                        holder.rightIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
                    }
                }
                holder.rightIcon.setVisibility(View.GONE);
                holder.focusView.setVisibility(detail.isFocus ? View.VISIBLE : View.GONE);
                // resolveTypeView hides every other type layout and returns the one for this type,
                // or null for an unknown type, in which case nothing is bound.
                View view = resolveTypeView(holder, getItem(position).questionType);
                if (view != null) {
                    // Vertical calculation types 15 and 69 need a QuestionVerticalCalculationView;
                    // if the factory has none registered for the type, or has another class, a new
                    // one is stored so the cast below always succeeds. The position string tagged
                    // on question_content is the same key passed to the binder.
                    if (detail.questionType == 15 || detail.questionType == 69) {
                        view.findViewById(R.id.question_content).setTag(position + "");
                        QuestionView question = QuestionFactory.getQuestionView(detail.questionType);
                        if (question == null || !(question instanceof QuestionVerticalCalculationView)) {
                            question = new QuestionVerticalCalculationView();
                            QuestionFactory.putQuestionView(detail.questionType, question);
                        }
                        ((QuestionVerticalCalculationView) question).bindMultiHomeworkAnswer(detail, position + "", parent, view);
                    } else {
                        // Every other type is bound by QuestionFactory using the position string
                        // as the key for this row's content.
                        QuestionFactory.dispatchDetailInfo(detail, position + "", parent, view);
                    }
                }
            }

            // The score text is shown only when the item carries a non-empty value.
            if (TextUtils.isEmpty(detail.scoreText)) {
                holder.scoreText.setVisibility(View.GONE);
            } else {
                holder.scoreText.setVisibility(View.VISIBLE);
                holder.scoreText.setText(detail.scoreText);
            }
        }
        return convertView;
    }

    /**
     * judgeResult values -1 and 0 count as not scored; anything below -1 or above 0 counts as
     * scored, so 1 and -2 both qualify.
     */
    protected boolean isScored(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item) {
        return item.judgeResult < -1 || item.judgeResult > 0;
    }

    /**
     * Fills a passage row: the title uses index + 1, so index 0 is labelled passage 1 in the
     * number form from StringUtils.toChineseNumber, followed by the title in book-title marks.
     */
    private void bindReadingItem(final int position, ViewGroup parent, final ViewHolder holder, final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail) {
        resolveTypeView(holder, getItem(position).questionType);
        holder.readingTitleText.setVisibility(View.VISIBLE);
        holder.readingText.setVisibility(View.VISIBLE);
        holder.readingTitleText.setText("第" + StringUtils.toChineseNumber(detail.index + 1) + "篇 " + "《" + detail.readingTitle + "》");
        // The page key is the position plus "reading", which keeps passage content apart from
        // question content at the same position.
        holder.readingText.getPageBuilder(parent, position + "reading", detail.content).setTextSize(16 * Const.DP_1).setEditable(false).build();
        // In review mode "1" a tap opens the passage elsewhere: readingType 3 goes to
        // ReadingSelectFragment in check-detail mode, 4 to OriginPoetyFragment with the raw
        // content, and any other value to ReadEssayFragment. In other modes the tap flips
        // isExpanded and rebinds the whole list so the posted layout code below applies the new
        // height.
        holder.showCompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reviewMode.equals("1")) {
                    if (detail.readingType == 3) {
                        Bundle bundle = new Bundle();
                        OnlineSectionReadingInfo.ReadingInfo readingInfo = new OnlineSectionReadingInfo.ReadingInfo();
                        readingInfo.content = detail.content;
                        bundle.putSerializable("reading_content", readingInfo);
                        bundle.putString("show_type", "mode_check_detail");
                        ReadingSelectFragment readingSelectFragment = ReadingSelectFragment.newFragment(fragment.getActivity(),
                                ReadingSelectFragment.class);
                        readingSelectFragment.setArguments(bundle);
                        fragment.showFragment(readingSelectFragment);
                    } else if (detail.readingType == 4) {
                        OriginPoetyFragment fragment1 = OriginPoetyFragment
                                .newFragment(fragment.getActivity(), OriginPoetyFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("param_question", detail.content);
                        fragment1.setArguments(bundle);
                        fragment.showFragment(fragment1);
                    } else {
                        OnlineHomeworkDetail.Question q = new OnlineHomeworkDetail.Question();
                        q.content = detail.content;
                        // The reading item starts from an empty JSON object and then gets only the
                        // passage title.
                        q.readingItem = new ReadingQuestionItem(new JSONObject());
                        q.readingItem.title = detail.readingTitle;
                        ReadEssayFragment.open(fragment, q);
                    }
                } else {
                    detail.isExpanded = !detail.isExpanded;
                    notifyDataSetChanged();
                }
            }
        });

        // Posted so it runs after layout: readingText.getHeight() is 0 before the text is
        // measured, and the collapse check would then always fail.
        holder.readingTitleText.post(new Runnable() {
            @Override
            public void run() {
                // Review mode "1" never shows the passage inline; the container gets height 0 and
                // is hidden, and the bar reads as a blue link to the full passage.
                if (reviewMode.equals("1")) {
                    ViewGroup.LayoutParams lp = holder.readingTextContainer.getLayoutParams();
                    holder.collapseText.setText("查看短文 >");
                    holder.collapseText.setTextColor(context.getResources().getColor(R.color.blue_default));
                    lp.height = 0;
                    holder.dropArrow.setVisibility(View.GONE);
                    holder.readingTextContainer.setVisibility(View.GONE);
                } else {
                    holder.readingTextContainer.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams lp = holder.readingTextContainer.getLayoutParams();
                    holder.collapseText.setTextColor(context.getResources().getColor(R.color.color_90969e));
                    holder.dropArrow.setImageResource(R.drawable.arrow_drop);
                    holder.dropArrow.setVisibility(View.VISIBLE);
                    // With density 3, collapsedHeight is 180px: a 400px passage gets the toggle
                    // and is clipped to 180px unless expanded, while a 150px passage hides the
                    // toggle and wraps its content.
                    if (holder.readingText.getHeight() > collapsedHeight) {
                        holder.showCompleteLayout.setVisibility(View.VISIBLE);
                        if (detail.isExpanded) {
                            holder.collapseText.setText("收起全文");
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            // The arrow turns 180 degrees to point up while the passage is
                            // expanded and goes back to 0 when collapsed.
                            ViewHelper.setRotation(holder.dropArrow, 180);
                        } else {
                            holder.collapseText.setText("展开全文");
                            lp.height = collapsedHeight;
                            ViewHelper.setRotation(holder.dropArrow, 0);
                        }
                    } else {
                        holder.showCompleteLayout.setVisibility(View.GONE);
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                }
            }
        });
    }

    /**
     * Video rows reuse the passage layout with the title, text and container hidden and the arrow
     * removed, so only the link bar remains and it opens the video.
     */
    private void bindVideoItem(final int position, ViewGroup parent, final ViewHolder holder, final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail) {
        resolveTypeView(holder, getItem(position).questionType);
        holder.readingTitleText.setVisibility(View.GONE);
        holder.readingText.setVisibility(View.GONE);
        holder.collapseText.setText("查看视频 >");
        holder.collapseText.setTextColor(context.getResources().getColor(R.color.blue_default));
        holder.dropArrow.setVisibility(View.GONE);
        holder.readingTextContainer.setVisibility(View.GONE);
        holder.showCompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPoemVideo(detail);
            }
        });
    }

    /**
     * Opens the video or audio player for an item whose content is a JSON object. It returns at
     * once when the top fragment is already a PoemVideoFragment, so repeated taps do not stack
     * players. The activity must be a MainActivity, and a cast or JSON parse failure is printed
     * with nothing opened.
     */
    private void openPoemVideo(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail) {
        try {

            if (((MainActivity) fragment.getActivity()).getTopFragment() instanceof PoemVideoFragment) {
                return;
            }
            String json = detail.content;
            JSONObject jsonObject = new JSONObject(json);
            // optString yields an empty string and optInt yields 0 for missing keys, so partial
            // JSON still opens the player with blank fields.
            String video_url = jsonObject.optString("video_url");
            String title = jsonObject.optString("title");
            int type = jsonObject.optInt("type");
            String cover_image = jsonObject.optString("cover_image");
            OnlinePoemReadInfo.PoemModule poemModule = new OnlinePoemReadInfo.PoemModule();
            // For type 77 the title comes from the item and the media type from the JSON "type"
            // key; for other rows both come from the JSON "title" and "media_type" keys.
            if (detail.questionType == 77) {
                poemModule.title = detail.videoTitle;
                poemModule.mediaType = jsonObject.optInt("type");
            } else {
                poemModule.title = title;
                poemModule.mediaType = jsonObject.optInt("media_type");
            }
            poemModule.videoUrl = video_url;
            poemModule.type = type;
            poemModule.questionId = detail.questionId;
            poemModule.coverImage = cover_image;
            poemModule.audioUrl = jsonObject.optString("audio_url");
            PoemVideoFragment poemVideoFragment = PoemVideoFragment.newFragment(fragment.getActivity(), PoemVideoFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("poem_video_info", poemModule);
            poemVideoFragment.setArguments(bundle);
            fragment.showFragment(poemVideoFragment);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Application questions show their stem and then render their sub-questions through
     * ProblemSolvingContainerView.
     */
    private void bindApplicationItem(int position, ViewGroup parent, ViewHolder holder,
                                     OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail) {
        holder.applicationView.setVisibility(View.VISIBLE);
        holder.rightIcon.setVisibility(View.GONE);
        ProblemSolvingBeans problemInfo = detail.problemSolving;
        // Without problem data, only the application layout is made visible so stale type views
        // from a recycled row are hidden, and nothing else is drawn.
        if (problemInfo == null) {
            resolveTypeView(holder, detail.questionType);
            return;
        }
        holder.titleText.getPageBuilder(parent, "detail-application-parent" + position, problemInfo.content).setTextSize(16 * Const.DP_1).setEditable(false).build();
        // Each position gets its own inner array in the shared two-level cache; an existing
        // non-empty array is kept so text stored for this position survives rebinding.
        SparseArray<String> textArray = nestedTextCache.get(position);
        if (textArray == null || textArray.size() <= 0) {
            nestedTextCache.put(position, new SparseArray<String>());
        }
        View view = resolveTypeView(holder, getItem(position).questionType);
        if (view == null) {
            return;
        }
        // The container receives the whole cache and this adapter along with the position, so it
        // can find this row's inner array.
        holder.problemContainer.renderQuestions(2, parent, problemInfo, position, nestedTextCache, false, this, true);
    }


    /**
     * Gathers every type-specific layout into a set, picks the one for the question type, hides
     * all the rest and shows the chosen one. For example, type 63 shows choiceView and hides the
     * other layouts. Unknown types are logged, every layout is hidden and null is returned.
     */
    private View resolveTypeView(ViewHolder holder, int type) {
        Set<View> allViews = new HashSet<View>();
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
        allViews.add(holder.readingTextLayout);
        allViews.add(holder.readingTextLayout);
        allViews.add(holder.verticalView);
        allViews.add(holder.listeningSortView);
        allViews.add(holder.readingView);
        allViews.add(holder.newWordView);
        allViews.add(holder.enVoiceView);
        allViews.add(holder.riddlesView);
        allViews.add(holder.enDictationView);
        allViews.add(holder.literaryKnowledgeView);
        View resultView = null;
        switch (type) {
            case -2:
            case -4:
                resultView = holder.readingTextLayout;
                break;
            case 0:
            case 8:
            case 23:
                resultView = holder.blankView;
                break;
            case 1:
            case 24:
            case 63:
                resultView = holder.choiceView;
                break;
            case 2:
            case 28:
            case 64:
                resultView = holder.selectWordView;
                break;
            case 3:
            case 74:
                resultView = holder.connectWordView;
                break;
            case 4:
            case 43:
            case 6:
                resultView = holder.audioView;
                break;
            case 5:
            case 27:
            case 75:
                resultView = holder.judgeView;
                break;
            case 10:// 应用题
                resultView = holder.applicationView;
                break;
            case 11:
            case 26:
            case 71:
                resultView = holder.matchView;
                break;
            case 12:
            case 72:
                resultView = holder.arrangeView;
                break;
            case 25:
            case 73:
            case 16:
                resultView = holder.listeningSortView;
                break;
            case 15:// 竖式计算
            case 69:
                resultView = holder.verticalView;
                break;
            case 17:
            case 30:
                resultView = holder.readingView;
                break;
            case 18:
            case 19:
            case 20:
                resultView = holder.enVoiceView;
                break;
            case 22:// 生词本
                resultView = holder.newWordView;
                break;
            case 34:
                resultView = holder.riddlesView;
                break;
            case 29:
            case 70:
                resultView = holder.tuoshiView;
                break;
            case 65:
                //听写
                resultView = holder.enDictationView;
                break;
            case 68:
                resultView = holder.literaryKnowledgeView;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                resultView = holder.enVoiceView;
                break;
            case 49:
            case 54:
                resultView = holder.audioView;
                break;
            default:
                LogUtil.d(getClass().getSimpleName() + ":invalid questionType " + type);
                break;
        }
        // Removing null for an unknown type changes nothing, so every layout in the set is hidden.
        allViews.remove(resultView);
        for (View view : allViews) {
            view.setVisibility(View.GONE);
        }
        if (resultView != null) {
            resultView.setVisibility(View.VISIBLE);
        }
        return resultView;
    }

    /**
     * Replaces any earlier listener; passing null turns the click forwarding off.
     */
    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Receives the tapped item and its own index field, which is not the adapter position despite
     * the parameter name.
     */
    public static interface ItemClickListener {
        public abstract void onItemClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detail, int position);
    }

    /**
     * Position 0 always starts a group; later rows start one when their groupId differs from the
     * previous row's. TextUtils.equals treats two null ids as equal, so consecutive items without
     * ids form one group.
     */
    private boolean isGroupStart(int position) {
        if (position == 0) {
            return true;
        }
        return !TextUtils.equals(getItem(position).groupId, getItem(position - 1).groupId);
    }

    /**
     * Protected so a subclass can supply a different header layout; getGroupView inflates whatever
     * this returns.
     */
    protected int getGroupLayoutId() {
        return R.layout.layout_weekly_wrong_group;
    }

    /**
     * Holds the cached children for both row kinds; header rows fill only groupNameText, while
     * content rows fill everything else once at inflation.
     */
    private static final class ViewHolder {
        TextView scoreText, indexText, readingTitleText, listenText;
        TextView wordDetailText;
        ImageView rightIcon;
        View focusView, blankView, judgeView, choiceView, connectWordView, selectWordView, audioView, arrangeView, matchView, tuoshiView, applicationView, newWordView, enVoiceView, riddlesView, enDictationView;
        public TextView videoNameText, videoTimeText, videoCountText, groupNameText;
        public RelativeLayout videoItemRoot;
        public ImageView videoPic;
        ViewGroup showCompleteLayout;
        public View literaryKnowledgeView;
        View verticalView;
        TextView collapseText;
        View audioChineseLayout, audioEnglishLayout;
        ImageView dropArrow;
        View readingTextLayout, listeningSortView, readingDivider;
        FrameLayout readingTextContainer;
        QuestionReadingView readingView;
        QuestionTextView titleText, readingText;
        ProblemSolvingContainerView problemContainer;
        public TextView videoRightRateText;
        public View videoContent;
    }

    public interface OnVideoLayoutClickListener {}
}
