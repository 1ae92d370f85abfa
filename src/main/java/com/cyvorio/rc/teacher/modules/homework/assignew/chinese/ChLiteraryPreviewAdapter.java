/*
 * A ListView adapter for poem-reading items. Each row shows a title and a cover, plus a nested
 * list of the row's sub-questions that is hidden when there are none. Each nested list gets its
 * own QuestionAdapter, which draws and binds its rows through a compact QuestionMathHeaderAdapter
 * built for that row's questions and given the shared callback. A tap on the cover sends the row's
 * item to the optional play listener, and setItems also allocates one state slot per item.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.widgets.AccuracListView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChPoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.widgets.Utility;

import java.util.ArrayList;
import java.util.List;

public class ChLiteraryPreviewAdapter extends SingleTypeAdapter<ChPoemReadInfo.PoemReadItemInfo> {

    private final OnCallbackListener callback;
    /**
     * These two fields are overwritten on every bind, so they refer to the adapters of the row
     * bound most recently.
     */
    private QuestionAdapter questionAdapter;
    private QuestionMathHeaderAdapter headerAdapter;
    private int[] itemStates;

    public interface OnPlayCLicklistener {
        void onPlayClick(ChPoemReadInfo.PoemReadItemInfo item);
    }

    private OnPlayCLicklistener playClickListener;

    public ChLiteraryPreviewAdapter(Context context, OnCallbackListener callback) {
        super(context);
        this.callback = callback;
    }

    public void setPlayClickListener(OnPlayCLicklistener listener) {
        this.playClickListener = listener;
    }

    @Override
    public void setItems(List<ChPoemReadInfo.PoemReadItemInfo> items) {
        super.setItems(items);
        // Reallocated on each setItems, with one zeroed slot per item, so no state from the
        // previous items survives.
        itemStates = new int[items.size()];
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PoemModuleViewHolder holder = null;
        // A recycled row keeps its holder in the view tag, so the inflate and lookups happen only
        // for new rows.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_ch_literary_preview_item, null);
            holder = new PoemModuleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoemModuleViewHolder) convertView.getTag();
        }

        final ChPoemReadInfo.PoemReadItemInfo item = getItem(position);

        holder.title.setText(item.title);
        ImageFetcher.getInstance().loadImage(item.coverUrl, holder.cover, R.drawable.icon_empty_default);
        // The nested list is rebuilt on every getView, so a recycled row never shows the previous
        // item's questions.
        bindQuestions(item.subQuestions, holder.questionList);

        // A fresh listener captures this row's item, so a tap reports the item currently shown
        // even on a recycled view.
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (playClickListener != null) {
                    playClickListener.onPlayClick(item);
                }
            }
        });

        return convertView;
    }

    private void bindQuestions(List<MultiQuestionInfo> questions, AccuracListView lv) {
        // The questions list must be non-null; an empty one hides the nested list instead of
        // showing an empty area.
        if (questions.size() > 0) {
            lv.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) lv, View.VISIBLE);
            // The header adapter is built from the row's questions and an empty second list, and
            // compact mode is turned on.
            headerAdapter = new QuestionMathHeaderAdapter(context, questions, new ArrayList<>());
            headerAdapter.setCompactMode(true);
            headerAdapter.setCallbackListener(callback);
            questionAdapter = new QuestionAdapter(context);
            // The header adapter must be assigned before the list view gets the adapter, because
            // QuestionAdapter.getView uses it for every row.
            questionAdapter.headerAdapter = headerAdapter;
            questionAdapter.setItems(questions);
            lv.setAdapter(questionAdapter);
            // Called after the adapter is set so the height is measured from the new question
            // rows.
            Utility.fitListViewHeight(lv);
        } else {
            lv.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) lv, View.GONE);
        }
    }

    /**
     * Draws question rows through its own headerAdapter, so rows use the questions of the row
     * that bound it.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {

        private QuestionMathHeaderAdapter headerAdapter;

        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder holder = null;
            if (convertView == null) {
                // Row views and holders come from the header adapter, so question rows look the
                // same as that adapter's own item rows.
                convertView = headerAdapter.createItemView();
                holder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            // Binding goes through the header adapter by position, which lines up because both
            // adapters were given the same questions list in bindQuestions.
            headerAdapter.bindItemView(position, holder, parent);
            return convertView;
        }
    }

    public class PoemModuleViewHolder {

        public TextView title;
        public ImageView cover;
        public AccuracListView questionList;

        public PoemModuleViewHolder(View itemView) {
            title = (TextView) itemView.findViewById(R.id.tv_title);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            questionList = (AccuracListView) itemView.findViewById(R.id.lv_question);
        }
    }
}
