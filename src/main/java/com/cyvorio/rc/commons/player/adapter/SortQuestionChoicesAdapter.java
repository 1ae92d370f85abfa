/*
 * Shows a list of ChoiceInfo items as tappable rows, each with its choice code and rendered choice
 * content, and highlights whichever items are flagged selected. Tapping a row does not change the
 * selection; it only forwards that row's choice code to the key-down listener. Selection changes
 * come from selectItem or clearSelection, which rewrite the flags and redraw the list. The
 * question type from setQuestionType goes into content formatting, so it should be set before rows
 * are drawn.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.ChoiceInfo;
import com.cyvorio.rc.commons.player.keyboard.IKeyBoardView;
import com.cyvorio.rc.commons.xutils.StringUtils;

public class SortQuestionChoicesAdapter extends SingleTypeAdapter<ChoiceInfo> implements View.OnClickListener {

    private IKeyBoardView.KeyDownListener keyDownListener;

    public void setKeyDownListener(IKeyBoardView.KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    public SortQuestionChoicesAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.question_choice_item, null);
            vh = new ViewHolder();
            vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.question_choice_item);
            vh.choiceText = (TextView) convertView.findViewById(R.id.choice);
            vh.detailText = (QuestionTextView) convertView.findViewById(R.id.choice_detail);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        ChoiceInfo choiceInfo = getItem(position);
        // The position is stored on the row layout on every bind, because recycled rows change
        // position and onClick reads this tag to find the clicked item.
        vh.itemLayout.setTag(Integer.valueOf(position));
        vh.itemLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(vh.itemLayout, View.VISIBLE);
        vh.itemLayout.setOnClickListener(this);
        // Content is rebuilt only when the cached tag differs from this choice's image string, so
        // a recycled row that already shows the same content skips rendering again.
        if (vh.detailText.getTag() == null || !vh.detailText.getTag().equals(choiceInfo.choiceImage)) {
            vh.detailText.getPageBuilder(null, "" + position, StringUtils.formatChoiceContent(questionType, choiceInfo.choiceImage)).build();
            vh.detailText.setTag(choiceInfo.choiceImage);
        }
        vh.choiceText.setText(choiceInfo.choiceCode);
        // Both branches set the state and the color, because a recycled row keeps whatever
        // highlight it had for its previous item.
        if (choiceInfo.selected) {
            vh.itemLayout.setSelected(true);
            vh.choiceText.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
            vh.itemLayout.setSelected(false);
            vh.choiceText.setTextColor(this.context.getResources().getColor(R.color.color_5ebaff));

        }
        return convertView;
    }

    class ViewHolder {
        public LinearLayout itemLayout;
        public TextView choiceText;
        public QuestionTextView detailText;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (keyDownListener == null) {
            return;
        }
        // The tag is the Integer set in getView, so the cast holds only for clicks on row layouts
        // bound by this adapter.
        int tag = (Integer) view.getTag();
        ChoiceInfo choiceInfo = getItem(tag);
        keyDownListener.onKeyDown(choiceInfo.choiceCode);
    }

    /**
     * Only the item at index ends up selected; an index outside 0..getCount()-1 leaves every item
     * unselected, the same as clearSelection.
     */
    public void selectItem(int index) {
        for (int i = 0; i < getCount(); i++) {
            ChoiceInfo item = getItem(i);
            if (i == index) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < getCount(); i++) {
            ChoiceInfo item = getItem(i);
            item.selected = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Read by getView when formatting choice content; it stays 0 until setQuestionType is called.
     */
    private int questionType;

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }
}
