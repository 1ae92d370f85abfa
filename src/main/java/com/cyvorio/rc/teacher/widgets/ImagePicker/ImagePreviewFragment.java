/*
 * Shows a swipeable full-screen preview of images. The images come from the fragment arguments or,
 * when none are passed, from the picker's preview list. onCreateImpl resolves that list and the
 * start index. onViewCreatedImpl attaches the inner adapter to the ViewPager and chooses which
 * buttons show. updateView redraws the "n/total" title and the confirm label after every page
 * change or deletion. imageList and currentIndex are shared by the adapter, the click listener and
 * updateView, so a change to one must be reflected in the others. With an argument list, confirm
 * stores the origin checkbox state in the picker; in picker mode, delete removes the current image
 * from the picker and the list.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker;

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
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.rc.teacher.widgets.ImagePicker.views.CheckView;
import com.cyvorio.rc.teacher.widgets.ImagePicker.views.TouchImageView;

import java.util.List;

public class ImagePreviewFragment extends BaseUIFragment {

    @AttachViewId(R.id.btn_backpress)
    private ImageView btnBackpress;
    @AttachViewId(R.id.tv_title_count)
    private TextView tvTitleCount;
    @AttachViewId(R.id.btn_ok)
    private TextView btnOk;
    @AttachViewId(R.id.btn_delete)
    private ImageView btnDelete;
    @AttachViewId(R.id.pre_viewpager)
    private ViewPager viewPager;
    @AttachViewId(R.id.rl_origin)
    private RelativeLayout rlOrigin;
    @AttachViewId(R.id.iv_img_origin)
    private CheckView cbOrigin;

    /**
     * The adapter reads this list directly for its count and pages, so every removal must be
     * followed by notifyDataSetChanged.
     */
    private List<ImageItem> imageList;
    private int currentIndex;
    /**
     * Set only when the arguments carry no list. It decides whether the confirm button (false) or
     * the delete button (true) is wired.
     */
    private boolean fromPicker;
    private boolean isOrigin;
    /**
     * Mode code from the arguments: 3 hides the origin row. Without fromPicker, 2 and 1 pick the
     * confirm label and any other value hides the confirm button.
     */
    private int selectFrom;

    TouchImageAdapter adapter;

    @Override
    public void onCreateImpl(final Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            imageList = args.getParcelableArrayList("param_pic_list");
            currentIndex = args.getInt("param_pic_index");
            isOrigin = args.getBoolean("is_origin");
            // A missing "select_from" key reads as 2, which gives the "select complete" label.
            selectFrom = args.getInt("select_from", 2);
        }
        // No list passed in: preview the picker's own images
        if (imageList == null) {
            imageList = ImagePicker.getInstance().getPreviewImages();
            fromPicker = true;
        }
        // Neither source gave a list, so there is nothing to page through and the fragment closes.
        if (imageList == null) {
            finish();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View mainView = View.inflate(getActivity(), R.layout.layout_image_preview, null);
        return mainView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new TouchImageAdapter();
        viewPager.setAdapter(adapter);
        // This jumps without animation. It runs before the listener is added, so the start page
        // never reaches onPageSelected; the updateView call at the end draws the first title
        // instead.
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Delete relies on this index, so it must track the visible page.
                currentIndex = position;
                updateView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (!fromPicker) {
            btnOk.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(btnOk, View.VISIBLE);
            btnOk.setOnClickListener(clickListener);
            // In picker mode btnDelete keeps the visibility set in the layout.
            btnDelete.setVisibility(View.GONE);
        } else {
            btnOk.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(btnOk, View.GONE);
            btnDelete.setOnClickListener(clickListener);
        }

        btnBackpress.setOnClickListener(clickListener);
        // Mode 3 hides the origin row entirely, so only the other modes need its click handlers
        // and its initial checked state.
        if (selectFrom == 3) {
            rlOrigin.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(rlOrigin, View.GONE);
        } else {
            cbOrigin.setOnClickListener(clickListener);
            cbOrigin.setChecked(isOrigin);
            rlOrigin.setOnClickListener(clickListener);
        }
        updateView();
    }

    @SuppressLint("StringFormatMatches")
    private void updateView() {
        // The index is zero-based, so currentIndex 0 in a list of 5 shows "1/5".
        tvTitleCount.setText((currentIndex + 1) + "/" + imageList.size());
        if (!fromPicker) {
            if (selectFrom == 2) {
                // The format gets the current image count and the picker's selection limit; 1
                // gives the "send" variant.
                btnOk.setText(getResources().getString(R.string.select_complete, imageList.size(), ImagePicker.getInstance().getSelectLimit()));
            } else if (selectFrom == 1) {
                btnOk.setText(getResources().getString(R.string.select_complete_send, imageList.size(), ImagePicker.getInstance().getSelectLimit()));
            } else {
                btnOk.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(btnOk, View.GONE);
            }
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
                case R.id.btn_ok:
                    BoxLogUtils.logEvent("image_preview_ok");
                    // The origin choice reaches the picker only through this confirm path; the
                    // back button leaves it unchanged.
                    ImagePicker.getInstance().setOriginSelected(cbOrigin.isChecked());
                    ImagePreviewFragment.this.finish();
                    break;
                case R.id.btn_backpress:
                    ImagePreviewFragment.this.finish();
                    break;
                case R.id.iv_img_origin:
                case R.id.rl_origin:
                    // Both the checkbox and its surrounding row flip the state, and the notice
                    // carries the state after the flip.
                    if (cbOrigin.isChecked()) {
                        cbOrigin.setChecked(false);
                    } else {
                        cbOrigin.setChecked(true);
                    }
                    ActionUtils.notifyNoticeImageOriginChange(ImagePreviewFragment.this, cbOrigin.isChecked());
                    break;
                case R.id.btn_delete:
                    // The picker is updated before the item leaves the local list, because both
                    // calls look it up by currentIndex.
                    ImagePicker.getInstance().deleteSelectedImageItem(currentIndex, imageList.get(currentIndex));
                    ImagePicker.getInstance().deselectItem(imageList.get(currentIndex));
                    imageList.remove(imageList.get(currentIndex));
                    // Keeps the index in range. With 3 items and index 2, removal leaves 2 items
                    // and the index moves to 1. Deleting index 1 of 3 keeps index 1, which now
                    // holds the former third item. An emptied list leaves the index at 0.
                    if (currentIndex > 0 && currentIndex >= imageList.size()) {
                        currentIndex = imageList.size() - 1;
                    }
                    // getItemPosition returns POSITION_NONE, so this call rebuilds every page and
                    // the pager shows the item now at currentIndex.
                    adapter.notifyDataSetChanged();
                    updateView();
                    // After the last image is removed there is nothing to preview, so the fragment
                    // closes.
                    if (imageList.size() == 0) {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class TouchImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View mainView = View.inflate(getActivity(), R.layout.layout_preview_img_item, null);
            TouchImageView touchImage = (TouchImageView) mainView.findViewById(R.id.touch_img);
            if (imageList.get(position).getPath().startsWith("http")) {
                ImageFetcher.getInstance().loadImage(imageList.get(position).getPath(), touchImage, R.drawable.default_img);
            } else {
                ImageFetcher.getInstance().loadImage("file://" + imageList.get(position).getPath(), touchImage, R.drawable.default_img);

            }
            // Every callback returns false, so no tap is marked as handled here.
            touchImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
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
            // The same view goes into the container and is returned as the page key, which lets
            // isViewFromObject match it by identity.
            container.addView(mainView);
            return mainView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arg) {
        return new Class[]{ImageGridFrameFragment.class, ImagesGridFragment.class};
    }
}
