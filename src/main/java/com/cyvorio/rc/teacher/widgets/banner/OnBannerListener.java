package com.cyvorio.rc.teacher.widgets.banner;

/**
 * 点击轮播图
 */
public interface OnBannerListener {

    /**
     * @param position 图片在 setImages 列表中的位置
     */
    void onBannerClick(int position);
}
