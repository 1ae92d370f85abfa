/*
 * Shows the per-question analysis of an exam as a list whose rows are either a message or a titled
 * grid of questions, chosen by the status in the exam detail passed through the arguments.
 * Statuses 1 and 2 show a fixed message. Status 3 starts a load of exam stats; the returned
 * sections become grid rows, and each cell shows a question's correct rate as an animated coloured
 * ring. Tapping a ring opens WorkQuestionsDetailFragment for that question. The list also attaches
 * to an outer scroller so it can scroll together with an enclosing header pager.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineExamSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.homework.analyze.WorkQuestionsDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * 试卷分析
 */
public class ChineseExamAnalysisFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    private QuestionListAdapter adapter;
    private OnlineExamSubmitInfo submitInfo;

    private OnlineExaminationDetailInfo examDetail;

    /**
     * Handed through QuestionListAdapter to every QuestionGridAdapter it creates. It builds the
     * detail arguments from examId and the tapped question, then shows a new
     * WorkQuestionsDetailFragment.
     */
    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick(QuestionSectionItem.QuestionItem item) {
            Bundle args = new Bundle();
            args.putString("homework_id", examId);
            // Turns the numeric rate into a string, so a rate of 75 is passed as "75".
            args.putString("average_right_rate", item.rightRate + "");
            args.putString("subject_type", "1");
            args.putString("questionNo", item.questionNo);
            args.putString("homework_question_type", String.valueOf(-10));
            args.putInt("math_homework_type", 1);
            WorkQuestionsDetailFragment pager = newFragment(getActivity(), WorkQuestionsDetailFragment.class);
            pager.setArguments(args);
            showFragment(pager);
        }
    };

    /**
     * Read from EXTRA_INTENT_EXAM_ID. It is used both for the stats URL and for the detail
     * fragment arguments.
     */
    private String examId;
    private InnerListView listView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);

        // examDetail must be present by the time onViewCreatedImpl runs, because that method reads
        // examDetail.status without a null check.
        if (getArguments() != null) {
            examDetail = (OnlineExaminationDetailInfo) getArguments().getSerializable("homework_detail");
            examId = getArguments().getString("EXTRA_INTENT_EXAM_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.fragment_work_question_grid, null);
        return contentView;
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        listView = (InnerListView) view.findViewById(R.id.listView);
        // outerScroller may still be null and scrollOffset zero here if setOuterScroller has not
        // been called yet. A later call to setOuterScroller attaches them again through
        // getInnerScroller.
        listView.attachOuterScroller(outerScroller, scrollOffset);
        listView.setDividerHeight(0);
        adapter = new QuestionListAdapter(getActivity(), itemClickListener);
        listView.setAdapter(adapter);

        // Statuses 1 and 2 produce the same single message row. Status 3 leaves this list empty
        // until onGet replaces it, and any other status shows an empty list.
        List<QuestionSectionItem> dataList = new ArrayList<>();
        if (examDetail.status == 1) {
            QuestionSectionItem section = new QuestionSectionItem();
            section.type = 1;
            section.title = "评测结束前\n不可以查看题目哦~";
            dataList.add(section);
        } else if (examDetail.status == 2) {
            QuestionSectionItem section = new QuestionSectionItem();
            section.type = 1;
            section.title = "评测结束前\n不可以查看题目哦~";
            dataList.add(section);
        } else if (examDetail.status == 3) {
            loadData(0, 1);
        }

        adapter.setItems(dataList);
    }


    @Override
    public BaseObject onProcess(int loadType, int loadTarget, Object... objects) {
        // Ignores loadType and loadTarget and always fetches the stats of examId into a fresh
        // OnlineExamSubmitInfo.
        String url = OnlineServices.getExamStatsUrl(examId);
        return new DataAcquirer<OnlineExamSubmitInfo>().get(url, new OnlineExamSubmitInfo());
    }

    @Override
    public void onGet(int loadType, int loadTarget, BaseObject baseObject, Object... objects) {
        super.onGet(loadType, loadTarget, baseObject, objects);
        submitInfo = (OnlineExamSubmitInfo) baseObject;

        // Every section from the server is forced to type 0 so that getView draws it as a grid,
        // whatever type value the response carried.
        for (QuestionSectionItem item : submitInfo.sections) {
            item.type = 0;
        }

        // When the stats hold no sections, one type 1 message row is added to the same list, so
        // the adapter shows a single text row instead of nothing.
        if(submitInfo.sections.isEmpty()){
            QuestionSectionItem section = new QuestionSectionItem();
            section.type = 1;
            section.title = "活动暂未开始";
            submitInfo.sections.add(section);
        }
        adapter.setItems(submitInfo.sections);
    }


    /**
     * Adapts section rows: type 0 renders a title plus a question grid, and every other type
     * renders a text row.
     */
    public static class QuestionListAdapter extends SingleTypeAdapter<QuestionSectionItem> {

        private OnItemClick clickListener;

        public QuestionListAdapter(Context context, OnItemClick onItemClick) {
            super(context);
            this.clickListener = onItemClick;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionSectionItem item = getItem(position);
            // Any type other than 0 or 1 falls through to the text layout.
            switch (item.type) {
                case 0:
                    return buildGridItem(position, convertView, parent);
                case 1:
                    return buildTextItem(position, convertView, parent);
                default:
                    return buildTextItem(position, convertView, parent);
            }
        }

        /**
         * Returning the item's type lets ListView hand back only views of the same layout for
         * reuse. This keeps the ViewHolder casts in the builders valid.
         */
        @Override
        public int getItemViewType(int position) {
            try {
                return getItem(position).type;
            } catch (Exception e) {
                // If the item lookup fails, the row is reported as type 0.
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Declares four view types, so every type value returned by getItemViewType must stay
         * between 0 and 3.
         */
        @Override
        public int getViewTypeCount() {
            return 4;
        }


        private View buildGridItem(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_work_question_grid_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.model_name);
                holder.gridView = (AccuracGridView) convertView
                        .findViewById(R.id.question_grid);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuestionSectionItem item = getItem(position);
            holder.titleView.setText(item.title);

            // A new grid adapter is created on every bind, so a reused row always shows the
            // current section's questions and never the previous ones.
            QuestionGridAdapter adapter = new QuestionGridAdapter(context, clickListener);
            adapter.setItems(item.questions);
            holder.gridView.setAdapter(adapter);
            return convertView;
        }

        private View buildTextItem(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.fragment_exam_empty, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_scribe);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QuestionSectionItem item = getItem(position);
            holder.titleView.setText(item.title);
            return convertView;
        }
    }

    /**
     * Adapts the questions of one section into cells, each holding a progress ring, a rate label
     * and a question number.
     */
    public static class QuestionGridAdapter extends SingleTypeAdapter<QuestionSectionItem.QuestionItem> {

        private OnItemClick clickListener;

        public QuestionGridAdapter(Context context, OnItemClick onItemClick) {
            super(context);
            this.clickListener = onItemClick;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.layout_work_question_item, null);
                holder.progressView = (ProgressCircleView) convertView.findViewById(R.id.rate_progress);
                holder.rateText = (TextView) convertView.findViewById(R.id.rate_txt);
                holder.indexText = (TextView) convertView.findViewById(R.id.question_index);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final QuestionSectionItem.QuestionItem item = getItem(i);

            int rate = item.rightRate;
            // A negative rate means nobody submitted. The label then reads "无提交" at size 10
            // instead of a percentage at size 12.
            holder.rateText.setText(rate >= 0 ? (rate + "%") : "无提交");
            holder.rateText.setTextSize(rate >= 0 ? 12 : 10);
            holder.indexText.setText(item.questionNo);

            holder.progressView.setProgressPaintCap(Paint.Cap.BUTT);
            // Picks the ring colour by band. For example, 59 uses the first colour, 60 to 79 use
            // the second, and 80 or more use the third. Negative rates also fall in the first
            // band.
            if (rate < 60) {
                holder.progressView.setProgressColor(ContextCompat.getColor(context, R.color.color_ff7f69));
            } else if (rate < 80) {
                holder.progressView.setProgressColor(ContextCompat.getColor(context, R.color.color_ffc750));
            } else {
                holder.progressView.setProgressColor(ContextCompat.getColor(context, R.color.color_5eb9ff));
            }

            // A reused holder may still be running the animation of the question it showed before.
            // Cancelling it stops that animation from overwriting this cell's progress.
            if (holder.animator != null) {
                holder.animator.cancel();
                holder.animator = null;
            }
            // Only positive rates animate, from 0 to the rate over 1000 ms with deceleration. For
            // example, with a rate of 80 the ring shows 40 when the animated fraction is 0.5. A
            // rate of zero or below is drawn as empty at once.
            if (rate > 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
                valueAnimator.setDuration(1000);
                final ViewHolder animHolder = holder;
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        animHolder.progressView.setProgress((int) ((rate) * value));
                    }
                });
                holder.animator = valueAnimator;
                valueAnimator.start();
            } else {
                holder.progressView.setProgress(0);
            }

            // Only the ring reacts to a tap. It passes this cell's question to the shared
            // listener.
            holder.progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    clickListener.onItemClick(item);
                }
            });

            return convertView;
        }
    }


    /**
     * Shared by text rows, grid rows and grid cells. Each builder fills only the fields it uses,
     * so the others stay null for that view.
     */
    public static class ViewHolder {

        public TextView titleView;
        public AccuracGridView gridView;

        public ProgressCircleView progressView;
        public TextView rateText;
        public TextView indexText;
        public ValueAnimator animator;


    }

    /**
     * Stored so that a list created after setOuterScroller can still attach to it in
     * onViewCreatedImpl.
     */
    protected OuterScroller outerScroller;

    protected int scrollOffset;

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        // A repeat call with the same scroller and offset returns early and does not attach again.
        if (outerScroller == this.outerScroller && scrollOffset == this.scrollOffset) {
            return;
        }
        this.outerScroller = outerScroller;
        this.scrollOffset = scrollOffset;
        // Before the view exists, the values are only stored. After that, the list is attached
        // again immediately.
        if (getInnerScroller() != null) {
            getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollOffset);
        }
    }

    /**
     * Returns null until onViewCreatedImpl has created the list.
     */
    public InnerScroller getInnerScroller() {
        return listView;
    }


    /**
     * Opens the detail for question "1" with the same fixed arguments as a cell tap, except that
     * average_right_rate is not set.
     */
    public void openFirstQuestion() {
        Bundle args = new Bundle();
        args.putString("homework_id", examId);
        args.putString("subject_type", "1");
        args.putString("homework_question_type", String.valueOf(-10));
        args.putString("questionNo", "1");
        args.putInt("math_homework_type", 1);
        WorkQuestionsDetailFragment pager = newFragment(getActivity(), WorkQuestionsDetailFragment.class);
        pager.setArguments(args);
        showFragment(pager);
    }


    /**
     * Implemented once in the fragment and passed down through both adapters to each grid cell.
     */
    public interface OnItemClick {

        void onItemClick(QuestionSectionItem.QuestionItem item);

    }

}
