/*
 * Supplies pages for a banner ViewPager, building one view per page from this adapter's own copy
 * of the banner list and handing that view the fragment for binding. With two or more banners it
 * reports Integer.MAX_VALUE pages and maps each page onto a banner by remainder, so paging can run
 * on in one direction without reaching an end.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.recommend;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnlineRecommendInfo;
import com.cyvorio.rc.teacher.widgets.FocusItemView;

import java.util.ArrayList;
import java.util.List;

public class RecommendHeadChildBannerAdapter extends PagerAdapter{
    private RecommendFragment fragment;
    private List<OnlineRecommendInfo.BannerItem> banners = new ArrayList<>();

    public RecommendHeadChildBannerAdapter(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Copies the items into its own list, so later changes to the caller's list don't reach the
     * pager; a null argument leaves it empty.
     */
    public void setBanners(List<OnlineRecommendInfo.BannerItem> items){
        banners.clear();
        if(items!=null){
            banners.addAll(items);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 3 banners, page 7 shows banner 7 % 3 = 1. With no banners getCount is 0,
        // so no page is built.
        OnlineRecommendInfo.BannerItem bannerItem = banners.get(position%banners.size());
        FocusItemView view = new FocusItemView(fragment.getContext());
        view.bindBanner(fragment, bannerItem);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Zero or one banner gives an exact count, so a single banner does not scroll; two or more
        // give a near-endless count for wrap-around paging.
        return banners.size()<=1?banners.size():Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}
