/*
 * Shows a riddle question as its text above a four-column grid of choices, with one choice
 * highlighted. bindRiddles builds the question page and takes the student's first answer, or the
 * first right answer when there is none, as the choice to highlight. It finds the matching
 * ChoiceItem and hands the choices, the right choice and that item to a new adapter. The adapter
 * gives the highlighted cell the right style when its choice equals the right one and the wrong
 * style otherwise, while other cells use the normal style.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜字谜
 */
public class RiddlesView extends LinearLayout {


    private QuestionTextView questionText;
    private RecyclerView recyclerView;

    public RiddlesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // bindRiddles uses both views found here, so it must be called after the layout has been
        // inflated.
        questionText = (QuestionTextView) findViewById(R.id.qtv);
        recyclerView = (RecyclerView) findViewById(R.id.riddles_recycleview);


    }

    public void bindRiddles(OnlineBaseQuestions riddles, String questionId, View space_top) {
        questionText.getPageBuilder(space_top, questionId, riddles.questionContent).release();

        // A new adapter per bind starts with an empty list, since setData appends to its items.
        RiddlesAdapter adapter = new RiddlesAdapter();

        // With no student answer the right answer itself is highlighted, so it appears in the
        // right style.
        if (riddles.studentAnswers != null && riddles.studentAnswers.size() > 0) {
            adapter.setData(riddles.choiceList, riddles.rightAnswers.get(0).choice, findChoice(riddles, riddles.studentAnswers.get(0).choice));
        } else {
            adapter.setData(riddles.choiceList, riddles.rightAnswers.get(0).choice, findChoice(riddles, riddles.rightAnswers.get(0).choice));
        }

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the first choice whose choice code equals answer, or null when the list is null or
     * nothing matches; with null no cell is highlighted.
     */
    private ChoiceItem findChoice(OnlineBaseQuestions riddles, String answer) {
        List<ChoiceItem> list = riddles.choiceList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ChoiceItem choiceItem = list.get(i);
                if (choiceItem.choice.equals(answer)) {
                    return choiceItem;
                }
            }
        }
        return null;
    }


    class RiddlesAdapter extends RecyclerView.Adapter {

        private List<ChoiceItem> items = new ArrayList<>();

        public void setData(List<ChoiceItem> data, String rightAnswer, ChoiceItem answer) {
            items.addAll(data);
            this.rightAnswer = rightAnswer;
            this.selectedItem = answer;
            notifyDataSetChanged();
        }

        private String rightAnswer;
        private ChoiceItem selectedItem;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getContext(), R.layout.layout_riddles_option_item, null);
            return new ViewHolder(view);
        }

        public void bindItem(ViewHolder viewHolder, int position) {
            ChoiceItem item = items.get(position);
            viewHolder.textView.getPaint().setTypeface(TypefaceUtils.getTypeface());
            viewHolder.textView.setText(item.content);

            // Comparing references works because selectedItem comes from the same choiceList
            // objects that setData copied into items.
            if (item == selectedItem) {
                boolean isRight = TextUtils.equals(item.choice, rightAnswer);
                viewHolder.textView.setTextColor(isRight ? getResources().getColor(R.color.color_00b0ff) : getResources().getColor(R.color.color_ff6666));
                viewHolder.textView.setBackgroundResource(isRight ? R.drawable.bg_riddles_right : R.drawable.bg_riddles_wrong);
            } else {
                viewHolder.textView.setTextColor(getResources().getColor(R.color.color_333333));
                viewHolder.textView.setBackgroundResource(R.drawable.bg_riddles_normal);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.textview);
        }
    }

}
