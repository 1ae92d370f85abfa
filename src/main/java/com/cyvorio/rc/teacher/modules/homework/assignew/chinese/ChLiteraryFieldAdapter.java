/*
 * A RecyclerView adapter that shows each literary item as a rounded cover image with its name and
 * reports taps by position to an optional listener. It stores the caller's list itself rather than
 * a copy, so the owning fragment can append to that list and call notifyDataSetChanged to show new
 * pages.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryFieldInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class ChLiteraryFieldAdapter extends RecyclerView.Adapter<ChLiteraryFieldAdapter.LiteraryViewHolder> {

    private ArrayList<ChLiteraryFieldInfo.LiteraryItem> items = new ArrayList<>();
    private Context context;
    private onSelectChangeListener selectListener;

    public ChLiteraryFieldAdapter(Context context, ArrayList<ChLiteraryFieldInfo.LiteraryItem> items) {
        this.context = context;
        // Replaces the empty list from the field initializer with the caller's list, so changes
        // the caller makes to it show up here.
        this.items = items;
    }

    @Override
    @NonNull
    public LiteraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiteraryViewHolder(View.inflate(context, R.layout.layout_ch_literary_section, null));
    }

    @Override
    public void onBindViewHolder(@NonNull LiteraryViewHolder holder, final int position) {

        final ChLiteraryFieldInfo.LiteraryItem item = items.get(position);

        // The 6dp corner radius is converted to pixels for the rounded displayer; the default icon
        // is the placeholder for the image load.
        ImageFetcher.getInstance().loadImage(item.coverUrl, new RoundedBitmapDisplayer(holder.cover, UIUtils.dip2px(6.0F), 0, 0), R.drawable.icon_empty_default);

        holder.author.setText(item.name);

        // A fresh listener is set on each bind and captures the position the holder was bound at,
        // so a tap reports that index into the shared list.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // With no listener registered, taps are ignored.
                if (selectListener != null) {
                    selectListener.onItemSelected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class LiteraryViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView author;
        public ImageView check;

        public LiteraryViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_cover);
            author = (TextView) itemView.findViewById(R.id.tv_author);
            check = (ImageView) itemView.findViewById(R.id.iv_check);
        }
    }

    public interface onSelectChangeListener {
        void onItemSelected(int position);
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setSelectChangeListener(onSelectChangeListener listener) {
        selectListener = listener;
    }

    /**
     * Item ids equal positions, so an id follows the slot rather than the item in it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
