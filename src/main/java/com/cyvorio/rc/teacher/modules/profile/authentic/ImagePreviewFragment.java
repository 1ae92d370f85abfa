/*
 * Shows one or more images in a swipeable pager with an "n/total" counter. Its arguments give
 * either a single local file or a parcelable list plus a start index, and onCreateImpl turns both
 * forms into mImages. That list then backs the adapter's page count, each page's image and the
 * counter text. The delete button appears only when a filename was given; tapping it reports that
 * filename to the listener set through setOnImageDeleteListener and then closes the page.
 */
package com.cyvorio.rc.teacher.modules.profile.authentic;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.bean.ImageItem;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览: "filename" 为一张本地图片(可删除), 或 "param_pic_list"/"param_pic_index" 为一组图片
 */
public class ImagePreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Receives the filename argument exactly as it was passed in; it is not called when no
     * listener has been set.
     */
    public interface OnImageDeleteListener {
        void onImageDelete(String filename);
    }

    private OnImageDeleteListener mDeleteListener;
    private String mFilename;
    private List<ImageItem> mImages;
    private TextView mCountView;

    public void setOnImageDeleteListener(OnImageDeleteListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        mFilename = getArguments().getString("filename");
        mImages = getArguments().getParcelableArrayList("param_pic_list");
        // Without a list, the single filename becomes a one-item list, so the adapter and counter
        // work the same way for both forms (the counter reads "1/1"). When both keys are present,
        // the pager shows the list but mFilename still decides whether delete is shown.
        if (mImages == null) {
            mImages = new ArrayList<>();
            mImages.add(new ImageItem(mFilename, ""));
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_authentic_image_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mCountView = (TextView) view.findViewById(R.id.tv_preview_count);
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.vp_preview);
        // Each page is a fresh ImageView that also serves as its own key object. This is why
        // isViewFromObject compares by identity and destroyItem removes that same view.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                ImageItem item = mImages.get(position);
                // Network items go through ImageUtil.displayImage with default_img as the
                // placeholder; other items are decoded from their path by ImageUtil.loadBitmap and
                // set directly.
                if (item.network) {
                    ImageUtil.displayImage(item.getPath(), imageView, R.drawable.default_img);
                } else {
                    imageView.setImageBitmap(ImageUtil.loadBitmap(item.getPath()));
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCount(position);
            }
        });
        int index = getArguments().getInt("param_pic_index");
        viewPager.setCurrentItem(index, false);
        // setCurrentItem reports no page change when the item is already current, as with the
        // default index 0, so the counter is filled here directly.
        showCount(index);

        View deleteView = view.findViewById(R.id.tv_preview_delete);
        // 只有单张本地图片可以删除
        deleteView.setVisibility(mFilename != null ? View.VISIBLE : View.GONE);
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.onImageDelete(mFilename);
                }
                // The page closes after delete whether or not a listener was told; this class
                // itself removes no file.
                finish();
            }
        });
    }

    /**
     * Shows the 1-based position over the image count, e.g. position 2 of 5 images gives "3/5".
     */
    private void showCount(int position) {
        mCountView.setText((position + 1) + "/" + mImages.size());
    }
}
