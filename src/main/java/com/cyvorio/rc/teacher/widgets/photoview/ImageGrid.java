/*
 * Keeps a grid of up to nine picture tiles and an add tile in a layout that holds a non-scrolling
 * grid. The adapter's entries are image paths or URLs, followed by the placeholder string
 * "add_img" while there are fewer than nine entries. Every change to the entries (init, reset, add
 * and delete) goes through adapter.setItems and then updateGridHeight, so the grid's height always
 * follows the entry count. Tapping a tile calls the choose, preview or delete listener, which
 * stays null until its setter is called.
 */
package com.cyvorio.rc.teacher.widgets.photoview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cyvorio.scanthing.utils.ImageUtils;

import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.commons.widgets.RoundImageView;
import com.cyvorio.rc.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片表格
 */
public class ImageGrid extends LinearLayout{
	/**
	 * Looked up from the inflated layout; updateGridHeight rewrites its layout params after each
	 * change.
	 */
	private UnScrollableGridView gridView;
	private ImageAdapter adapter;
	
	/**
	 * Each click handler checks for null before calling, so unset listeners are simply skipped.
	 */
	private OnPreviewPicListaner previewListener = null;
	private OnChoosePicListener chooseListener = null;
	private OnDeletePicListener deleteListener = null;
	
	public ImageGrid(Context context) {
		this(context, null);
	}

	public ImageGrid(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initView(context);
	}

	/**
	 * Inflation must come before findViewById, and the adapter must be attached before initImages
	 * so that the first placeholder reaches the grid.
	 */
	private void initView(Context context){
		View.inflate(getContext(), R.layout.layout_image_grid, this);
		gridView = (UnScrollableGridView) findViewById(R.id.id_image_grid);

		adapter = new ImageAdapter(context);
		gridView.setAdapter(adapter);
		
		initImages();
	}
	
	/**
	 * Starts with the placeholder as the only entry, so the grid shows just the add tile at the
	 * 160dp height (count 1).
	 */
	private void initImages(){
		if (adapter != null){
			List<String> items = new ArrayList<String>();
			items.add("add_img");
			adapter.setItems(items);
		}
		
		updateGridHeight();
	}
	
	/**
	 * Same steps as initImages, dropping every image added so far.
	 */
	public void resetImages(){
		if (adapter != null){
			List<String> items = new ArrayList<String>();
			items.add("add_img");
			adapter.setItems(items);
		}
		
		updateGridHeight();
	}

	/**
	 * The placeholder is taken out first so the new URL lands before it, then put back only while
	 * fewer than nine entries remain. Example: 8 images + placeholder = 9 entries, remove gives 8,
	 * add gives 9, 9 < 9 fails, so no add tile is shown. If the list is empty, nothing is added
	 * but the height is still recomputed.
	 */
	public void addImage(String url){
		if (adapter != null){
			List<String> items = adapter.getItems();
			if (items != null && items.size() > 0){
				if (items.contains("add_img")){
					items.remove("add_img");
				}
				
				items.add(url);
				
				if (items.size() < 9){
					items.add("add_img");
				}
				
				adapter.setItems(items);
			}
		}
		
		updateGridHeight();
	}
	
	/**
	 * Follows the addImage rule for a whole batch; the size check runs after addAll, so a batch
	 * that reaches nine or more entries leaves the placeholder out.
	 */
	public void addImages(List<String> urls){
		if (adapter != null){
			List<String> oldItems = adapter.getItems();
			if (oldItems != null && oldItems.size() > 0){
				if (oldItems.contains("add_img")){
					oldItems.remove("add_img");
				}
				
				oldItems.addAll(urls);
				
				if (oldItems.size() < 9){
					oldItems.add("add_img");
				}
				
				adapter.setItems(oldItems);
			}
		}
		
		updateGridHeight();
	}
	
	/**
	 * Called from a tile's delete icon. Example: 9 images with no placeholder, remove one gives 8,
	 * 8 < 9 so the placeholder returns, giving 9 entries. List.remove(Object) drops only the first
	 * match, so a duplicated path keeps its other copies.
	 */
	private void removeImage(String url){
		List<String> items = adapter.getItems();
		if (items != null && items.size() > 0){
			if (items.contains("add_img")){
				items.remove("add_img");
			}
			
			if (items.contains(url)){
				items.remove(url);
			}
			
			if (items.size() < 9){
				items.add("add_img");
			}
			
			adapter.setItems(items);
		}
		
		updateGridHeight();
	}
	
