/*
 * Builds list rows for a sentence reading exam, choosing for each item between a plain sentence
 * row and an answer row backed by EnExamSentenceReadAnswerView. getItemViewType picks the row kind
 * from isMine, and getView sends each position to the matching builder. Each builder reuses
 * convertView through a ViewHolder stored as the view's tag. Rows whose subQuestionIndex is 0 get
 * a thick divider and more spacious styling, and the final row hides its divider. Answer rows
 * receive the listener from setOnChangeNextListener and, when hosted in EnExamSentenceReadView,
 * that view's recordStatusListener, both only when the row is first inflated.
 */
package com.cyvorio.enmodule.playnative.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.playnative.exam.EnExamSentenceReadAnswerView;
import com.cyvorio.enmodule.playnative.exam.EnExamSentenceReadView;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;

/**
 * 描述：英语句子朗读
 */
public class EnExamSentenceReadAdapter extends SingleTypeAdapter<EnVoiceQuestionInfo> {
    /**
     * View type ids returned by getItemViewType; they must stay in the range 0 to
     * getViewTypeCount() - 1, here 0 and 1.
     */
    private final int textViewType = 0;
    private final int answerViewType = 1;
    /**
     * Handed to each answer row only when it is inflated, so it must be set before answer rows are
     * first drawn; rows inflated earlier keep the earlier value.
     */
    private EnExamSentenceReadView.OnChangeNextListener onChangeNextListener;

    public EnExamSentenceReadAdapter(Context context) {
        super(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        EnVoiceQuestionInfo info = getItem(position);
        // A missing item falls back to the text row, whose builder then returns the row without
        // binding any data.
        if (info == null) {
            return textViewType;
        }
        if (info.isMine) {
            return answerViewType;
        }
        return textViewType;
    }

    public void setOnChangeNextListener(EnExamSentenceReadView.OnChangeNextListener onChangeNextListener) {
        this.onChangeNextListener = onChangeNextListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case textViewType:
                return getTextItemView(position, convertView);
            case answerViewType:
                return getAnswerItemView(position, convertView, parent);
            // getItemViewType only returns 0 or 1, so this branch just repeats the text case.
            default:
                return getTextItemView(position, convertView);
        }
    }

    private View getTextItemView(int position, View convertView) {
        ViewHolder viewHolder;
        // The holder is stored in the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.en_exam_sentence_read_item, null);
            viewHolder = new ViewHolder();
            viewHolder.englishText = (TextView) convertView.findViewById(R.id.tv_question_english_content);
            viewHolder.finishedIcon = (ImageView) convertView.findViewById(R.id.iv_finished);
            viewHolder.divider = convertView.findViewById(R.id.line_divider);
            viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_en_exam_sentence_read);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        EnVoiceQuestionInfo info = getItem(position);
        if (info == null) {
            return convertView;
        }
        // examVoiceInfo is read without a check, so every non-null text item needs it set.
        EnVoiceQuestionInfo.EnExamVoiceInfo voiceInfo = info.examVoiceInfo;
        viewHolder.englishText.setText(voiceInfo.englishText);
        // Because rows are recycled, both branches set the icon's visibility, so a reused row
        // never keeps the previous item's icon.
        if (TextUtils.isEmpty(info.subGroupName)) {
            viewHolder.finishedIcon.setVisibility(View.GONE);
        } else {
            viewHolder.finishedIcon.setVisibility(View.VISIBLE);
            viewHolder.finishedIcon.setAlpha(0.6f);
        }
        RelativeLayout.LayoutParams englishParams = (RelativeLayout.LayoutParams) viewHolder.englishText.getLayoutParams();
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
        // An index of 0 gets a 10dp divider, a white background and 50dp vertical margins around
        // the sentence. Later items get a 1dp divider, the grey background and 20dp margins. The
        // horizontal margin is 45dp in both cases.
        if (info.subQuestionIndex == 0) {
            dividerParams.height = com.solsabex.framework.utils.UIUtils.dip2px(10);
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f1f5f8));
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
            englishParams.setMargins(
                    UIUtils.dip2px(45),
                    UIUtils.dip2px(50),
                    UIUtils.dip2px(45),
                    UIUtils.dip2px(50)
            );
        } else {
            dividerParams.height = com.solsabex.framework.utils.UIUtils.dip2px(1);
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_d9e2ea));
            viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.color_f1f5f8));
            englishParams.setMargins(
                    UIUtils.dip2px(45),
                    UIUtils.dip2px(20),
                    UIUtils.dip2px(45),
                    UIUtils.dip2px(20));
        }
        // The row is the last one when position + 1 equals the item count; for example, position 4
        // of 5 items hides its divider. Each visibility change is also reported to VdsAgent.
        if (getItems().size() == position + 1) {
            viewHolder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Answer rows use an inflated root view that is itself the EnExamSentenceReadAnswerView.
     */
    private View getAnswerItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.en_exam_sentence_read_answer_item, null);
            viewHolder = new ViewHolder();
            viewHolder.answerView = (EnExamSentenceReadAnswerView) convertView;
            viewHolder.divider = convertView.findViewById(R.id.line_divider);
            viewHolder.answerView.setOnChangeNextListener(onChangeNextListener);
            // The parent check lets the adapter work outside EnExamSentenceReadView; in that case
            // no status listener is attached.
            if (parent instanceof EnExamSentenceReadView) {
                viewHolder.answerView.setStatusListener(((EnExamSentenceReadView) parent).recordStatusListener);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // No null check is needed here, because getItemViewType sends null items to the text row,
        // so only non-null isMine items arrive.
        EnVoiceQuestionInfo voiceQuestionInfo = getItem(position);
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams();
        if (voiceQuestionInfo.subQuestionIndex == 0) {
            dividerParams.height = UIUtils.dip2px(10);
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_f1f5f8));
        } else {
            dividerParams.height = UIUtils.dip2px(1);
            viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.color_d9e2ea));
        }
        // The last row never shows a divider; every other row shows it.
        if (getItems().size() == position + 1) {
            viewHolder.divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
        }
        // The answer view receives the item together with its position and the total count.
        viewHolder.answerView.bindQuestion(voiceQuestionInfo, position, getCount());
        // Playback is automatic only once per item. isSelfSpeak is cleared before scheduling, so a
        // later rebind of the same item, for example after scrolling, does not play again.
        // Playback starts 500 ms later, and only for items with an empty subGroupName.
        if (TextUtils.isEmpty(voiceQuestionInfo.subGroupName) && voiceQuestionInfo.isSelfSpeak) {
            voiceQuestionInfo.isSelfSpeak = false;
            final ViewHolder answerHolder = viewHolder;
            viewHolder.answerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerHolder.answerView.playOrigin();
                }
            }, 500);
        }
        return convertView;
    }

    /**
     * One holder type serves both row kinds. Text rows fill container, englishText, finishedIcon
     * and divider; answer rows fill answerView and divider.
     */
    private class ViewHolder {
        RelativeLayout container;
        TextView englishText;
        View divider;
        ImageView finishedIcon;
        EnExamSentenceReadAnswerView answerView;
    }
}
