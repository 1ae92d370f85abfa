/*
 * Shows a preview as a single row built from the constructor's values. The row holds a bracketed
 * title, two text fields, optional page sections and a three-column grid of page images. showFlag
 * decides whether the two page layouts are shown. A non-empty pageNum or a non-empty image list
 * makes descLayout visible. Each bind with images builds a new HomeworkOcrOverviewAdapter and
 * hands it imageList.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;

/**
 * 自动批改预览页面
 */
public class OcrHomeworkPreviewAdapter extends RecyclerView.Adapter {

    private Context context;
    private String title;
    private String desc;
    private String pageNum;
    private ArrayList<String> imageList;
    /**
     * Any value above 0 shows pageLayout and pageNumLayout. Zero or a negative value hides both.
     */
    private int showFlag;
    /**
     * Replaced with a new instance on every bind that has images.
     */
    private HomeworkOcrOverviewAdapter overviewAdapter;
    public OcrHomeworkPreviewAdapter(Context context, String title, String desc, String pageNum,
                                     ArrayList<String> list,int showFlag) {
        this.context = context;
        this.title = title;
        this.desc = desc;
        this.pageNum = pageNum;
        this.imageList = list;
        this.showFlag = showFlag;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the parent's context and no root.
        return new PreviewHolder(View.inflate(parent.getContext(),
                R.layout.holder_ocr_homework_preview_layout, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PreviewHolder viewHolder = (PreviewHolder) holder;
        if (viewHolder != null) {
            if(showFlag > 0){
                viewHolder.pageLayout.setVisibility(View.VISIBLE);
                viewHolder.pageNumLayout.setVisibility(View.VISIBLE);
            }else{
                viewHolder.pageLayout.setVisibility(View.GONE);
                viewHolder.pageNumLayout.setVisibility(View.GONE);
            }
            // For example, the title X is shown as 《X》.
            viewHolder.titleView.setText("《"+title+"》");

            // The desc string is written to pageNumView.
            viewHolder.pageNumView.setText(this.desc);

            // The pageNum string goes to descView, and only when it is non-empty.
            if(!TextUtils.isEmpty(pageNum)){
                viewHolder.descLayout.setVisibility(View.VISIBLE);
                viewHolder.descView.setVisibility(View.VISIBLE);
                viewHolder.descView.setText(pageNum);
            }

            if(imageList != null && imageList.size() > 0){
                viewHolder.descLayout.setVisibility(View.VISIBLE);
                viewHolder.listView.setVisibility(View.VISIBLE);
                // Three columns in a vertical grid, so 7 images take 3 rows.
                GridLayoutManager layoutManager = new GridLayoutManager(context,3,RecyclerView.VERTICAL,false);
                viewHolder.listView.setLayoutManager(layoutManager);
                overviewAdapter = new HomeworkOcrOverviewAdapter(context, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag(R.id.tag_second);

                    }
                });
                viewHolder.listView.setAdapter(overviewAdapter);
                overviewAdapter.setItems(imageList);
            }
        }

    }

    @Override
    public int getItemCount() {
        // The adapter always reports exactly one row, whatever the data.
        return 1;
    }

    /**
     * Looks up every child view once, when the holder is constructed.
     */
    class PreviewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;
        public TextView descView;
        public TextView pageNumView;
        public TextView descTipView;
        public LinearLayout descLayout,pageLayout,pageNumLayout;
        public RecyclerView listView;

        public PreviewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.oral_caculation);
            descView = (TextView) itemView.findViewById(R.id.ocr_hp_desc);
            pageNumView = (TextView) itemView.findViewById(R.id.ocr_page_num);
            imageView = (ImageView) itemView.findViewById(R.id.ocr_hp_img);
            pageLayout = (LinearLayout)itemView.findViewById(R.id.ocr_oral_layout);
            pageNumLayout = (LinearLayout)itemView.findViewById(R.id.ocr_oral_page_layout);
            descLayout = (LinearLayout)itemView.findViewById(R.id.ocr_oral_desc_layout);
            descTipView = (TextView)itemView.findViewById(R.id.oral_desc_tip_tv);
            listView = (RecyclerView)itemView.findViewById(R.id.rv_ocr_list);
        }

    }
}
