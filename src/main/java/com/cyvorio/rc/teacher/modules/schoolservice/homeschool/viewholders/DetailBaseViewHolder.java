/*
 * Base RecyclerView holder that calls initView from its constructor to look up child views. On
 * each bind it stores the position and data before handing both to onBindData.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter.SSAdapterBehavior;

public abstract class DetailBaseViewHolder<DataType> extends RecyclerView.ViewHolder {
	protected DataType data;
	protected SSAdapterBehavior adapterBehavior;
	private int position;

	public DetailBaseViewHolder(SSAdapterBehavior adapter, View itemView) {
		super(itemView);
		this.adapterBehavior = adapter;
		// initView runs during the superclass constructor, before a subclass's field initializers,
		// so subclass fields set in initView must not have initializers or those would overwrite
		// them.
		initView();
	}

	/**
	 * 初始化View
	 */
	protected abstract void initView();

	/**
	 * 绑定数据
	 */
	public void bind(int position, DataType data) {
		this.position = position;
		this.data = data;
		onBindData(position, data);
	}

	/**
	 * 初始化子View和绑定数据
	 */
	protected abstract void onBindData(int position, DataType data);

	@SuppressWarnings("unchecked")
	protected <V extends View> V findView(int id) {
		View view = itemView.findViewById(id);
		return (V) view;
	}
}
