/*
 * Shows a grid of page images whose items are plain URL strings. It is used by
 * OcrHomeworkPreviewAdapter. RecyclerView callbacks pass to createHolder and bindItem. The
 * constructor's listener is attached to each loaded image, and the image's row position is stored
 * under tag_second.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;

/**
 * 概览的adapter
 */
public class HomeworkOcrOverviewAdapter extends SingleRecycleViewAdapter{

    private View.OnClickListener clickListener;

    public HomeworkOcrOverviewAdapter(Context context, View.OnClickListener clickListener) {
        super(context);
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HashViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public HashViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.ocr_overview_item_layout, null);
        HashViewHolder viewHolder = new HashViewHolder(view);
        viewHolder.getView(R.id.iv_ocr_item);
        return viewHolder;
    }

    /**
     * Nothing is bound for an empty or null URL, so the ImageView keeps whatever it showed and
     * whatever listener it had before.
     */
    public void bindItem(HashViewHolder holder, int position) {

        String iconUrl = (String) getItem(position);
        if (!TextUtils.isEmpty(iconUrl)) {

            ImageView iconIv = (ImageView) holder.getView(R.id.iv_ocr_item);
            if (iconUrl.startsWith("http")) {
                // Remote images get icon_empty_default as their placeholder. Other strings are
                // loaded as local paths.
                ImageFetcher.getInstance().loadImage(iconUrl, iconIv, R.drawable.icon_empty_default);
            } else {
                ImageUtils.displayLocalImage(iconUrl, iconIv);
            }

            iconIv.setOnClickListener(clickListener);
            // Stores the position for the shared click listener to read back.
            iconIv.setTag(R.id.tag_second,position);
        }

    }
}
