/*
 * Shows picked photos and videos as equal-width rounded thumbnails in a RecyclerView, each with a
 * delete button and, for videos, a duration badge. A given list is numbered in place and split
 * into photo and video sublists, while the combined list drives the item count and binding.
 * Binding chooses a thumbnail source by item type and routes taps to one listener, using positions
 * in the combined list. setImageItems must be called to replace data, because it resets the
 * sublists before reclassifying and then refreshes the views.
 */
package com.cyvorio.fs.widgets.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSRoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.cyvorio.shortvideo.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class FSSelectImageAndVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;

    private List<FSImageItem> imageItems;
    /**
     * Derived views of the combined list: they hold the same item objects and are rebuilt on each
     * classification.
     */
    private List<FSImageItem> photoItems = new ArrayList<FSImageItem>();
    private List<FSImageItem> videoItems = new ArrayList<FSImageItem>();
    /**
     * Only imageViewType is returned by getItemViewType.
     */
    private final int imageViewType = 1;
    private final int emptyViewType = 2;

    private OnImgItemClickListener itemClickListener;

    /**
     * Width in pixels for each cell, computed once in the constructor. It is applied to every
     * holder when the holder is created.
     */
    public int itemWidth;

    public FSSelectImageAndVideoAdapter(Context context, List<FSImageItem> list) {
        this.context = context;
        classifyItems(list);
        // Four cells share the screen width minus 65dp, e.g. (1080 - 195) / 4 = 221px at density
        // 3. The cast requires the context passed in to be an Activity.
        itemWidth =  (UIUtils.getScreenWidth((Activity) this.context) - UIUtils.dip2px(65.0F))/4;
    }

    /**
     * Both sublists are cleared first, since classifyItems only appends and would otherwise
     * duplicate items.
     */
    public void setImageItems(List<FSImageItem> list){
        photoItems.clear();
        videoItems.clear();
        classifyItems(list);
        notifyDataSetChanged();
    }

    /**
     * 将多张图片和多个视频分开到两个集合中
     * */
    private void classifyItems(List<FSImageItem> list){
        // Writes each item's index into its index field, so the items keep their position in the
        // combined list; photos go where type is 0, everything else is treated as video.
        for (int i = 0; i < list.size(); i++) {
            FSImageItem imageItem = list.get(i);
            list.get(i).index = i;
            if (imageItem.type == FSImageItem.TYPE_IMAGE) {
                //图片
                photoItems.add(imageItem);
            } else {
                videoItems.add(imageItem);
            }
        }
        // The caller's list itself is kept, not a copy, so getItems returns it and later changes
        // made through it are seen on the next bind.
        imageItems = list;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position is an index into the combined list, which matches the index field written by
        // classifyItems.
        final FSImageItem item = imageItems.get(position);
        if (holder instanceof ImgHolder){
            ImgHolder imgHolder = (ImgHolder) holder;
            if (item.type == FSImageItem.TYPE_VIDEO){
                String thumbImgUrl = item.thumbnail;
                if (thumbImgUrl!= null && thumbImgUrl.startsWith("http")){
                    ImageFetcher.getInstance().loadImage(thumbImgUrl,
                            new FSRoundedBitmapDisplayer(imgHolder.imageView,
                                    UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F),
                            R.drawable.default_img);
                } else {
                    ImageFetcher.getInstance().loadImage("file://" + thumbImgUrl,
                            new FSRoundedBitmapDisplayer(imgHolder.imageView,
                                    UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F),
                            R.drawable.default_img);
                }
            } else {
                String path = item.getPath();
                if (path!= null && path.startsWith("http")){
                    ImageFetcher.getInstance().loadImage(item.getPath(),
                            new FSRoundedBitmapDisplayer(imgHolder.imageView,
                                    UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F),
                            R.drawable.default_img);
                } else {
                    ImageFetcher.getInstance().loadImage("file://" + item.getPath(),
                            new FSRoundedBitmapDisplayer(imgHolder.imageView,
                                    UIUtils.dip2px(5.0F), UIUtils.dip2px(5.0F), 0, 1.0F),
                            R.drawable.default_img);
                }
            }

            // Listeners are replaced on every bind and capture this bind's position and item. A
            // tap is routed by the item's type, and nothing happens while no listener is set.
            imgHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (itemClickListener != null){
                        if (item.type == FSImageItem.TYPE_VIDEO){
                            itemClickListener.onVideoClick(position);
                        } else {
                            itemClickListener.onImageClick(position);
                        }

                    }
                }
            });

            imgHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (itemClickListener != null){
                        itemClickListener.onDeleteClick(position);
                    }

                }
            });

            // Both branches set the badge visibility because holders are reused: a photo bound
            // into a holder that last showed a video must hide the badge again.
            if (item.type == FSImageItem.TYPE_VIDEO){
                imgHolder.videoLengthView.setText(DateUtil.formatDuration(item.duration));
                imgHolder.videoLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(imgHolder.videoLayout, View.VISIBLE);
            } else {
                imgHolder.videoLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(imgHolder.videoLayout, View.GONE);
            }
        } else if (holder instanceof EmptyHolder){
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // Tapping the empty cell asks the listener to add media, with no position.
            emptyHolder.emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if (itemClickListener != null){
                        itemClickListener.onAddClick();
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the combined list. It needs the non-null list passed to the constructor, since
        // classifyItems already reads its size.
        return imageItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type is returned for every position.
        return imageViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // viewType is not checked, so every holder built here is an ImgHolder. The layout is
        // inflated without a parent.
        View itemView = LayoutInflater.from(context).inflate(R.layout.fs_layout_select_img_item,null);
        viewHolder = new ImgHolder(itemView);
        return viewHolder;
    }

    public List<FSImageItem> getItems(){
        return imageItems;
    }

    /*
    * 获取图片条目的集合
    * */
    public List<FSImageItem> getPhotoItems() {
        return photoItems;
    }
    /*
    * 获取视频条目的集合
    * */
    public List<FSImageItem> getVideoItems() {
        return videoItems;
    }

    public void setOnImgItemClickListener(OnImgItemClickListener listener){
        this.itemClickListener = listener;
    }

    /**
     * Positions given to these callbacks index the combined list from getItems, not the photo or
     * video sublists.
     */
    public interface OnImgItemClickListener{
        void onImageClick(int position);
        void onVideoClick(int position);
        void onAddClick();
        void onDeleteClick(int position);
    }

    class ImgHolder extends RecyclerView.ViewHolder{
        private RelativeLayout contentLayout;
        private ImageView imageView;
        private ImageView deleteView;
        private RelativeLayout videoLayout;
        private TextView videoLengthView;

        public ImgHolder(View view) {
            super(view);
            contentLayout = (RelativeLayout) view.findViewById(R.id.fl_content);
            // The cast requires fl_content's parent in the item layout to be a FrameLayout.
            // Setting its width here gives every cell the same itemWidth.
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            ((FrameLayout.LayoutParams) params).width = itemWidth;

            imageView = (ImageView) view.findViewById(R.id.iv_img);
            deleteView = (ImageView) view.findViewById(R.id.iv_delete);
            videoLayout = (RelativeLayout) view.findViewById(R.id.rl_video);
            videoLengthView = (TextView) view.findViewById(R.id.tv_video_length);
        }
    }

    class EmptyHolder extends RecyclerView.ViewHolder{
        private ImageView emptyView;
        protected EmptyHolder() {
            super(null);
        }
    }

}
