/*
 * Shows per-section question statistics for one homework as a scrolling list, where each row holds
 * a grid of circles showing each question's accuracy. onCreateImpl reads the homework, the
 * submission statistics and a kind value from the arguments. onViewCreatedImpl then finds the
 * InnerListView, attaches the OuterScroller that setOuterScroller stored, and fills
 * QuestionListAdapter with submitInfo.sections. Each list row picks its layout from the section's
 * questionType and sectionType and builds a QuestionGridAdapter for the section's questions.
 * Tapping a circle logs events and opens a question detail fragment, while the video link on a
 * literary row opens VideoPlayFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.HashMap;

/**
 * Acts as the inner scroll container of a header pager. The outer scroller and its offset may
 * arrive before or after the view exists, so they are kept in fields and applied whenever the list
 * is present.
 */
public class QuestionGridFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    /**
     * Homework summary read from the arguments; the grid click handler and logEvent read its
     * subject, type and ids at click time to build log parameters and detail arguments.
     */
    protected OnlineHomeworkInfo.HomeworkItem homeworkItem;
    /**
     * Submission statistics whose sections become the rows of the outer list.
     */
    OnlineHomeworkSubmitInfo submitInfo;
    protected InnerListView listView;
    private QuestionListAdapter adapter;

    /**
     * Outer scroller and offset last passed to setOuterScroller, kept so onViewCreatedImpl can
     * attach them once the list exists.
     */
    protected OuterScroller outerScroller;
    protected int scrollPosition;
    /**
     * Passed unchanged from the arguments to every question detail fragment opened from a grid
     * cell.
     */
    private int homeWorkKind;

    /**
     * Reads the three arguments. With no arguments the fields keep their defaults, yet
     * setupAdapter later reads submitInfo.sections, so callers are expected to pass the submit
     * info.
     */
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        if (getArguments() != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
            submitInfo = (OnlineHomeworkSubmitInfo) getArguments().getParcelable("online_homework_submit_info");
            // Bundle.getInt returns 0 for a missing key, so homeWorkKind is 0 when the caller
            // leaves it out.
            homeWorkKind = getArguments().getInt("HomeWorkKind");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_work_question_grid, null);
    }

    /**
     * May run after setOuterScroller has already stored a scroller, so the stored pair is attached
     * as soon as the list is found; a later setOuterScroller call reaches the list through
     * getScroller instead.
     */
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.listView);
        // Uses the fields stored by setOuterScroller; if that method has not run yet, they still
        // hold null and 0.
        listView.attachOuterScroller(outerScroller, scrollPosition);
        // A divider height of 0 draws no dividers between rows.
        listView.setDividerHeight(0);
        setupAdapter();
    }


    /**
     * Creates a fresh outer adapter on each call and replaces any adapter already on the list,
     * then feeds it the section list.
     */
    protected void setupAdapter() {
        adapter = new QuestionListAdapter(getActivity());
        listView.setAdapter(adapter);
        adapter.setItems(submitInfo.sections);
    }

    /**
     * Returns early when both the scroller and the offset match what is stored, so the same pair
     * is not attached twice. Otherwise it stores them and attaches at once if the list exists;
     * before onViewCreatedImpl getScroller returns null, and the stored values wait for that
     * method.
     */
    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        if (outerScroller == this.outerScroller
                && scrollOffset == this.scrollPosition) {
            return;
        }
        this.outerScroller = outerScroller;
        this.scrollPosition = scrollOffset;
        if (getScroller() != null) {
            getScroller().attachOuterScroller(this.outerScroller, this.scrollPosition);
        }
    }

    /**
     * Returns the list as the InnerScroller; it is null until onViewCreatedImpl has run.
     */
    public InnerScroller getScroller() {
        return listView;
    }

    /**
     * Binds one row per section. Each bind first hides the literary and reading blocks and shows
     * the header, then one of three branches turns on the blocks its section needs.
     */
    class QuestionListAdapter extends SingleTypeAdapter<QuestionSectionItem> {
        public QuestionListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row inflates the layout once and caches every child view in a ViewHolder tag;
            // recycled rows reuse the cached views.
            if (convertView == null){
                convertView = View.inflate(getActivity(), R.layout.layout_work_question_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.modelTip = convertView.findViewById(R.id.model_tip);
                viewHolder.modelName = (TextView) convertView.findViewById(R.id.model_name);
                viewHolder.questionGrid = (AccuracGridView) convertView.findViewById(R.id.question_grid);
                viewHolder.videoItemRoot = (RelativeLayout) convertView.findViewById(R.id.rl_video_item_root);
                viewHolder.videoPic = (ImageView) convertView.findViewById(R.id.iv_video_pic);
                viewHolder.videoName = (TextView) convertView.findViewById(R.id.tv_video_name);
                viewHolder.videoRightRate = (TextView) convertView.findViewById(R.id.tv_video_right_rate);
                viewHolder.videoTime = (TextView) convertView.findViewById(R.id.tv_video_time);
                viewHolder.videoCount = (TextView) convertView.findViewById(R.id.tv_video_count);
                viewHolder.videoSelectCount = (TextView) convertView.findViewById(R.id.tv_video_select_count);
                viewHolder.courseSectionName = (TextView)convertView.findViewById(R.id.tv_courseSectionName);
                viewHolder.literaryItemRoot = convertView.findViewById(R.id.ll_literary_item_root);
                viewHolder.literaryTitle = (TextView)convertView.findViewById(R.id.tv_literary_title);
                viewHolder.literaryVideo = (TextView) convertView.findViewById(R.id.tv_literary_video);
                // tipView looks up the same id as modelTip, so both fields hold the same view.
                viewHolder.tipView = convertView.findViewById(R.id.model_tip);
                viewHolder.sectionName = convertView.findViewById(R.id.ll_section_name);
                viewHolder.readingItemRoot = convertView.findViewById(R.id.rl_reading_item_root);
                viewHolder.sectionDivider = convertView.findViewById(R.id.line_section_divider);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.difficulty = (TextView) convertView.findViewById(R.id.tv_difficulty);
                viewHolder.averageReadingTime = (TextView) convertView.findViewById(R.id.tv_average_reading_time);
                viewHolder.averageAnswerTime = (TextView) convertView.findViewById(R.id.tv_average_answer_time);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                viewHolder.flagImage = (ImageView) convertView.findViewById(R.id.iv_flag);
                viewHolder.pinyinItemRoot = convertView.findViewById(R.id.ll_pinyin_item_root);
                viewHolder.pinyinTitle = (TextView) convertView.findViewById(R.id.tv_pinyin_title);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final QuestionSectionItem sectionItem = (QuestionSectionItem) getItem(position);
            // Resetting these shared blocks first keeps a recycled row from showing blocks left
            // over from a section of a different type. Each visibility change is also reported to
            // VdsAgent.
            viewHolder.literaryItemRoot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.literaryItemRoot, View.GONE);
            viewHolder.readingItemRoot.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.readingItemRoot, View.GONE);
            viewHolder.sectionName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);

            // A new grid adapter is built on every bind, even for a recycled row, so the inner
            // grid always reflects this section's questions.
            QuestionGridAdapter questionGridAdapter = new QuestionGridAdapter(getActivity());
            questionGridAdapter.setItems(sectionItem.questions);
            viewHolder.questionGrid.setAdapter(questionGridAdapter);

            // Reading-style rows for question types 13, 43, 36 and 44. The header shows unless the
            // previous row is also one of these four types with an equal groupKey, so a run of
            // rows from one group shows the header once. Example: rows 2 and 3 are both type 43
            // with groupKey g1, so row 3 hides its header; with g2 it would show it.
            // TextUtils.equals treats two null groupKeys as equal.
            if(sectionItem.questionType == 13 || sectionItem.questionType == 43 || sectionItem.questionType == 36 || sectionItem.questionType == 44){
                viewHolder.modelName.setText(sectionItem.sectionName);
                viewHolder.readingItemRoot.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.readingItemRoot, View.VISIBLE);
                viewHolder.sectionName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                if(position != 0 && (((QuestionSectionItem)getItem(position-1)).questionType == 13
                        || ((QuestionSectionItem)getItem(position-1)).questionType == 36
                        || ((QuestionSectionItem)getItem(position-1)).questionType == 44
                        || ((QuestionSectionItem)getItem(position-1)).questionType == 43)){
                    if(TextUtils.equals(sectionItem.groupKey,((QuestionSectionItem)getItem(position-1)).groupKey)){
                        viewHolder.sectionName.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                    }else{
                        viewHolder.sectionName.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                    }
                }else {
                    viewHolder.sectionName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                }
                // Fills the title, difficulty, answer time, cover image and flag of the reading
                // block.
                bindReadingItem(viewHolder, sectionItem);
                // The course section line shows only when courseSectionName is non-empty.
                if (!TextUtils.isEmpty(sectionItem.courseSectionName)) {
                    viewHolder.courseSectionName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.courseSectionName, View.VISIBLE);
                    viewHolder.courseSectionName.setText(sectionItem.courseSectionName);
                }else{
                    viewHolder.courseSectionName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.courseSectionName, View.GONE);
                }
                // This branch returns early, so it hides videoItemRoot and pinyinItemRoot here.
                // sectionDivider is not touched and keeps its old visibility.
                viewHolder.videoItemRoot.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.videoItemRoot, View.GONE);
                viewHolder.pinyinItemRoot.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.pinyinItemRoot, View.GONE);
                return convertView;
            }else if (sectionItem.questionType == 115 || sectionItem.questionType == 116) {
                viewHolder.sectionName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                viewHolder.modelName.setText(sectionItem.sectionName);
                if (position != 0 && (((QuestionSectionItem) getItem(position - 1)).questionType == 115 ||
                        ((QuestionSectionItem) getItem(position - 1)).questionType == 116)) {
                    viewHolder.sectionDivider.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionDivider, View.GONE);
                    viewHolder.sectionName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                } else {
                    viewHolder.sectionDivider.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionDivider, View.VISIBLE);
                    viewHolder.sectionName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                }
                // The pinyin block shows only when pinyinTitle is non-empty.
                if (TextUtils.isEmpty(sectionItem.pinyinTitle)) {
                    viewHolder.pinyinItemRoot.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.pinyinItemRoot, View.GONE);
                } else {
                    viewHolder.pinyinItemRoot.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.pinyinItemRoot, View.VISIBLE);
                    viewHolder.pinyinTitle.setText(sectionItem.pinyinTitle);
                }
            } else {
                // All other types. sectionType 128 hides the header and leaves the modelName text
                // unchanged; any other sectionType shows the header with the section name.
                if (sectionItem.sectionType == 128) {
                    viewHolder.sectionName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                } else {
                    viewHolder.sectionName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                    viewHolder.modelName.setText(sectionItem.sectionName);
                }
                if (!TextUtils.isEmpty(sectionItem.courseSectionName)) {
                    viewHolder.courseSectionName.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.courseSectionName, View.VISIBLE);
                    viewHolder.courseSectionName.setText(sectionItem.courseSectionName);
                }else{
                    viewHolder.courseSectionName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.courseSectionName, View.GONE);
                }
                // sectionType 118 shows the video block with its name, rate and count. Duration
                // and cover are set only when videoInfo is non-null; otherwise those two views are
                // left as they were.
                if (sectionItem.sectionType == 118) {
                    viewHolder.videoItemRoot.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.videoItemRoot, View.VISIBLE);
                    viewHolder.videoName.setText(sectionItem.videoName);
                    // The rate and the count are joined to fixed label text, e.g. an
                    // averageRightRate of 72 ends the rate label with 72%.
                    viewHolder.videoRightRate.setText("平均正确率" + sectionItem.averageRightRate + "%");
                    viewHolder.videoCount.setText("共" + sectionItem.questionCount + "题");
                    if (sectionItem.videoInfo != null) {
                        viewHolder.videoTime.setText(DateUtils.formatClock(sectionItem.videoInfo.duration));
                        ImageUtil.displayImage(sectionItem.videoInfo.coverUrl, viewHolder.videoPic, R.drawable.default_headphoto_img);
                    }
                } else {
                    viewHolder.videoItemRoot.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.videoItemRoot, View.GONE);
                }

                // Question type 66 shows the literary block and hides the header, overriding what
                // the sectionType check above decided. The click listener captures this row's
                // sectionItem and is set again on each bind of a type 66 row.
                if (sectionItem.questionType == 66) {
                    viewHolder.literaryItemRoot.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.literaryItemRoot, View.VISIBLE);
                    viewHolder.sectionName.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                    viewHolder.literaryTitle.setText(sectionItem.title);
                    viewHolder.literaryVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            playVideo(sectionItem);
                        }
                    });
                }
            }
            return convertView;
        }

        /**
         * Opens VideoPlayFragment for the section's video and does nothing when videoInfo is null.
         * videoId comes from the section, while the url, cover and title come from videoInfo;
         * subject_type is always the string 1.
         */
        private void playVideo(QuestionSectionItem sectionItem){
            if(sectionItem.videoInfo == null){
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("video_id", sectionItem.videoId);
            bundle.putString("video_url", sectionItem.videoInfo.videoUrl);
            bundle.putString("video_cover_img", sectionItem.videoInfo.coverUrl);
            bundle.putString("video_title_name", sectionItem.videoInfo.title);
            bundle.putString("subject_type", "1");
            VideoPlayFragment fragment = newFragment(getActivity(), VideoPlayFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }

        /**
         * The title is wrapped in the bracket characters unless it already both starts and ends
         * with them; e.g. X becomes 《X》, while 《X》 stays as it is.
         */
        private void bindReadingItem(final ViewHolder viewHolder, final QuestionSectionItem sectionItem){
            if (sectionItem.title.endsWith("》") && sectionItem.title.startsWith("《")) {
                viewHolder.title.setText(sectionItem.title);
            } else {
                viewHolder.title.setText("《" + sectionItem.title + "》");
            }

            // 听写添加背景色
            if (TextUtils.equals("在线听写", sectionItem.moduleName) || TextUtils.equals("纸质听写", sectionItem.moduleName)) {
                viewHolder.modelTip.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
            }
            //难度字段和做题时间
            if (TextUtils.isEmpty(sectionItem.difficulty) && !TextUtils.isEmpty(sectionItem.level)) {
                sectionItem.difficulty = sectionItem.level + "L";
            }
            // readingType 4 shows difficultyText as it is; every other readingType shows
            // difficulty after a fixed label.
            if (sectionItem.readingType == 4) {
                viewHolder.difficulty.setText(sectionItem.difficultyText);
            } else {
                viewHolder.difficulty.setText("综合难度：" + sectionItem.difficulty);
            }
            viewHolder.averageAnswerTime.setText("答题时间：" + DateUtils.formatAnswerTime(sectionItem.answerTime));
            //图片
            ImageUtil.displayRoundedImage(sectionItem.imageUrl, 5, viewHolder.image, R.drawable.default_image_for_reading_book);
            //标志
            int flagResId = 0;
            // Picks a flag image for readingType 1 to 4; any other value leaves flagResId at 0,
            // and setImageResource(0) shows no image.
            switch (sectionItem.readingType) {
                case 1:
                    flagResId = R.drawable.reading_statistics_flag_synchro;//同步
                    break;
                case 2:
                    flagResId = R.drawable.reading_statistics_flag_out_of_class;//课外
                    break;
                case 3:
                    flagResId = R.drawable.reading_statistics_flag_selection;//精选
                    break;
                case 4:
                    flagResId = R.drawable.reading_statistics_flag_poetry;//古诗
                    break;
            }
            viewHolder.flagImage.setImageResource(flagResId);
        }
    }

    /**
     * Shared by both adapters. Outer rows fill the section fields, while grid cells use only
     * rateProgress, rateText and questionIndex, so each holder leaves the other group null.
     */
    public static class ViewHolder {
        public View modelTip;
        public TextView modelName;
        public AccuracGridView questionGrid;
        public RelativeLayout videoItemRoot;
        public ImageView videoPic;
        public TextView videoName;
        public TextView videoRightRate;
        public TextView videoTime;
        public TextView videoCount;
        public TextView videoSelectCount;
        public TextView courseSectionName;
        public View literaryItemRoot;
        public TextView literaryTitle;
        public TextView literaryVideo;
        public View tipView;
        public View sectionName;
        public View sectionDivider;

        public View readingItemRoot;
        public TextView title;
        public TextView difficulty;
        public TextView averageAnswerTime;
        public TextView averageReadingTime;
        public ImageView image;
        public ImageView flagImage;

        public View pinyinItemRoot;
        public TextView pinyinTitle;

        public ProgressCircleView rateProgress;
        public TextView rateText;
        public TextView questionIndex;
    }

    /**
     * Binds one accuracy circle per question of a section; a new instance is built on every bind
     * of an outer row.
     */
    public class QuestionGridAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

        public QuestionGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell inflates its layout once and caches the three views in a tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_work_question_item, null);
                holder.rateProgress = (ProgressCircleView) convertView.findViewById(R.id.rate_progress);
                holder.rateText = (TextView) convertView.findViewById(R.id.rate_txt);
                holder.questionIndex = (TextView) convertView.findViewById(R.id.question_index);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final QuestionSectionItem.QuestionItem item = (QuestionSectionItem.QuestionItem) getItem(position);
            // rightRate is a percentage. A negative value shows a fixed label at text size 10 in
            // place of the percentage at size 12; e.g. 45 shows 45%, while -1 shows the label.
            final int rate = item.rightRate;
            holder.rateText.setText(rate >= 0 ? rate + "%" : "无提交");
            holder.rateText.setTextSize(rate >= 0 ? 12 : 10);
            holder.questionIndex.setText(item.questionNo);
            // customQuestionNo, when present, replaces questionNo on screen; the detail arguments
            // below keep questionNo, by which the detail page finds the question.
            if (item.customQuestionNo != null) {
                holder.questionIndex.setText(item.customQuestionNo);
            }

            holder.rateProgress.setProgressPaintCap(Paint.Cap.BUTT);
            // Colour bands are below 60, 60 to 79, and 80 or more. A negative rate falls in the
            // lowest band; e.g. 75 takes the middle colour.
            if (rate < 60) {
                holder.rateProgress.setProgressColor(ContextCompat.getColor(getActivity(), R.color.color_ff7f69));
            } else if (rate < 80) {
                holder.rateProgress.setProgressColor(ContextCompat.getColor(getActivity(), R.color.color_ffc750));
            } else {
                holder.rateProgress.setProgressColor(ContextCompat.getColor(getActivity(), R.color.color_5eb9ff));
            }

            // A positive rate animates the ring from 0 to the rate over one second with
            // deceleration. Each update sets the product of the animated fraction and the rate,
            // truncated to an int; e.g. fraction 0.5 with rate 85 gives 42. Zero and negative
            // rates set 0 at once, with no animation.
            if (rate > 0) {
                ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(1000);
                animator.setInterpolator(new DecelerateInterpolator());
                // The holder is copied to a final local so the update listener can reach it.
                final ViewHolder finalHolder = holder;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float progress = (Float) animation.getAnimatedValue();
                        finalHolder.rateProgress.setProgress((int) (progress * rate));
                    }
                });
                animator.start();
            } else {
                holder.rateProgress.setProgress(0);
            }

            // A new listener is set on every bind, so a recycled cell always opens the question it
            // currently shows.
            holder.rateProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Subject and homework type are sent to two event loggers; subject 1 also
                    // calls logEvent with event id 10029.
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("subject", homeworkItem.subject);
                    map.put("homeworkType", homeworkItem.homeworkType + "");
                    UmengUtils.logEvent(EventConsts.homeworkDetailQuestionNumber, map);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.questionGridClick, map, false);
                    if(TextUtils.equals(homeworkItem.subject,"1")){//语文
                        logEvent("10029");
                    }
                    // The detail arguments mostly describe the whole homework; only questionNo
                    // identifies the tapped question.
                    Bundle bundle = new Bundle();
                    bundle.putInt("submitNum", homeworkItem.submitNum);
                    bundle.putString("homework_id", homeworkItem.homeworkId);
                    bundle.putString("average_right_rate", homeworkItem.averageRightRate);
                    bundle.putString("subject_type", homeworkItem.subject);
                    bundle.putString("homework_type", String.valueOf(homeworkItem.homeworkType));
                    bundle.putString("homework_question_type", homeworkItem.questionType + "");
                    bundle.putString("questionNo", item.questionNo);
                    if (item.questionNo != null) {
                        bundle.putString("questionNo", item.questionNo);
                    }
                    bundle.putInt("HomeWorkKind", homeWorkKind);
                    WorkQuestionsDetailFragment workQuestionsDetailFragment = null;
                    // Subject 2 opens EnglishQuestionDetailFragment and replaces questionNo with
                    // the item's questionId; every other subject opens WorkQuestionsDetailFragment
                    // and keeps questionNo.
                    if (TextUtils.equals(homeworkItem.subject, "2")) {
                        if(TextUtils.equals(homeworkItem.questionType,"35") || TextUtils.equals(homeworkItem.questionType,"3007")){
                            bundle.putString("homework_question_type", homeworkItem.questionType + "");
                        }
                        // 英语的题目概览按题的 questionId 定位 (EnglishQuestionDetailFragment.setupList)
                        bundle.putString("questionNo", item.questionId);
                        workQuestionsDetailFragment = (WorkQuestionsDetailFragment) WorkQuestionsDetailFragment.newFragment(getActivity(), EnglishQuestionDetailFragment.class);
                    }else{
                        if(Utils.isClassicPoemType(homeworkItem.questionType) || TextUtils.equals(homeworkItem.questionType,"1003")){
                            bundle.putString("homework_question_type", homeworkItem.questionType + "");
                        }
                        workQuestionsDetailFragment = WorkQuestionsDetailFragment.newFragment(getActivity(), WorkQuestionsDetailFragment.class);
                    }
                    // Both branches end here with the same bundle, so keys added in either branch
                    // reach the chosen fragment.
                    workQuestionsDetailFragment.setArguments(bundle);
                    showFragment(workQuestionsDetailFragment);
                }
            });

            return convertView;
        }
    }

    /**
     * Sends eventId with parameters built from the homework's logParam and questionType, and only
     * when the subject is 1.
     */
    private void logEvent(String eventId){
        if(TextUtils.equals(homeworkItem.subject,"1")){
            BoxLogUtils.logEventWithParams(eventId, BoxLogUtils.ChineseSubjectLog.buildParams(homeworkItem.logParam, homeworkItem.questionType), false);
        }
    }
}
