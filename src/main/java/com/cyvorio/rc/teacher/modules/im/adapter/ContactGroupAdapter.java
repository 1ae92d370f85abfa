/*
 * Expandable contact list adapter for groups and their contacts. The base adapter creates group
 * and child views from the two layouts, and this class binds each row. bindGroup reads the group's
 * child list from groupItems, and setData keeps that list in step with the base data. Every row,
 * group or child, uses ContactGroupViewHolder, so both bind paths can cast the holder they
 * receive.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineContact;
import com.cyvorio.rc.teacher.modules.im.holder.ContactGroupViewHolder;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.adapter.ExpandableRecyclerViewAdapter;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.holder.BaseViewHolder;

import java.util.List;

public class ContactGroupAdapter extends ExpandableRecyclerViewAdapter {

	/**
	 * The same list given to the base adapter. bindGroup indexes it by groupIndex, so it must
	 * match the base data.
	 */
	private List<GroupItem> groupItems;
	private Context context;
	private LayoutInflater inflater;

	public ContactGroupAdapter(Context context, List mBaseGroupItemList) {
		super(context, mBaseGroupItemList);
		this.groupItems = mBaseGroupItemList;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public void onBindChildViewHolder(BaseViewHolder mBaseViewHolder, int viewType, int listPosition, int groupIndex, Object data) {
		ContactGroupViewHolder holder = (ContactGroupViewHolder) mBaseViewHolder;
		// Child data is cast to a Contact, so the list must hold Contact objects as children.
		bindContact(holder, viewType, listPosition, groupIndex, (OnlineContact.Contact) data);
	}

	@Override
	public void onBindGroupViewHolder(BaseViewHolder mBaseViewHolder, int listPosition, int groupIndex, Object data) {
		ContactGroupViewHolder holder = (ContactGroupViewHolder) mBaseViewHolder;
		// Group data is cast to a ContactGroup, so the list must hold ContactGroup objects as
		// groups.
		bindGroup(holder, listPosition, groupIndex, (OnlineContact.ContactGroup) data);
	}

	@Override
	public void setData(List data) {
		super.setData(data);
		// Re-points the local list after the base adapter takes the new data, so later bindGroup
		// calls read the current groups.
		this.groupItems = data;
	}

	@Override
	public View createGroupView(ViewGroup parent) {
		return inflater.inflate(R.layout.layout_contact_group, parent, false);
	}

	@Override
	public View createChildView(ViewGroup parent) {
		return inflater.inflate(R.layout.layout_contact_item, parent, false);
	}

	@Override
	public BaseViewHolder createItemViewHolder(Context context, View itemView, int viewType) {
		// Group and child rows get the same holder type whatever their viewType.
		return createGroupViewHolder(context, itemView, viewType);
	}

	@Override
	public boolean isExpandEnabled() {
		// Always true, so every group can expand.
		return true;
	}

	public ContactGroupViewHolder createGroupViewHolder(Context context, View itemView, int viewType) {
		return new ContactGroupViewHolder(context, itemView, viewType);
	}

	public void bindGroup(final ContactGroupViewHolder holder, int listPosition, final int groupIndex, OnlineContact.ContactGroup data) {
		// The arrow shows only for groups with children and is rotated 90 degrees.
		if (groupItems.get(groupIndex).getChildList() != null && groupItems.get(groupIndex).getChildList().size() > 0) {
			holder.arrowView.setRotation(90f);
			holder.arrowView.setVisibility(View.VISIBLE);
		} else {
			holder.arrowView.setVisibility(View.GONE);
		}

		// The group name and icon are bound every time, whether or not the arrow is shown.
		holder.nameView.setText(data.name);

		// The group icon loads from its URL straight into the avatar view, with the default class
		// icon as the fallback drawable.
		ImageFetcher.getInstance().loadImage(data.iconUrl, holder.avatarView, R.drawable.icon_class_default);
	}

	public void bindContact(
			ContactGroupViewHolder holder, int listPosition, int expressionPosition, final int groupIndex, OnlineContact.Contact data) {
		holder.nameView.setText(data.name);
		// Contacts of type 3 hide the status label; any other type shows it.
		int labelVisibility = data.type == 3 ? View.GONE : View.VISIBLE;
		holder.restStatusView.setVisibility(labelVisibility);
		VdsAgent.onSetViewVisibility(holder.restStatusView, labelVisibility);
		// The contact avatar loads through a RoundedBitmapDisplayer built with two 15dp values,
		// with the same default icon resource as groups.
		ImageFetcher.getInstance().loadImage(data.avatarUrl, new RoundedBitmapDisplayer(holder.avatarView, UIUtils.dip2px(15.0F), UIUtils.dip2px(15.0F), 0, 1), R.drawable.icon_class_default);
	}

}
