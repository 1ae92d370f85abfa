/*
 * Shows the device's images in a three-column grid grouped into sets, and lets the user tick
 * images, preview the selection, toggle an original-image flag and take a new photo.
 * LocalDataSource hands the sets to onImagesLoaded, which fills the grid with the first set. The
 * folder button opens a ListPopupWindow, and picking a set there swaps the grid's items. Selection
 * state lives in the ImagePicker singleton, which the grid's check clicks and the camera result
 * both update. The original-image flag is shared with a companion fragment: local clicks go out
 * through ActionUtils, and incoming changes arrive in onFriendsDataChange.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageSet;
import com.cyvorio.rc.teacher.widgets.ImagePicker.data.OnImagesLoadedListener;
import com.cyvorio.rc.teacher.widgets.ImagePicker.data.impl.LocalDataSource;
import com.cyvorio.rc.teacher.widgets.ImagePicker.views.CheckView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择界面
 *
 */
public class ImagesGridFragment extends BaseUIFragment implements
		ImagePicker.OnImageCropCompleteListener,
		OnImagesLoadedListener {

	private final static String TAG = "ImagesGridFragment";
	@AttachViewId(R.id.gridview)
	private GridView mGridView;
	@AttachViewId(R.id.btn_dir)
	private Button mDirButton;
	@AttachViewId(R.id.footer_panel)
	private View mFooterPanel;
	@AttachViewId(R.id.iv_img_origin)
	private CheckView mOriginCheckView;
	@AttachViewId(R.id.tv_preview)
	private TextView mPreviewView;
	@AttachViewId(R.id.rl_origin)
	private RelativeLayout mOriginLayout;

	/**
	 * Side length in pixels of each square thumbnail, computed in onViewCreatedImpl before any
	 * grid cell is built.
	 */
	private int mItemSize;
	private ListPopupWindow mListPopupWindow;
	private ImageSetAdapter mImageSetAdapter;
	private ImageGridAdapter mImageGridAdapter;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Null until onImagesLoaded runs; index 0 is the set shown first.
	 */
	private List<ImageSet> mImageSets;

	private Activity mActivity;
	private ImagePicker mImagePicker;
	/**
	 * Raw select_from argument; onCreateImpl maps it to mSourceType.
	 */
	private int mSelectFrom;
	/**
	 * 图片来源类型，传给LocalDataSource
	 */
	private int mSourceType;

	/**
	 * One listener shared by the folder button, both original-image views and the preview text,
	 * dispatched on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_dir:
				int widthPixels = getResources().getDisplayMetrics().widthPixels;
				int heightPixels = getResources().getDisplayMetrics().heightPixels;
				// The popup is built lazily on the first click and reused afterwards.
				if (mListPopupWindow == null) {
					showPopupWindow(widthPixels, heightPixels);
				}
				// Dims the window before toggling, even on the dismissing branch; the popup's
				// dismiss listener restores alpha 1.0 in both cases.
				setBackgroundAlpha(0.3f);
				// Rebinds the current sets on each click, because the adapter was first given
				// mImageSets before loading had finished.
				mImageSetAdapter.setData(mImageSets);
				mListPopupWindow.setAdapter(mImageSetAdapter);
				if (mListPopupWindow.isShowing()) {
					mListPopupWindow.dismiss();
				} else {
					mListPopupWindow.show();
					int index = mImageSetAdapter.getSelectedIndex();
					// Scrolls so the row above the selected set stays visible. For example, a
					// selected index of 3 scrolls to row 2, while index 0 stays at 0.
					index = index == 0 ? index : index - 1;
					mListPopupWindow.getListView().setSelection(index);
				}
				break;
			case R.id.iv_img_origin:
			case R.id.rl_origin:
				// Flips the check state and then broadcasts the new value, so the companion
				// fragment shows the same flag.
				if (mOriginCheckView.isChecked()) {
					mOriginCheckView.setChecked(false);
				}else{
					mOriginCheckView.setChecked(true);
				}
				ActionUtils.notifyNoticeImageOriginChange(ImagesGridFragment.this, mOriginCheckView.isChecked());
				break;
			case R.id.tv_preview:
				BaseUIFragment fragment = BaseUIFragment.newFragment(getContext(), ImagePreviewFragment.class);
				// Reuses this fragment's own argument bundle, so the picture list, start index 0
				// and origin flag are also written into these arguments.
				Bundle args   = getArguments();
				args.putParcelableArrayList("param_pic_list", (ArrayList<? extends Parcelable>) ImagePicker.getInstance().getSelectedImages());
				args.putInt("param_pic_index", 0);
				args.putBoolean("is_origin", mOriginCheckView.isChecked());
				fragment.setArguments(args);
				showFragment(fragment);
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		mActivity = getActivity();

		mImagePicker = ImagePicker.getInstance();
		// Registration here and removal in onDestroyImpl are guarded by the same cropMode flag.
		if (mImagePicker.cropMode) {
			mImagePicker.addOnImageCropCompleteListener(this);
		}
		if(getArguments() != null){
			// Defaults to 2 when the key is absent. Values 1 to 4 map to source types 0, 1, 1 and
			// 2. Any other value, or missing arguments, leaves mSourceType at 0.
			mSelectFrom = getArguments().getInt("select_from", 2);

			switch (mSelectFrom){

				case 1:
					mSourceType = 0;
					break;
				case 2:
				case 3:
					mSourceType = 1;
					break;
				case 4:
					mSourceType = 2;
					break;
			}
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_images_grid, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		int width = mActivity.getWindowManager().getDefaultDisplay().getWidth();
		// Subtracts two 2dp gaps from the screen width and splits the rest into three columns. For
		// example, 1080px at density 3 gives (1080 - 6*2) / 3 = 356px.
		mItemSize = (width - UIUtils.dip2px(mActivity, 2) * 2 ) / 3;
		// 加载所有的图片
		LocalDataSource localDataSource = new LocalDataSource(mActivity, mSourceType);
		// Loaded sets come back through onImagesLoaded, which installs the grid adapter.
		localDataSource.loadImages(mSourceType, this);

		mDirButton.setOnClickListener(mClickListener);
		mImageSetAdapter = new ImageSetAdapter(mActivity);
		// mImageSets may still be null here; setData then leaves the adapter empty.
		mImageSetAdapter.setData(mImageSets);

		//预览列表界面：添加原图checkbox监听器
		mOriginCheckView.setOnClickListener(mClickListener);
		mPreviewView.setOnClickListener(mClickListener);
		mOriginLayout.setOnClickListener(mClickListener);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.mOnItemClickListener = l;
	}

	private boolean isSingleMode() {
		// Select mode 1 is the only case in which getView shows the per-image check box.
		boolean isSingle = mImagePicker.getSelectMode() == 1;
		return isSingle;
	}

	private boolean isCameraEnabled() {
		boolean isCamera = mImagePicker.isShowCamera();
		return isCamera;
	}

	@Override
	public void onImagesLoaded(List<ImageSet> imageSets) {
		mImageSets = imageSets;
		// The first set becomes the visible one, matching the popup adapter's default selected
		// index of 0.
		mDirButton.setText(imageSets.get(0).name);

		mImageGridAdapter = new ImageGridAdapter(mActivity, mImageSets.get(0).imageItems);
		mGridView.setAdapter(mImageGridAdapter);
	}
	private void showPopupWindow(int widthPixels, int heightPixels) {
		mListPopupWindow = new ListPopupWindow(mActivity);
		mListPopupWindow.setAdapter(mImageSetAdapter);
		mListPopupWindow.setContentWidth(widthPixels);
		mListPopupWindow.setWidth(widthPixels);
		// The popup spans the full width and five eighths of the height. For example, a
		// 1920px-tall screen gives a 1200px popup anchored to the footer panel.
		mListPopupWindow.setHeight(heightPixels * 5 / 8);
		mListPopupWindow.setAnchorView(mFooterPanel);
		mListPopupWindow.setModal(true);
		mListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);
			}
		});
		mListPopupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
		mListPopupWindow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mImageSetAdapter.setSelectedIndex(position);
				mImagePicker.setCurrentImageSetPosition(position);
				// Dismissing also fires the dismiss listener, which resets the window alpha.
				mListPopupWindow.dismiss();
				
				ImageSet imageSet = mImageSets.get(position);
				if (imageSet != null) {
					// The grid adapter keeps its old items if the chosen set's list is empty.
					mImageGridAdapter.setItems(imageSet.imageItems);
					mDirButton.setText(imageSet.name);
				}
				// Returns to the top so the new set is not shown at the old scroll offset.
				mGridView.smoothScrollToPosition(0);
			}
		});
	}
	/**
	 * 设置屏幕的透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Reports the back key as not handled here, without passing it to the base class.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		if (mImagePicker.cropMode) {
			mImagePicker.removeOnImageCropCompleteListener(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1431 is the request code the camera cell passes to takePicture.
		if (requestCode == 1431 && resultCode == Activity.RESULT_OK) {
			if (!TextUtils.isEmpty(mImagePicker.getTakeImagePath())) {
				ImagePicker.galleryAddPic(mActivity, mImagePicker.getTakeImagePath());
				// The host activity is finished before the selection is completed.
				getActivity().finish();
				if (!mImagePicker.cropMode) {
					// Outside crop mode, the new photo replaces the whole selection and completes
					// it together with the current origin flag.
					ImageItem imageItem = new ImageItem(mImagePicker.getTakeImagePath(), "");
					mImagePicker.clearSelectedImages();
					mImagePicker.addSelectedImageItem(-1, imageItem);
					mImagePicker.completeSelection(mOriginCheckView.isChecked());
				}
			} else {
				Log.i(TAG, "didn't save to your path");
			}
		}
	}

	/**
	 * Backs the folder popup: one row per image set, with a cover, name, image count and an
	 * indicator on the selected row.
	 */
	class ImageSetAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private List<ImageSet> mImageSets = new ArrayList<ImageSet>();;
		int mSelectedIndex = 0;

		int mCoverSize;

		class ViewHolder {
			ImageView mCover;
			TextView mName;
			TextView mCount;
			ImageView mIndicator;

			ViewHolder(View view) {
				mCover = (ImageView) view.findViewById(R.id.cover);
				mName = (TextView) view.findViewById(R.id.name);
				mCount = (TextView) view.findViewById(R.id.size);
				mIndicator = (ImageView) view.findViewById(R.id.indicator);
				// Stores the holder on the row so recycled rows can recover it in getView.
				view.setTag(this);
			}

			void bind(ImageSet imageSet) {
				mName.setText(imageSet.name);
				// Shows the image count followed by the Chinese counter "张".
				mCount.setText(imageSet.imageItems.size() + "张");
				ImageFetcher.getInstance().loadImage("file://" + imageSet.cover.getPath(), mCover, R.drawable.default_img);
			}
		}

		public ImageSetAdapter(Context context) {
			this.mContext = context;
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mCoverSize = UIUtils.dip2px(getContext(), 72);
		}

		public void setData(List<ImageSet> imageSets) {
			// A non-empty list is kept by reference. Null or empty input clears the currently held
			// list instead.
			if (imageSets != null && imageSets.size() > 0) {
				mImageSets = imageSets;
			} else {
				mImageSets.clear();
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mImageSets.size();
		}

		@Override
		public Object getItem(int position) {
			return getImageSet(position);
		}

		public ImageSet getImageSet(int position) {
			return mImageSets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_folder, parent, false);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bind(getImageSet(position));
			if (mSelectedIndex == position) {
				holder.mIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.mIndicator.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		public void setSelectedIndex(int index) {
			// Skips the refresh when the index is unchanged.
			if (mSelectedIndex == index) {
				return;
			}
			mSelectedIndex = index;
			notifyDataSetChanged();
		}

		public int getSelectedIndex() {
			return mSelectedIndex;
		}
	}

	/**
	 * Backs the image grid. When the camera is enabled, cell 0 is a camera tile and image cells
	 * shift by one.
	 */
	class ImageGridAdapter extends BaseAdapter {

		Context mContext;
		List<ImageItem> mItems;
		
		class ViewHolder {
			ImageView mThumb;
			CheckView mCheckView;
			View mCheckPanel;
		}

		public ImageGridAdapter(Context context, List<ImageItem> items) {
			this.mItems = items;
			mContext = context;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep camera tiles and image cells in separate recycle pools, so a
			// recycled view always has a matching tag.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			boolean isCameraEnabled = isCameraEnabled();
			if (isCameraEnabled) {
				return position == 0 ? 0 : 1;
			} else {
				return 1;
			}
		}

		@Override
		public int getCount() {
			boolean isCameraEnabled = isCameraEnabled();
			if (isCameraEnabled) {
				// One extra cell for the camera tile. For example, 10 images give 11 cells.
				return mItems.size() + 1;
			} else {
				return mItems.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return getImageItem(position);
		}

		public ImageItem getImageItem(int position) {
			boolean isCameraEnabled = isCameraEnabled();
			if (isCameraEnabled) {
				// Position 0 has no image. For example, position 5 maps to mItems index 4.
				return position == 0 ? null : mItems.get(position - 1);
			} else {
				return mItems.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int itemViewType = getItemViewType(position);
			if (itemViewType == 0) {// 相机
				// The camera tile is always inflated fresh and carries no holder.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_camera, parent, false);
				convertView.setTag(null);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							mImagePicker.takePicture(ImagesGridFragment.this, 1431);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {// 图片
				final ViewHolder holder;
				// Thumbnails are sized to mItemSize squares only when a cell is first inflated;
				// recycled cells keep that size.
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.image_grid_item, null);
					holder = new ViewHolder();
					holder.mThumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mThumb.getLayoutParams();
					params.width = mItemSize;
					params.height = mItemSize;
					holder.mThumb.setLayoutParams(params);
					holder.mCheckView = (CheckView) convertView.findViewById(R.id.iv_thumb_check);
					holder.mCheckPanel = convertView.findViewById(R.id.thumb_check_panel);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final ImageItem item = getImageItem(position);
				final int index = position;
				
				if (isSingleMode()) {
					// A checkedNum of -1 marks an unselected image, and its check view is reset to
					// show no number.
					if (item.checkedNum == -1) {
						holder.mCheckView.setCountable(true);
						holder.mCheckView.setCheckedNum(Integer.MIN_VALUE);
						holder.mCheckView.setCountable(false);
					} else {
						holder.mCheckView.setCountable(true);
						holder.mCheckView.setCheckedNum(item.selectedIndex + 1);
					}
				} else {
					holder.mCheckView.setVisibility(View.GONE);
				}
				holder.mCheckView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a numbered check removes the image from the picker and refreshes
						// every cell, since later selections' numbers can change.
						if (holder.mCheckView.hasCheckedNum()) {
							holder.mCheckView.setCheckedNum(Integer.MIN_VALUE);
							holder.mCheckView.setCountable(false);
							item.checkedNum = -1;
							mImagePicker.deleteSelectedImageItem(index, item);
							notifyDataSetChanged();
						} else {
							//已达选取上限
							if(mImagePicker.getSelectImageCount() >= mImagePicker.getSelectLimit()){
								String toast = getResources().getString(R.string.you_have_a_select_limit, mImagePicker.getSelectLimit());
								Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
								return;
							}
							holder.mCheckView.setCountable(true);
							holder.mCheckView.setCheckedNum(mImagePicker.getSelectImageCount() + 1);
							holder.mThumb.setSelected(true);
							// The new image's number is the count before adding plus one, so with
							// 2 already selected it becomes 3.
							item.checkedNum = mImagePicker.getSelectImageCount() + 1;
							mImagePicker.addSelectedImageItem(index, item);
						}
					}
				});
				ViewGroup.LayoutParams lp = holder.mThumb.getLayoutParams();
				lp.width = lp.height = mItemSize;
				final View thumbView = convertView.findViewById(R.id.iv_thumb);
				thumbView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the adapter position, which includes the camera offset, as both
						// the position and the id.
						mOnItemClickListener.onItemClick(mGridView, thumbView, index, index);
					}
				});
				ImageFetcher.getInstance().loadImage("file://" + getImageItem(position).getPath(), holder.mThumb, R.drawable.default_img);
			}
			return convertView;
		}

		public void setItems(List<ImageItem> items) {
			// Null or empty lists are ignored, but the grid is still refreshed.
			if (items != null && items.size() > 0) {
				mItems = items;
			}
			notifyDataSetChanged();
		}

	}

	@Override
	public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle data) {
		// ImageGridFrameFragment is the only class this fragment lists as a friend.
		return new Class[]{ImageGridFrameFragment.class};
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		switch (intent.getStringExtra("friend_action")){
			case "action_notice_image_is_origin_change":
				boolean isOrigin = intent.getBooleanExtra("friend_params_image_is_origin", false);
				// Only sets the box; unlike the click path, it does not broadcast the change
				// again.
				mOriginCheckView.setChecked(isOrigin);
				break;
		}
	}
}
