/*
 * Shows a row of overlapping photos, each offset by half a photo, stacked from the right edge
 * leftward. setPhotoUrls must be called before showPhotos, which resizes this layout to fit the
 * stack, removes earlier children and adds one ImageView per shown URL, loaded through ImageUtil.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;

public class MultiPhoto extends RelativeLayout {

    private int photoSize = UIUtils.dip2px(25.0f); //  头像大小
    private int photoCount = 5;  //  显示的头像数量
    private ArrayList<String> photoUrls; // 显示的头像URL列表

    public MultiPhoto(Context context) {
        super(context);
    }

    public MultiPhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiPhoto(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiPhoto setPhotoUrls(ArrayList<String> photoUrls) {
        this.photoUrls = photoUrls;
        return this;
    }

    public void showPhotos() {
        if(photoUrls.size() < photoCount) {
            photoCount = photoUrls.size();
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = photoSize + 3;
        // A stack of n photos each offset by half a photo spans (n + 1) / 2 photo widths; e.g.
        // with 50 px photos and 5 URLs, 0.5 * 50 * 6 + 3 = 153 px.
        params.width = (int) (0.5f*photoSize*(photoCount + 1)) + 3;
        setLayoutParams(params);
        removeAllViews();
        for(int i=0; i<photoCount; i++) {
            ImageView ivPhoto = new ImageView(getContext());
            addView(ivPhoto);
            LayoutParams rlParams = new LayoutParams(photoSize, photoSize);
            rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rlParams.addRule(RelativeLayout.CENTER_VERTICAL);
            // Photo i is pushed left by i half-photos from the right edge; later children draw
            // above earlier ones, so each new photo covers the left half of the one before it.
            rlParams.setMargins(0, 0, (int) (photoSize * i * 0.5f), 0);
            ivPhoto.setLayoutParams(rlParams);
            ImageUtil.displayRoundImageWithRadius(photoUrls.get(i), ivPhoto,
                    Color.parseColor("#c1c4c9"), UIUtils.dip2px(0.5f), R.drawable.default_headphoto_img);
        }
    }
}
