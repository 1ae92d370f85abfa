/*
 * Loads one student's English homework answers and shows them in a list whose adapter adds two row
 * layouts to the parent's. onProcess fetches a StudentEnglishQuestionList for request id 4, and
 * onGet passes the result to showWorkQuestions. createAdapter supplies EnglishHWDetailAdapter in
 * place of the parent's adapter. That adapter maps item questionType 60 and 61 to view types 3 and
 * 4, builds those rows itself with an EssayBlankHolder, and leaves every other row to the parent.
 * It also adds a unit header to the parent's type rows.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.StudentEnglishQuestionList;
import com.cyvorio.rc.teacher.modules.beans.StudentWorkQuestionList;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;

/**
 * 学生英语作业详情
 */
public class StudentEnglishQuestionDetailFragment extends StudentQuestionsDetailFragment{

    /**
     * Handles only request id 4, building the per-student result URL from homeworkId and the
     * selected student's id and fetching it into a new StudentEnglishQuestionList; every other id
     * falls through to the parent, so the parent's own requests still run.
     */
    @Override
    public BaseObject onProcess(int id, int what, Object... objects) {
        switch (id) {
            case 4:
                //英语作业详情请求
                String url = OnlineServices
                        .buildDailyQuestionResultByStudentUrl(homeworkId, studentRankItem.studentId);
                return new DataAcquirer<StudentEnglishQuestionList>().get(url, new StudentEnglishQuestionList());
        }
        return super.onProcess(id, what, objects);
    }

    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... objects) {
        // The parent handles every id first, so its processing of the response happens before the
        // English list is shown.
        super.onGet(id, what, baseObject, objects);
        switch (id) {
            case 4:
                // The cast expects the StudentEnglishQuestionList that onProcess returns for id 4;
                // any other object here would throw ClassCastException.
                showWorkQuestions((StudentEnglishQuestionList) baseObject);
                break;
        }
    }

    @Override
    protected void showWorkQuestions(StudentWorkQuestionList questionList) {
        super.showWorkQuestions(questionList);
    }

    @Override
    protected HomeworkMultiDetailAdapter createAdapter(String questionType) {
        // The method argument becomes the adapter's content type, while this fragment's own
        // questionType field is passed as the question type.
        return new EnglishHWDetailAdapter(this, getActivity(), questionType, this.questionType);
    }

    /**
     * Every item is read as a MultiHomeworkDetailInfo; rows with questionType 60 or 61 use this
     * class's layouts, and all others are built by the parent.
     */
    class EnglishHWDetailAdapter extends HomeworkMultiDetailAdapter {

        /**
         * 在父类视图类型之外增加作文填空和句子填空两种视图
         */
        public EnglishHWDetailAdapter(BaseUIFragment fragment, Context context, String contentType, String questionType) {
            super(fragment, context, contentType, questionType);
        }

        @Override
        public int getViewTypeCount() {
            // The two extra slots make room for the fixed values 3 and 4 returned by
            // getItemViewType, since ListView needs each type below this count; with, say, 3
            // parent types (0 to 2) the count becomes 5 and both fit, provided the parent never
            // returns 3 or 4 itself.
            return super.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo
                    = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) this.getItem(position);
            // Example: an item with questionType 61 gets view type 4 and is built by
            // getSentenceBlankView.
            if (detailInfo.questionType == 60) {
                return 3;
            } else if (detailInfo.questionType == 61){
                return 4;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView for a given type always came from a row of that same type,
            // which is why the builders below can cast its tag to EssayBlankHolder.
            int type = getItemViewType(position);
            if (type == 3) {
                return getEssayBlankView(position, convertView, parent);
            } else if (type == 4) {
                return getSentenceBlankView(position, convertView, parent);
            }
            return super.getView(position, convertView, parent);
        }

        private View getEssayBlankView(int position, View convertView, ViewGroup parent) {
            EssayBlankHolder holder = null;
            // The holder is created once per inflated row and stored as its tag, so a recycled row
            // skips every findViewById call.
            if (convertView == null) {
                // Inflated with a null root; in this layout the essay view is found under the
                // sentence_blank id.
                convertView = View.inflate(StudentEnglishQuestionDetailFragment.this.getContext(), R.layout.layout_analyze_question_essay_blank_item, null);
                holder = new EssayBlankHolder();
                holder.indexText = (TextView) convertView.findViewById(R.id.essay_blank_index_txt);
                holder.nextArrowView = convertView.findViewById(R.id.next_arrow);
                holder.averageRightRateText = (TextView) convertView.findViewById(R.id.average_right_rate_txt);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_exam_score);
                holder.groupItemView = convertView.findViewById(R.id.group_item);
                holder.rightWrongIcon = (ImageView) convertView.findViewById(R.id.essay_iv_icon_right);
                holder.essayView = (EnEssayView) convertView.findViewById(R.id.sentence_blank);
                holder.unitText = (TextView)convertView.findViewById(R.id.english_question_unit);

                convertView.setTag(holder);
            } else {
                holder = (EssayBlankHolder) convertView.getTag();
            }

            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo
                    = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) this.getItem(position);

            // questionIndex is zero-based, so index 0 is displayed as 1.
            holder.indexText.setText(String.valueOf(detailInfo.questionIndex + 1));
            // Each visibility and the icon are set on every bind, because a recycled row may still
            // show state from its previous item.
            holder.nextArrowView.setVisibility(View.GONE);
            holder.unitText.setVisibility(View.GONE);

            holder.rightWrongIcon.setVisibility(View.VISIBLE);
            holder.groupItemView.setVisibility(View.GONE);

            if (detailInfo.isRight) {
                holder.rightWrongIcon.setImageResource(R.drawable.homework_detail_round_right);
            } else {
                holder.rightWrongIcon.setImageResource(R.drawable.homework_detail_round_wrong);
            }

            // Only essayView is filled in holders built here, so the item, the position as a
            // string and the list parent go to QuestionFactory.dispatchDetailInfo together with
            // that view.
            QuestionFactory.dispatchDetailInfo(detailInfo, "" + position, parent, holder.essayView);

            //平均值隐藏
            holder.averageRightRateText.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Same steps as getEssayBlankView, but with the sentence layout, its own index and icon
         * ids, and the sentenceBlanksView field; essayView stays null in these holders.
         */
        private View getSentenceBlankView(int position, View convertView, ViewGroup parent) {
            EssayBlankHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(StudentEnglishQuestionDetailFragment.this.getContext(), R.layout.layout_analyze_question_sentence_blank_item, null);
                holder = new EssayBlankHolder();
                holder.indexText = (TextView) convertView.findViewById(R.id.index_txt);
                holder.nextArrowView = convertView.findViewById(R.id.next_arrow);
                holder.averageRightRateText = (TextView) convertView.findViewById(R.id.average_right_rate_txt);
                holder.scoreText = (TextView) convertView.findViewById(R.id.tv_exam_score);
                holder.groupItemView = convertView.findViewById(R.id.group_item);
                holder.rightWrongIcon = (ImageView) convertView.findViewById(R.id.sent_iv_icon_right);
                holder.unitText = (TextView)convertView.findViewById(R.id.english_question_unit);
                holder.sentenceBlanksView = (EnSentenceBlanksView)convertView.findViewById(R.id.sentence_blank);

                convertView.setTag(holder);
            } else {
                holder = (EssayBlankHolder) convertView.getTag();
            }

            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo
                    = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) this.getItem(position);

            // Same one-based numbering, so questionIndex 2 is shown as 3.
            holder.indexText.setText("" + (detailInfo.questionIndex+1));

            holder.unitText.setVisibility(View.GONE);
            holder.groupItemView.setVisibility(View.GONE);
            holder.nextArrowView.setVisibility(View.GONE);

            holder.rightWrongIcon.setVisibility(View.VISIBLE);
            if (detailInfo.isRight) {
                holder.rightWrongIcon.setImageResource(R.drawable.homework_detail_round_right);
            } else {
                holder.rightWrongIcon.setImageResource(R.drawable.homework_detail_round_wrong);
            }


            // Receives the EnSentenceBlanksView found under sentence_blank in the sentence layout.
            QuestionFactory.dispatchDetailInfo(detailInfo, ""+position, parent, holder.sentenceBlanksView);

            //平均值隐藏
            holder.averageRightRateText.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        protected View buildTypeView(int position, View convertView, ViewGroup parent) {
            // Decorates the parent's row with a unit header. The found views must exist in
            // getTypeLayoutId()'s layout, or they will be null.
            View rtn = super.buildTypeView(position, convertView, parent);
            FrameLayout layoutUnit = (FrameLayout) rtn.findViewById(R.id.layout_english_question_unit);
            TextView unitText = (TextView) rtn.findViewById(R.id.english_question_unit);
            View viewLine =  rtn.findViewById(R.id.line);

            // Only English detail items carry a unit name; any other item hides both the unit
            // header and the divider line.
            if(getItem(position) instanceof StudentEnglishQuestionList.EnglishHWDetialInfo){
                StudentEnglishQuestionList.EnglishHWDetialInfo englishHWDetialInfo = (StudentEnglishQuestionList.EnglishHWDetialInfo)getItem(position);
                if(TextUtils.isEmpty(englishHWDetialInfo.unitName)){//没有单元名称的情况下不显示单元名称，显示整条长线
                    layoutUnit.setVisibility(View.GONE);
                    viewLine.setVisibility(View.VISIBLE);
                }else{
                    layoutUnit.setVisibility(View.VISIBLE);
                    viewLine.setVisibility(View.GONE);
                }
                // The text is set in both branches; with an empty name its frame is hidden anyway.
                unitText.setText(englishHWDetialInfo.unitName);
            }else{
                layoutUnit.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }
            return rtn;
        }

        @Override
        protected int getTypeLayoutId() {
            // Supplies the type-row layout from which buildTypeView reads the unit header and
            // line.
            return R.layout.layout_student_english_hw_detail_item_type;
        }
    }

    /**
     * One holder serves both extra row types: essay rows fill essayView, sentence rows fill
     * sentenceBlanksView, and the other field stays null.
     */
    class EssayBlankHolder {
        public TextView indexText;
        public View nextArrowView;
        public TextView averageRightRateText;
        public TextView scoreText;
        public View groupItemView;
        public ImageView rightWrongIcon;
        public EnEssayView essayView;
        TextView unitText;
        public EnSentenceBlanksView sentenceBlanksView;
    }
}
