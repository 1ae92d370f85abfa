/*
 * Turns a list of match entries into rows showing name, sponsor, date range, an area badge, a
 * match-type label and a join button. Rows are recycled through a ViewHolder stored as the row's
 * tag. Every join button shares the single listener passed in at construction and carries its row
 * position as its own tag, which the listener reads to find the item.
 */
package com.cyvorio.rc.teacher.modules.homework.ninesusuan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.SusuanMatchesInfo;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

public class SusuanMatchesAdapter extends SingleTypeAdapter<SusuanMatchesInfo.SusuanMatchItem> {
	private View.OnClickListener itemClickListener;

	public SusuanMatchesAdapter(Context context, View.OnClickListener onClickListener) {
		super(context);
		itemClickListener = onClickListener;
	}

	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder{
		public TextView matchName;
		public TextView matchArea;
		public TextView matchType;
		public TextView matchTime;
		public TextView matchSponsor;
		public TextView joinButton;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		
		// A null contentView means there is no row to recycle: one is inflated and given a new
		// holder. Otherwise the holder comes back from the tag.
		if(contentView == null){
			vh = new ViewHolder();
			contentView = View.inflate(context, R.layout.item_susuan_match, null);

			vh.matchName = (TextView) contentView.findViewById(R.id.match_name);
			vh.matchArea = (TextView) contentView.findViewById(R.id.match_area);
			vh.matchType = (TextView) contentView.findViewById(R.id.match_type);
			vh.matchTime = (TextView) contentView.findViewById(R.id.match_time);
			vh.matchSponsor = (TextView) contentView.findViewById(R.id.match_sponsor);
			vh.joinButton = (TextView) contentView.findViewById(R.id.match_join_btn);
			contentView.setTag(vh);
		}else{
			vh = (ViewHolder) contentView.getTag();
		}
		final SusuanMatchesInfo.SusuanMatchItem matchItem = getItem(position);

		vh.matchName.setText(matchItem.matchName);
		vh.matchSponsor.setText(matchItem.sponsor);
		// Start and end are multiplied by 1000L to turn seconds into milliseconds. The long
		// literal makes the product a long, so an int field cannot overflow; in int arithmetic,
		// 3,000,000 seconds times 1000 already would.
		vh.matchTime.setText(DateUtils.format(matchItem.startTime * 1000L, "yyyy/MM/dd")
                + " - " + DateUtils.format(matchItem.endTime*1000L,"yyyy/MM/dd"));

		// areaType 2 gets the school-level label with its colours. Every other value, including 0,
		// falls back to the district label and style.
		if(matchItem.areaType == 2){
			vh.matchArea.setText("校级");
			vh.matchArea.setTextColor(0xff01ccc0);
			vh.matchArea.setBackgroundResource(R.drawable.bg_match_area_school);
		}else{
			vh.matchArea.setText("区域");
			vh.matchArea.setTextColor(0xffffb924);
			vh.matchArea.setBackgroundResource(R.drawable.bg_match_area_district);
		}

		// Only match types 0, 1, 2 and 12 set a label, and all four use the same green background.
		switch (matchItem.matchType){
		case 0:
			vh.matchType.setText("口算");
			vh.matchType.setBackgroundResource(R.drawable.bg_corner_5_green);
			break;
		case 1:
			vh.matchType.setText("24点");
			vh.matchType.setBackgroundResource(R.drawable.bg_corner_5_green);
			break;
		case 2:
			vh.matchType.setText("数独");
			vh.matchType.setBackgroundResource(R.drawable.bg_corner_5_green);
			break;
		case 12:
			vh.matchType.setText("七巧板");
			vh.matchType.setBackgroundResource(R.drawable.bg_corner_5_green);
			break;
		}
		vh.joinButton.setOnClickListener(itemClickListener);
		// The position tag is what the shared click listener reads to map this button back to
		// getItem(position).
		vh.joinButton.setTag(position);
		return contentView;
	}

}
