/*
 * Shows a list of scanned image paths as a large preview, a horizontal thumbnail strip and a page
 * label, then hands the remaining paths to an upload screen. Thumbnail clicks, strip scrolling and
 * horizontal flings on the top area all go through updateView, which keeps mCurrentPos, the
 * preview, the label and the strip highlight in step. Deleting removes the current path from this
 * list and from the shared SelectedItemCollection, and deleting the only path closes the screen.
 * When the upload screen reports completion, this fragment closes and passes the resulting URL
 * list on to its own listener.
 */
package com.cyvorio.enmodule.playnative.homework.dictation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.newalbum.SelectedItemCollection;
import cn.cyvorio.scanthing.photoProcessing.EditGalleryAdapter;
import cn.cyvorio.scanthing.photoProcessing.HorizontalRecyclerView;
import cn.cyvorio.scanthing.photoProcessing.SmoothScrollLayoutManager;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 扫描的图片管理界面
 */
@Scene("EnPhotoEditFragment")
public class EnPhotoEditFragment extends EnBaseUIFragment {

    public static final String TAG = "PhotoEditFragment";
    /**
     * Key for both the incoming path list in the arguments and the bundle built for the upload
     * fragment.
     */
    public static final String KEY_BUNDLE_ARG = "key_bundle_arg";
    /**
     * Minimum horizontal travel, in pixels, between the start and end of a fling for it to change
     * page; fling velocity is not checked.
     */
    protected static final float FLIP_DISTANCE = 50;
    /**
     * Receives the uploaded image URLs. It is called from the upload callback without a null
     * check, so it has to be set through setOnUploadFinishListener before confirm is tapped.
     */
    private OnUploadFinishListener onUploadFinishListener;

    private ImageView mBackImg;
    private ImageView mDeleteImg;
    private Button mOkBtn;
    private ImageView mPreviewImg;
    private HorizontalRecyclerView mHorizontalRecyclerView;
    private View mTopView;
    private TextView mPageIndexTv;

    private EditGalleryAdapter mGalleryAdapter;
    private GestureDetectorCompat mGestureDetectorCompat;//手势监听器

    //数据处理
    private ArrayList<String> mDataList;
    /**
     * Index into mDataList, which is in reversed order. The adapter is built on this same list
     * object, so removals here change what the strip shows once it is notified.
     */
    private int mCurrentPos = 0;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_photo_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A new list is made each time the view is created, so recreating the view does not add
        // the arguments a second time.
        mDataList = new ArrayList<>();

        if (getArguments() != null) {
            List<String> list = getArguments().getStringArrayList(KEY_BUNDLE_ARG);
            if (list != null && !list.isEmpty()) {
                // The incoming list is copied and the copy reversed, so the caller's list keeps
                // its order. The page label counts from the end, so the numbering still follows
                // the incoming order. For example, [a,b,c] becomes [c,b,a], and position 0 shows c
                // as "3/3".
                mDataList.addAll(list);
                Collections.reverse(mDataList);
            }
        }

        mPreviewImg = (ImageView) view.findViewById(R.id.horizontal_gallery_sample_image);
        mHorizontalRecyclerView = (HorizontalRecyclerView) view.findViewById(R.id.horizontal_gallery);
        mTopView = view.findViewById(R.id.id_top_fl);
        mBackImg = (ImageView) view.findViewById(R.id.iv_back);
        mDeleteImg = (ImageView) view.findViewById(R.id.iv_delete);
        mOkBtn = (Button) view.findViewById(R.id.bt_ok);
        mPageIndexTv = (TextView) view.findViewById(R.id.tv_page);

