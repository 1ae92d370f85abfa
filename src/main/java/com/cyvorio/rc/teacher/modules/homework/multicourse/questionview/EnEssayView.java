/*
 * Renders an English essay question: the stem goes into a QuestionTextView, and each sub-item
 * becomes a RecyclerView row whose blanks are filled from JSON. bindQuestion shows each blank's
 * reference answer through EssayItemAdapter. bindHomeworkDetail shows the student's blank answers,
 * colored by match, through EssayHomeworkDetailItemAdapter. Both adapters share one ViewHolder and
 * one row layout. Outside the "questionDetail" type, both binders cap the container at 700 px
 * behind a toggle whose state lives in the bean's isExpanded flag. showStudentResult instead hides
 * the stem and writes one numbered row per step answer into a ViewGroup the caller passes in.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.utils.Const;
import com.solsabex.coretext.utils.EditableValue;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 作文题
 * ***/
public class EnEssayView extends LinearLayout {
    /**
     * Stem text view; showStudentResult hides it and neither binder sets it visible again.
     */
    private QuestionTextView essayText;
    private RecyclerView recyclerView;
    /**
     * The expand toggle changes this container's height: 700 px when collapsed, otherwise
     * wrap-content or match-parent.
     */
    private LinearLayout questionContainer;
    /**
     * Expand/collapse toggle; only the binders set it visible, and only for types other than
     * "questionDetail".
     */
    private TextView showContent;

