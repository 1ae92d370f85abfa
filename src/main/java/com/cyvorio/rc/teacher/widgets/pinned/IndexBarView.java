/*
 * Vertical label strip drawn beside a PinnedHeaderListView that turns touches into list jumps.
 * setup stores the rows and section positions, loads margin, colour and text size, and registers
 * the list as the filter. onDraw spaces one label per section evenly between the margins. A touch
 * inside the strip picks the slot under the finger and passes that section's list position to the
 * filter.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvorio.rc.teacher.R;

import java.util.List;

public abstract class IndexBarView extends View {
//	省
	List items;
	
//	每个省的拼音首字母及其在省中的位置
	public List<Integer> sections;
    Context context;
	Paint paint;
    boolean touching = false;
    int selectedIndex = -1;
    float touchY;

    IIndexBarFilter filter;
    float margin;

    public IndexBarView(Context context) {
    	super(context);
    	this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    }

    public IndexBarView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.context = context;
    }

	/**
	 * Receives a list position taken from sections, not a slot number.
	 */
	public abstract String getSectionName(int index);
	
	/**
	 * Must run before the view is drawn or touched, since paint, margin and filter are set only
	 * here.
	 */
	public void setup(PinnedHeaderListView listView, List items, List<Integer> sections){
    	this.items = items;
    	this.sections = sections;
    	filter = listView;
    	
		margin = context.getResources().getDimension(R.dimen.index_bar_view_margin);
		paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.black));
		paint.setAntiAlias(true);
		paint.setTextSize(context.getResources().getDimension(R.dimen.index_bar_view_text_size));
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn for zero or one section.
		if(sections != null && sections.size() > 1){
			// Example: height 500, margin 10 and 24 sections give 20-pixel slots; offsetY centres
			// the text height within each slot.
			float itemHeight = (getMeasuredHeight() - margin * 2)
					/ (float) sections.size();
			float offsetY = (itemHeight - (paint.descent() - paint.ascent())) / 2f;
			//逐个绘制每个字母
			for (int i = 0; i < sections.size(); i++) {
				float offsetX = (getMeasuredWidth() - paint.measureText(getSectionName(sections.get(i)))) / 2f;
				canvas.drawText(getSectionName(sections.get(i)), offsetX, margin + i
						* itemHeight + offsetY + paint.descent(), paint);
			}
		}
		super.onDraw(canvas);
	}
	
	boolean isInside(float x, float y) {
        // Events arrive in the parent list's coordinates, hence the comparison with getLeft and
        // getTop.
        return x >= getLeft() && y >= getTop()
                && y <= getTop() + getMeasuredHeight();
    }
    
    void updateSelection(float y) {
    	touchY = y;
        // Example: touch y 230, top 10, margin 10 and 20-pixel slots give (230-10-10)/20 = 10.5,
        // truncated to slot 10; out-of-range slots select nothing.
        selectedIndex = (int) ((touchY - getTop() - margin) / ((getMeasuredHeight() - 2 * margin) / sections.size()));
        if (selectedIndex >= 0 && selectedIndex < sections.size()) {
        	int position = sections.get(selectedIndex);
            filter.onIndexSelected(touchY, position, getSectionName(position));
        }
    }
    
    /**
     *点击或滑动以选择按项目跳转
     */
	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
		// True is returned only for a down or move inside the strip; the list uses that result to
		// show or hide its preview.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isInside(event.getX(), event.getY())) {
					touching = true;
					updateSelection(event.getY());
					return true;
				}
				selectedIndex = -1;
				return false;
			case MotionEvent.ACTION_UP:
				if (touching) {
					touching = false;
					selectedIndex = -1;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touching) {
					if (isInside(event.getX(), event.getY())) {
						updateSelection(event.getY());
						return true;
					}
					selectedIndex = -1;
					return false;
				}
		}
		return false;
	}
}
