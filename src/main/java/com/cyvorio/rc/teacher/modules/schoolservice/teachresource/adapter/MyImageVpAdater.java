/*
 * ViewPager adapter that builds one page per image URL. Each page holds an image and three tap
 * zones: left, right and center. instantiateItem inflates the page, tags each zone with the page
 * position, attaches the page to the container and hands the image to ImageFetcher. All zones
 * share one click listener, which uses the tapped view's id to pick the matching
 * OnViewPagerClickListener callback. The callback is read at tap time, so it can be set before or
 * after pages exist.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;

import java.util.List;

public class MyImageVpAdater extends PagerAdapter {

    /**
     * Must be non-null; getCount reads its size directly.
     */
    private List<String> imageUrls;

    public MyImageVpAdater(Context context, List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the right
        // test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, then attached by addView further down.
        View item = LayoutInflater.from(container.getContext()).inflate(R.layout.adapter_vp_full_screen_image, null);
        View viewLeft = item.findViewById(R.id.viewLeft);
        View viewRight = item.findViewById(R.id.viewRight);
        View viewCenter = item.findViewById(R.id.viewCenter);
        ImageView imageView = (ImageView) item.findViewById(R.id.image_vp);
        viewLeft.setOnClickListener(clickListener);
        viewRight.setOnClickListener(clickListener);
        viewCenter.setOnClickListener(clickListener);
        // the page position is carried in the tag for the click listener
        viewLeft.setTag(position);
        viewRight.setTag(position);
        viewCenter.setTag(position);
        container.addView(item);
        // Runs after the page is attached, with the URL at this same position.
        ImageFetcher.getInstance().loadImage(imageUrls.get(position), imageView, R.drawable.icon_error);
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            // Reports the click to the GrowingIO SDK before the callback is dispatched.
            VdsAgent.onClick(this, v);
            // With no listener set, taps are ignored.
            if (pageClickListener != null) {
                // The tag was set as an int in instantiateItem, so unboxing gives back the page
                // index. For example, a tap on the right zone of page 2 calls onRightClicked(v,
                // 2).
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.viewLeft:
                        pageClickListener.onLeftClicked(v, position);
                        break;
                    case R.id.viewRight:
                        pageClickListener.onRightClicked(v, position);
                        break;
                    case R.id.viewCenter:
                        pageClickListener.onCenterClicked(v, position);
                        break;
                }
            }
        }
    };


    /**
     * Null until setPageClickListener is called.
     */
    private OnViewPagerClickListener pageClickListener;

    public void setPageClickListener(OnViewPagerClickListener l) {
        pageClickListener = l;
    }

    public interface OnViewPagerClickListener {
        void onLeftClicked(View v, int position);

        void onRightClicked(View v, int position);

        void onCenterClicked(View v, int position);
    }
}
