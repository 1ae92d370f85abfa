/*
 * One banner image in the recommendation carousel: bindBanner loads the image with a default
 * placeholder and installs a click handler that opens the banner's redirect link through the
 * fragment's UI helper.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnlineRecommendInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend.RecommendFragment;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

/**
 * 推荐页轮播图的一页：显示图片，点击时打开它指向的网页
 */
public class FocusItemView extends ImageView {

    public FocusItemView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void bindBanner(final RecommendFragment fragment, final OnlineRecommendInfo.BannerItem item) {
        ImageUtil.displayImage(item.imgUrl, this, R.drawable.default_img);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only values starting with "http", which covers https, open a page; an empty or
                // other redirect makes the click do nothing.
                if (!TextUtils.isEmpty(item.redirectValue) && item.redirectValue.startsWith("http")) {
                    fragment.getUIFragmentHelper().openWebPage(item.redirectValue, "");
                }
            }
        });
    }
}
