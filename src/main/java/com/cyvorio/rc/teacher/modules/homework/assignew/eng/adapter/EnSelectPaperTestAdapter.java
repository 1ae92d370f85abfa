/*
 * RecyclerView adapter that shows a fixed header at adapter position 0 followed by one row per
 * paper. Every paper index is therefore shifted by one. getItemViewType marks the header as type 1
 * and all other rows as type 2. onCreateViewHolder picks the layout from that type, and
 * onBindViewHolder binds only paper rows. A click reports the adapter position, which counts the
 * header, together with the paper.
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
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTestCardInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.BaseRecyclerAdapter;

import java.util.List;

public class EnSelectPaperTestAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<OnlinePaperTestCardInfo.PaperTestCardInfo> papers;
    private BaseRecyclerAdapter.OnItemClickListener<OnlinePaperTestCardInfo.PaperTestCardInfo> itemClickListener;

    public EnSelectPaperTestAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is accepted: the count falls back to 1, so only the header shows.
     */
    public void setPapers(List<OnlinePaperTestCardInfo.PaperTestCardInfo> papers) {
        this.papers = papers;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View view = inflater.inflate(R.layout.header_en_select_paper_test, parent, false);
            return new PaperTestHeaderHolder(view);
        } else {
            View view = inflater.inflate(R.layout.adapter_item_en_select_paper_test, parent, false);
            return new PaperTestHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PaperTestHolder) {
            // Converts an adapter position to a list index: position 1 is papers.get(0), and
            // position 3 is papers.get(2).
            final OnlinePaperTestCardInfo.PaperTestCardInfo testCardInfo = papers.get(position - 1);
            PaperTestHolder holder = (PaperTestHolder) viewHolder;
            // Checked papers use the darker pair of colors. Both branches set both colors so a
            // recycled holder drops the previous row's colors.
            if (testCardInfo.checked) {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_313851));
                holder.descView.setTextColor(ContextCompat.getColor(context, R.color.color_aeb2ba));
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_8d969f));
                holder.descView.setTextColor(ContextCompat.getColor(context, R.color.color_c0c4c9));
            }
            holder.nameView.setText(testCardInfo.name);
            holder.descView.setText(testCardInfo.description);
            // Types 1, 2 and 3 each select their own icon. Any other value leaves the image view
            // as it was.
            if (testCardInfo.type == 1) {
                holder.iconView.setImageResource(R.drawable.icon_unit_test);
            } else if (testCardInfo.type == 2) {
                holder.iconView.setImageResource(R.drawable.icon_mid_term_test);
            } else if (testCardInfo.type == 3) {
                holder.iconView.setImageResource(R.drawable.icon_end_term_test);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (null != itemClickListener) {
                        // Read at click time, so the value stays current if rows moved after
                        // binding. It includes the header, so the first paper reports 1.
                        itemClickListener.onItemClick(viewHolder.getAdapterPosition(), testCardInfo);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 3 papers give 4 rows and a null list gives 1.
        return (papers != null ? papers.size() + 1 : 1);
    }

    public void setItemClickListener(BaseRecyclerAdapter.OnItemClickListener<OnlinePaperTestCardInfo.PaperTestCardInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // position 0 is the header
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 2;
    }

    /**
     * The header has nothing to bind, so its holder only wraps the inflated view.
     */
    private static class PaperTestHeaderHolder extends RecyclerView.ViewHolder {
        private PaperTestHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    private static class PaperTestHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView descView;
        private ImageView iconView;
        private PaperTestHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_en_paper_select_name);
            descView = itemView.findViewById(R.id.tv_en_paper_select_desc);
            iconView = itemView.findViewById(R.id.iv_en_paper_select_icon);
        }
    }
}
