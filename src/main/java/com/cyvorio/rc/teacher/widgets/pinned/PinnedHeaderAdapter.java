/*
 * Base list adapter for rows grouped into sections, where sectionPositions holds the positions of
 * the section rows. getView creates or reuses one of two view kinds and leaves binding to subclass
 * hooks. getHeaderState tells the list how to show its pinned header for the top row. onScroll
 * passes each scroll to PinnedHeaderListView.updatePinnedHeader.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.widgets.NewPinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

public abstract class PinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener, IPinnedHeader {
	List items;
	List<Integer> sectionPositions;
    /**
     * Scratch results of the last getHeaderState call; subclasses also overwrite pinnedPosition.
     */
    int pinnedPosition = 0;
    int headerPosition = 0;
    Context context;
    LayoutInflater inflater;

    public PinnedHeaderAdapter(Context context, List items, List<Integer> sectionPositions){
        this.context = context;
		this.items = items;
		this.sectionPositions = sectionPositions;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
    
    /**
     * Both inputs are copied before the held lists are cleared, so passing the adapter's own lists
     * back in does not empty them.
     */
    public void setData(List<?> items, List<Integer> sectionPositions){
    	if(this.items == null){
    		this.items = new ArrayList<Object>();
    	}
    	
    	if(this.sectionPositions == null){
    		this.sectionPositions = new ArrayList<Integer>();
    	}
    	
    	List<Object> newItems = new ArrayList<Object>(items);
    	List<Integer> newSectionPositions = new ArrayList<Integer>(sectionPositions);
    	this.items.clear();
    	this.sectionPositions.clear();
		this.items.addAll(newItems);
		this.sectionPositions.addAll(newSectionPositions);
		
		notifyDataSetChanged();
    }
    public void setItems(List<MultiQuestionInfo> items){
    	if(this.items == null){
    		this.items = new ArrayList<Object>();
    	}

    	// Copied first for the same reason as in setData.
    	List<Object> newItems = new ArrayList<Object>(items);
    	this.items.clear();
		this.items.addAll(newItems);
		
		notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	public List<Integer> getSectionPositions() {
        return sectionPositions;
    }

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Section rows cannot be clicked or selected.
		return !sectionPositions.contains(position);
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 marks section rows and 0 ordinary rows, matching the count of 2 above.
		return sectionPositions.contains(position) ? 1 : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        //列表测量时直接返回复用的视图
        if((parent instanceof NewPinnedHeaderListView) &&
           ((NewPinnedHeaderListView)parent).measuring){
            // convertView may be null here; the measuring pass gets whatever recycled view it
            // offered.
            return convertView;
        }

		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (type){
			case 0:
				convertView = createItemView();
				holder = createItemHolder(convertView);
				break;
			case 1:
				convertView = createSectionView();
				holder = createSectionHolder(convertView);
				break;
			}
			// The holder is stored in the view's tag so recycled views skip the lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
		switch (type){
			case 0:
				bindItem(position, holder);
                onItemBound(position, holder, parent);
				break;
			case 1:
				bindSection(position, holder);
				break;
		}
		
		return convertView;
	}


	/**
	 * Returns the list position of the section row that owns the given row.
	 */
	public abstract int getSectionPosition(int position);
    public abstract View createItemView();
    public abstract ViewHolder createItemHolder(View view);

	public abstract void bindItem(int position, ViewHolder holder);
    public void onItemBound(int position, ViewHolder holder, View parent){

    }
    public abstract View createSectionView();
    public abstract ViewHolder createSectionHolder(View view);
    public abstract void bindSection(int position, ViewHolder holder);
    
    /**
     * 0 means no pinned header, 1 a header fixed at the top, and 2 the last row before the next
     * section, where the header is pushed up. Example with sections [0,5,9]: row 3 gives 1, row 4
     * gives 2 and row 5 gives 0; past the last section the next position equals the current one,
     * so those rows give 1.
     */
    public int getHeaderState(int position){
    	if(getCount() == 0 || position < 0){
    		return 0;
    	}
    	
    	if(sectionPositions.indexOf(position) != -1){
    		return 0;
    	}else{
			pinnedPosition = getSectionPosition(position);
			headerPosition = getNextSectionPosition(pinnedPosition);
			if(headerPosition != -1 && position == headerPosition - 1){
	    		return 2;
	    	}
	    	return 1;
    	}
    }

	/**
	 * nowPos is expected to be in sectionPositions; for the last section its own position is
	 * returned.
	 */
	public int getNextSectionPosition(int nowPos) {
		int index = sectionPositions.indexOf(nowPos);
		if(index + 1 < sectionPositions.size()) {
			return sectionPositions.get(index + 1);
		}
		return sectionPositions.get(index);
	}
    
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Only a PinnedHeaderListView receives header updates.
		if(view instanceof PinnedHeaderListView){
    		((PinnedHeaderListView)view).updatePinnedHeader(firstVisibleItem);
    	}
	}
	
    public static class ViewHolder{}
}
