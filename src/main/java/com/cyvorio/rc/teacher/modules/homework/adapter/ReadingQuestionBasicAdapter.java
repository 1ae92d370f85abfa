/*
 * Binds OnlineReadingBaseInfo items into QuestionReadingItemViewNew rows and skips rebinding a row
 * that is already measured and last bound at the same position. A SparseArray of per-position
 * states is shared with every row's bindData call. The adapter seeds each position's state the
 * first time that position is shown. Four boolean flags are pushed into the row view around
 * bindData on every real bind.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingBaseInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingItemViewNew;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;

public class ReadingQuestionBasicAdapter extends SingleTypeAdapter<OnlineReadingBaseInfo> {

    /**
     * Passed unchanged to every row's bindData call.
     */
    private QuestionReadingView.OnItemClickListener itemClickListener;
    //记录每一项的展开收起状态
    private SparseArray<Integer> positionStates = new SparseArray<>();

    /**
     * Read on every real bind: showTitle sets question mode, showAnalysis sets detail mode,
     * showStatus drives setRateVisible and showAnswer drives setTitleVisible.
     */
    private boolean showAnswer;
    private boolean showTitle;
    private boolean showAnalysis;
    private boolean showStatus;

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            QuestionReadingItemViewNew itemView = (QuestionReadingItemViewNew) View.inflate(context, R.layout.layout_reading_question_item_new, null);
            holder.divider = itemView.findViewById(R.id.reading_question_divider);
            holder.itemView = itemView;
            itemView.setTag(holder);
            convertView = itemView;
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        final QuestionReadingItemViewNew baseView = holder.itemView;

        // A view that has already been measured for this same position is returned without
        // rebinding; a row recycled from another position is bound again.
        if (baseView.getMeasuredWidth() > 0 && holder.position == position) {
            return convertView;
        }

        // -1 marks a position whose state has not been recorded yet
        if (positionStates.get(position) == null) {
            positionStates.put(position, -1);
        }
        // The first row hides its divider; every later row shows it.
        holder.divider.setVisibility(position == 0?View.GONE:View.VISIBLE);

        // The two mode setters run before bindData and the two visibility setters after it.
        baseView.setQuestionMode(showTitle);
        baseView.setDetailMode(showAnalysis);
        baseView.bindData(getItem(position), "-" + position, position,
                positionStates, parent, itemClickListener);
        baseView.setRateVisible(showStatus);
        baseView.setTitleVisible(showAnswer);
        // Recording the bound position drives the skip check above; a new holder starts at -1,
        // which never matches a real position, so its first bind is never skipped.
        holder.position = position;

        return convertView;
    }

    class ViewHolder {
        public int position = -1;
        public QuestionReadingItemViewNew itemView;
        public View divider;
    }

    /**
     * Protected, so instances come only from subclasses or this package; it passes null to the
     * base constructor, and getView uses the context field inherited from the base class.
     */
    protected ReadingQuestionBasicAdapter() {
        super(null);
    }
}
