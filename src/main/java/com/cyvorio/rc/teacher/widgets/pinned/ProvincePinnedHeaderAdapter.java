/*
 * Binds CityItem rows and section rows and fills the pinned header with the owning section's code.
 * When scrolling stops, it tells a listener whether the list is at its end.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.beans.CityItem;

import java.util.ArrayList;
import java.util.List;

public class ProvincePinnedHeaderAdapter extends SamplePinnedHeaderAdapter{

	/**
	 * The same list the base adapter holds as items, so changes made through setData show here
	 * too.
	 */
	private List<CityItem> cities;
	private OnScrollToEndListener scrollToEndListener;
	public interface OnScrollToEndListener{
		public void onScrollToEnd(boolean toEnd);
	}
	
	public ProvincePinnedHeaderAdapter(Context context,
			List<CityItem> items, List<Integer> sectionPositions) {
		super(context, items, sectionPositions);
		this.cities = items;
	}
	
	public void setOnScrollToEndListener(OnScrollToEndListener listener){
		scrollToEndListener = listener;
	}
	
	@Override
	public void bindItem(int position, ViewHolder holder) {
		ItemViewHolder vh = (ItemViewHolder)holder;
		vh.title.setText(cities.get(position).value);
		
		if(cities.get(position).expanded){
			vh.title.setTextColor(Color.parseColor("#019afa"));
		}else{
			vh.title.setTextColor(Color.parseColor("#626262"));
		}
	}
	
	@Override
	public void bindSection(int position, ViewHolder holder) {
		SectionViewHolder vh = (SectionViewHolder)holder;
		vh.title.setText(cities.get(position).code);
	}

	@Override
	public int getSectionPosition(int position) {
		// indexOf compares against a probe that carries only this code, so the row found depends
		// on CityItem equality.
		CityItem item = new CityItem();
		item.code = cities.get(position).code;
		return cities.indexOf(item);
	}
	
    @Override
    public void configureHeader(View header, int position) {
    	// The pinned header view must be a TextView.
    	TextView view = (TextView)header;
    	pinnedPosition = getSectionPosition(position);
    	view.setText(cities.get(pinnedPosition).code);
    }
    
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	super.onScrollStateChanged(view, scrollState);
    	
    	if(scrollState == SCROLL_STATE_IDLE){
    		checkScrollToEnd(view);
    	}
    }
    
    public void checkScrollToEnd(AbsListView view){
    	boolean toEnd = false;
    	
    	// The list is at its end when the last row is visible and its bottom lies within the
    	// list's height; getChildAt takes a child index, which is the position minus the first
    	// visible position.
    	if ((view.getLastVisiblePosition() == view.getCount() - 1) &&
    			(view.getHeight() >= view.getChildAt(view.getLastVisiblePosition() - view.getFirstVisiblePosition()).getBottom())){
    		toEnd = true;
    	}
    	
    	// Sent on every idle state, with false when not at the end.
    	if(scrollToEndListener != null){
    		scrollToEndListener.onScrollToEnd(toEnd);
    	}
    }

    public void setCities(List<CityItem> cities){
        if(this.cities == null){
            this.cities = new ArrayList<CityItem>();
        }

        this.cities.clear();
        this.cities.addAll(cities);
    }
}
