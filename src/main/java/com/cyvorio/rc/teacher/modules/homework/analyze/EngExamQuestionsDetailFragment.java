/*
 * Shows the per-question analysis list of an English exam inside a header-pager layout.
 * onCreateImpl copies the question list, exam status, exam id and an empty-view margin from the
 * fragment arguments. onViewCreatedImpl then either gives those questions to the adapter or, when
 * the status is not 3, lays an empty view over the list. The inner adapter reuses QuestionAdapter
 * rows but sets index labels, dividers and arrows by question type, and inflates a speaking
 * sub-layout into the shared EnViewHolder only when a row first needs it. Tapping a row opens
 * EnExamQuestionDetailFragment with arguments taken from that question.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.EnglishExamDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.EnglishHWDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.detail.EnExamQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.eng.EngSpeakExamQuestionView;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.List;

public class EngExamQuestionsDetailFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {
    /**
     * scroller and scrollOffset are kept here because setOuterScroller may be called before the
     * list view exists; onViewCreatedImpl attaches whatever was stored by then.
     */
    protected OuterScroller scroller;
    protected int scrollOffset;
    protected QuestionAdapter adapter;
    /**
     * Top margin applied to the empty view; Bundle.getInt gives 0 when the key is absent.
     */
    public int emptyMarginTop;
    private InnerListView listView;
    /**
     * Replaced in onCreateImpl by the argument string, which Bundle.getString returns as null if
     * the key is missing.
     */
    private String examId = "";
    private int examStatus;
    /**
     * Backing list shared by the adapter (through setItems), isNewSection and the click listener,
     * which all index it by adapter position.
     */
    public List<OnlineHomeworkDetail.Question> questionList = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields null here, and the list then stays empty.
            ArrayList<OnlineHomeworkDetail.Question> data = (ArrayList<OnlineHomeworkDetail.Question>)getArguments().getSerializable("key_english_exam_question_data");
            examStatus = getArguments().getInt("key_english_exam_status");
            examId = getArguments().getString("key_english_exam_id");
            emptyMarginTop = getArguments().getInt("key_empty_margin_top");
            // addAll fills the existing list rather than replacing it, so the field keeps the
            // reference later handed to the adapter.
            if (data != null) {
                questionList.addAll(data);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (InnerListView) view.findViewById(R.id.rank_list);
        // Attaches whatever setOuterScroller stored; if it has not been called yet, this passes a
        // null scroller and offset 0 until it is.
        listView.attachOuterScroller(scroller, scrollOffset);

        listView.setDividerHeight(0);
        // createAdapter is protected so a subclass can supply another adapter; true and 201 reach
        // QuestionAdapter as isJudge and startTrackId.
        adapter = createAdapter(true,201);
        listView.setAdapter(adapter);
        // itemClickListener is initialised with the instance, so it is non-null by the time the
        // view is created.
        adapter.setItemClickListener(itemClickListener);

        // Only status 3 fills the adapter; any other status leaves it empty and adds an empty view
        // to the list's parent instead.
        if (examStatus != 3) {
            BoxEmptyView emptyView = new BoxEmptyView(getActivity());
            String emptyTips = "";
            // Status 1 picks the first tip text; every other status that is not 3 picks the
            // second.
            if (examStatus == 1) {
                emptyTips = "暂未开始";
            } else {
                emptyTips = "暂未统计";
            }
            emptyView.setTopMargin(emptyMarginTop);
            emptyView.showEmpty(R.drawable.icon_no_activities, emptyTips, "", null,null);
            // MATCH_PARENT in both directions makes the empty view cover the list area, and
            // emptyMarginTop pushes its content below the header.
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
            ((ViewGroup)listView.getParent()).addView(emptyView, layoutParams);
        } else {
            adapter.setItems(questionList);
        }
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        // Nothing is loaded in the background, so there is no result object to return.
        return null;
    }

    @Override
    public void onPreAction(int action, int flag) {
        super.onPreAction(action, flag);
        // When the base class reports flag 2 before an action, the content view is shown instead
        // of any loading state.
        if (flag == 2) {
            showContent();
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Each time the page is hidden, for example when the pager moves to another tab, the
        // helper's audio is released.
        if (!visibleToUser) {
            getUIFragmentHelper().releaseAudio();
        }
    }

    @Override
    public void onGet(int action, int flag, BaseObject object, Object... objects) {
        super.onGet(action, flag, object, objects);
    }

    @Override
    public void onFail(int action, int flag, BaseObject object, Object... objects) {
        super.onFail(action, flag, object, objects);
    }


    @Override
    public void setOuterScroller(OuterScroller scroller, int offset) {
        // The early return avoids reattaching when the same scroller and offset are passed again.
        if (scroller == this.scroller && offset == scrollOffset) return;
        this.scroller = scroller;
        this.scrollOffset = offset;
        // The list is still null before onViewCreatedImpl; in that case only the stored values are
        // updated and attached later.
        if (getListView() != null) {
            getListView().attachOuterScroller(this.scroller, this.scrollOffset);
        }
    }

    public InnerScroller getListView() {
        return listView;
    }

    protected QuestionAdapter createAdapter(boolean judge, int start) {
        return new EnglishQuestionAdapter(getActivity(), judge, start);
    }

    class EnglishQuestionAdapter extends QuestionAdapter {
        public EnglishQuestionAdapter(Context context, boolean isJudge, int startTrackId) {
            super(context, isJudge, startTrackId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base getView sets the row's tag to the holder made by createViewHolder, and the
            // EnViewHolder cast below depends on that.
            View content = super.getView(position, convertView, parent);
            TextView unit = (TextView) content.findViewById(R.id.english_question_unit);
            OnlineHomeworkDetail.Question question = (OnlineHomeworkDetail.Question) getItem(position);
            // The unit label is shown only for EnglishHWDetailQuestionList.EnglishQuestion items
            // with a non-empty unitName; every other question class hides it.
            if (question instanceof EnglishHWDetailQuestionList.EnglishQuestion) {
                EnglishHWDetailQuestionList.EnglishQuestion englishQuestion = (EnglishHWDetailQuestionList.EnglishQuestion) getItem(position);
                if (TextUtils.isEmpty(englishQuestion.unitName)) {
                    unit.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(unit, View.GONE);
                } else {
                    unit.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(unit, View.VISIBLE);
                }
                unit.setText(englishQuestion.unitName);
            } else {
                unit.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(unit, View.GONE);
            }
            EnViewHolder holder = (EnViewHolder) content.getTag();
            holder.dividerView = (TextView) content.findViewById(R.id.en_exam_question_divider);
            holder.nextArrowEn = (ImageView) content.findViewById(R.id.next_arrow_en);

            // Rows are recycled, so each call first resets to defaults: index text filled,
            // question text visible, voice container hidden. Later branches override these per
            // type.
            holder.indexText.setText(question.pageIndex + ".");
            holder.questionText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.questionText, View.VISIBLE);
            if (holder.voiceContainer != null) {
                holder.voiceContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.voiceContainer, View.GONE);
            }

            // showIndex controls the index only for EnglishExamQuestion items, and the 18/19/20
            // branch below can still override it.
            if (question instanceof EnglishExamDetailQuestionList.EnglishExamQuestion) {
                if (((EnglishExamDetailQuestionList.EnglishExamQuestion) question).showIndex) {
                    holder.indexText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.indexText, View.VISIBLE);
                } else {
                    holder.indexText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.indexText, View.GONE);
                }
            }

            // Speaking questions use their own item layout
            if (question.questionType == 37 || question.questionType == 38
                || question.questionType == 39 || question.questionType == 40) {
                holder.questionText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.questionText, View.GONE);
                // A null speakView means this recycled row has never had the speaking sub-layout.
                // It is inflated once and bound here, and it stays in containerLayout afterwards.
                // When the row is reused for another type, the reset above hides voiceContainer.
                if (holder.speakView == null) {
                    View v = View.inflate(context, R.layout.adapter_en_speak_analyze, null);
                    holder.containerLayout.addView(v);
                    holder.bindViews(v);
                }
                holder.voiceContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.voiceContainer, View.VISIBLE);
                // The second index label appears only on the first row of a run of one type; for
                // types [37, 37, 38] it shows at positions 0 and 2.
                int indexVisibility = isFirstOfType(position) ? View.VISIBLE : View.GONE;
                holder.indexText2.setVisibility(indexVisibility);
                VdsAgent.onSetViewVisibility(holder.indexText2, indexVisibility);
                holder.indexText2.setText((question.pageIndex + "."));
                holder.nameText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.nameText, View.GONE);
                holder.speakView.setExamData(question);
                // The rate label shows selectedIndex followed by a percent sign, and the score
                // label shows the question's score.
                holder.rightRateText.setText("平均正确率: " + question.selectedIndex +"%");
                holder.scoreText.setText("分值: " + question.score + "分");
            } else {
                // Types 17 and 30 lose the rate, the resolve count and the arrow. This matches
                // isNewSection giving them no divider and the click listener ignoring them.
                if (question.questionType == 17 || question.questionType == 30) {
                    holder.averageRateText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.averageRateText, View.GONE);
                    holder.questionApplicationResolveCountText.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.questionApplicationResolveCountText, View.GONE);
                    holder.nextArrowView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(holder.nextArrowView, View.GONE);
                } else if (question.questionType == 18 || question.questionType == 20 || question.questionType == 19) {
                    // Types 18, 19 and 20 show the main index only on the first row of each run,
                    // which overrides the showIndex result set above.
                    int indexVisibility = isFirstOfType(position) ? View.VISIBLE : View.GONE;
                    holder.indexText.setVisibility(indexVisibility);
                    VdsAgent.onSetViewVisibility(holder.indexText, indexVisibility);
                } else {
                    holder.averageRateText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(holder.averageRateText, View.VISIBLE);
                }
            }

            if(isNewSection(position)){
                holder.dividerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.VISIBLE);
            }else{
                holder.dividerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.GONE);
            }

            // For non-speaking rows the two arrows from the speaking sub-layout are null-checked,
            // because the row may never have inflated it. nextArrowEn becomes INVISIBLE, not GONE,
            // for 17 and 30, so the row layout keeps its space.
            if (question.questionType != 37 && question.questionType != 38
                    && question.questionType != 39 && question.questionType != 40) {
                if (holder.arrowImage != null) {
                    holder.arrowImage.setVisibility(View.GONE);
                }
                if (holder.examArrowImage != null) {
                    holder.examArrowImage.setVisibility(View.GONE);
                }
                if (question.questionType == 17 || question.questionType == 30) {
                    holder.nextArrowEn.setVisibility(View.INVISIBLE);
                } else {
                    holder.nextArrowEn.setVisibility(View.VISIBLE);
                }
                holder.nextArrowView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.nextArrowView, View.INVISIBLE);
            }else{
                // No null checks are needed here, because the speaking branch above has already
                // inflated and bound the sub-layout for this row.
                holder.arrowImage.setVisibility(View.GONE);
                holder.examArrowImage.setVisibility(View.VISIBLE);
                holder.nextArrowView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.nextArrowView, View.GONE);
                holder.nextArrowEn.setVisibility(View.GONE);
            }
            return content;
        }

        private boolean isFirstOfType(int position) {
            // Position 0 always counts as first; other positions compare their type with the item
            // just before.
            return position==0 || ((OnlineHomeworkDetail.Question) getItem(position)).questionType != ((OnlineHomeworkDetail.Question) getItem(position - 1)).questionType;
        }

        // Whether a divider is shown below the item at this position
        boolean isNewSection(int position){
            // The checks run in order. The last item always gets a divider, types 17 and 30 never
            // do, and a change of type always does. Within a run, 18/19/20 get none, and other
            // classes that are not exam questions get one. For two exam questions of one type, a
            // divider appears if either shows its index: showIndex false then true gives a
            // divider, and false then false groups them.
            OnlineHomeworkDetail.Question currentQuestion = questionList.get(position);
            if (position == questionList.size() - 1) {
                return true;
            }
            OnlineHomeworkDetail.Question nextQuestion = questionList.get(position + 1);
            if (currentQuestion.questionType == 30 || currentQuestion.questionType == 17) {
                return false;
            }
            if (currentQuestion.questionType != nextQuestion.questionType) {
                return true;
            }

            if (currentQuestion.questionType == 18 || currentQuestion.questionType == 20
                    || currentQuestion.questionType == 19) {
                return false;
            }
            if (!(currentQuestion instanceof EnglishExamDetailQuestionList.EnglishExamQuestion)) {
                return true;
            }
            EnglishExamDetailQuestionList.EnglishExamQuestion current = (EnglishExamDetailQuestionList.EnglishExamQuestion) currentQuestion;
            EnglishExamDetailQuestionList.EnglishExamQuestion next = (EnglishExamDetailQuestionList.EnglishExamQuestion) nextQuestion;
            if (current.showIndex || next.showIndex) {
                return true;
            }
            return false;
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.layout_analyze_english_question_item;
        }

        @Override
        protected ViewHolder createViewHolder() {
            // The base adapter builds its holders through this method, which is why getView can
            // cast the tag to EnViewHolder.
            return new EnViewHolder();
        }
    }

    /**
     * Adds views from the speaking sub-layout, filled by bindViews only after inflation, while
     * getView looks up dividerView and nextArrowEn on each call.
     */
    public class EnViewHolder extends QuestionAdapter.ViewHolder {
        RelativeLayout voiceContainer;
        TextView indexText2;
        TextView nameText;
        EngSpeakExamQuestionView speakView;

        TextView rightRateText;
        TextView scoreText;
        TextView dividerView;
        ImageView nextArrowEn;
        ImageView arrowImage;
        ImageView examArrowImage;

        protected void bindViews(View convertView) {
            // A null view leaves every speaking field null, and getView's null checks on
            // voiceContainer and the arrows cover that case.
            if (convertView == null) {
                return;
            }
            voiceContainer = (RelativeLayout) convertView.findViewById(R.id.question_en_voice_container);
            indexText2 = (TextView) convertView.findViewById(R.id.question_index_txt);
            nameText = (TextView) convertView.findViewById(R.id.tv_question_name);
            speakView = (EngSpeakExamQuestionView) convertView.findViewById(R.id.question_view);

            rightRateText = (TextView) convertView.findViewById(R.id.tv_right_rate);
            scoreText = (TextView) convertView.findViewById(R.id.tv_score);
            arrowImage = (ImageView) convertView.findViewById(R.id.ic_arrow);
            examArrowImage = (ImageView) convertView.findViewById(R.id.ic_arrow_exam);
        }
    }

    private QuestionAdapter.OnItemClickListener itemClickListener = new QuestionAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(OnlineHomeworkDetail.Question question) {

        }

        @Override
        public void onItemClick(int index) {
            // The index matches a questionList position because the adapter was given this same
            // list.
            OnlineHomeworkDetail.Question question = questionList.get(index);
            // Types 17 and 30 have no detail page, which matches their hidden arrows.
            if (question.questionType == 17 || question.questionType == 30) {
                return;
            }
            // An analytics event is logged before the detail page opens.
            BoxLogUtils.logEventWithParams("8063", null, false);
            // The bundle carries examId under the homework id key, the tapped question with its
            // pageIndex and questionId, and fixed type and subject values.
            Bundle args = new Bundle();
            args.putInt("math_homework_type", 0);
            args.putString("homework_id", examId);
            args.putSerializable("question", question);
            args.putInt("homework_index", question.pageIndex);
            args.putString("subject_type", "2");
            args.putString("subject", "2");
            args.putString("question_id", question.questionId);

            // Fragment.instantiate creates the fragment by class name and sets args, and the base
            // class's showFragment then displays it.
            EnExamQuestionDetailFragment fragment = (EnExamQuestionDetailFragment)Fragment.instantiate(getActivity(), EnExamQuestionDetailFragment.class.getName(), args);
            showFragment(fragment);
        }
    };

}
