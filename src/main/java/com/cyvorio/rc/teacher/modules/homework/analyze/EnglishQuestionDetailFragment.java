/*
 * Shows the per-question detail view for English homework, built on WorkQuestionsDetailFragment.
 * When subjectType is "2", the background load picks one of two OnlineServices URLs by
 * homeworkQuestionType and parses the reply into the matching list bean. After loading, setupList
 * finds the current question by questionNo, fills the index strip (recyclerView) and keeps that
 * strip in step with the scrolling question list. The inner EnglishQuestionAdapter adds unit and
 * group headers to each row. For question types 60 and 61 it adds its own essay and sentence-blank
 * answer views, kept in an EssayBlankHolder stored as the view's tag so recycled rows reuse them.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.EnglishHWDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.HomeworkDetailQuestionList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.guide.EnQuestionIndexGuideComponent;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.NewListView;

public class EnglishQuestionDetailFragment extends WorkQuestionsDetailFragment {

    /**
     * For subject "2" the request code and arguments are ignored. Type "35" loads the general
     * question-detail URL into a HomeworkDetailQuestionList, and every other type loads the
     * per-question result URL into an EnglishHWDetailQuestionList. Other subjects use the parent's
     * loading.
     */
    @Override
    public BaseObject onProcess(int what, int arg1, Object... objs) {
        if (TextUtils.equals(subjectType, "2")) {
            if (TextUtils.equals(homeworkQuestionType, "35")) {
                String loadUrl = OnlineServices.getQuestionDetailUrl(
                        homeworkId);
                DataAcquirer<HomeworkDetailQuestionList> acquirer = new DataAcquirer<HomeworkDetailQuestionList>();
                return acquirer.get(loadUrl, new HomeworkDetailQuestionList());
            } else {
                String loadUrl = OnlineServices.getChineseEnglishResultByQuestionUrl(
                        homeworkId);
                DataAcquirer<EnglishHWDetailQuestionList> acquirer = new DataAcquirer<EnglishHWDetailQuestionList>();
                return acquirer.get(loadUrl, new EnglishHWDetailQuestionList());
            }
        }
        return super.onProcess(what, arg1, objs);
    }

    /**
     * For result code 2 the first question's id becomes questionNo before the parent handles the
     * data, so that setupList later marks the first question as current.
     */
    @Override
    public void onGet(int url, int what, BaseObject baseObject, Object... objects) {
        if (what == 2) {
            questionNo = questionItems.get(0).questionId;
        }
        super.onGet(url, what, baseObject, objects);
    }

    /**
     * Matches questionNo against questionItems to set currentIndex. With items present, it shows
     * and fills the index strip, links strip selection to list scrolling, and selects the current
     * question once the list first reports data. With no items the strip is hidden.
     */
    @Override
    protected void setupList() {
        // 定位当前题目
        for (int i = 0; i < questionItems.size(); i++) {
            // If no id matches, currentIndex keeps whatever value it already had.
            if (questionNo.equals(questionItems.get(i).questionId)) {
                currentIndex = i;
                break;
            }
        }
        if (questionItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            totalAdapter.setItems(questionItems);
            // Only onScroll does work. It maps the list's first visible row to a strip position
            // and scrolls and highlights the strip only when that position changes, so repeated
            // scroll callbacks for the same row do nothing.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    LogUtil.d("devtag", "firstVisibleItem" + firstVisibleItem);
                    // For type "13" list row n maps to strip index n - 1. For example, a first
                    // visible row of 3 selects strip item 2.
                    if (TextUtils.equals(homeworkQuestionType, "13")) {
                        firstVisibleItem = firstVisibleItem - 1;
                    }
                    if (selectedIndex != firstVisibleItem) {
                        selectedIndex = firstVisibleItem;
                        // Clamps into the strip's range. With 5 strip items, a value of 7 becomes
                        // 4, and -1 (row 0 under type "13") becomes 0. With an empty strip the
                        // first clamp gives -1 and the second turns it into 0.
                        if (selectedIndex > totalAdapter.getItemCount() - 1) {
                            selectedIndex = totalAdapter.getItemCount() - 1;
                        }
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        recyclerView.smoothScrollToPosition(selectedIndex);
                        totalAdapter.setSelectedPosition(selectedIndex, false);
                    }
                }
            });

            // Jumps the strip straight to the current question without animation, unlike the
            // smooth scroll the listener uses.
            recyclerView.scrollToPosition(currentIndex);
            // 设置选中当前题目的index
            totalAdapter.setSelectedPosition(currentIndex, true);
            listView.setDataChangedListener(new NewListView.DataChangedListener() {

                @Override
                public void onDataChanged() {
                    // The list is positioned on the first data change only. initialSelectionDone
                    // stops later data changes from jumping the list back to currentIndex after
                    // the user has scrolled.
                    if (!initialSelectionDone) {
                        listView.setSelection(currentIndex);
                    }
                    initialSelectionDone = true;
                }
            });
            showIndexGuide();
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the index-strip guide overlay at most once per user. Whether it was shown is kept in
     * preferences under a key that ends with the current user id.
     */
    @Override
    protected void showIndexGuide() {
        boolean shown = PreferencesController.getBoolean("show_guide_question_index" + Utils.getCurrentUserId(), false);
        if (!shown) {
            int[] location = new int[2];
            recyclerView.getLocationInWindow(location);
            // The overlay is built 300 ms later on the UI thread, anchored to recyclerView.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GuideBuilder(getActivity()).setTargetView(recyclerView)
                            .setAlpha(180)
                            .addComponent(new EnQuestionIndexGuideComponent())
                            .show(EnglishQuestionDetailFragment.this);
                }
            }, 300);
            // The flag is saved right away, before the delayed overlay runs, so the guide is not
            // offered again even if it never appears.
            PreferencesController.putBoolean("show_guide_question_index" + Utils.getCurrentUserId(), true);
        }
    }

    @Override
    protected QuestionAdapter createAdapter(boolean isShowAnswer, int questionOffset) {
        return new EnglishQuestionAdapter(getActivity(), isShowAnswer, questionOffset);
    }

    /**
     * Extends the shared question adapter with English unit and group headers and with dedicated
     * answer views for question types 60 (essay) and 61 (sentence blanks).
     */
    class EnglishQuestionAdapter extends QuestionAdapter {

        public EnglishQuestionAdapter(Context context, boolean isShowAnswer,
                                      int questionOffset) {
            super(context, isShowAnswer, questionOffset);
        }

        /**
         * Two extra view types let ListView recycle essay rows and sentence-blank rows separately
         * from the parent's row types.
         */
        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 2;
        }

        /**
         * Type 60 maps to view type 1 and type 61 to view type 2, so a recycled row always held
         * the same kind of answer view. createExtraView relies on this when it reuses the stored
         * view.
         */
        @Override
        public int getItemViewType(int position) {
            OnlineHomeworkDetail.Question question = (OnlineHomeworkDetail.Question) getItem(position);
            if (question.questionType == 60) {
                return 1;
            } else if (question.questionType == 61) {
                return 2;
            }
            return super.getItemViewType(position);
        }

        /**
         * Inflates the essay view and tags it with a holder in which only essayView is set.
         * createSentenceBlankView does the same with only sentenceBlanksView set.
         */
        private View createEssayView() {
            EssayBlankHolder essayBlankHolder = new EssayBlankHolder();
            View essayView = View.inflate(EnglishQuestionDetailFragment.this.getContext(), R.layout.layout_en_essay_view,
                    null);
            essayBlankHolder.essayView = (EnEssayView) essayView;
            essayView.setTag(essayBlankHolder);
            return essayView;
        }

        private View createSentenceBlankView() {
            EssayBlankHolder essayBlankHolder = new EssayBlankHolder();
            View sentenceBlankView = View.inflate(EnglishQuestionDetailFragment.this.getContext(), R.layout.layout_en_sentence_blank_view,
                    null);
            essayBlankHolder.sentenceBlanksView = (EnSentenceBlanksView) sentenceBlankView;
            sentenceBlankView.setTag(essayBlankHolder);
            return sentenceBlankView;
        }

        /**
         * Builds the row through the parent, then sets up the unit and group headers. For an
         * EnglishQuestion with no unitName both headers are hidden. Type 65 shows the group header
         * with unitName as its title. Any other type shows the unit header. Rows that are not
         * EnglishQuestion hide both.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            FrameLayout unitLayout = (FrameLayout) view.findViewById(R.id.layout_english_question_unit);
            TextView unitText = (TextView) view.findViewById(R.id.english_question_unit);
            bindUnitText(unitText, (OnlineHomeworkDetail.Question) getItem(position));
            RelativeLayout groupLayout = (RelativeLayout) view.findViewById(R.id.layout_group);
            View iconView = view.findViewById(R.id.icon);
            TextView modelNameView = (TextView) view.findViewById(R.id.model_name);
            View dividerView = view.findViewById(R.id.divider);
            if (getItem(position) instanceof EnglishHWDetailQuestionList.EnglishQuestion) {
                EnglishHWDetailQuestionList.EnglishQuestion question = (EnglishHWDetailQuestionList.EnglishQuestion) getItem(position);
                if (TextUtils.isEmpty(question.unitName)) {
                    unitLayout.setVisibility(View.GONE);
                    groupLayout.setVisibility(View.GONE);
                } else if (65 == question.questionType) {
                    groupLayout.setVisibility(View.VISIBLE);
                    dividerView.setVisibility(View.VISIBLE);
                    modelNameView.setText(question.unitName);
                    iconView.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
                    unitLayout.setVisibility(View.GONE);
                } else {
                    unitLayout.setVisibility(View.VISIBLE);
                    groupLayout.setVisibility(View.GONE);
                }
                unitText.setText(question.unitName);
            } else {
                unitLayout.setVisibility(View.GONE);
                groupLayout.setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        protected boolean isEnglishBlankType(OnlineHomeworkDetail.Question question) {
            if (question.questionType == 60 ||
                    question.questionType == 61) {
                return true;
            }
            return super.isEnglishBlankType(question);
        }

        /**
         * Gets the parent's extra view first. A new row (holder.extraView null) of type 60 or 61
         * gets a new essay or sentence-blank view in place of that result, added to the row
         * container. A recycled row whose extra view is tagged with an EssayBlankHolder returns
         * the stored view for its type. Other types return the parent's result.
         */
        @Override
        protected View createExtraView(ViewHolder holder, int position) {
            OnlineHomeworkDetail.Question question = (OnlineHomeworkDetail.Question) getItem(position);
            View extraView = super.createExtraView(holder, position);
            if (null == holder.extraView) {
                if (question.questionType == 60) {
                    extraView = createEssayView();
                } else if (question.questionType == 61) {
                    extraView = createSentenceBlankView();
                }
                if (null != extraView) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Indents the answer view 30 dp on each side and lets its height follow its
                    // content.
                    layoutParams.setMargins(UIUtils.dip2px(30.0F), 0, UIUtils.dip2px(30.0F), 0);
                    extraView.setLayoutParams(layoutParams);
                    holder.containerLayout.addView(extraView);
                }
            } else if (holder.extraView.getTag() instanceof EssayBlankHolder) {
                EssayBlankHolder essayBlankHolder = (EssayBlankHolder) holder.extraView.getTag();
                if (question.questionType == 60) {
                    extraView = essayBlankHolder.essayView;
                } else if (question.questionType == 61) {
                    extraView = essayBlankHolder.sentenceBlanksView;
                }
            }
            return extraView;
        }

        /**
         * Rows without an extra view are bound by the parent. Otherwise the extra view's tag is
         * read as an EssayBlankHolder, and for types 60 and 61 the question is bound into the
         * stored essay or sentence-blank view.
         */
        @Override
        protected void bindExtraView(ViewHolder holder, OnlineHomeworkDetail.Question question,
                                     int position, ViewGroup viewGroup) {
            if (null == holder.extraView) {
                super.bindExtraView(holder, question, position, viewGroup);
            } else {
                EssayBlankHolder essayBlankHolder = (EssayBlankHolder) holder.extraView.getTag();
                if (question.questionType == 60) {
                    // The row position, turned into a string, is passed as the question's
                    // identifier.
                    QuestionFactory.dispatchQuestionWithSubView(
                            question, null, "" + position,
                            viewGroup, essayBlankHolder.essayView, null);
                } else if (question.questionType == 61) {
                    QuestionFactory.dispatchQuestionWithSubView(
                            question, null, "" + position,
                            viewGroup, essayBlankHolder.sentenceBlanksView, null);
                }
            }
        }

        /**
         * Shows the unit text only for an EnglishQuestion with a non-empty unitName. Rows that are
         * not EnglishQuestion are always hidden.
         */
        void bindUnitText(TextView unitText, OnlineHomeworkDetail.Question item) {
            if (item instanceof EnglishHWDetailQuestionList.EnglishQuestion) {
                EnglishHWDetailQuestionList.EnglishQuestion question = (EnglishHWDetailQuestionList.EnglishQuestion) item;
                if (TextUtils.isEmpty(question.unitName)) {
                    unitText.setVisibility(View.GONE);
                } else {
                    unitText.setVisibility(View.VISIBLE);
                }
                unitText.setText(question.unitName);
            } else {
                unitText.setVisibility(View.GONE);
            }
        }

        @Override
        protected int getItemLayoutId() {
            return R.layout.layout_analyze_english_question_item;
        }
    }

    /**
     * Stored as the tag of an essay or sentence-blank view. Each instance fills only the field for
     * its own type and leaves the other null.
     */
    class EssayBlankHolder {
        public EnSentenceBlanksView sentenceBlanksView;
        public EnEssayView essayView;
    }
}