	/**
	 * With 9 or more entries and no placeholder there is nothing to subtract. Example: 4 entries means 3
	 * images. An empty adapter gives -1.
	 */
	public int getItemCount(){
		int count = -1;
		if (adapter.getCount() >= 9 && !adapter.getItems().contains("add_img")){
			count = adapter.getCount();
		} else {
			count = adapter.getCount() - 1; 
		}
		
		return count;
	}
	
	/**
	 * The entry count includes the placeholder: 1-3 gives 160dp, 4-6 gives 260dp, 7-9 gives 360dp,
	 * each passed through UIUtils.dip2px. Counts above nine hit default and keep the previous
	 * height.
	 */
	private void updateGridHeight(){
		if (adapter != null){
			int count = adapter.getCount();
			// This cast throws ClassCastException if the grid's layout params are of another type.
			LinearLayout.LayoutParams params = (LayoutParams) gridView.getLayoutParams();
			
			switch (count) {
			case 9:
			case 8:
			case 7:
				params.height = UIUtils.dip2px(getContext(), 360);
				break;
			case 6:
			case 5:
			case 4:
				params.height = UIUtils.dip2px(getContext(), 260);
				break;
			case 3:
			case 2:
			case 1:
			case 0:
				params.height = UIUtils.dip2px(getContext(), 160);
				break;
			default: 
				break;
			}
			
			gridView.setLayoutParams(params);
		}
	}
	
	/**
	 * Binds both kinds of entry to one cell layout and chooses add tile or image by comparing the
	 * entry with "add_img".
	 */
	class ImageAdapter extends SingleTypeAdapter<String>{

		public ImageAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// The holder is built once for each inflated cell and kept in its tag, so recycled
			// cells skip findViewById.
			if (convertView == null){
				convertView = View.inflate(context, R.layout.layout_image_add_item, null);
				holder = new ViewHolder();
				holder.addIcon = (ImageView) convertView.findViewById(R.id.id_add_img);
				holder.deleteIcon = convertView.findViewById(R.id.id_delete_img);
				holder.image = (RoundImageView) convertView.findViewById(R.id.id_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Final so the click listeners below capture this position's entry.
			final String path = (String) getItem(position);
			
			// Null or empty entries skip all binding and return the cell as it stands.
			if (!TextUtils.isEmpty(path)){
				if ("add_img".equals(path)){
					holder.deleteIcon.setVisibility(View.GONE);
					holder.addIcon.setVisibility(View.VISIBLE);
					holder.image.setVisibility(View.GONE);
					// Listeners and visibilities are set again on every bind because a recycled
					// cell may last have shown the other kind of entry.
					holder.addIcon.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (chooseListener != null){
								chooseListener.onChoose();
							}
						}
					});
				} else {
					holder.deleteIcon.setVisibility(View.VISIBLE);
					holder.addIcon.setVisibility(View.GONE);
					holder.image.setVisibility(View.VISIBLE);
					// Entries starting with "http" load through ImageFetcher with default_img; any
					// other entry is shown as a local file path.
					if (path.startsWith("http")) {
						ImageFetcher.getInstance().loadImage(path, holder.image, R.drawable.default_img);
					}else {
						ImageUtils.displayLocalImage(path,holder.image);
					}
					
					holder.image.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (previewListener != null){
								previewListener.onPreview(path);
							}
						}
					});

					holder.deleteIcon.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The grid is updated before the delete listener runs, so the listener
							// sees the new entry count.
							removeImage(path);

							if (deleteListener != null){
								deleteListener.onDelete(path);
							}
						}
					});
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			RoundImageView image;
			ImageView addIcon;
			View deleteIcon;
		}
		
	}
	
	public void setOnPreviewPicListaner(OnPreviewPicListaner listener){
		previewListener = listener;
	}
	
	public interface OnPreviewPicListaner{
		
		public void onPreview(String previewPic);
		
	}
	
	public void setOnChoosePicListener(OnChoosePicListener listener){
		chooseListener = listener;
	}
	
	public interface OnChoosePicListener{
		
		public void onChoose();
		
	}
	
	public void setOnDeletePicListener(OnDeletePicListener listener){
		deleteListener = listener;
	}
	
	public interface OnDeletePicListener{
		
		public void onDelete(String path);
		
	}
}
