/*
 * Renders the unit rows for SelectUnitFragment and draws a volume name above the first unit of
 * each run of equal volumes. It remembers one tapped position to show as selected. A tap stores
 * the position, reports it through OnItemSelectedListener and redraws the list.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePracticeUnitInfo;

import java.util.List;

public class SelectUnitAdapter extends SingleTypeAdapter<OnlinePracticeUnitInfo.UnitInfo> {

	//当前选中的
	private int selectedPosition = -1;
	/**
	 * Must be set before any row is tapped, because the click handler calls it without a null
	 * check.
	 */
	private OnItemSelectedListener listener;

	interface OnItemSelectedListener {
		void onUnitSelected(int position);
	}

	public SelectUnitAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse their ViewHolder from the tag, so every field below is set again for
		// each position.
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.layout_practice_select_unit_item, null);
			viewHolder = new ViewHolder();
			convertView.setTag(viewHolder);
			viewHolder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rl_select_unit_item);
			viewHolder.volumeText = (TextView) convertView.findViewById(R.id.tv_unit_volume);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_unit_name);
			viewHolder.packageNumText = (TextView) convertView.findViewById(R.id.tv_unit_package_num);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		OnlinePracticeUnitInfo.UnitInfo unitInfo = getItems().get(position);

		viewHolder.nameText.setText(unitInfo.sectionName);
		// Example: a pkgNum of 3 shows "共3个题包".
		viewHolder.packageNumText.setText(String.format("共%d个题包", unitInfo.pkgNum));

		// The header shows when the volume differs from the previous row's. For volumes A, A, B it
		// appears on rows 0 and 2. TextUtils.equals treats two null volumes as equal.
		if (position == 0 || !TextUtils.equals(getItems().get(position - 1).volume, getItems().get(position).volume)) {
			//每一册的第一个单元显示册名
			viewHolder.volumeText.setText(unitInfo.volume);
			viewHolder.volumeText.setVisibility(View.VISIBLE);
		} else {
			//后面都隐藏标题
			viewHolder.volumeText.setVisibility(View.GONE);
		}

		// With selectedPosition at -1, no row is drawn as selected.
		viewHolder.rlItem.setSelected(selectedPosition == position);
		viewHolder.nameText.setSelected(selectedPosition == position);
		viewHolder.packageNumText.setSelected(selectedPosition == position);

		viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The captured position is stored before notifying, so the redraw triggered below
				// marks this row.
				selectedPosition = position;
				//选中当前的
				listener.onUnitSelected(selectedPosition);
				//刷新UI
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class ViewHolder {
		RelativeLayout rlItem;
		TextView volumeText;
		TextView nameText;
		TextView packageNumText;
	}

	@Override
	public void setItems(List<OnlinePracticeUnitInfo.UnitInfo> items) {
		super.setItems(items);
		// New data always clears the selection, so a stale index never highlights a row in the new
		// list.
		selectedPosition = -1;
	}

	void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
