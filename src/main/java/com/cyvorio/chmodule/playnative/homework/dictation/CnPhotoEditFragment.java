/*
 * Shows a set of photos for review before upload: a large preview on top and a horizontal
 * thumbnail strip below, both driven by the same path list and the shared currentIndex. Tapping or
 * scroll-settling on a thumbnail, or flinging across the top area, routes through showPhotoAt,
 * which moves the index, preview and strip highlight together. The delete handler removes the
 * current path from both the local list and the shared SelectedItemCollection. The OK button hands
 * the list, homework info and result id to CnDictationUploadPhotoFragment, whose completion closes
 * this screen and forwards the uploaded URLs to the listener set by setOnUploadFinishListener.
 */
package com.cyvorio.chmodule.playnative.homework.dictation;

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
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CnPhotoEditFragment extends ChBaseUIFragment {
    private HorizontalRecyclerView horizontalGallery;
    private ImageView sampleImage;
    private EditGalleryAdapter galleryAdapter;
    private ArrayList<String> photoPaths;
    /**
     * Index into photoPaths of the photo in the large preview; showPhotoAt and the delete and
     * fling handlers keep it in step with the strip's selected position.
     */
    private int currentIndex = 0;
    private View topLayout;
    private GestureDetectorCompat gestureDetector;
    private ImageView backView;
    private ImageView deleteView;
    private TextView pageText;
    private Button okButton;

    /**
     * Receives the uploaded URLs once the upload screen reports completion; the owner must set it
     * before OK is pressed.
     */
    private OnUploadFinishListener uploadFinishListener;
    protected String listenResultId;
    protected OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    protected View thumbnailLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments, listenResultId and homeworkInfo stay null and are passed on as null
        // when OK is pressed.
        if (getArguments() != null) {
            listenResultId = getArguments().getString(ChListenResultFragment.intentHomeworkId);
            homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_photo_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // A fresh list is built on each view creation, so the adapter and handlers created below
        // all share this one instance.
        photoPaths = new ArrayList<>();

        if (getArguments() != null) {
            List<String> paths = getArguments().getStringArrayList(
                    "key_bundle_arg");
            if (paths != null && !paths.isEmpty()) {
                // The incoming list is copied and the copy reversed, so index 0 of photoPaths
                // is the last entry of the argument list; the "size - index" page text in the
                // delete handler counts from that end.
                photoPaths.addAll(paths);
                Collections.reverse(photoPaths);
            }
        }
        sampleImage = (ImageView) view
                .findViewById(R.id.horizontal_gallery_sample_image);
        horizontalGallery = (HorizontalRecyclerView) view
                .findViewById(R.id.horizontal_gallery);
        topLayout = view
                .findViewById(R.id.id_top_fl);
        backView = (ImageView) view
                .findViewById(R.id.iv_back);
        deleteView = (ImageView) view
                .findViewById(R.id.iv_delete);
        okButton = (Button) view
                .findViewById(R.id.bt_ok);
        pageText = (TextView) view
                .findViewById(R.id.tv_page);
        // The delete icon starts hidden, and the page label shows a fixed "retake" text instead of
        // a counter; tapping that label closes the screen.
        deleteView.setVisibility(View.INVISIBLE);
        pageText.setText("重拍");

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With one photo left, the shared selection is cleared outright rather than
                // removed by path, the views are hidden, OK is disabled, and the screen closes,
                // since there is nothing left to show.
                if (photoPaths.size() == 1) {  //图片只有一张的时候
                    photoPaths.remove(0);
                    SelectedItemCollection.getInstance().clear();
                    galleryAdapter.notifyItemRemoved(0);
                    galleryAdapter.notifyDataSetChanged();
                    horizontalGallery.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) horizontalGallery, View.GONE);
                    sampleImage.setVisibility(View.GONE);
                    pageText.setText("0/0");
                    deleteView.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                    finish();
                } else {
                    // The path is removed from the shared selection before the local list, because
                    // photoPaths.get(currentIndex) would name a different photo after the removal.
                    SelectedItemCollection.getInstance().removeByPath(photoPaths.get(currentIndex));
                    photoPaths.remove(currentIndex);
                    galleryAdapter.notifyItemRemoved(currentIndex);
                    galleryAdapter.notifyDataSetChanged();
                    // When the last item was deleted, the index now equals the size and is stepped
                    // back; e.g. with 3 photos at index 2, removal leaves size 2, the index
                    // becomes 1, and the label reads 2-1 = "1/2".
                    if (photoPaths.size() == currentIndex)
                        currentIndex--;
                    ImageUtils.displayImage(photoPaths.get(currentIndex), sampleImage);
                    galleryAdapter.setSelectedPosition(currentIndex);
                    // The counter runs from the end of the reversed list; deleting index 0 of 3
                    // leaves index 0 and shows "2/2".
                    pageText.setText(photoPaths.size() - currentIndex + "/" + photoPaths.size());
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("key_bundle_arg", photoPaths);
                bundle.putSerializable("homeworkInfo", homeworkInfo);
                bundle.putString(ChListenResultFragment.intentHomeworkId, listenResultId);
                CnDictationUploadPhotoFragment fragment = (CnDictationUploadPhotoFragment) Fragment.instantiate(getActivity(),
                        CnDictationUploadPhotoFragment.class.getName(), bundle);
                // The upload screen's callback closes this fragment first and then passes the URLs
                // to this fragment's own listener.
                fragment.setOnUploadFinishListener(new OnUploadFinishListener() {
                    @Override
                    public void onUploadFinish(List<String> httpUrls) {
                        finish();
                        uploadFinishListener.onUploadFinish(httpUrls);
                    }
                });
                showFragment(fragment);
            }
        });

        pageText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        SmoothScrollLayoutManager layoutManager = new SmoothScrollLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalGallery.setLayoutManager(layoutManager);
        // Transparent dividers of size 10 serve only as spacing between thumbnails.
        horizontalGallery.addItemDecoration(new VerticalDividerItemDecoration.Builder(getActivity())
                .size(10)
                .color(getResources().getColor(R.color.transparent))
                .build());
        RecyclerView.ItemAnimator animator = horizontalGallery.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        galleryAdapter = new EditGalleryAdapter(getContext(), photoPaths);
        horizontalGallery.setAdapter(galleryAdapter);
        // When the strip settles on an item after a scroll, that item becomes the shown photo.
        horizontalGallery.setOnItemScrollChangeListener(new HorizontalRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View view, int position) {
                showPhotoAt(position);
            }
        });
        galleryAdapter.setOnItemClickListener(new EditGalleryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                showPhotoAt(position);
            }
        });
        gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.OnGestureListener() {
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
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // A fling counts only when the horizontal travel between the down and up points
            // exceeds 50 pixels; a leftward fling (start x larger than end x) moves to the next
            // photo and a rightward one to the previous.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1.getX() - e2.getX() > 50) {
                    LogUtil.d("PhotoEditFragment", "向左滑...");
                    // At the last photo the leftward fling is consumed without changing anything;
                    // the rightward branch does the same at index 0.
                    if (currentIndex == photoPaths.size() - 1)
                        return true;
                    currentIndex++;
                    showPhotoAt(currentIndex);
                    // The strip is told the scroll comes from code before it smooth-scrolls, so
                    // the thumbnail row follows the preview to the new index.
                    horizontalGallery.setIsScrollStateChanged(true);
                    horizontalGallery.smoothScrollToPosition(currentIndex);
                    return true;
                } else if (e2.getX() - e1.getX() > 50) {
                    LogUtil.d("PhotoEditFragment", "向右滑...");
                    if (currentIndex == 0)
                        return true;
                    currentIndex--;
                    showPhotoAt(currentIndex);
                    horizontalGallery.setIsScrollStateChanged(true);
                    horizontalGallery.smoothScrollToPosition(currentIndex);
                    return true;
                }
                return false;
            }
        });

        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true keeps the top layout receiving the move and up events of each
                // gesture, which the detector needs to recognise a fling even though its onDown
                // returns false.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        thumbnailLayout = view.findViewById(R.id.cn_dic_thumbnail_layout);
        // The thumbnail layout is hidden for this screen, and the visibility change is also
        // reported through the instrumentation call below.
        thumbnailLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) thumbnailLayout, View.GONE);

        // The first entry of the reversed list is shown on entry; this needs at least one path in
        // the arguments.
        showPhotoAt(0);
    }

    /**
     * Single place that changes the shown photo: it stores the index, loads that path into the
     * preview and highlights the same position in the strip; index must be within photoPaths.
     */
    private void showPhotoAt(int index) {
        currentIndex = index;
        ImageUtils.displayImage(photoPaths.get(index), sampleImage);
        galleryAdapter.setSelectedPosition(index);
    }

    public void setOnUploadFinishListener(OnUploadFinishListener uploadFinishListener) {
        this.uploadFinishListener = uploadFinishListener;
    }
}
