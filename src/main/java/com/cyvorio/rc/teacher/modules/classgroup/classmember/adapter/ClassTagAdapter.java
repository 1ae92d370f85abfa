/*
 * Shows class tags in a RecyclerView, where each tag's rowKind chooses between a regular tag cell
 * and an "add" cell. setTags swaps the list and refreshes the view. getItemViewType reads rowKind,
 * and createTagViewHolder inflates the matching layout and pads its panel based on the screen
 * width. bindTagViewHolder fills a tag cell and wires the panel click to the listener. An add cell
 * reports a null tag to the listener, so the listener tells the two cell kinds apart by that null.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class ClassTagAdapter extends RecyclerView.Adapter {

	private Context context;
	private int columnCount;
	private List<OnlineClassTagInfos.ClassTagInfo> tags;
	private OnTagClickListener listener;

	public interface OnTagClickListener {
		void onTagClick(OnlineClassTagInfos.ClassTagInfo classTagInfo);
	}

	public ClassTagAdapter(Context context, int columnCount) {
		this.context = context;
		this.columnCount = columnCount;
	}

	public void setTags(List<OnlineClassTagInfos.ClassTagInfo> tags) {
		this.tags = tags;
		notifyDataSetChanged();
	}

	public void setOnTagClickListener(OnTagClickListener l) {
		listener = l;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createTagViewHolder(parent, viewType);
	}

	public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
		TagViewHolder holder = null;
		View view = null;

		// The context given to the constructor must be an Activity, or this cast throws. The
		// bottom padding is the screen width less 10dp on each side, split in three, minus 100dp.
		// For example, on a 1080px screen where dip2px(10) is 30 and dip2px(100) is 300, the
		// padding is (1080 - 60) / 3 - 300 = 40px.
		int paddingBottom = (UIUtils.getScreenWidth((Activity) context) - UIUtils.dip2px(10) * 2) / 3 - UIUtils.dip2px(100);

		// viewType 2 gets the add layout; every other value gets the regular tag layout and holder
		// type 1.
		if (viewType == 2) {
			view = View.inflate(context, R.layout.layout_class_tag_item_add, null);
			holder = new TagViewHolder(view, 2);
		} else {
			view = View.inflate(context, R.layout.layout_class_tag_item, null);
			holder = new TagViewHolder(view, 1);
		}

		View panel = view.findViewById(R.id.ll_tag_item_panel);
		panel.setPadding(0, 0, 0, paddingBottom);

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type comes straight from each tag's own rowKind field, so the data must carry
		// 1 or 2.
		return tags.get(position).rowKind;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTagViewHolder((TagViewHolder) holder, position);
	}

	public void bindTagViewHolder(TagViewHolder holder, int position) {
		final OnlineClassTagInfos.ClassTagInfo tagInfo;
		// This test matches getItemViewType, so an add cell never touches the name, image or point
		// views, which stay null for that holder.
		if (tags.get(position).rowKind == 2) {
			tagInfo = null;
		} else {
			tagInfo = tags.get(position);

			holder.nameText.setText(tagInfo.tagName);
			// tagType 1 and 2 each get their own circle background behind the score; every other
			// type shares the third.
			if (tagInfo.tagType == 1) {
				holder.pointText.setBackgroundResource(R.drawable.bg_circle_10_00b0ff_stroke_1);
			} else if (tagInfo.tagType == 2) {
				holder.pointText.setBackgroundResource(R.drawable.bg_circle_10_ff6666_stroke_1);
			} else {
				holder.pointText.setBackgroundResource(R.drawable.bg_circle_10_c1c1c1_stroke_1);
			}
			// Concatenating with the empty string turns the numeric score into text for setText.
			holder.pointText.setText("" + tagInfo.tagScore);
			ImageUtil.displayRoundImage(tagInfo.tagIcon, holder.imageView, R.drawable.icon_tag);
		}

		// The listener field is read at click time, so a listener set after binding still receives
		// clicks.
		holder.panel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTagClick(tagInfo);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		// Returns 0 until setTags supplies a list, so the callbacks that index tags directly are
		// not run against a null list.
		return (tags == null || tags.isEmpty()) ? 0 : tags.size();
	}

	class TagViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout panel;
		public TextView nameText;
		public ImageView imageView;
		public TextView pointText;
		public ImageView addIcon;

		public TagViewHolder(View itemView, int viewType) {
			super(itemView);

			panel = (LinearLayout) itemView.findViewById(R.id.ll_tag_item_panel);

			// Only the views of the layout that was actually inflated are looked up; the unused
			// fields stay null.
			if (viewType == 2) {
				addIcon = (ImageView) itemView.findViewById(R.id.iv_tag_add);
			} else {
				nameText = (TextView) itemView.findViewById(R.id.tv_tag_name);
				imageView = (ImageView) itemView.findViewById(R.id.iv_tag_image);
				pointText = (TextView) itemView.findViewById(R.id.tv_tag_point);
			}
		}
	}


}
