/*
 * Feeds a ViewPager of banner images that wraps around when there are two or more banners.
 * getCount reports a huge page count, and instantiateItem maps each page number back onto the list
 * with a modulo, so swiping keeps cycling. Each page is a fresh view added to and later removed
 * from the container.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;

import java.util.ArrayList;
import java.util.List;

public class BukeHomeBannerAdapter extends PagerAdapter {

    private BannerAdaprerClickListener clickListener;

    public interface BannerAdaprerClickListener {
        void onBannerClick(BukeHomeInfo.BannerList banner, int currentItem);
    }

    private List<BukeHomeInfo.BannerList> banners = new ArrayList<BukeHomeInfo.BannerList>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup viewGroup, final int i) {
        View rootView = View.inflate(viewGroup.getContext(), R.layout.buke_home_banner_view, null);
        if (banners != null && banners.size() > 0) {
            // The page number modulo the list size picks the banner: with 3 banners, page 7 shows
            // banners.get(1).
            final BukeHomeInfo.BannerList banner = banners.get(i % banners.size());
            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            ImageFetcher.getInstance().loadImage(banner.coverUrl, imageView, R.drawable.buke_default_banner_icon);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The listener receives the wrapped index, not the raw page number.
                        clickListener.onBannerClick(banner, i % banners.size());
                    }
                }
            });

        }

        // The inflated view is itself the page key, which isViewFromObject checks by identity and
        // destroyItem removes.
        viewGroup.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setBanners(List<BukeHomeInfo.BannerList> bannerList, BannerAdaprerClickListener clickListener) {
        this.banners.clear();
        this.banners.addAll(bannerList);
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (banners != null && banners.size() > 0) {
            // A single banner gets exactly one page so it cannot be swiped, and two or more get
            // Integer.MAX_VALUE pages so they loop.
            if (banners.size() == 1) {
                return 1;
            } else {
                return Integer.MAX_VALUE;
            }
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
}
