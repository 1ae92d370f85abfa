/*
 * Binds one image thumbnail in a full-screen image picker strip. It loads the image from the
 * entry's name and marks the selected entry with its own background color. The row position is
 * kept in the image view's tag, and clickListener turns a tap into a selectPage call on the
 * hosting FullScreenImageFragment, doing nothing under any other host.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.FullScreenImageFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;

/**
 * 全屏图片列表
 */
public class FullImageListViewHolder extends HWBaseViewHolder<TextSelectBean> {

    private ImageView imageView;

    public FullImageListViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void initViews() {
        imageView = findView(R.id.imageview);
    }

    @Override
    protected void bindData(int position, TextSelectBean data) {
        // The entry's name field is passed to the image loader as the image source.
        ImageFetcher.getInstance().loadImage(data.name,imageView,0);
        // Both branches set the color, so a recycled holder never keeps the previous entry's
        // selection mark.
        if(data.selected){
            imageView.setBackgroundColor(0xFF29AAFF);
        }else{
            imageView.setBackgroundColor(0xFFD8D8D8);
        }
        // The tag is reset on each bind, so it always matches the position currently shown.
        imageView.setTag(position);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            BaseUIFragment fragment = getFragment();
            if(fragment instanceof FullScreenImageFragment){
                ((FullScreenImageFragment) fragment).selectPage(position);
            }
        }
    };
}
