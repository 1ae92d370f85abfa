/*
 * Shows a horizontally scrolling strip of tappable text chips, one per question type, and keeps
 * one of them highlighted. setData builds the chips into the container that initView inflated,
 * keeping questionTypes and typeViews aligned by index. A chip tap calls selectItem with the
 * chip's index. selectItem first reports the matching QuestionType to the listener, then restyles
 * every chip so only the chosen one looks selected. No chip is highlighted until selectItem runs.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;

import java.util.ArrayList;
import java.util.List;

public class EnglishQuestionTypeWidget extends HorizontalScrollView {

    /**
     * Found in header_english_write after that layout is inflated into this scroll view; every
     * chip is added here.
     */
    private LinearLayout listContainer;
    private List<OnlineIntensiveInfo.QuestionType> questionTypes = new ArrayList<>();

    /**
     * Runs parallel to questionTypes: entry i is the chip built from questionTypes.get(i), so an
     * index means the same thing in both lists.
     */
    private List<TextView> typeViews = new ArrayList<TextView>();

    private OnItemClickListener itemClickListener;

    public EnglishQuestionTypeWidget(Context context) {
        super(context);
        initView();
    }

    public EnglishQuestionTypeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(R.color.color_f6f6f6));
        setHorizontalScrollBarEnabled(false);
        // Attaches the layout to this view, so ll_container must exist in header_english_write or
        // the lookup below yields null and every later call fails.
        inflate(getContext(), R.layout.header_english_write, this);
        listContainer = (LinearLayout) findViewById(R.id.ll_container);
    }

    /**
     * A null or empty list returns at once and leaves the old chips and data in place. Otherwise
     * the list is kept by reference, not copied, and all chips are rebuilt, so any highlight is
     * lost until selectItem runs again.
     */
    public void setData(List<OnlineIntensiveInfo.QuestionType> data) {
        if (data != null && data.size() > 0) {
            questionTypes = data;
            typeViews.clear();
            listContainer.removeAllViews();
            for (int i = 0; i < questionTypes.size(); i++) {
                TextView child = createTypeView(i);
                typeViews.add(child);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 7.5dp on each side puts 15dp between neighbouring chips.
                params.setMargins(UIUtils.dip2px(getContext(), 7.5f), 0, UIUtils.dip2px(getContext(), 7.5f), 0);
                listContainer.addView(child, params);
            }
        }
    }

    private TextView createTypeView(int i) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_white_btn_for_question_type);
        textView.setText(questionTypes.get(i).typeName);
        textView.setTextSize(14);
        textView.setTextColor(getResources().getColor(R.color.color_8d959f));
        // Each chip's listener keeps the index it was built with, so a tap selects by position.
        textView.setOnClickListener(new MyClickListener(i));
        // These params are replaced when setData adds the chip with its own margin params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setPadding(UIUtils.dip2px(getContext(), 15), UIUtils.dip2px(getContext(), 3), UIUtils.dip2px(getContext(), 15), UIUtils.dip2px(getContext(), 3));
        textView.setLayoutParams(params);
        return textView;
    }

    private ImageView getImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_arrow_free_question);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(UIUtils.dip2px(getContext(), 5), 0, UIUtils.dip2px(getContext(), 5), 0);
        imageView.setLayoutParams(params1);
        return imageView;
    }

    /**
     * Positions at or beyond the chip count are ignored. The listener is told first. Then all
     * chips are reset to the grey unselected look, and the chosen chip gets the blue background
     * with white text. This path runs both for taps and for direct calls from outside.
     */
    public void selectItem(int position) {
        if (typeViews.size() <= position) {
            return;
        }
        notifyItemClick(position);
        for (TextView textView : typeViews) {
            textView.setBackgroundResource(R.drawable.bg_white_btn_for_question_type);
            textView.setTextColor(getResources().getColor(R.color.color_8d959f));
        }
        typeViews.get(position).setBackgroundResource(R.drawable.bg_blue_btn_for_question_type);
        typeViews.get(position).setTextColor(getResources().getColor(R.color.white));
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void notifyItemClick(int position) {
        // Checks the index against questionTypes rather than typeViews; both lists have the same
        // size after setData. If no listener is set, the callback is skipped.
        if (position >= 0 && position < questionTypes.size() && itemClickListener != null) {
            itemClickListener.onItemClick(questionTypes.get(position));
        }
    }

    /**
     * Click handler for a single chip, holding the index that chip was created for.
     */
    private class MyClickListener implements OnClickListener {
        private int position;

        MyClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectItem(position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(OnlineIntensiveInfo.QuestionType data);
    }
}
