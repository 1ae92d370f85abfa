/*
 * Renders each class's chapter diagnosis summary as one RecyclerView row and reports taps by
 * position. The hosting screen calls setItems with the fetched list. The RecyclerView then calls
 * onCreateViewHolder, which inflates the row layout into an AnalysisHolder, and onBindViewHolder,
 * which fills that holder from the item at the same index. Taps on a row's parent layout go to the
 * single OnItemClickListener given through setOnItemClickListener, and with none set a tap does
 * nothing. Each visibility change and click is also passed to VdsAgent alongside the normal
 * Android call.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RecommendDiagnosisInfo;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;

import java.util.ArrayList;
import java.util.List;

public class AnalysisListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list that bindHolder reads by position and getItemCount sizes; setItems refills this
     * same list rather than replacing the reference.
     */
    public List<RecommendDiagnosisInfo> items = new ArrayList<>();

    /**
     * Receives the position of a tapped row; while null, taps are ignored.
     */
    private OnItemClickListener onItemClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder builds an AnalysisHolder for every viewType.
        bindHolder((AnalysisHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Clears and refills the list, so later changes to itemsList do not reach the adapter; no
     * notify call happens here, so the caller must attach or refresh the adapter afterwards, as
     * the fragment does with setAdapter.
     */
    public void setItems(List<RecommendDiagnosisInfo> itemsList){
        items.clear();
        items.addAll(itemsList);
    }

    public AnalysisHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView adds the row itself while the row still gets
        // the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_analysis_list_item_layout, parent, false);
        return new AnalysisHolder(view);
    }

    public void bindHolder(@NonNull AnalysisHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        // A null entry returns early, leaving a recycled holder with whatever it last displayed.
        final RecommendDiagnosisInfo info = items.get(position);
        if (info == null) {
            return;
        }
        holder.className.setText(info.className + "  本章总评");
        // With compareScope X and exceedRate 85 the text reads 超过X85%的班级.
        holder.analysisDesc.setText("超过" + info.compareScope + info.exceedRate + "%的班级");
        // Concatenating with an empty string makes setText receive text rather than a number.
        holder.analysisNum.setText(info.analysisNum + "");
        holder.chapterName.setText(info.chapterName);
        holder.scoreText.setText(info.score + "");
        holder.progressView.setProgress(info.score);

        // Both branches are needed because holders are recycled: a row with ascendRate 5 shows
        // 总评又升5%, and a later row with 0 or less hides the layout instead of keeping the old text.
        if (info.ascendRate > 0) {
            holder.ascendLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.ascendLayout, View.VISIBLE);
            holder.ascendRate.setText("总评又升" + info.ascendRate + "%");
        } else {
            holder.ascendLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) holder.ascendLayout, View.GONE);
        }

        // A fresh listener replaces the old one on each bind and captures the position passed in
        // at bind time.
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }


    /**
     * Looks up the row's views once when the holder is created, so binding never repeats
     * findViewById.
     */
    public static class AnalysisHolder extends RecyclerView.ViewHolder {

        private TextView className;
        private TextView chapterName;
        private TextView analysisDesc;
        private TextView analysisNum;
        private TextView ascendRate;
        private LinearLayout ascendLayout;
        private TextView scoreText;
        private ProgressCircleView progressView;
        private LinearLayout parentLayout;

        public AnalysisHolder(View itemView) {
            super(itemView);
            className = itemView.findViewById(R.id.item_class_name);
            chapterName = itemView.findViewById(R.id.chapter_name);
            analysisDesc = itemView.findViewById(R.id.analysis_desc);
            analysisNum = itemView.findViewById(R.id.analysis_num);
            ascendRate = itemView.findViewById(R.id.ascend_rate);
            ascendLayout = itemView.findViewById(R.id.ascend_layout);
            scoreText = itemView.findViewById(R.id.score);
            progressView = itemView.findViewById(R.id.progress);
            parentLayout = itemView.findViewById(R.id.parent_layout);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * Receives the bound adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
