/*
 * Renders an ordering question in three modes: the question with its correct order, a student's
 * order graded against the correct one, and a homework-detail screen with optional first-answer
 * and correct-answer panels. Each mode strips the order marker from the question text and builds
 * it read-only at 16dp. It fills a choice grid through OptionItemAdapter and a numbered sort list
 * through SortItemAdapter, which colors each row by comparing it with a reference list at the same
 * position. The optionAdapter and sortAdapter fields are replaced on every bind, so they hold the
 * adapters from the most recent call.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QuestionListeningSortView implements QuestionView {
    /**
     * Replaced on each bind; when the grid has no width yet, the posted Runnable assigns it later,
     * after the binding method has returned.
     */
    private OptionItemAdapter optionAdapter;
    private SortItemAdapter sortAdapter;

    @Override
    public void showFillBlanks(OnlineBaseQuestions questions, QuestionTextView qtv,
                               String encrypId, View datekey , ViewGroup older, View s) {
        // Any exception below is printed and swallowed, so a failure leaves the views as far as
        // the earlier steps had set them up.
        try {
            // Only rightAnswer is read in this mode; a null value ends the call before anything is
            // shown.
            String answer = questions.rightAnswer;
            if (answer == null) {
                return;
            }

            // The literal order marker is removed so it is not rendered as part of the question
            // text.
            CYSinglePageView.Builder builder = qtv.getPageBuilder(datekey,
                    encrypId, questions.questionContent.replace(
                            "#{\"type\":\"order\"}#",""));
            TextEnv env = builder.setEditable(false).setTextSize(16 * Const.DP_1);



            older.setVisibility(View.VISIBLE);
            // VdsAgent is told of each visibility change right after it is made, here and in the
            // other methods.
            VdsAgent.onSetViewVisibility((View) older, View.VISIBLE);

            List<Answer> studentAnswers = new ArrayList<Answer>();
            // Expects a JSON array of objects with blank_id and choice. Invalid JSON, or an entry
            // that is not an object (optJSONObject then gives null), throws into the catch below,
            // so the question text and both grids stay unbuilt.
            JSONArray uAnswer = new JSONArray(answer);
            if (uAnswer.length() > 0) {
                int qsize = uAnswer.length();
                for (int j = 0; j < qsize; j++) {
                    Answer studentAnswer = new Answer();
                    studentAnswer.blankId = uAnswer.optJSONObject(j).optInt("blank_id");
                    studentAnswer.choice = uAnswer.optJSONObject(j).optString("choice");
                    studentAnswers.add(studentAnswer);
                }
            }

            env.build();
            AccuracGridView gv = (AccuracGridView) older
                    .findViewById(R.id.choice_content_sort);
            sortAdapter = new SortItemAdapter(BaseApp.getAppContext());
            gv.setAdapter(sortAdapter);
            // The same list is both items and reference, so each row is compared with itself and
            // drawn in the matching blue style.
            sortAdapter.setItems(studentAnswers);
            sortAdapter.setReferenceAnswers(studentAnswers);

            // One column by default; the first choice whose content contains the img type marker
            // switches to two columns with 10dp vertical spacing. For example, choices text, text,
            // image give 2 columns. A null choiceList leaves the grid's column count untouched.
            int numColumns = 1;
            AccuracGridView gridView = (AccuracGridView ) older
                    .findViewById(R.id.choice_content);
            ArrayList<ChoiceItem> choiceItems = questions.choiceList;
            if(choiceItems != null)
            {
                for(int  i =0; i <choiceItems.size();i++)
                {
                    String choiceContent =  choiceItems.get(i).content;
                    if(!TextUtils.isEmpty(choiceContent) && choiceContent.contains("\"type\":\"img\""))
                    {
                        gridView.setVerticalSpacing(UIUtils.dip2px(10));
                        numColumns = 2;
                        break;
                    }
                }
                gridView.setNumColumns(numColumns);
            }

            // The row height is measured inside getView against this grid's width; see
            // measureChoiceHeight.
            optionAdapter = new OptionItemAdapter(BaseApp.getAppContext(),questions.answerType);
            gridView.setAdapter(optionAdapter);
            optionAdapter.setItems(questions.choiceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindChildrenQuestion(ProblemSolvingBeans.FbChildrenQuestion question,
                                     String encrypId, View datekey, View s) {
    }

    @Override
    public void showAnswer(final OnlineBaseQuestions questions, QuestionTextView qtv,
                           String encrypId, View datekey , ViewGroup older) {
        try {
            // Needs both studentAnswer and rightAnswer; if either is null, the call ends with
            // nothing shown.
            String answer = questions.studentAnswer;
            if (answer == null || questions.rightAnswer == null) {
                return;
            }

            CYSinglePageView.Builder builder = qtv.getPageBuilder(datekey,
                    encrypId, questions.questionContent.replace(
                            "#{\"type\":\"order\"}#",""));
            TextEnv env = builder.setEditable(false).setTextSize(16 * Const.DP_1);

            older.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) older, View.VISIBLE);

            // uAnswers holds the correct order and becomes the reference list for grading.
            List<Answer> uAnswers = new ArrayList<Answer>();
            // rightAnswer is checked for null together with studentAnswer above.
            JSONArray uAnswer = new JSONArray(questions.rightAnswer);
            if (uAnswer.length() > 0) {
                int qsize = uAnswer.length();
                for (int j = 0; j < qsize; j++) {
                    Answer studentAnswer = new Answer();
                    studentAnswer.blankId = uAnswer.optJSONObject(j).optInt("blank_id");
                    studentAnswer.choice = uAnswer.optJSONObject(j).optString("choice");
                    uAnswers.add(studentAnswer);
                }
            }

            List<Answer> dAnswers = new ArrayList<Answer>();
            JSONArray dAnswer = new JSONArray(answer);
            if (dAnswer.length() > 0) {
                int qsize = dAnswer.length();
                for (int j = 0; j < qsize; j++) {
                    Answer answer1 = new Answer();
                    answer1.blankId = dAnswer.optJSONObject(j).optInt("blank_id");
                    answer1.choice = dAnswer.optJSONObject(j).optString("choice");
                    dAnswers.add(answer1);
                }
            }else{
                // An empty student array, such as [] against three correct entries, becomes three
                // rows with the correct blank ids and empty choices. The sort list therefore keeps
                // the reference length, and each row compares unequal unless the correct choice is
                // also empty.
                int uSize = uAnswer.length();
                for(int i = 0; i< uSize;i++){
                    Answer answer1 = new Answer();
                    answer1.blankId = uAnswer.optJSONObject(i).optInt("blank_id");
                    answer1.choice = "";
                    dAnswers.add(answer1);
                }

            }

            env.build();
            // Same column rule as in showFillBlanks.
            int numColumns = 1;
            AccuracGridView gridView = (AccuracGridView ) older
                    .findViewById(R.id.choice_content);
            ArrayList<ChoiceItem> choiceItems = questions.choiceList;
            if(choiceItems != null)
            {
                for(int  i =0; i <choiceItems.size();i++)
                {
                    String choiceContent =  choiceItems.get(i).content;
                    if(!TextUtils.isEmpty(choiceContent) && choiceContent.contains("\"type\":\"img\""))
                    {
                        gridView.setVerticalSpacing(UIUtils.dip2px(10));
                        numColumns = 2;
                        break;
                    }
                }
                gridView.setNumColumns(numColumns);
            }

            final int itemType = questions.answerType;
            // A measured width means layout has already run, so the adapter can measure choices
            // now. Otherwise creation is posted to the grid's message queue to run later, because
            // measureChoiceHeight uses the grid's measured width as the layout width.
            if(gridView.getMeasuredWidth() > 0){
                optionAdapter = new OptionItemAdapter(BaseApp.getAppContext(), itemType);
                gridView.setAdapter(optionAdapter);
                optionAdapter.setItems(questions.choiceList);
            }else{
                final AccuracGridView finalGridView = gridView;

                gridView.post(new Runnable() {
                    @Override
                    public void run() {
                        optionAdapter = new OptionItemAdapter(BaseApp.getAppContext(), itemType);
                        finalGridView.setAdapter(optionAdapter);
                        optionAdapter.setItems(questions.choiceList);
                    }
                });
            }

            // The student order is the item list and the correct order is the reference, so
            // matching positions show blue and the others orange.
            sortAdapter = new SortItemAdapter(BaseApp.getAppContext());
            sortAdapter.setItems(dAnswers);
            sortAdapter.setReferenceAnswers(uAnswers);
            AccuracGridView gv = (AccuracGridView) older
                    .findViewById(R.id.choice_content_sort);
            gv.setAdapter(sortAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindMultiHomeworkDetail(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo, String encrypId, View datekey, View rootView) {
        // Runs without a try/catch, so exceptions from missing views or null lists reach the
        // caller.
        QuestionTextView qtv = (QuestionTextView) rootView.findViewById(R.id.question_content);
        final LinearLayout myAnswerLayoutGone = rootView.findViewById(R.id.ll_hw_bottom);
        final LinearLayout myAnswerLayout = rootView.findViewById(R.id.ll_hw_bottom_first_answer);
        final LinearLayout rightLayout = rootView.findViewById(R.id.ll_hw_bottom_right_answer);
        AccuracGridView myAnswerTv = rootView.findViewById(R.id.tv_first_answer);
        AccuracGridView rightTv = rootView.findViewById(R.id.tv_right_answer);

        // The page key is prefixed with detail-, so it differs from the key the other two modes
        // use for the same encrypId.
        CYSinglePageView.Builder builder = qtv.getPageBuilder(datekey,
                "detail-" + encrypId, detailInfo.questionContent.replace(
                        "#{\"type\":\"order\"}#",""));
        builder.setTextSize(16 * Const.DP_1).setEditable(false).build();

        AccuracGridView gridView = (AccuracGridView) rootView
                .findViewById(R.id.choice_content);
        final int itemType = detailInfo.answerType;
        final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = detailInfo;


        // Same immediate-or-posted adapter creation as in showAnswer; the column count below is
        // set in this same call, before any posted Runnable runs.
        if(gridView.getMeasuredWidth() > 0){
            optionAdapter = new OptionItemAdapter(BaseApp.getAppContext(), itemType);
            gridView.setAdapter(optionAdapter);
            optionAdapter.setItems(detailInfo.choiceList);
        }else{
            final AccuracGridView finalGridView = gridView;

            gridView.post(new Runnable() {
                @Override
                public void run() {
                    optionAdapter = new OptionItemAdapter(BaseApp.getAppContext(), itemType);
                    finalGridView.setAdapter(optionAdapter);
                    optionAdapter.setItems(info.choiceList);
                }
            });
        }


        int numColumns = 1;
        ArrayList<ChoiceItem> choiceItems = detailInfo.choiceList;
        if(choiceItems != null)
        {
            for(int  i =0; i <choiceItems.size();i++)
            {
                String choiceContent =  choiceItems.get(i).content;
                if(!TextUtils.isEmpty(choiceContent) && choiceContent.contains("\"type\":\"img\""))
                {
                    gridView.setVerticalSpacing(UIUtils.dip2px(10));
                    numColumns = 2;
                    break;
                }
            }
            gridView.setNumColumns(numColumns);
        }

        sortAdapter = new SortItemAdapter(BaseApp.getAppContext());
        ArrayList<Answer> bt = detailInfo.rightAnswers;
        AccuracGridView sort = (AccuracGridView) rootView
                .findViewById(R.id.choice_content_sort);

        // Sortable homework lists the student's answers, otherwise the standard answers. Either
        // list is replaced by defaultAnswers with one empty row per correct answer when it is null
        // or empty, and rows are graded against rightAnswers.
        sortAdapter.setItems(isSortable(detailInfo) ? defaultAnswers(detailInfo.studentAnswers,detailInfo.rightAnswers):defaultAnswers(detailInfo.standardAnswers,detailInfo.rightAnswers));
        sortAdapter.setReferenceAnswers(bt);
        sort.setAdapter(sortAdapter);
        // flag1 and flag2 record whether the first-answer and correct-answer panels are shown; the
        // outer bottom container is hidden only when both are false.
        boolean flag1 = true;
        boolean flag2 = true;
        if(isSortable(detailInfo)){
            myAnswerLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) myAnswerLayout, View.VISIBLE);
            // standardAnswers must be non-null here; an empty list leaves the panel visible but
            // sets no adapter on it.
            List<Answer> mAnswer = detailInfo.standardAnswers;
            if(!mAnswer.isEmpty()){
                Answer answer = mAnswer.get(0);
                StringBuffer answerStr = new StringBuffer();
                String[] split = answer.choice.split("\\|");
                for (String s : split) {
                    answerStr.append(s);
                }
                SortItemAdapter firstAdapter = new SortItemAdapter(BaseApp.getAppContext());
                firstAdapter.setReferenceAnswers(detailInfo.rightAnswers);
                firstAdapter.setItems(mAnswer);
                myAnswerTv.setAdapter(firstAdapter);
            }


        }else{
            myAnswerLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) myAnswerLayout, View.GONE);
            flag1 = false;
        }
        // The correct-answer panel lists rightAnswers against themselves, so every row is drawn in
        // the matching style.
        if(!detailInfo.hideRightAnswer){
            rightLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) rightLayout, View.VISIBLE);
            List<Answer> mAnswer = detailInfo.rightAnswers;
            if(!mAnswer.isEmpty()){
                Answer answer = mAnswer.get(0);
                StringBuffer answerStr = new StringBuffer();
                String[] split = answer.choice.split("\\|");
                for (String s : split) {
                    answerStr.append(s);
                }
                SortItemAdapter rightAdapter = new SortItemAdapter(BaseApp.getAppContext());
                rightAdapter.setItems(detailInfo.rightAnswers);
                rightAdapter.setReferenceAnswers(detailInfo.rightAnswers);
                rightTv.setAdapter(rightAdapter);
            }


        }else{
            rightLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) rightLayout, View.GONE);
            flag2 = false;
        }
        if(!flag1 && !flag2){
            myAnswerLayoutGone.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) myAnswerLayoutGone, View.GONE);
        }else{
            myAnswerLayoutGone.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) myAnswerLayoutGone, View.VISIBLE);
        }
    }

   /**
    * True when reviseCount is below -1 or above 0: -2 and 3 give true, while -1 and 0 give false.
    */
   protected boolean isSortable(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
        return  -1 > detailInfo.reviseCount || detailInfo.reviseCount>0 ;
    }

    /**
     * 计算选择题选项需要的高度
     *
     * @param anchor 控件父控件， 用以设定最大宽度
     * @param items  选项内容
     */
    private int measureChoiceHeight(View anchor, List<ChoiceItem> items) {
        if (items == null) {
            return 0;
        }

        // One off-screen QuestionTextView lays out each choice in turn under the keys choice-0,
        // choice-1 and so on, the same keys getView uses. The tallest block height is returned,
        // and 0 for an empty list.
        QuestionTextView qtv = new QuestionTextView(BaseApp.getAppContext());
        int maxHeight = 0;
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem item = items.get(i);

            qtv.a(anchor,
                    "choice-" + i);
            CYSinglePageView.Builder builder = qtv.getPageBuilder(anchor,
                    "choice-" + i, item.content);
            // Only a measured anchor width is passed on as spacing; before layout the builder
            // keeps its default.
            if (anchor.getMeasuredWidth() > 0) {
                builder.setSpacing(anchor.getMeasuredWidth());
            }
            builder.build();
            Rect mRect = builder.getPageBlock().getBlockRect();

            int height = mRect.height();
            if (height > maxHeight) {
                maxHeight = height;
            }
        }

        qtv.destroyDrawingCache();
        return maxHeight;
    }


    // 选项列表
    private class OptionItemAdapter extends SingleTypeAdapter<ChoiceItem> {
        private final int answerType;
        /**
         * Tallest choice height, computed on the first getView. A result of 0 is measured again on
         * the next call and sets no minimum height.
         */
        private int itemHeight = 0;

        public OptionItemAdapter(Context context,int answerType) {
            super(context);
            this.answerType = answerType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.layout_question_item_select, null);
                viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_select);
                viewHolder.questionView = (QuestionTextView) convertView
                        .findViewById(R.id.qtv_question);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ChoiceItem item = getItem(position);
            viewHolder.labelView.setText(item.label);

            CYSinglePageView.Builder builder = viewHolder.questionView.getPageBuilder(convertView,
                    "choice-" + position, StringUtils.getChoiceText(answerType, item.content));
            // The parent here is the grid, so its width bounds the measurement; giving every row
            // the tallest height keeps the rows of a two-column grid level.
            if (itemHeight == 0) {
                itemHeight = measureChoiceHeight(parent, this.getItems());
            }
            builder.setTextSize(15 * Const.DP_1).build();
            if (itemHeight > 0) {
                convertView.setMinimumHeight(itemHeight);
            }

            return convertView;
        }

        class ViewHolder {
            public TextView labelView;
            public QuestionTextView questionView;
        }
    }

    // 可排序的选项列表
    private class SortItemAdapter extends SingleTypeAdapter<Answer> {
        /**
         * When null, rows keep the layout's default colors. When set, it needs at least as many
         * entries as the items, since both are indexed by the same position.
         */
        private List<Answer> referenceAnswers;
        public SortItemAdapter(Context context) {
            super(context);
        }
        public void setReferenceAnswers(List<Answer> referenceAnswers) {
            this.referenceAnswers = referenceAnswers;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.layout_question_item_sort, null);

                viewHolder.indexView = (TextView) convertView.findViewById(R.id.sort_index);
                viewHolder.contentView = (TextView) convertView
                        .findViewById(R.id.sort_content);
                viewHolder.nextView = (ImageView) convertView
                        .findViewById(R.id.sort_item_next);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Shows 1-based positions, so the first row reads 1.
            viewHolder.indexView.setText(position + 1 + "");
            viewHolder.contentView.setText(getItem(position).choice);

            // Hides the arrow on the last row and shows it on every other row.
            if (position == getCount() - 1) {
                viewHolder.nextView.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.nextView.setVisibility(View.VISIBLE);
            }
            if(null!= referenceAnswers){
                // TextUtils.equals treats two nulls as equal, so a null choice on both sides
                // counts as a match.
                boolean isRight = TextUtils.equals(referenceAnswers.get(position).choice ,getItem(position).choice);
                if(isRight){
                    viewHolder.contentView.setTextColor(QuestionUtil.blueColor);
                    viewHolder.contentView.setBackgroundResource(R.drawable.bg_corner_8_blue);
                }else{
                    viewHolder.contentView.setTextColor(QuestionUtil.orangeColor);
                    viewHolder.contentView.setBackgroundResource(R.drawable.bg_corner_8_red);
                }

            }
            return convertView;
        }

        class ViewHolder {
            public TextView indexView;
            public TextView contentView;
            public ImageView nextView;
        }
    }

    /**
     * Returns the given list unchanged when it has entries. Otherwise it returns a new list with
     * one empty-choice Answer per right answer, copying its blankId; for example, two right
     * answers give two empty rows. rightAnswer must be non-null in that case.
     */
    private List<Answer> defaultAnswers(List<Answer> answers,List<Answer> rightAnswer) {


        if(null== answers || answers.isEmpty()){
            answers = new ArrayList<>();
            int i = rightAnswer.size();
            for (int j = 0; j < i; j++) {
                Answer answer = new Answer();
                answer.blankId = rightAnswer.get(j).blankId;
                answer.choice = "";
                answers.add(answer);
            }
        }
        return answers;
    }
}
