/*
 * Shows the photo paths passed in the arguments as one large preview above a horizontal thumbnail
 * strip, and lets the user browse, delete and confirm them. Thumbnail scrolls, thumbnail taps,
 * flings on the top area and the first display all go through selectPage. selectPage keeps
 * currentIndex, the preview image, the page label and the adapter's highlight in step. Deleting
 * changes photoPaths and the shared SelectedItemCollection together. The confirm button hands the
 * remaining list to MultiPhotoCheckFragment and then closes this fragment.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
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

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.yqritc.recyclerviewflexibledivider.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoEditFragment extends BaseUIFragment<UIFragmentHelper> {

    private ImageView sampleImage;

    private HorizontalRecyclerView galleryView;

    private View topLayout;

    private GestureDetectorCompat gestureDetector;

    private EditGalleryAdapter galleryAdapter;

    /**
     * Index into photoPaths of the photo in the large preview. selectPage sets it, the fling
     * handler steps it by one, and the delete handler pulls it back when the last item goes.
     */
    private int currentIndex = 0;

    /**
     * Holds the paths in reversed order. The adapter is built from this list and is notified after
     * each removal, so changes here must be followed by those notifications.
     */
    private ArrayList<String> photoPaths;

    private ImageView backView;

    private ImageView deleteView;

    private Button okButton;

    private TextView pageText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout params are not resolved against a
        // container here.
        return View.inflate(getContext(), R.layout.fragment_photo_edit, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Created before the arguments are read, so the list is never null even when no arguments
        // or no paths arrive.
        photoPaths = new ArrayList<>();
        if (getArguments() != null) {
            List<String> paths = getArguments().getStringArrayList("key_bundle_arg");
            if (paths != null && !paths.isEmpty()) {
                // Reversing the copy puts the last passed path at index 0. The page label counts
                // from the end, so with 5 photos index 0 reads "5/5" and index 4 reads "1/5", which
                // is each photo's place in the incoming order.
                photoPaths.addAll(paths);
                Collections.reverse(photoPaths);
            }

        }
        sampleImage = view.findViewById(R.id.horizontal_gallery_sample_image);
        galleryView = view.findViewById(R.id.horizontal_gallery);
        topLayout = view.findViewById(R.id.id_top_fl);
        backView = view.findViewById(R.id.iv_back);
        deleteView = view.findViewById(R.id.iv_delete);
        okButton = view.findViewById(R.id.bt_ok);
        pageText = view.findViewById(R.id.tv_page);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UmengUtils.onEvent(UmengUtils.multyDelete);
                // With one photo left, the whole selection collection is cleared rather than one
                // path removed. The views are then emptied and the fragment finishes, so no index
                // is left pointing into an empty list.
                if (photoPaths.size() == 1) {
                    photoPaths.remove(0);
                    SelectedItemCollection.getInstance().clear();
                    galleryAdapter.notifyItemRemoved(0);
                    galleryAdapter.notifyDataSetChanged();
                    galleryView.setVisibility(View.GONE);
                    sampleImage.setVisibility(View.GONE);
                    pageText.setText(0 + "/" + 0);
                    deleteView.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                    finish();
                } else {
                    // The selection entry is removed first because it is found by the path at
                    // currentIndex, which the next line deletes.
                    SelectedItemCollection.getInstance().removeByPath(photoPaths.get(currentIndex));
                    photoPaths.remove(currentIndex);
                    galleryAdapter.notifyItemRemoved(currentIndex);
                    galleryAdapter.notifyDataSetChanged();
                    // the last photo was removed, step back to the new last one
                    if (photoPaths.size() == currentIndex){
                        currentIndex--;
                    }
                    ImageUtils.displayImage(photoPaths.get(currentIndex), sampleImage);
                    galleryAdapter.setSelectedPosition(currentIndex);
                    // For example, with 3 photos and currentIndex 2, a delete leaves size 2, the
                    // index drops to 1 and the label reads "1/2". The same three updates as
                    // selectPage are done inline here.
                    pageText.setText((photoPaths.size() - currentIndex) + "/" + photoPaths.size());
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent(UmengUtils.multyEditStart);
                Bundle bundle = new Bundle();
                // Passes the current list, which is still reversed and without deleted photos, and
                // marks the caller with come_from 1. The list is passed before this fragment
                // finishes.
                bundle.putStringArrayList("key_bundle_arg", photoPaths);
                bundle.putInt("come_from", 1);
                MultiPhotoCheckFragment fragment = (MultiPhotoCheckFragment) Fragment.instantiate(getActivity(), MultiPhotoCheckFragment.class.getName(), bundle);
                showFragment(fragment);
                finish();


            }
        });
        SmoothScrollLayoutManager layoutManager = new SmoothScrollLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        galleryView.setLayoutManager(layoutManager);
        // A transparent divider of size 10 only adds empty spacing between thumbnails.
        galleryView.addItemDecoration(
                new VerticalDividerItemDecoration.Builder(getActivity())
                        .size(10)
                        .color(getResources().getColor(R.color.transparent))
                        .build());
        // With change animations off, items redrawn after a change notification are swapped in
        // place instead of cross-faded.
        RecyclerView.ItemAnimator animator = galleryView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        galleryAdapter = new EditGalleryAdapter(getContext(), photoPaths);
        galleryView.setAdapter(galleryAdapter);
        // Scrolling the strip onto an item and tapping an item both make that item the shown page.
        galleryView.setOnItemScrollChangeListener(new HorizontalRecyclerView.OnItemScrollChangeListener() {
            @Override
            public void onItemScrolled(View v, int position) {
                selectPage(position);
            }
        });

        galleryAdapter.setOnItemClickListener(new EditGalleryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectPage(position);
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

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Positive when the finger moved left. A fling from x=300 to x=200 gives 100,
                // which is over the 50 threshold, so it advances to the next index. A fling from
                // 200 to 300 gives -100 and goes back one.
                float distanceX = e1.getX() - e2.getX();
                if (distanceX > 50) {
                    LogUtil.d("PhotoEditFragment", "向左滑...");
                    // At either end the fling is consumed without moving, so currentIndex stays
                    // within 0 to size-1.
                    if (currentIndex == photoPaths.size() - 1) {
                        return true;
                    }
                    currentIndex++;
                    selectPage(currentIndex);
                    // Set before each programmatic scroll so the strip follows the preview after a
                    // fling.
                    galleryView.setIsScrollStateChanged(true);
                    galleryView.smoothScrollToPosition(currentIndex);
                    return true;
                }else if (distanceX * -1 > 50) {
                    LogUtil.d("PhotoEditFragment", "向右滑...");
                    if (currentIndex == 0) {
                        return true;
                    }
                    currentIndex--;
                    selectPage(currentIndex);
                    galleryView.setIsScrollStateChanged(true);
                    galleryView.smoothScrollToPosition(currentIndex);
                    return true;
                }
                return false;
            }
        });

        topLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch on the top area is fed to the detector. Returning true keeps the move
                // and up events coming to this view, so the detector can see the whole fling.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Requires at least one path, since selectPage reads photoPaths.get(0).
        selectPage(0);
    }

    /**
     * Records the page as current, then loads that path into the preview, sets the label and moves
     * the thumbnail highlight. With 4 photos, page 1 gives the label "3/4".
     */
    private void selectPage(int page) {
        currentIndex = page;
        ImageUtils.displayImage(photoPaths.get(page), sampleImage);
        pageText.setText((photoPaths.size()-page) + "/" + photoPaths.size());
        galleryAdapter.setSelectedPosition(page);
    }
}
