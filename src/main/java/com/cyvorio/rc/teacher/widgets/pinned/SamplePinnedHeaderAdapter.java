/*
 * Creates row and section views at fixed heights, with holders that cache their title text views,
 * and leaves binding to subclasses.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

import java.util.List;

public abstract class SamplePinnedHeaderAdapter extends PinnedHeaderAdapter{
	private final float density;
	
	public SamplePinnedHeaderAdapter(Context context, List items, List<Integer> sectionPositions){
		super(context, items, sectionPositions);
		// Converts the fixed dp heights to pixels.
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public View createItemView() {
		View view = inflater.inflate(R.layout.pinned_choose_school_row_view, null);
		// Rows are 44 dp tall, so density 2 gives 88 pixels.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int)(44 * density));
		view.setLayoutParams(lp);
		return view;
	}
	
	@Override
	public ViewHolder createItemHolder(View view) {
		ItemViewHolder holder = new ItemViewHolder();
		
		holder.title = (TextView) view.findViewById(R.id.row_title);
		
		return holder;
	}
	
	@Override
	public View createSectionView() {
		View view = inflater.inflate(R.layout.pinned_choose_school_section_row_view, null);
		// Section rows are 23 dp tall; density 1.5 gives 34.5, truncated to 34 by the cast.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int)(23 * density));
		view.setLayoutParams(lp);
		return view;
	}
	
	@Override
	public ViewHolder createSectionHolder(View view) {
		SectionViewHolder holder = new SectionViewHolder();
		
		// Both layouts use the id row_title for their text view.
		holder.title = (TextView) view.findViewById(R.id.row_title);
		
		return holder;
	}
	
	public static class ItemViewHolder extends ViewHolder{
		public TextView title;
	}

	public static class SectionViewHolder extends ViewHolder{
		public TextView title;
	}
}
