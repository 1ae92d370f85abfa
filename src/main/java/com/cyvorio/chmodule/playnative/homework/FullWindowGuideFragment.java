/*
 * Shows a full-screen image guide in a ViewPager, one page per image. setImageResIds must be
 * called before the view is created. onCreateViewImpl sizes pageImages by pageCount and builds an
 * ImageView for each resource id, using the Activity captured in onAttach. MyAdapter serves these
 * prebuilt views. A tap on a page animates to the next page, and a tap on the last page finishes
 * the fragment.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;

/**
 * PK引导fragment
 */

public class FullWindowGuideFragment extends ChBaseUIFragment {
    private Activity hostActivity;      //宿主Activity
    private ViewPager viewPager;        //页面滑动器
    private MyAdapter pagerAdapter;     //页面适配器
    /**
     * One view per page, indexed by pager position. The adapter adds and removes these same
     * instances rather than creating new ones.
     */
    private ImageView[] pageImages;     //用于保存页面的图片
    private int[] imageResIds;  //图片列表
    /**
     * Set only by setImageResIds. It stays 0 otherwise, which gives an empty pager.
     */
    private int pageCount;              //页面个数

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Slide-to-dismiss is off, so the guide closes only through the last-page tap.
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // 加载PK引导界面布局
        View pkGuideView = View.inflate(getActivity(), R.layout.ch_fragment_match_guide,
                null);
        // 获取“PK引导”的ViewPager控件
        viewPager = (ViewPager) pkGuideView.findViewById(R.id.view_pager_match_guide);
        // The array is rebuilt on every view creation, so its size follows the current pageCount.
        pageImages = new ImageView[pageCount];
        // hostActivity comes from onAttach, which runs before view creation. If it is null, every
        // slot stays null.
        if (hostActivity != null) {
            // 根据页面个数，设置各个页面的ImageView
            for (int i = 0; i < pageCount; i++) {
                if (pageImages[i] == null) {
                    ImageView imageView = new ImageView(hostActivity);
                    // FIT_XY stretches each image to fill its page regardless of aspect ratio.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(imageResIds[i]);
                    pageImages[i] = imageView;
                }else {
                    pageImages[i].setImageResource(imageResIds[i]);
                }

            }
        }

        pagerAdapter = new MyAdapter();
        viewPager.setAdapter(pagerAdapter);

        return pkGuideView;
    }

    public void setImageResIds(int[] imageResIds) {
        this.imageResIds = imageResIds;
        // pageCount always mirrors the array length. A null array throws here.
        pageCount = this.imageResIds.length;
    }

    /**
     * ViewPager适配器
     */
    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the ImageView itself, so an identity check matches what
            // instantiateItem returned.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the cached view without discarding it, so the same view can be re-added
            // when the page returns.
            container.removeView(pageImages[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            container.addView(pageImages[position]);
            // The listener is set again each time the page is instantiated. position is captured
            // as final for the closure.
            pageImages[position].setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // With 3 pages, taps on positions 0 and 1 move to pages 1 and 2. A tap on
                    // position 2 fails the check and finishes.
                    if (position < pageCount - 1) {
                        viewPager.setCurrentItem(position+1,true);
                    }else {
                        finish();
                    }


                }
            });
            return pageImages[position];
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always attached to an Activity context.
        this.hostActivity = (Activity) context;
    }
}