        //返回
        mBackImg.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        //删除
        mDeleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With one path left, the whole shared selection is cleared, the controls are
                // hidden and disabled, and the screen closes.
                if (mDataList.size() == 1) {
                    mDataList.remove(0);
                    SelectedItemCollection.getInstance().clear();
                    mGalleryAdapter.notifyItemRemoved(0);
                    mGalleryAdapter.notifyDataSetChanged();
                    mHorizontalRecyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) mHorizontalRecyclerView, View.GONE);
                    mPreviewImg.setVisibility(View.GONE);
                    mPageIndexTv.setText("0/0");
                    mDeleteImg.setVisibility(View.GONE);
                    mOkBtn.setEnabled(false);
                    finish();
                } else {
                    // The path is read before it is removed from mDataList; the other order would
                    // remove the neighbouring path from the shared selection.
                    SelectedItemCollection.getInstance().removeByPath(mDataList.get(mCurrentPos));
                    mDataList.remove(mCurrentPos);
                    mGalleryAdapter.notifyItemRemoved(mCurrentPos);
                    mGalleryAdapter.notifyDataSetChanged();
                    // Keeps the index in range when the last item was deleted. With size 3 and
                    // position 2, the size drops to 2, equal to the position, so the index moves
                    // to 1 and the label reads "1/2". Deleting position 0 of 3 keeps index 0,
                    // which now holds the next path, and the label reads "2/2".
                    if (mDataList.size() == mCurrentPos) {
                        mCurrentPos = mCurrentPos - 1;
                    }
                    ImageUtils.displayImage(mDataList.get(mCurrentPos), mPreviewImg);
                    mGalleryAdapter.setSelectedPosition(mCurrentPos);
                    // Same label rule as in updateView: the count runs from the end of the
                    // reversed list.
                    mPageIndexTv.setText((mDataList.size() - mCurrentPos) + "/" + mDataList.size());
                }
            }
        });

        //完成
        mOkBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                //上传
                Bundle bundle = new Bundle();
                // Passes the current list, in its reversed display order, to the upload screen.
                bundle.putStringArrayList(KEY_BUNDLE_ARG, mDataList);
                EnDictationUploadPhotoFragment uploadPhotoFragment = (EnDictationUploadPhotoFragment) Fragment.instantiate(
                        getActivity(), EnDictationUploadPhotoFragment.class.getName(), bundle);
                uploadPhotoFragment.setOnUploadFinishListener(new OnUploadFinishListener() {
                    @Override
                    public void onUploadFinished(List<String> imgUrlList) {
                        // This screen closes first, and the URLs go to the outer listener
                        // afterwards.
                        finish();
                        onUploadFinishListener.onUploadFinished(imgUrlList);
                    }
                });
                showFragment(uploadPhotoFragment);
            }
        });


        //开始布局
        SmoothScrollLayoutManager linearLayoutManager = new SmoothScrollLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHorizontalRecyclerView.setLayoutManager(linearLayoutManager);
        // Adds a transparent gap of 10 between thumbnails.
        mHorizontalRecyclerView.addItemDecoration(new VerticalDividerItemDecoration
                .Builder(getActivity())
                .size(10)
                .color(getResources().getColor(R.color.transparent))
                .build());
        // With change animations off, item-change notifications redraw thumbnails in place without
        // the default cross-fade.
        RecyclerView.ItemAnimator itemAnimator = mHorizontalRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mGalleryAdapter = new EditGalleryAdapter(getContext(), mDataList);
        mHorizontalRecyclerView.setAdapter(mGalleryAdapter);
        //滚动监听
        mHorizontalRecyclerView.setOnItemScrollChangeListener(new HorizontalRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View view, int position) {
                updateView(position);
            }
        });
        //点击监听
        mGalleryAdapter.setOnItemClickListener(new EditGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                updateView(position);
            }
        });

        //滑动图片预览左右滑动图片
        mGestureDetectorCompat = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
            // Only onFling acts. The other callbacks return false or do nothing.
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distance) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A start x larger than the end x means the finger moved left, so the next item is
                // shown. For example, a fling from 300 to 200 travels 100, which is over 50, so
                // the index goes up by one unless it is already the last.
                if (e1.getX() - e2.getX() > FLIP_DISTANCE) {
                    //向左滑...
                    LogUtil.d(TAG, "向左滑...");
                    if (mCurrentPos == mDataList.size() - 1) {
                        return true;
                    }
                    mCurrentPos++;
                    updateView(mCurrentPos);
                    mHorizontalRecyclerView.setIsScrollStateChanged(true);
                    // Scrolls the strip so the thumbnail picked by the fling comes into view.
                    mHorizontalRecyclerView.smoothScrollToPosition(mCurrentPos);
                    return true;
                } else if (e2.getX() - e1.getX() > FLIP_DISTANCE) {
                    //向右滑...
                    LogUtil.i(TAG, "向右滑...");
                    // Stops at the first item. The fling is still reported as handled.
                    if (mCurrentPos == 0) {
                        return true;
                    }
                    mCurrentPos--;
                    updateView(mCurrentPos);
                    mHorizontalRecyclerView.setIsScrollStateChanged(true);
                    mHorizontalRecyclerView.smoothScrollToPosition(mCurrentPos);
                    return true;
                }
                // A fling that moves 50 or less in either direction is ignored.
                return false;
            }
        });
        // Returning true for every event, including the first down, keeps the rest of the gesture
        // coming to this view. Without that the detector would never see the end of a fling.
        mTopView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetectorCompat.onTouchEvent(event);
                return true;
            }
        });
        // Selects index 0 at first, which after the reversal is the last incoming path, shown as
        // "n/n".
        updateView(0);
    }

    /**
     * Single place where selection state is synchronised. The label is size minus position over
     * size, so size 4 at position 1 shows "3/4". The position must be a valid index into
     * mDataList.
     */
    private void updateView(int position) {
        mCurrentPos = position;
        ImageUtils.displayImage(mDataList.get(position), mPreviewImg);
        mPageIndexTv.setText((mDataList.size() - position) + "/" + mDataList.size());
        mGalleryAdapter.setSelectedPosition(position);
    }

    /**
     * Set this before the upload flow starts, because the upload callback calls it directly.
     */
    public void setOnUploadFinishListener(OnUploadFinishListener listener) {
        onUploadFinishListener = listener;
    }
}
