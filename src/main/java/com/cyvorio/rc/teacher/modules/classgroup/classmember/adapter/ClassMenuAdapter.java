/*
 * Feeds a list of MenuItem entries into a list-style view, inflating one row per entry that shows
 * an icon, a title and an optional subtitle. getView recycles rows. A newly inflated row stores a
 * ViewHolder in its tag, and a recycled row reads that holder back, so the view lookups run once
 * per row view.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

import java.util.List;

public class ClassMenuAdapter extends BaseAdapter {

	/**
	 * One menu row; a null subtitle hides the subtitle line for that row.
	 */
	public static class MenuItem {
		public int iconRes;
		public String title;
		public String subtitle;
	}

	private static class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView subtitle;
	}

	private Context context;
	private List<MenuItem> items;

	public ClassMenuAdapter(Context context, List<MenuItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Every new row must get its holder set as tag, because the else branch casts the tag back
		// to a ViewHolder.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.dialog_popup_list_class_menu_item, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(items.get(position).iconRes);
		holder.title.setText(items.get(position).title);

		String subtitle = items.get(position).subtitle;
		// Visibility is set in both branches because a recycled row keeps the state of its
		// previous item. For example, a row that showed a subtitle and is reused for an item
		// without one is hidden here.
		if (subtitle == null) {
			holder.subtitle.setVisibility(View.GONE);
		} else {
			holder.subtitle.setVisibility(View.VISIBLE);
			holder.subtitle.setText(subtitle);
		}

		return convertView;
	}

}
