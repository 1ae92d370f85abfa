/*
 * Shows a list of image URLs as an endlessly looping pager and turns the page every DELAY ms.
 * setImages and setRadius only store values. start() builds a fresh adapter, jumps to a page far
 * from both ends and schedules autoPlay, which keeps rescheduling itself while more than one image
 * exists. Touches pause the loop until the finger lifts, detaching stops it, and reset() stops it
 * and empties the pager. Pager positions are reduced modulo the image count before they reach any
 * listener, so callers only see list indices.
 */
package com.cyvorio.rc.teacher.widgets.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：多张图片循环翻页，每 3 秒自动翻一页，手指按住时暂停；点图片回调 OnBannerListener，
 * 翻页回调的位置是图片在列表中的位置
 */
public class BannerView extends FrameLayout {

    private static final long DELAY = 3000;

    private final ViewPager viewPager;
    private final List<String> images = new ArrayList<>();
    private int radius;
    private OnBannerListener onBannerListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Turns one page and re-posts itself. With zero or one image it does neither, so the loop ends
     * until start() or a touch release posts it again.
     */
    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (images.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                postDelayed(this, DELAY);
            }
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The emptiness checks below avoid a modulo by zero after reset() empties the list.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null && !images.isEmpty()) {
                    onPageChangeListener.onPageScrolled(position % images.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null && !images.isEmpty()) {
                    onPageChangeListener.onPageSelected(position % images.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 停止翻页并清空图片
     */
    public void reset() {
        removeCallbacks(autoPlay);
        images.clear();
        viewPager.setAdapter(null);
    }

    /**
     * Read only when a page is created, so set it before start().
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Copies the URLs into the view's own list; nothing new is shown until start(). A null list
     * leaves the list empty.
     */
    public BannerView setImages(List<String> urls) {
        images.clear();
        if (urls != null) {
            images.addAll(urls);
        }
        return this;
    }

    public BannerView setOnBannerListener(OnBannerListener listener) {
        onBannerListener = listener;
        return this;
    }

    public BannerView setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
        return this;
    }

    /**
     * 显示图片并开始自动翻页
     */
    public BannerView start() {
        viewPager.setAdapter(new BannerAdapter());
        if (images.size() > 1) {
            // 从中间开始，向两边都能翻很多页
            int middle = Integer.MAX_VALUE / 2;
            // Starting on a multiple of the count shows index 0 first. With 4 images, 1073741823 %
            // 4 = 3, so the pager starts at 1073741820.
            viewPager.setCurrentItem(middle - middle % images.size(), false);
        }
        // Cancelling first keeps repeated start() calls from running two loops at once.
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, DELAY);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // This runs before the children get the event, so both a press on an image and a swipe
        // pause the loop. Release restarts the full delay.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(autoPlay);
            postDelayed(autoPlay, DELAY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(autoPlay);
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One image gives one fixed page, and no images give an empty pager.
            return images.size() > 1 ? Integer.MAX_VALUE : images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fixed per page and captured by the click listener below.
            final int index = position % images.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageUtil.displayRoundedImage(images.get(index), radius, imageView, R.drawable.default_img);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onBannerListener != null) {
                        onBannerListener.onBannerClick(index);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
