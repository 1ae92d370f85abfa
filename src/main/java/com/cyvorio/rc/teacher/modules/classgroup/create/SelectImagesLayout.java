/*
 * Shows a list of image URLs as swipeable pages, each a 4-column `GridView` holding up to 8
 * thumbnails. The constructor adds the `ViewPager` and the padding. `setImageUrls` hands the URLs
 * to the pager adapter, which slices them into 8-item grid pages and refreshes the pager. Tapping
 * a thumbnail with a non-empty URL passes that URL to the `OnPageFinishListener` as the first
 * argument, with null for the other two.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片Layout
 */
public class SelectImagesLayout extends LinearLayout {

    /**
     * Read at click time, so it can be set before or after `setImageUrls`.
     */
    private OnPageFinishListener pageFinishListener;

    private ViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;

    public SelectImagesLayout(Context context) {
        this(context, null);
    }

    public SelectImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(getContext());
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Width -1 is `MATCH_PARENT`. The height is fixed at 130dp.
        addView(viewPager, new LayoutParams(-1, UIUtils.dip2px(130)));

        int dra = UIUtils.dip2px(10);

        // The padding is 10dp on the left, top and right, and 5dp at the bottom.
        setPadding(dra, dra, dra, UIUtils.dip2px(5));
    }

    public void setImageUrls(List<String> imageUrls) {
        pagerAdapter.loadPages(imageUrls);
    }

    public void setOnPageFinishListener(OnPageFinishListener l) {
        pageFinishListener = l;
    }

    class ViewPagerAdapter extends PagerAdapter {

        private List<View> pageViews;

        public ViewPagerAdapter() {
            pageViews = new ArrayList<>();
        }

        /**
         * Builds all pages at once. Each page is a grid with its own adapter over a slice of the
         * URL list.
         */
        public void loadPages(List<String> imageUrls) {
            int pageCount = 0;
            pageViews.clear();
            // A null or empty list leaves no pages.
            if (imageUrls != null && !imageUrls.isEmpty()) {
                // This is a ceiling division. For example, 17 URLs give 17/8+1 = 3 pages, and 16
                // URLs give exactly 2.
                if (imageUrls.size() % 8 != 0) {
                    pageCount = imageUrls.size() / 8 + 1;
                } else {
                    pageCount = imageUrls.size() / 8;
                }
                for (int i = 0; i < pageCount; i++) {
                    GridView gridView = new GridView(getContext());
                    gridView.setNumColumns(4);
                    gridView.setVerticalSpacing(UIUtils.dip2px(10));
                    gridView.setHorizontalSpacing(UIUtils.dip2px(10));
                    gridView.setCacheColorHint(ContextCompat.getColor(BaseApp.getAppContext(),android.R.color.transparent));
                    gridView.setSelector(ContextCompat.getDrawable(BaseApp.getAppContext(), android.R.color.transparent));
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        @Instrumented
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            VdsAgent.onItemClick(this, parent, view, position, id);
                            String url = (String)parent.getItemAtPosition(position);
                            if (!TextUtils.isEmpty(url)) {
                                if (pageFinishListener != null) {
                                    pageFinishListener.onPageFinish(url ,null ,null);
                                }
                            }
                        }
                    });
                    ImageGridViewAdapter adapter = new ImageGridViewAdapter(getContext());
                    // Full pages take 8 items and the last page takes the rest. With 17 URLs the
                    // slices are [0,8), [8,16) and [16,17).
                    if (i + 1 < pageCount) {
                        adapter.setItems(imageUrls.subList(i * 8, (i + 1) * 8));
                    } else {
                        adapter.setItems(imageUrls.subList(i * 8, imageUrls.size()));
                    }
                    gridView.setAdapter(adapter);
                    // The old pages were cleared above, so calling this again replaces them.
                    pageViews.add(gridView);
                }
            }
            // Without this the `ViewPager` would keep showing the old page count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * Returning `POSITION_NONE` makes the `ViewPager` drop every page on
         * `notifyDataSetChanged` and reinstantiate it from the new `pageViews`.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Pages are built in advance, so this only attaches the stored view and returns that view
         * as its key, which `isViewFromObject` compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * Binds each URL to a 50dp square `ImageView`, cropped to fill. `ImageUtil` loads the image
     * and shows `default_headphoto_img` as the default.
     */
    private class ImageGridViewAdapter extends SingleTypeAdapter<String> {

        public ImageGridViewAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            Holder holder;

            if (convertView == null) {
                imageView = new ImageView(context);
                // `AbsListView.LayoutParams` is used because the view's parent is a `GridView`.
                imageView.setLayoutParams(new AbsListView.LayoutParams(UIUtils.dip2px(50), UIUtils.dip2px(50)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder = new Holder();
                holder.imageView = imageView;
                convertView = imageView;
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ImageUtil.displayImage(
                    getItem(position), holder.imageView, R.drawable.default_headphoto_img);

            return convertView;
        }

        class Holder {
            ImageView imageView;
        }

    }

}
