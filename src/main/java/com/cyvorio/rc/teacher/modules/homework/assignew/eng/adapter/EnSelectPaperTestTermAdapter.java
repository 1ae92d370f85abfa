/*
 * Lists terms, each a string map whose "title" entry is shown. When the list is null or empty, a
 * single placeholder row takes its place. The view type is decided for the whole list rather than
 * per position: type 2 for every row when terms exist, type 1 for the placeholder. Term rows reuse
 * the section row layout with both status labels hidden and the arrow shown. A click reports the
 * position and the term map.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.adapter.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.List;

public class EnSelectPaperTestTermAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<HashMap<String, String>> terms;
    private BaseRecyclerAdapter.OnItemClickListener<HashMap<String, String>> itemClickListener;

    public EnSelectPaperTestTermAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null or empty list switches the adapter to the single placeholder row.
     */
    public void setTerms(List<HashMap<String, String>> terms) {
        this.terms = terms;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (2 == viewType) {
            View view = inflater.inflate(R.layout.item_en_select_paper_test, parent, false);
            return new PaperTestUnitHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_en_select_paper_test_empty, parent, false);
            return new PaperTestEmptyHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        // The view type depends only on whether the list has items, so type 2 here means the list
        // is non-empty and position is a valid index.
        if (2 == getItemViewType(position)) {
            final HashMap<String, String> term = terms.get(position);
            PaperTestUnitHolder holder = (PaperTestUnitHolder) viewHolder;
            holder.titleView.setText(term.get("title"));
            // Color and all three visibilities are reset on every bind, because the shared layout
            // is also bound in other states elsewhere.
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            holder.waitView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.waitView, View.GONE);
            holder.publishView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.publishView, View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (null != itemClickListener) {
                        // There is no header, so the adapter position equals the index into terms.
                        itemClickListener.onItemClick(viewHolder.getAdapterPosition(), term);
                    }
                }
            });
        }
    }

    // an empty list still shows one placeholder row
    @Override
    public int getItemCount() {
        return (null != terms && terms.size() > 0 ? terms.size() : 1);
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener<HashMap<String, String>> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, for example 2 at all four positions of a four-term
        // list. Moving between empty and non-empty therefore has to go through setTerms, whose
        // notifyDataSetChanged rebinds each row with the new type.
        return (null != terms && terms.size() > 0 ? 2 : 1);
    }

    private static class PaperTestUnitHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView publishView;
        private TextView waitView;
        private ImageView arrowView;
        private PaperTestUnitHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_select_paper_test_unit_name);
            publishView = itemView.findViewById(R.id.tv_select_paper_test_publish);
            waitView = itemView.findViewById(R.id.tv_select_paper_test_wait);
            arrowView = itemView.findViewById(R.id.iv_en_select_paper_test_arrow);
        }
    }

    private static class PaperTestEmptyHolder extends RecyclerView.ViewHolder {
        private PaperTestEmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
