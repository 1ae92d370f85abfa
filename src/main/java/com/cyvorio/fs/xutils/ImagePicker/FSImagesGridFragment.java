/*
 * Shows the device's local images and videos in a three-column grid, one folder set at a time,
 * with a popup list for switching sets, a camera tile, numbered selection checks, a preview action
 * and an "origin" toggle. onViewCreatedImpl starts an FSLocalDataSource load, and onImagesLoaded
 * receives the sets and shows the first one through ImageGridAdapter. Selection state is shared
 * with the FSImagePicker singleton and with each FSImageItem's selectedNum field, where -1 means
 * unselected. A camera capture returns through onActivityResult under request code 1431. The
 * origin check state is sent to the friend fragment FSImageGridFrameFragment through FSActionUtils
 * and received back in onFriendsDataChange.
 */
package com.cyvorio.fs.xutils.ImagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.FSActionUtils;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageSet;
import com.cyvorio.fs.xutils.ImagePicker.data.FSOnImagesLoadedListener;
import com.cyvorio.fs.xutils.ImagePicker.data.impl.FSLocalDataSource;
import com.cyvorio.fs.xutils.ImagePicker.views.FSCheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle order matters: onCreateImpl reads the arguments and the picker, onViewCreatedImpl
 * sizes cells and starts loading, and onImagesLoaded builds the grid adapter.
 */
