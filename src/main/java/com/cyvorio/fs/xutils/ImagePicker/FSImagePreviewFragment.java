/*
 * Shows a swipeable full-screen preview of images. The list comes from fragment arguments, or from
 * the shared FSImagePicker selection when no list is passed. onCreateImpl sets up the list, the
 * start index and the mode flags. onViewCreatedImpl connects the pager, the adapter and the button
 * listeners for the chosen mode. updateViews refreshes the counter and the confirm label after
 * each page change or deletion. The adapter and the click listener share imageItems and
 * currentIndex, so any change to the list must be followed by notifyDataSetChanged and
 * updateViews.
 */
package com.cyvorio.fs.xutils.ImagePicker;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSActionUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.cyvorio.fs.xutils.ImagePicker.views.FSCheckView;
import com.cyvorio.fs.xutils.ImagePicker.views.FSTouchImageView;

import java.util.List;

public class FSImagePreviewFragment extends BaseUIFragment {
    @AttachViewStrId("tv_title_count")
    private TextView titleCountView;

    @AttachViewStrId("btn_backpress")
    private ImageView backpressButton;

    @AttachViewStrId("btn_delete")
    private ImageView deleteButton;

    @AttachViewStrId("pre_viewpager")
    private ViewPager previewPager;

    @AttachViewStrId("btn_ok")
    private TextView okButton;

    @AttachViewStrId("rl_origin")
    private RelativeLayout originLayout;

    @AttachViewStrId("iv_img_origin")
    private FSCheckView originCheckView;

    private List<FSImageItem> imageItems;
    /**
     * Zero-based index of the visible page. Swipes update it, and the delete button removes the
     * item at this index.
     */
    private int currentIndex;
    /**
     * True only when the list was taken from FSImagePicker instead of the arguments. In that case
     * the confirm button is hidden and the delete button is wired.
     */
    private boolean isFromPicker;
    private boolean isOrigin;
    /**
     * Mode code from the arguments, 2 if the key is absent. Codes 2 and 1 choose the confirm
     * label, and 3 hides the original-image row. When no bundle arrives it stays at the field
     * default of 0.
     */
    private int selectFrom;

    TouchImageAdapter touchImageAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves imageItems null, so the picker fallback below applies.
            imageItems = bundle.getParcelableArrayList("param_pic_list");
            currentIndex = bundle.getInt("param_pic_index");
            isOrigin = bundle.getBoolean("is_origin");
            selectFrom = bundle.getInt("select_from", 2);
        }
        if (imageItems == null) {
            imageItems = FSImagePicker.getInstance().getSelectedImages();
            isFromPicker = true;
        }
        // If neither the arguments nor the picker supply a list, the fragment closes.
        if (imageItems == null) {
            finish();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_image_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        touchImageAdapter = new TouchImageAdapter();
        previewPager.setAdapter(touchImageAdapter);
        // Passing false jumps straight to the requested image without the scroll animation.
        previewPager.setCurrentItem(currentIndex, false);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with swipes, so the title and the delete button act
                // on the visible page.
                currentIndex = position;
                updateViews();
            }
        });
        if (!isFromPicker) {
            okButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(okButton, View.VISIBLE);
            okButton.setOnClickListener(clickListener);
            deleteButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(okButton, View.GONE);
            deleteButton.setOnClickListener(clickListener);
        }
        backpressButton.setOnClickListener(clickListener);
        // Mode 3 hides the original-image row. Otherwise the check view starts from the is_origin
        // argument, and both the row and the check view toggle it.
        if (selectFrom == 3) {
            originLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(originLayout, View.GONE);
        } else {
            originCheckView.setOnClickListener(clickListener);
            originCheckView.setChecked(isOrigin);
            originLayout.setOnClickListener(clickListener);
        }

        // The page listener is attached after setCurrentItem, so the first title must be set here.
        updateViews();
    }

    @SuppressLint("StringFormatMatches")
    private void updateViews() {
        // The index is shown one-based. For example, index 0 of 5 items displays "1/5".
        titleCountView.setText((currentIndex + 1) + "/" + imageItems.size());
        if (!isFromPicker) {
            if (selectFrom == 2) {
                // Both strings are formatted with the current count and the picker's maximum.
                okButton.setText(getResources().getString(R.string.select_complete, imageItems.size(),
                        FSImagePicker.getInstance().getMaxSelectCount()));
            } else if (selectFrom == 1) {
                okButton.setText(getResources().getString(R.string.select_complete_send, imageItems.size(),
                        FSImagePicker.getInstance().getMaxSelectCount()));
            } else {
                okButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(okButton, View.GONE);
            }
        }
    }

    /**
     * Handles the origin toggle, delete, back and confirm buttons.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Tapping either the row or the check view flips the checked state and reports the new
            // value through notifyImageOriginChange.
            if (v.getId() == R.id.rl_origin || v.getId() == R.id.iv_img_origin) {
                if (originCheckView.isChecked()) {
                    originCheckView.setChecked(false);
                } else {
                    originCheckView.setChecked(true);
                }
                FSActionUtils.notifyImageOriginChange(FSImagePreviewFragment.this, originCheckView.isChecked());
            } else if (v.getId() == R.id.btn_delete) {
                // The current item is removed from the picker selection, from the picker's images
                // and from the local list. If the index then falls past the end, it is clamped to
                // the last item. For example, deleting index 2 of 3 leaves 2 items and moves the
                // index to 1. Once the list is empty, the fragment finishes.
                FSImagePicker.getInstance().deleteSelectedImageItem(currentIndex,
                        imageItems.get(currentIndex));
                FSImagePicker.getInstance().removeImage(imageItems.get(currentIndex));
                imageItems.remove(imageItems.get(currentIndex));
                if (currentIndex > 0 && currentIndex >= imageItems.size()) {
                    currentIndex = imageItems.size() - 1;
                }
                touchImageAdapter.notifyDataSetChanged();
                updateViews();
                if (imageItems.size() == 0) {
                    finish();
                }
            } else if (v.getId() == R.id.btn_backpress) {
                finish();
            } else if (v.getId() == R.id.btn_ok) {
                // Completion is reported before the origin flag is stored on the picker and the
                // fragment closes.
                FSActionUtils.notifyPickComplete(FSImagePreviewFragment.this);

                FSImagePicker.getInstance().setOrigin(originCheckView.isChecked());
                finish();
            }
        }
    };

    /**
     * Each page inflates its own item view and loads the image for its position from imageItems.
     */
    class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View convertView = View.inflate(getActivity(), R.layout.fs_layout_preview_img_item, null);
            FSTouchImageView touchImg = (FSTouchImageView) convertView.findViewById(R.id.touch_img);

            if (imageItems.get(position).getPath().startsWith("http")) {
                ImageFetcher.getInstance().loadImage(imageItems.get(position).getPath(), touchImg, R.drawable.default_img);
            } else {
                ImageFetcher.getInstance().loadImage("file://" + imageItems.get(position).getPath(), touchImg,
                        R.drawable.default_img);
            }
            // Every callback returns false, so taps are not consumed here.
            touchImg.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged.
            // Without it, a deleted image's page could remain on screen.
            return POSITION_NONE;
        }

    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        // Returns the two grid fragment classes to the base framework through getFriendsTags.
        return new Class[]{FSImageGridFrameFragment.class,
                FSImagesGridFragment.class,};
    }
}
