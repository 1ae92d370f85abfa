/*
 * Shows one row per page of a student's work, with a thumbnail, a selection mark and a page label.
 * Rows come from OcrDetailCheckResult items via getItem. The constructor's listener is shared by
 * the thumbnail and the selection mark. Both views carry the row position under tag_second, so the
 * listener can tell which row and which view was tapped.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OcrDetailCheckResult;

/**
 * 学生详情页面adapter
 */
public class OcrStudentDetailAdapter extends SingleRecycleViewAdapter{

    private View.OnClickListener clickListener;
    public OcrStudentDetailAdapter(Context context, View.OnClickListener clickListener) {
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
        View view = View.inflate(context, R.layout.ocr_student_detail_item_layout, null);
        HashViewHolder viewHolder = new HashViewHolder(view);
        viewHolder.getView(R.id.iv_ocr_pic);
        viewHolder.getView(R.id.iv_ocr_select_box);
        viewHolder.getView(R.id.tv_ocr_page);
        return viewHolder;
    }

    /**
     * Binds one page thumbnail from picUrlMini, unlike the detail adapter, which uses
     * picUrl. Also binds its selection mark and its page label.
     */
    public void bindItem(HashViewHolder holder, int position) {

        OcrDetailCheckResult info = (OcrDetailCheckResult) getItem(position);
        String iconUrl = info.picUrlMini;
        ImageView iconIv = (ImageView) holder.getView(R.id.iv_ocr_pic);
        // The tag is set before the URL check, so every thumbnail carries its current position,
        // even one with no image.
        iconIv.setTag(R.id.tag_second,position);
        if (!TextUtils.isEmpty(iconUrl)) {
            if (iconUrl.startsWith("http")) {
                ImageFetcher.getInstance().loadImage(iconUrl, iconIv, 0);
            } else {
                ImageUtils.displayLocalImage(iconUrl, iconIv);
            }
            // The listener is attached only when there is an image to show.
            iconIv.setOnClickListener(clickListener);
        } else {
            iconIv.setImageDrawable(null);
        }

        ImageView chooseIv = (ImageView) holder.getView(R.id.iv_ocr_select_box);
        TextView pageTV = (TextView) holder.getView(R.id.tv_ocr_page);
        // The mark always gets the listener. While it is GONE it cannot receive taps, so in
        // practice only selected rows respond through it.
        chooseIv.setOnClickListener(clickListener);
        chooseIv.setTag(R.id.tag_second,position);
        // Selection shows the mark and switches the page label between the color_03b0ff and
        // black_333333 colors.
        if(info.selected){
            chooseIv.setVisibility(View.VISIBLE);
            pageTV.setTextColor(context.getResources().getColor(R.color.color_03b0ff));
        }else{
            chooseIv.setVisibility(View.GONE);
            pageTV.setTextColor(context.getResources().getColor(R.color.black_333333));
        }

        if(info.hasPage){
            //真实的页码
            pageTV.setText("第"+ info.pageNo +"页");
        }else{
            // Without a real page number, the label falls back to the one-based row index, so
            // position 0 shows "1".
            pageTV.setText(""+(position+1));
        }
    }
}
