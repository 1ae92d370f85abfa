/*
 * Fills one row per OcrDetailCheckResult with a page image, an optional page label, a feedback
 * badge and an error/total count. RecyclerView calls onCreateViewHolder and onBindViewHolder,
 * which pass straight to createHolder and bindItem. The click listener from the constructor is
 * shared by every row's image. Each image also carries its row position under tag_second, so the
 * listener can tell which row was tapped.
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
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OcrDetailCheckResult;

/**
 *详情页的adapter
 */
public class HomeworkOcrDetailAdapter extends SingleRecycleViewAdapter{
    /**
     * Shared by every row's image; it is attached only while the row has a picUrl.
     */
    private View.OnClickListener clickListener;
    public HomeworkOcrDetailAdapter(Context context, View.OnClickListener clickListener) {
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

    /**
     * Calls getView once for each child id that bindItem reads later, and discards the return
     * values.
     */
    public HashViewHolder createHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.ocr_detail_item_layout, null);
        HashViewHolder viewHolder = new HashViewHolder(view);
        viewHolder.getView(R.id.iv_ocr_detail_icon);
        viewHolder.getView(R.id.tv_ocr_detail_page);
        viewHolder.getView(R.id.tv_ocr_has_feedback);
        viewHolder.getView(R.id.tv_ocr_detail_error_num);
        viewHolder.getView(R.id.tv_ocr_detail_total_num);
        return viewHolder;
    }

    /**
     * Binds one OcrDetailCheckResult. The page label, feedback badge and counts are set on every
     * bind. The image and its click are set only when picUrl is non-empty, and cleared otherwise.
     */
    public void bindItem(HashViewHolder holder, int position) {

        OcrDetailCheckResult info = (OcrDetailCheckResult) getItem(position);
        String iconUrl = info.picUrl;
        ImageView iconIv = (ImageView) holder.getView(R.id.iv_ocr_detail_icon);
        if (!TextUtils.isEmpty(iconUrl)) {

            // Any URL starting with "http", https included, goes through ImageFetcher with
            // placeholder 0. Every other non-empty string is treated as a local path.
            if (iconUrl.startsWith("http")) {
                ImageFetcher.getInstance().loadImage(iconUrl, iconIv, 0);
            } else {
                ImageUtils.displayLocalImage(iconUrl, iconIv);
            }

            iconIv.setOnClickListener(clickListener);
            // The shared listener reads this position back to find the clicked item.
            iconIv.setTag(R.id.tag_second,position);
        } else {
            // Holders are recycled, so without this reset a row with no picUrl would still show
            // the last item's image and still respond to taps with a stale position.
            iconIv.setImageDrawable(null);
            iconIv.setOnClickListener(null);
            iconIv.setTag(R.id.tag_second, null);
        }

        //第几页
        TextView pageTV = (TextView) holder.getView(R.id.tv_ocr_detail_page);
        if(info.hasPage){
            pageTV.setVisibility(View.VISIBLE);
            // For example, pageNo 3 gives "第3页".
            pageTV.setText("第"+ info.pageNo +"页");
        }else{
            pageTV.setVisibility(View.GONE);
        }

        //是否有评语
        TextView feedBackTV = (TextView) holder.getView(R.id.tv_ocr_has_feedback);
        if(info.isFeedback){
            feedBackTV.setVisibility(View.VISIBLE);
        }else{
            feedBackTV.setVisibility(View.GONE);
        }

        TextView errorNumTV = (TextView) holder.getView(R.id.tv_ocr_detail_error_num);
        TextView totalNumTV = (TextView) holder.getView(R.id.tv_ocr_detail_total_num);
        // When there are questions, zero errors clears the error count and writes the all-correct
        // total. Otherwise the error count and the total are split across two views, e.g. 2 of 10
        // shows "2" and "/10道错题".
        if(info.totalCount > 0){
            if(info.wrongCount == 0){
                errorNumTV.setText("");
                totalNumTV.setText("全对（共"+ info.totalCount +"题）");
            }else{
                errorNumTV.setText(""+info.wrongCount);
                totalNumTV.setText("/"+ info.totalCount +"道错题");
            }
        }else{
            // With totalCount 0 or less, the string resource total_ocr_number is formatted with
            // "/" plus the count, for example "/0", and rendered through Html.fromHtml.
            errorNumTV.setText(""+info.wrongCount);
            totalNumTV.setText(Html.fromHtml(context.getString(R.string.total_ocr_number,"/"+info.totalCount)));
        }
    }
}
