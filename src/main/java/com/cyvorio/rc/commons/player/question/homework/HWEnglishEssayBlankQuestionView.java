/*
 * Shows an English passage with nested sub-questions, as used for single-sentence cloze and long
 * or short listening texts: a collapsible passage at the top and a list of numbered sub-questions
 * below. fillQuestion renders the passage through QuestionTextView and hands the sub-question list
 * to MAdapter. Each adapter row inflates a layout with its own IHWQuestionView and lets that view
 * fill itself. Expansion state lives on the view, and updateExpandState reapplies it after every
 * fill.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.ExpandAccuracListView;
import com.cyvorio.rc.commons.widgets.ScaleTextView;

/**
 * 英语-单句完型-长短文听力
 */
public class HWEnglishEssayBlankQuestionView extends RelativeLayout implements IHWQuestionView {

    private View rootView;
    private QuestionTextView titleView;
    private ScaleTextView readMoreView;
    private ExpandAccuracListView childList;

    private LinearLayout titleLayout;
    private MAdapter adapter;
    private boolean isExpanded = false;
    boolean isFillAnswer = true;

    private LinearLayout.LayoutParams expandedParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams collapsedParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0);

    public HWEnglishEssayBlankQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    void initView() {
        // The collapsed height of 321dp is fixed once at construction; only the expanded flag
        // changes afterwards.
        collapsedParams.height = UIUtils.dip2px(321.0F);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_quesiton_with_child_blank, this);
        titleView = (QuestionTextView) rootView.findViewById(R.id.question_child_title);
        childList = (ExpandAccuracListView) rootView.findViewById(R.id.question_child_subtitle_list);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.question_essay_title_ll);
        // Use a transparent selector for the sub-question list.
        childList.setSelector(R.color.transparent);
        childList.setDividerHeight(0);
        readMoreView = (ScaleTextView) rootView.findViewById(R.id.question_child_reading_more);
        adapter = new MAdapter(getContext());
        // The list view only ever uses this one adapter; fillQuestion swaps its items rather than
        // the adapter.
        childList.setAdapter(adapter);
        readMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded = !isExpanded;
                updateExpandState();
            }
        });
    }


    void updateExpandState() {
        if (isExpanded) {
            readMoreView.setText("收起全文");
            titleLayout.setLayoutParams(expandedParams);
            Drawable upDrawable = getResources().getDrawable(R.drawable.homework_knowledge_map_arrow);
            readMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
        } else {
            // The passage container switches between the fixed collapsed height and wrap-content,
            // with the arrow drawable and text swapped to match.
            titleLayout.setLayoutParams(collapsedParams);
            readMoreView.setText("查看全文");
            Drawable downDrawable = getResources().getDrawable(R.drawable.down_arrow);
            readMoreView.setCompoundDrawablesWithIntrinsicBounds(null, null, downDrawable, null);
        }
    }

    @Override
    public void fillQuestion(View innerView, QuestionInfo questionInfo, String relativePath) {
        titleView.a(innerView, "english_read_" + relativePath);
        // The page builder is keyed by the "english_read_" prefix plus the caller's path, and is
        // released right after the size and wrap settings are applied.
        titleView.getPageBuilder(innerView, "english_read_" + relativePath, questionInfo.question)
                .setTextSize(Const.DP_1 * 15)
                .setAutoWrap(false).release();
        // 填充二级题目
        adapter.setItems(questionInfo.subQuestions);
        // Reapplying the current flag keeps a refilled view expanded or collapsed as the user last
        // left it.
        updateExpandState();

    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

    /**
     * Sub-questions of questionType 0 get row type 1 and the blank-question row layout; other
     * types fall back to the base adapter's type.
     */
    class MAdapter extends SingleTypeAdapter<QuestionInfo> {

        public MAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            if (type == 1) {
                // Rows are reused through the view holder stored in the tag, so a recycled row
                // keeps its inflated child question view.
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_homework_englishchinese_read_subitem_blank, null);
                    holder = new ViewHolder();
                    convertView.setTag(holder);
                    holder.indexView = (TextView) convertView.findViewById(R.id.sub_item_tv_index);
                    holder.questionView = (IHWQuestionView) convertView.findViewById(R.id.sub_item_questionView);
                    holder.rightAnswerView = (TextView) convertView.findViewById(R.id.sub_item_right_answer_tv);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
            }
            QuestionInfo item = (QuestionInfo) getItem(position);
            TextUtils.isEmpty(item.shortQuestion);
            // Rows are numbered from 1 in parentheses, so position 0 shows "(1)".
            holder.indexView.setText("(" + (position + 1) + ")");
            // The child view is filled with the list as its inner view and an empty path for each
            // sub-question.
            holder.questionView.fillQuestion(parent, item, "");
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            QuestionInfo subQuestion = (QuestionInfo) getItem(position);
            if (subQuestion.questionType == 0) {
                return 1;
            }
            return super.getItemViewType(position);
        }

    }

    /**
     * Caches the row's index text, answer text and nested question view, so a recycled row skips
     * its findViewById calls.
     */
    private final class ViewHolder {
        TextView indexView;
        TextView rightAnswerView;

        IHWQuestionView questionView;
    }

}
