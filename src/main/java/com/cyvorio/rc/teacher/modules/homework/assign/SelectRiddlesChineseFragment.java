/*
 * Lets a teacher choose Chinese riddle questions for homework, in one of two modes set by the
 * "question_type" argument. In mode 1 it fetches the riddle sections: onProcess makes the request
 * and onGet handles the result. If exactly one section comes back it goes straight to that
 * section's question list; otherwise it shows a card per section. Tapping a card opens a fresh
 * instance of this fragment in mode 2, with the chosen section passed as "question_info". In mode
 * 2 the section's questions appear in a pinned-header list, where taps toggle each question's
 * isSelected flag and the next button passes the selected ids on to SelectClassFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseRiddlesQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class SelectRiddlesChineseFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Set only in onGet; showCardList reads its results, so the card list can only be shown after
     * a fetch has completed.
     */
    private OnlineChineseRiddlesQuestionInfo riddlesInfo;
    //作业类型
    private int homeworkType;
    //问题类型
    private int questionType;
    //谜语详情
    private OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult questionResult;
    private String subjectType;
    //题目列表
    private NewPinnedHeaderListView pinnedListView;
    //列表
    private RecyclerView recyclerView;
    //谜语列表
    private QuestionAdapter questionAdapter;
    //谜语题目
    private QuestionMathHeaderAdapter headerAdapter;
    //谜语题目头部title
    private TextView titleView;
    //下一步
    private View nextView;
    /**
     * Of the four callbacks only onQuestionSelect does anything; the others are empty.
     */
    private OnCallbackListener selectListener = new OnCallbackListener() {
        @Override
        public void onQuestionClick(MultiQuestionInfo questionInfo, View onClickView) {

        }

        @Override
        public void onQuestionPreview(MultiQuestionInfo questionInfo) {

        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo questionInfo) {
            // Selection state lives on the question objects held by the header adapter, with no
            // separate set; the next button later reads these same flags.
            questionInfo.isSelected = !questionInfo.isSelected;
            headerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onQuestionRemove(MultiQuestionInfo questionInfo) {
        }
    };

    /**
     * Opens a nested copy of this fragment with question_type 2, which onCreateImpl reads to take
     * the section from "question_info" and skip the network fetch.
     */
    private OnItemClick itemClickListener = new OnItemClick() {
        @Override
        public void onItemClick(OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult result) {
            Bundle bundle = new Bundle();
            bundle.putInt("homework_type", 17);
            bundle.putInt("question_type", 2);
            // putSerializable only accepts Serializable values, so the section object travels
            // whole inside the arguments.
            bundle.putSerializable("question_info", result);
            SelectRiddlesChineseFragment fragment = SelectRiddlesChineseFragment.newFragment(getActivity(), SelectRiddlesChineseFragment.class);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Each id joins the section and question ids with a pipe; section "12" with questions
            // "34" and "56" gives "12|34" and "12|56", and List.toString then sends the single
            // string "[12|34, 12|56]".
            List<String> questionIds = new ArrayList<>();
            for (MultiQuestionInfo questionInfo : headerAdapter.getQuestionList()) {
                if (questionInfo.isSelected) {
                    questionIds.add(questionResult.courseSectionId + "|" + questionInfo.questionId);
                }
            }
            // With nothing selected the user gets a toast and the screen stays put.
            if (questionIds.isEmpty()) {
                ToastUtil.showToast(getContext(), "请选择习题");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("from", "homework_type_riddles");
            bundle.putString("subject_type", "1");
            bundle.putString("question_ids", questionIds.toString());
            bundle.putString("homework_name", questionResult.sectionName);
            bundle.putString("homework_seasonNo", questionResult.seasonNo);
            bundle.putString("homework_gradeNo", questionResult.gradeNo);
            // Assign type 17 is the same value the card click passes as homework_type.
            bundle.putInt("homework_assign_type", 17);

            SelectClassFragment selectClassFragment = SelectClassFragment.newFragment(getActivity(), SelectClassFragment.class);
            selectClassFragment.setArguments(bundle);
            showFragment(selectClassFragment);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);
        if (getArguments() != null) {
            // homework_type falls back to 13 when absent, while question_type falls back to 0, and
            // with 0 neither branch in onViewCreatedImpl fills a list.
            homeworkType = getArguments().getInt("homework_type", 13);
            questionType = getArguments().getInt("question_type");
            if (questionType == 2) {
                questionResult = (OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult) getArguments().getSerializable("question_info");
            }
        }
        subjectType = "1";
        // A font loading failure is caught and printed, so the fragment still finishes creating.
        try {
            /**
             * 强制加载字体
             */
            TypefaceUtils.loadPrimaryTypeface();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),
                R.layout.fragment_select_riddles_chinese, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("汉语乐园");

        // The header adapter starts with empty lists; showResultList fills it later through
        // setData.
        headerAdapter = new QuestionMathHeaderAdapter(getActivity(), new ArrayList<>(), new ArrayList<>());
        headerAdapter.setCallbackListener(selectListener);

        questionAdapter = new QuestionAdapter(itemClickListener);

        pinnedListView = (NewPinnedHeaderListView) view.findViewById(R.id.plv_questions);
        recyclerView = (RecyclerView) view.findViewById(R.id.lv_card);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(questionAdapter);

        titleView = (TextView) view.findViewById(R.id.tv_title);
        nextView = view.findViewById(R.id.fl_next);
        nextView.setOnClickListener(nextClickListener);

        // Mode 1 fetches the section list, while mode 2 already holds its section from the
        // arguments and shows it directly.
        if (questionType == 1) {
            loadData(0, 1);
        } else if (questionType == 2) {
            showResultList();
        }
    }

    @Override
    public BaseObject onProcess(int type, int id, Object... params) {
        // The type, id and params arguments are ignored; every call requests the same list URL.
        DataAcquirer dataAcquirer = new DataAcquirer();
        String url = OnlineServices.getPlayfieldListUrl();
        OnlineChineseRiddlesQuestionInfo info = new OnlineChineseRiddlesQuestionInfo();
        BaseObject baseObject = dataAcquirer.get(url, info);
        return baseObject;
    }

    @Override
    public void onGet(int type, int id, BaseObject result, Object... params) {
        super.onGet(type, id, result, params);
        riddlesInfo = (OnlineChineseRiddlesQuestionInfo) result;
        // Exactly one section skips the card step; zero or two or more sections go to the card
        // list, so an empty result shows an empty card list.
        if (riddlesInfo.results.size() == 1) {
            questionResult = riddlesInfo.results.get(0);
            showResultList();
        } else {
            showCardList();
        }
    }

    @Override
    public void onFail(int what, int id, BaseObject result, Object... params) {
        super.onFail(what, id, result, params);
    }

    /**
     * Swaps to the question list: the card list is hidden and the list, title and next button are
     * shown, and each change is also reported through VdsAgent. Compact mode is set before the
     * data is loaded.
     */
    private void showResultList() {
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        pinnedListView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(pinnedListView, View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
        nextView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(nextView, View.VISIBLE);

        titleView.setText(questionResult.sectionName);
        pinnedListView.setAdapter(headerAdapter);
        headerAdapter.setCompactMode(true);
        headerAdapter.setData(questionResult.questions, questionResult.ids);
    }

    /**
     * The opposite swap: the next button is hidden here, so questions can only be picked after a
     * section has been chosen.
     */
    private void showCardList() {
        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
        pinnedListView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(pinnedListView, View.GONE);
        titleView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(titleView, View.GONE);
        nextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(nextView, View.GONE);

        questionAdapter.setResults(riddlesInfo.results);
    }

    /**
     * Holds a reference to the given list rather than a copy, and reports zero items until
     * setResults has been called.
     */
    private static class QuestionAdapter extends RecyclerView.Adapter {
        private List<OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult> results;
        private OnItemClick clickListener;

        public QuestionAdapter(OnItemClick clickListener) {
            super();
            this.clickListener = clickListener;
        }

        /**
         * The second parameter receives the view type from onCreateViewHolder, not a position, and
         * is ignored.
         */
        public ItemViewHolder createItemHolder(ViewGroup viewGroup, int position) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View itemView = inflater.inflate(R.layout.assign_riddles_type_item, viewGroup, false);
            return new ItemViewHolder(itemView);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            holder.bind(results.get(position), clickListener);
        }

        @Override
        public int getItemCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder only returns ItemViewHolder instances.
            bindItem((ItemViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            return createItemHolder(viewGroup, position);
        }

        public void setResults(List<OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult> results) {
            this.results = results;
            this.notifyDataSetChanged();
        }
    }

    private interface OnItemClick {
        void onItemClick(OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult result);
    }

    /**
     * The click listener is attached once in the constructor and reads the result and
     * clickListener fields at click time, so calling bind on a recycled holder redirects its
     * clicks without adding a new listener.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        public OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult result;
        private ImageView iconView;
        private TextView titleView;
        private TextView countView;

        private OnItemClick clickListener;

        public ItemViewHolder(View view) {
            super(view);
            this.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            this.titleView = (TextView) view.findViewById(R.id.tv_title);
            this.countView = (TextView) view.findViewById(R.id.tv_count);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        clickListener.onItemClick(result);
                    }
                }
            });
        }

        public void bind(OnlineChineseRiddlesQuestionInfo.RiddlesQuestionResult question, OnItemClick clickListener) {
            this.result = question;
            this.clickListener = clickListener;
            String resourceUrl = result.iconUrl;
            ImageUtil.displayImage(resourceUrl, iconView, R.drawable.hd_default_image);
            titleView.setText(result.sectionName);
            // Appending "" turns the count into a string, so it is shown as text.
            countView.setText(result.questionCount + "");
        }
    }
}
