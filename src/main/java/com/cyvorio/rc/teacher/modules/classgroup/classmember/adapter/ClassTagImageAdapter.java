/*
 * Displays a list of image URLs in a RecyclerView, one image per row, and reports the tapped
 * image's URL to an optional listener. setImageUrls replaces the list and refreshes the view. Each
 * bound row loads its URL into the row's image view and passes icon_tag along as the drawable
 * resource.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class ClassTagImageAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<String> imageUrls;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(String imgUrl);
	}

	public ClassTagImageAdapter(Context context) {
		this.context = context;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
		this.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createImageViewHolder(parent, viewType);
	}

	public ImageViewHolder createImageViewHolder(final ViewGroup parent, int viewType) {
		View view = View.inflate(context, R.layout.dialog_class_tag_image_item, null);
		ImageViewHolder holder = new ImageViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindImageViewHolder((ImageViewHolder) holder, position);
	}

	public void bindImageViewHolder(ImageViewHolder holder, final int position) {
		ImageUtil.displayImage(imageUrls.get(position), holder.imageView, R.drawable.icon_tag);
		// The handler captures the position given at bind time and looks the URL up again when the
		// click happens.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (listener != null) {
					listener.onItemClick(imageUrls.get(position));
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Returns zero until a list is set, which keeps binding from indexing a null list.
		return (imageUrls == null || imageUrls.size() == 0) ? 0 : imageUrls.size();
	}

	/**
	 * Being static, the holder keeps no reference to the adapter; it only caches the row's single
	 * image view.
	 */
	static class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public ImageViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView.findViewById(R.id.iv_class_tag_icon);
		}
	}
}