    /**
     * This is the only constructor, so the view is created through layout inflation, which lets
     * onFinishInflate find its children.
     */
    public EnEssayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only once inflation has finished, so every bind method must run after
        // this lookup.
        essayText = findViewById(R.id.qtv_essay);
        recyclerView = findViewById(R.id.essay_recycleview);
        // Nested scrolling is turned off so the list does not run its own nested scrolling inside
        // a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        questionContainer = findViewById(R.id.ll_question_container);
        showContent = findViewById(R.id.tv_show_content);

    }

    /**
     * Draws the stem from questionContent, lists subQuestions through EssayItemAdapter with their
     * reference answers, and sets the container height. A new adapter and layout manager are set
     * on each call, so rebinding replaces the previous rows.
     */
    public void bindQuestion(OnlineBaseQuestions question, String questionType, View context) {
        essayText.a(context, questionType);
        essayText.getPageBuilder(context, questionType, question.questionContent)
                .release();

        EssayItemAdapter essayItemAdapter = new EssayItemAdapter();
        essayItemAdapter.setItems(question.subQuestions);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(essayItemAdapter);
        final ViewGroup.LayoutParams layoutParams = questionContainer.getLayoutParams();
        // Only the exact string "questionDetail" gets a wrap-content container with no toggle; any
        // other type, including null, goes through the collapsible branch.
        if (TextUtils.equals("questionDetail", questionType)) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            showContent.setVisibility(View.VISIBLE);
            // The flag is read from the bean, so a view rebound to the same question keeps its
            // open or closed state.
            if (!question.isExpanded) {
                // 700 is a raw pixel value, as LayoutParams heights are in pixels, so the visible
                // share of the content varies with screen density.
                layoutParams.height = 700;
                showContent.setText("展开全文");
                showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                showContent.setText("收起全文");
                showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
            }
            // The listener captures the bean and reads isExpanded at click time, flipping it and
            // changing the height on the container's current LayoutParams object.
            showContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewGroup.LayoutParams lp = questionContainer.getLayoutParams();
                    if (!question.isExpanded) {
                        showContent.setText("收起全文");
                        showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
                        question.isExpanded = true;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        showContent.setText("展开全文");
                        showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
                        question.isExpanded = false;
                        lp.height = 700;
                    }
                }
            });
        }
    }


    /**
     * Does nothing unless the bean is a StudentQuestionResult. Otherwise it adds one horizontal
     * row per entry of stepQuestions, numbered from 1 as "(1)", "(2)" and so on.
     */
    public void showStudentResult(OnlineBaseQuestions question, String questionType, ViewGroup answerGroup) {
        if (question instanceof OnlineQuestionResults.StudentQuestionResult) {
            OnlineQuestionResults.StudentQuestionResult studentQuestionResult = (OnlineQuestionResults.StudentQuestionResult) question;
            essayText.setVisibility(View.GONE);
            // Earlier rows are removed first, so calling this again does not duplicate them.
            answerGroup.removeAllViews();
            for (int i = 0; i < studentQuestionResult.stepQuestions.size(); i++) {
                LinearLayout linearLayout = new LinearLayout(answerGroup.getContext());
                TextView numText = new TextView(answerGroup.getContext());
                numText.setTextColor(answerGroup.getContext().getResources().getColor(R.color.color_5c6166));
                numText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                TextView contentText = new TextView(answerGroup.getContext());
                contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // One LayoutParams object is shared by both text views, giving each a 10 dp top
                // margin and a 10 dp right margin.
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, UIUtils.dip2px(10), UIUtils.dip2px(10), 0);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(numText, params);
                linearLayout.addView(contentText, params);
                // The row is attached before its texts are filled, so a step whose answer is empty
                // or fails to parse still shows its number next to an empty content view.
                answerGroup.addView(linearLayout);
                String stuAnswer = "";
                OnlineQuestionResults.StudentQuestionResult sub = studentQuestionResult.stepQuestions.get(i);
                stuAnswer = sub.studentAnswer;
                numText.setText("(" + (i + 1) + ")");
                if (!TextUtils.isEmpty(stuAnswer)) {
                    JSONArray array;
                    try {
                        // studentAnswer is a JSON array of objects, and each object's "content" is
                        // appended with a trailing space, so [{"content":"is"},{"content":"was"}]
                        // shows "is was ".
                        array = new JSONArray(stuAnswer);
                        StringBuilder builder = new StringBuilder();
                        for (int j = 0; j < array.length(); j++) {
                            JSONObject object = array.optJSONObject(j);
                            builder.append(object.optString("content") + " ");
                        }
                        contentText.setText(builder.toString());
                        // The color follows the step's isRight flag alone, not a comparison of the
                        // text.
                        if (sub.isRight) {
                            contentText.setTextColor(answerGroup.getContext().getResources().getColor(R.color.color_01affe));
                        } else {
                            contentText.setTextColor(answerGroup.getContext().getResources().getColor(R.color.color_ff6666));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Same flow as bindQuestion, for a homework-detail bean: it adds a rounded background and
     * lists subAnswers through EssayHomeworkDetailItemAdapter, so each blank shows the student's
     * answer colored against the right one.
     */
    public void bindHomeworkDetail(final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo question, String questionType, View context) {
        setBackgroundResource(R.drawable.bg_corner_6_dfe3e6);
        essayText.getPageBuilder(context, questionType, question.questionContent)
                .release();
        EssayHomeworkDetailItemAdapter essayItemAdapter = new EssayHomeworkDetailItemAdapter();
        essayItemAdapter.setItems(question.subAnswers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(essayItemAdapter);
        // The toggle below works like bindQuestion's and keeps its state in this bean's own
        // isExpanded flag.
        final ViewGroup.LayoutParams layoutParams = questionContainer.getLayoutParams();
        if (TextUtils.equals("questionDetail", questionType)) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            showContent.setVisibility(View.VISIBLE);
            if (!question.isExpanded) {
                layoutParams.height = 700;
                showContent.setText("展开全文");
                showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
            } else {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                showContent.setText("收起全文");
                showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
            }
            showContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ViewGroup.LayoutParams lp = questionContainer.getLayoutParams();
                    if (!question.isExpanded) {
                        showContent.setText("收起全文");
                        showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_up, 0);
                        question.isExpanded = true;
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    } else {
                        showContent.setText("展开全文");
                        showContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_down, 0);
                        question.isExpanded = false;
                        lp.height = 700;
                    }
                }
            });
        }
    }

    /**
     * Rows for bindQuestion: each item is a JSON object string holding a "question" text and a
     * "rightAnswer" array, drawn with the reference answer in every blank.
     */
    class EssayItemAdapter extends RecyclerView.Adapter {
        /**
         * The caller's list is stored by reference; a null list gives zero rows.
         */
        public ArrayList<String> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEssayItem((ViewHolder) holder, position);
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
            // notifyDataSetChanged makes any attached RecyclerView rebind; in bindQuestion the
            // adapter is attached after this call.
            notifyDataSetChanged();
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            // The row is inflated with a null parent, so the RecyclerView supplies the row's
            // layout params instead of the XML root's size attributes.
            View view = View.inflate(getContext(), R.layout.layout_question_en_essay_item_view, null);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        /**
         * Numbers the row from 1, then builds a read-only 16 dp page from "question" and puts each
         * right answer into its blank. Malformed JSON is logged and the rest of the row is left
         * unset.
         */
        public void bindEssayItem(ViewHolder holder, int position) {
            holder.numText.setText("(" + (position + 1) + ")");
            String answerStr = items.get(position);
            JSONObject answerObj = null;
            try {
                answerObj = new JSONObject(answerStr);
                String rightAnswer = answerObj.optString("rightAnswer");
                if (rightAnswer == null) return;
                TextEnv textEnv = holder.questionText.getPageBuilder(answerObj.optString("question"))
                        .setEditable(false)
                        .setTextSize(Const.DP * 16);
                // rightAnswer is itself a JSON array stored as a string inside the item, so it is
                // parsed a second time here.
                JSONArray jsonArray = new JSONArray(rightAnswer);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        // blank_id chooses the blank in the page, independent of array order; a
                        // missing id gives 0.
                        int index = object.optInt("blank_id");
                        String right = object.optString("content");
                        // Alternatives are separated by "|" and only the first is shown, so
                        // "went|had gone" shows "went"; a value with no "|" is kept whole.
                        String[] array = right.split("\\|");
                        if (array != null && array.length > 0) {
                            right = array[0];
                        }
                        textEnv.putEditableValue(index, new EditableValue(
                                BaseApp.getAppContext().getResources().getColor(R.color.blue_default), right, true));

                    }
                }
                // release is called once, after every blank value has been put.
                textEnv.release();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // A null list, as before setItems, counts as empty.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Holds one row of layout_question_en_essay_item_view and is shared by both adapters; only
     * EssayHomeworkDetailItemAdapter writes rightText.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        QuestionTextView questionText;
        TextView numText;
        TextView rightText;

        public ViewHolder(View itemView) {
            super(itemView);
            questionText = itemView.findViewById(R.id.question_content);
            numText = itemView.findViewById(R.id.tv_num);
            rightText = itemView.findViewById(R.id.tv_right);
        }
    }

    /**
     * Rows for bindHomeworkDetail: each item is a JSON object string with "question", the right
     * answers in "rightAnswer" and the student's answers in "answer", both as JSON arrays.
     */
    class EssayHomeworkDetailItemAdapter extends RecyclerView.Adapter {
        /**
         * getItemCount reads this list without a null check, so setItems must run before the list
         * lays out.
         */
        public ArrayList<String> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDetailItem((ViewHolder) holder, position);
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public ViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.layout_question_en_essay_item_view, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Pairs right and student answers by array position i, not by blank_id. Each blank's
         * student text is blue when it equals the right text exactly and red otherwise.
         */
        public void bindDetailItem(ViewHolder holder, int position) {
            try {
                holder.numText.setText("(" + (position + 1) + ") ");
                String answer = items.get(position);
                JSONObject answerObj = new JSONObject(answer);
                StringBuilder builder = new StringBuilder();
                // The builder starts with the gray correct-answer label, then collects the right
                // answer of every wrong blank in order, with no separator between them.
                builder.append("<font color=\"#333333\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;正确答案：</font>");
                TextEnv textEnv = holder.questionText.getPageBuilder(answerObj.optString("question"))
                        .setEditable(false)
                        .setTextSize(Const.DP * 16);
                String rightAnswer = answerObj.optString("rightAnswer");
                // A missing "answer" or "rightAnswer" key gives an empty string, which fails JSON
                // parsing and sends the row to the catch block.
                String answerStr = answerObj.optString("answer");
                JSONArray jsonArray2 = new JSONArray(rightAnswer);
                JSONArray jsonArray3 = new JSONArray(answerStr);
                // The line stays hidden unless some blank is wrong.
                holder.rightText.setVisibility(View.GONE);
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject rightJson = jsonArray2.getJSONObject(i);
                    JSONObject answerJson = jsonArray3.optJSONObject(i);
                    int index = rightJson.optInt("blank_id");
                    String right = rightJson.optString("content");
                    // A blank with no student entry at index i compares as "", so it counts as
                    // wrong unless its right answer is also empty.
                    String answerStr2 = "";
                    if (answerJson != null && jsonArray3 != null && jsonArray3.length() > 0 && i < jsonArray3.length()) {
                        answerStr2 = answerJson.optString("content");
                    }
                    int color = R.color.red_fail;
                    if (TextUtils.equals(right, answerStr2)) {
                        color = R.color.blue_default;
                    } else {
                        holder.rightText.setVisibility(View.VISIBLE);
                        // For example, right answers ["a","b"] and student answers ["a","c"] leave
                        // blank 0 blue and blank 1 red, and rightText shows the label followed by
                        // "b".
                        builder.append(String.format("<font color=\"#00b0ff\">%s</font>",right));
                        // The text is set again after each wrong blank, so the last setting
                        // carries every wrong blank's right answer collected so far.
                        holder.rightText.setText(Html.fromHtml(builder.toString()));
                    }
                    // The student's text, not the right answer, goes into the blank, colored by
                    // the match result.
                    textEnv.putEditableValue(index, new EditableValue(
                            BaseApp.getAppContext().getResources().getColor(color), answerStr2));
                }
                textEnv.release();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

}