public class FSImagesGridFragment extends BaseUIFragment implements
        FSImagePicker.OnImageCropCompleteListener,
        FSOnImagesLoadedListener {

    private static final String TAG = FSImagesGridFragment.class.getSimpleName();
    /**
     * Derived from selectFrom in onCreateImpl and passed to FSLocalDataSource both as a
     * constructor argument and as a loadImages argument.
     */
    private int selectMode;
    private int selectFrom;

    @AttachViewStrId("btn_dir")
    private Button dirButton;
    @AttachViewStrId("footer_panel")
    private View footerPanel;
    @AttachViewStrId("tv_preview")
    private TextView previewView;
    @AttachViewStrId("rl_origin")
    private RelativeLayout originPanel;
    @AttachViewStrId("iv_img_origin")
    private FSCheckView originCheckView;
    @AttachViewStrId("gridview")
    private GridView gridView;

    /**
     * Null until onImagesLoaded runs, so code that reads it before the load completes sees null.
     */
    private List<FSImageSet> imageSets;
    /**
     * Built lazily on the first folder-button click and reused afterwards.
     */
    private ListPopupWindow popupWindow;
    private ImageSetAdapter imageSetAdapter;
    private ImageGridAdapter gridAdapter;
    private AdapterView.OnItemClickListener itemClickListener;

    private Activity activity;
    /**
     * Side length in pixels of each square thumbnail, computed once the view exists.
     */
    private int itemWidth;

    private FSImagePicker picker;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        activity = getActivity();
        picker = FSImagePicker.getInstance();
        // Registration and the removal in onDestroyImpl test the same flag, so cropEnabled has to
        // stay unchanged between them for the two calls to pair up.
        if (picker.cropEnabled) {
            picker.addOnImageCropCompleteListener(this);
        }

        if (getArguments() != null) {
            // Mapping: select_from 1 gives mode 0, 2 or 3 gives mode 1, and 4 gives mode 2. Any
            // other value leaves selectMode at 0, and so does a fragment with no arguments.
            selectFrom = getArguments().getInt("select_from", 2);
            switch (selectFrom) {
                case 1:
                    selectMode = 0;
                    break;
                case 2:
                case 3:
                    selectMode = 1;
                    break;
                case 4:
                    selectMode = 2;
                    break;
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_images_grid, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // Three cells share the screen width minus two 2dp gaps. For example, on a 1080px screen
        // where 2dp is 6px: (1080 - 12) / 3 = 356px per cell.
        itemWidth = (activity.getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(activity, 2.0F) * 2) / 3;

        FSLocalDataSource dataSource = new FSLocalDataSource(activity, selectMode);
        // The result comes back through onImagesLoaded, which writes to dirButton and gridView, so
        // the injected views must already be bound at this point.
        dataSource.loadImages(selectMode, this);
        dirButton.setOnClickListener(clickListener);
        imageSetAdapter = new ImageSetAdapter(activity);
        // imageSets is normally still null here, so the adapter starts from an empty list. It is
        // filled again each time the folder button is clicked.
        imageSetAdapter.setImageSets(imageSets);

        originCheckView.setOnClickListener(clickListener);
        previewView.setOnClickListener(clickListener);
        originPanel.setOnClickListener(clickListener);
    }

    /**
     * The thumbnail click handler calls this listener without a null check, so it has to be set
     * before the user taps a thumbnail.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private boolean isSingleMode() {
        return picker.getSelectMode() == 1;
    }

    private boolean shouldShowCamera() {
        return picker.isShowCamera();
    }

    /**
     * When the camera tile is shown it takes position 0, and every image moves down by one
     * position.
     */
    class ImageGridAdapter extends BaseAdapter {
        List<FSImageItem> items;
        Context context;

        public ImageGridAdapter(Context mContext, List<FSImageItem> items) {
            this.items = items;
            this.context = mContext;
        }

        @Override
        public int getItemViewType(int position) {
            // With the camera tile shown, position 0 is ITEM_TYPE_CAMERA and every other position
            // is ITEM_TYPE_NORMAL. With it hidden, all positions are normal.
            return shouldShowCamera() ? (position == 0 ? ITEM_TYPE_CAMERA : ITEM_TYPE_NORMAL) : ITEM_TYPE_NORMAL;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // For example, 10 items with the camera tile shown give 11 cells.
            return shouldShowCamera() ? items.size() + 1 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return getImageItem(position);
        }

        public FSImageItem getImageItem(int position) {
            if (shouldShowCamera()) {
                // The camera cell has no item and returns null. With the camera shown, position 3
                // maps to items.get(2).
                return position == 0 ? null : (FSImageItem) items.get(position - 1);
            } else {
                return (FSImageItem) items.get(position);
            }
        }

        @Override
        public long getItemId(int i) {
            // The row id is the grid position itself, the same value the thumbnail click passes as
            // the id.
            return i;
        }

        public void setItems(List<FSImageItem> items) {
            // A null or empty list is ignored and the previous items stay on screen, but the grid
            // still redraws.
            if (items != null && items.size() > 0)
                this.items = items;
            notifyDataSetChanged();
        }

        private static final int ITEM_TYPE_CAMERA = 0;
        private static final int ITEM_TYPE_NORMAL = 1;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View dView = convertView;
            // The camera cell is inflated fresh on every bind and given a null tag.
            // getViewTypeCount of 2 keeps it from being recycled into a normal cell.
            if (getItemViewType(position) == ITEM_TYPE_CAMERA) {
                dView = LayoutInflater.from(context)
                        .inflate(R.layout.fs_grid_item_camera, parent, false);
                dView.setTag(null);
                dView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        try {
                            // The request code 1431 is matched in onActivityResult. Any exception
                            // from opening the camera is printed and otherwise ignored.
                            picker.openCamera(FSImagesGridFragment.this, 1431);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                final ViewHolder clickHolder;
                // Only a new view gets its holder built and its thumbnail sized. A recycled view
                // takes its holder from the tag.
                if (dView == null) {
                    dView = LayoutInflater.from(context).inflate(R.layout.fs_image_grid_item, null);
                    clickHolder = new ViewHolder();
                    clickHolder.thumb = (ImageView) dView.findViewById(R.id.iv_thumb);
                    //指定大小
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clickHolder.thumb.getLayoutParams();
                    params.width = itemWidth;
                    params.height = itemWidth;
                    clickHolder.thumb.setLayoutParams(params);
                    clickHolder.checkView = (FSCheckView) dView.findViewById(R.id.iv_thumb_check);
                    clickHolder.checkPanel = dView.findViewById(R.id.thumb_check_panel);
                    dView.setTag(clickHolder);
                } else {
                    clickHolder = (ViewHolder) dView.getTag();
                }


                final FSImageItem imageItem = getImageItem(position);
                clickHolder.thumb.setSelected(imageItem.selectedNum != -1);
                if (isSingleMode()) {
                    // The badge number is selectedIndex + 1, so the first selected item (index 0)
                    // shows 1.
                    if (imageItem.selectedNum != -1) {
                        clickHolder.checkView.setCountable(true);
                        clickHolder.checkView.setCheckedNum(imageItem.selectedIndex + 1);
                    } else {
                        // The number is cleared while the view is countable and then countability
                        // is turned off. isCountable() is what the click handler later reads as
                        // "checked".
                        clickHolder.checkView.setCountable(true);
                        clickHolder.checkView.setCheckedNum(Integer.MIN_VALUE);
                        clickHolder.checkView.setCountable(false);
                    }
                } else {
                    // When select mode is not 1, the check view is hidden and the change is
                    // reported to the GrowingIO agent.
                    clickHolder.checkView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) clickHolder.checkView, View.GONE);
                }
                clickHolder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // A countable check view means the item is selected, so this tap deselects
                        // it.
                        if (clickHolder.checkView.isCountable()) {
                            clickHolder.checkView.setCheckedNum(Integer.MIN_VALUE);
                            clickHolder.checkView.setCountable(false);
                            clickHolder.thumb.setSelected(false);

                            imageItem.selectedNum = -1;
                            // The grid position passed here includes the camera offset.
                            picker.deleteSelectedImageItem(position, imageItem);
                            // Redraws every cell so each badge is read again from its item.
                            notifyDataSetChanged();
                        } else {
                            if (imageItem.type == FSImageItem.TYPE_VIDEO) {
                                // The size limit is 500 × 1024 × 1024 = 524,288,000 bytes. The
                                // duration limit is 180,000, which matches three minutes when the
                                // duration is in milliseconds.
                                if (imageItem.size > 500L * 1024 * 1024) {
                                    ToastUtils.showShortToast(context, "视频大小超过500MB");
                                    return;
                                } else if (imageItem.duration > 3 * 60 * 1000) {
                                    ToastUtils.showShortToast(context, "视频时长超过3分钟");
                                    return;
                                }
                            }
                            // The limit is checked before adding: with a maximum of 9 and 9
                            // already selected, the toast is shown and nothing changes.
                            if (picker.getSelectedCount() >= picker.getMaxSelectCount()) {
                                String limitText = getResources().getString(R.string.you_have_a_select_limit, picker.getMaxSelectCount());
                                Toast toast = Toast.makeText(context, limitText, Toast.LENGTH_SHORT);
                                toast.show();
                                VdsAgent.showToast(toast);
                                return;
                            }
                            clickHolder.checkView.setCountable(true);
                            // The badge and selectedNum both read the count before
                            // addSelectedImageItem runs, so both get the same next number. With 2
                            // items selected, both become 3.
                            clickHolder.checkView.setCheckedNum(picker.getSelectedCount() + 1);
                            clickHolder.thumb.setSelected(true);
                            imageItem.selectedNum = picker.getSelectedCount() + 1;
                            picker.addSelectedImageItem(position, imageItem);
                        }
                    }
                });
                ViewGroup.LayoutParams layoutParams = clickHolder.thumb.getLayoutParams();
                // The square size is applied again on every bind, so recycled cells keep the same
                // size.
                layoutParams.height = layoutParams.width = itemWidth;
                final View thumbView = dView.findViewById(R.id.iv_thumb);
                thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // The grid position is passed as both the position and the id, matching
                        // getItemId.
                        itemClickListener.onItemClick(gridView, thumbView, position, position);
                    }
                });
                ImageFetcher.getInstance().loadImage("file://" + getImageItem(position).getPath(), clickHolder.thumb, R.drawable.default_img);
            }
            return dView;
        }

        class ViewHolder {
            ImageView thumb;
            FSCheckView checkView;
            View checkPanel;
        }
    }

    @Override
    public void onImagesLoaded(List<FSImageSet> imageSets) {
        this.imageSets = imageSets;
        dirButton.setText(imageSets.get(0).name);
        gridAdapter = new ImageGridAdapter(activity, imageSets.get(0).imageItems);
        gridView.setAdapter(gridAdapter);
    }

    /**
     * The popup is as wide as the given width and 5/8 of the given height, so a 1920px-tall screen
     * gives a 1200px list anchored to the footer.
     */
    private void initPopupWindow(int width, int height) {
        popupWindow = new ListPopupWindow(activity);
        popupWindow.setAdapter(imageSetAdapter);
        popupWindow.setContentWidth(width);
        popupWindow.setWidth(width);
        popupWindow.setHeight(5 * height / 8);
        popupWindow.setAnchorView(footerPanel);
        popupWindow.setModal(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the dimming that the folder-button click applies before showing or
                // dismissing the popup.
                setWindowAlpha(1.0f);
            }
        });
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // The chosen index is stored both in the adapter, which draws the indicator, and
                // in the picker, which shares it.
                imageSetAdapter.setSelectedIndex(i);
                picker.setCurrentSetIndex(i);
                popupWindow.dismiss();

                FSImageSet imageSet = imageSets.get(i);
                if (imageSet != null) {
                    // setItems ignores an empty folder, so choosing one keeps the previous grid
                    // while the button shows the new name.
                    gridAdapter.setItems(imageSet.imageItems);
                    dirButton.setText(imageSet.name);
                }
                // Returns to the top, because the new folder's items start at position 0.
                gridView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * One listener serves the origin panel, the origin check, the folder button and the preview
     * text, and it dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Both the panel and its check view flip the same state, and the new value is then
            // sent to the friend fragments.
            if (v.getId() == R.id.rl_origin || v.getId() == R.id.iv_img_origin) {
                if (originCheckView.isChecked()) {
                    originCheckView.setChecked(false);
                } else {
                    originCheckView.setChecked(true);
                }
                FSActionUtils.notifyImageOriginChange(FSImagesGridFragment.this, originCheckView.isChecked());
            } else if (v.getId() == R.id.btn_dir) {
                int screenWidth = getResources().getDisplayMetrics().widthPixels;
                int screenHeight = getResources().getDisplayMetrics().heightPixels;

                if (popupWindow == null) {
                    initPopupWindow(screenWidth, screenHeight);
                }

                // The window is dimmed even when the tap is about to dismiss the popup. The
                // dismiss listener then sets alpha back to 1.0, so the window ends up undimmed.
                setWindowAlpha(0.3f);
                // The sets are reloaded on every open, because imageSets may have been null when
                // the adapter was created.
                imageSetAdapter.setImageSets(imageSets);
                popupWindow.setAdapter(imageSetAdapter);
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.show();

                    //调整ListView可视区域
                    int index = imageSetAdapter.getSelectedIndex();
                    // Leaves one row visible above the selected folder: index 4 scrolls to 3, and
                    // index 0 stays at 0.
                    index = index == 0 ? index : index - 1;
                    popupWindow.getListView().setSelection(index);
                }
            } else if (v.getId() == R.id.tv_preview) {
                BaseUIFragment fragment = BaseUIFragment.newFragment(getContext(),
                        FSImagePreviewFragment.class);
                // Reuses this fragment's own arguments when present, so the preview also receives
                // select_from, and this fragment's bundle gains the new keys.
                Bundle args = getArguments() != null ? getArguments() : new Bundle();
                // The raw cast requires the picker's selected list to be an ArrayList at runtime.
                args.putParcelableArrayList("param_pic_list",
                        (ArrayList) picker.getSelectedImages());
                args.putInt("param_pic_index", 0);
                args.putBoolean("is_origin", originCheckView.isChecked());
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }
    };

    /**
     * Changes the alpha of the whole activity window, not just this fragment.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is answered with false and is not passed to the base class. All other keys go
            // to super.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (picker.cropEnabled) {
            picker.removeOnImageCropCompleteListener(this);
        }
    }

    /**
     * Backs the folder popup. Each row shows a cover, a name and an item count, and only the
     * selected row shows its indicator.
     */
    class ImageSetAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        int coverSize;

        public ImageSetAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            coverSize = UIUtils.dip2px(getContext(), 72.0F);
        }

        /**
         * Starts empty so getCount works before any sets arrive.
         */
        private List<FSImageSet> imageSets = new ArrayList<>();

        public void setImageSets(List<FSImageSet> imageSets) {
            // A non-empty list is kept by reference, not copied. Null or empty clears whatever
            // list is currently held.
            if (imageSets != null && imageSets.size() > 0) {
                this.imageSets = imageSets;
            } else {
                this.imageSets.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imageSets.size();
        }

        @Override
        public Object getItem(int i) {
            return getImageSet(i);
        }

        public FSImageSet getImageSet(int position) {
            return imageSets.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        int selectedIndex = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fs_list_item_folder, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.bind(getImageSet(position));
            if (selectedIndex == position) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the indicator's space, so row layouts stay aligned.
                holder.indicator.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        public void setSelectedIndex(int selectedIndex) {
            // Skips the redraw when the index is unchanged.
            if (this.selectedIndex == selectedIndex) return;
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        class ViewHolder {
            ImageView cover;
            TextView name;
            TextView size;
            ImageView indicator;

            ViewHolder(View view) {
                cover = (ImageView) view.findViewById(R.id.cover);
                name = (TextView) view.findViewById(R.id.name);
                size = (TextView) view.findViewById(R.id.size);
                indicator = (ImageView) view.findViewById(R.id.indicator);
                view.setTag(this);
            }

            void bind(FSImageSet imageSet) {
                name.setText(imageSet.name);
                // Shows the item count followed by "张", for example "12张".
                size.setText(imageSet.imageItems.size() + "张");
                ImageFetcher.getInstance().loadImage("file://" + imageSet.cover.getPath(), cover, R.drawable.default_img);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
            // Only a recorded camera path is used. Otherwise the result is just logged.
            if (!TextUtils.isEmpty(picker.getCameraPath())) {
                FSImagePicker.scanMediaFile(activity, picker.getCameraPath());
                // The host activity is finished before the selection is reported. With crop
                // enabled, nothing is added here.
                getActivity().finish();
                if (!picker.cropEnabled) {
                    FSImageItem item = new FSImageItem(picker.getCameraPath(), "");
                    // The captured photo replaces the whole selection. Position -1 marks it as not
                    // belonging to any grid cell.
                    picker.clearSelectedImages();
                    picker.addSelectedImageItem(-1, item);
                    picker.notifyImagePickComplete(originCheckView.isChecked());
                }
            } else {
                Log.i(TAG, "didn't save to your path");
            }
        }
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the fragment that exchanges origin-change notifications with this one.
        return new Class[]{FSImageGridFrameFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        switch (action) {
            case "action_notice_image_is_origin_change":
                boolean isOrigin = intent.getBooleanExtra("friend_params_image_is_origin", false);
                // setChecked does not go through clickListener, so the change is not sent back and
                // no notification loop occurs.
                originCheckView.setChecked(isOrigin);
                break;
        }
    }
}
