/*
 * Result-mode variant of the exam overview list: each row is bound by the base adapter's
 * bindHolder, then gains a right/wrong marker and full and gained score labels read from the
 * question. Because the constructor hands the base a null context, getView copies the parent's
 * context into the inherited field before inflating or binding. Rows of types 17 and 30 drop the
 * marker and score, child questions count as the same type as the row above, and audio questions
 * always show their filled answer.
 */
package com.cyvorio.rc.commons.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.player.question.homework.HWEnAudioQuestionView;

/**
 * <p>
 * <p/>
 * 模块:英语考试 所有英语题型单元适配器
 */
public class EnExamResultOverviewAdapter extends EnglishExamOverviewAdapter {

    /**
     * Taken from the parent view in getView before any row is drawn.
     */
    private Context hostContext;

    /**
     * Protected and context-free: getView supplies the context later, so no base method that uses
     * context may run before the first getView.
     */
    protected EnExamResultOverviewAdapter() {
        super(null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EnExamResultViewHolder viewHolder;
        hostContext = parent.getContext();
        // bindHolder builds the question views with the base adapter's context.
        context = hostContext;
        if (convertView == null) {
            convertView = View.inflate(hostContext, getItemLayoutId(), null);
            viewHolder = new EnExamResultViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EnExamResultViewHolder) convertView.getTag();
        }
        // A recycled row still holds the previous question's view, and bindHolder always adds a
        // new one, so the container is emptied first.
        viewHolder.questionContainer.removeAllViews();
        // Items must be EnQuestionInfo; the cast fails otherwise.
        final EnQuestionInfo questionInfo = (EnQuestionInfo) getItem(position);
        bindHolder(viewHolder, position, convertView, parent);
        // Forces the marker visible after bindHolder, which hides it whenever isResult is set;
        // types 17 and 30 hide it again below.
        viewHolder.arrowView.setVisibility(View.VISIBLE);
        //设置对错状态
        viewHolder.arrowView.setImageResource(questionInfo.isRight ?
                R.drawable.homework_detail_round_right : R.drawable.homework_detail_round_wrong);

        // Android recycles a row only into the same view type, so the score container hidden here
        // stays confined to rows of types 17 and 30.
        switch (getItemViewType(position)) {
            case 17:
            case 30:
                viewHolder.arrowView.setVisibility(View.GONE);
                viewHolder.scoreContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.scoreContainer, View.GONE);
                break;
            default:
                viewHolder.fullScoreView.setText(hostContext.getString(R.string.hw_full_score,
                        questionInfo.scoreText));
                viewHolder.gainScoreView.setText(hostContext.getString(R.string.hw_gain_score,
                        questionInfo.currentScore));
                break;
        }

        return convertView;
    }

    @Override
    protected boolean isSameTypeAsPrevious(int position) {
        EnQuestionInfo questionInfo = (EnQuestionInfo) getItem(position);
        // A child question counts as same-type even when its code differs from the row above, so
        // the index label passed to setSeparatorVisibility stays invisible for it.
        return super.isSameTypeAsPrevious(position) || questionInfo.hasParent;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_english_exam_result_layout;
    }

    @Override
    protected void setupAudioQuestion(HWEnAudioQuestionView questionView, ViewGroup container, EnQuestionInfo questionInfo, int position) {
        // Unlike the base, which fills the answer only when hasAudio is set and keeps it hidden,
        // result rows always fill and show the answer.
        questionView.setIsFillAnswer(true);
        questionView.setAnswerVisible(true);
        questionView.showResult(container, questionInfo, position + "");
    }


    protected static class EnExamResultViewHolder extends ViewHolder {
        LinearLayout scoreContainer;
        TextView fullScoreView;
        TextView gainScoreView;

        public EnExamResultViewHolder(View view) {
            super(view);
            scoreContainer = (LinearLayout) view.findViewById(R.id.score_container);
            fullScoreView = (TextView) view.findViewById(R.id.tv_hw_full_score);
            gainScoreView = (TextView) view.findViewById(R.id.tv_hw_gain_score);
        }
    }

}
