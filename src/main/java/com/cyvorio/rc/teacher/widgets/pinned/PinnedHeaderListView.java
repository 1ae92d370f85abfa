/*
 * ListView that draws three extra views itself over its rows: a section header pinned to the top,
 * an index bar at the right edge and a preview label beside the bar. Each is measured in
 * onMeasure, placed in onLayout and painted after the rows in dispatchDraw. The adapter's scroll
 * callback calls updatePinnedHeader, which asks getHeaderState how to place the header and
 * configureHeader to fill it. Touches go first to the index bar, whose selections return through
 * onIndexSelected to show the label and jump the list.
 */
package com.cyvorio.rc.teacher.widgets.pinned;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;

public class PinnedHeaderListView extends ListView implements IIndexBarFilter {
	/**
	 * Set only in onTouchEvent; true while the index bar claims the touch.
	 */
	boolean previewVisible = false;
	boolean indexBarVisible = true;
	/**
	 * Touch y reported by the index bar, in this list's coordinates, used to centre the preview.
	 */
	float previewY;
    View pinnedHeaderView;
    IPinnedHeader headerAdapter;
    View indexBarView;
    View previewView;
    Context context;
    
    int indexBarMargin;
	
    int pinnedHeaderWidth;
    int pinnedHeaderHeight;
    
    int previewWidth;
    int previewHeight;
    
    int indexBarWidth;
    int indexBarHeight;
    
    boolean headerVisible = false;

    public PinnedHeaderListView(Context context) {
        super(context);
        this.context = context;
        LinearLayout l = new LinearLayout(this.context);
        l.getBaseline();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * The adapter must be a PinnedHeaderAdapter, or the cast throws.
     */
    public void setAdapter(ListAdapter adapter) {
        this.headerAdapter = (PinnedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }
    
    public void setPinnedHeaderView(View view) {
    	 pinnedHeaderView = view;
        
        if (pinnedHeaderView != null) {
            setFadingEdgeLength(0);
        }
    }
    
    public void setIndexBarView(View view){
    	// This margin insets the bar on its right, top and bottom sides in onLayout.
    	indexBarMargin = (int) context.getResources().getDimension(R.dimen.index_bar_view_margin);
    	indexBarView = view;
    }
    
    public void setPreviewView(View view){
    	previewView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeaderView != null) {
        	// Sizes are cached for onLayout and updatePinnedHeader.
        	measureChild(pinnedHeaderView, widthMeasureSpec, heightMeasureSpec);
            pinnedHeaderWidth = pinnedHeaderView.getMeasuredWidth();
            pinnedHeaderHeight = pinnedHeaderView.getMeasuredHeight();
        }
        
        if(indexBarView != null && indexBarVisible){
        	measureChild(indexBarView, widthMeasureSpec, heightMeasureSpec);
        	indexBarWidth = indexBarView.getMeasuredWidth();
        	indexBarHeight = indexBarView.getMeasuredHeight();
        }
        
        if(previewView != null && previewVisible){
        	measureChild(previewView, widthMeasureSpec,
            		heightMeasureSpec);
            previewWidth = previewView.getMeasuredWidth();
            previewHeight = previewView.getMeasuredHeight();
        }
    }
    

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pinnedHeaderView != null) {
			pinnedHeaderView.layout(0, 0, pinnedHeaderWidth, pinnedHeaderHeight);
			// The header is placed again after each layout so its offset matches the current first
			// row.
			updatePinnedHeader(getFirstVisiblePosition());
		}
		if(indexBarView != null && indexBarVisible){
			// Example: width 480, margin 10 and bar width 30 place the bar from x 440 to 470, from
			// y 10 to the height minus 10.
			indexBarView.layout(getMeasuredWidth() - indexBarMargin - indexBarWidth, indexBarMargin,
					getMeasuredWidth() - indexBarMargin, getMeasuredHeight() - indexBarMargin);
		}
		if(previewView != null && previewVisible) {
			// The preview becomes visible only after the bar handled a touch, so indexBarView is
			// set here; y 200 and height 60 give top 170 and bottom 230.
			previewView.layout(indexBarView.getLeft() - previewWidth, (int)previewY - previewHeight/2,
					indexBarView.getLeft(), (int)(previewY - previewHeight/2) + previewHeight);
		}
	}
	
//	设置索引栏的可见性
	public void setIndexBarVisibility(Boolean visible){
		if(visible)
			indexBarVisible = true;
		else
			indexBarVisible = false;
	}
	
	private void setPreviewTextVisibility(Boolean visible){
		if(visible)
			previewVisible = true;
		else
			previewVisible = false;
	}
    
    public void updatePinnedHeader(int firstVisibleItem) {
    	if (pinnedHeaderView == null)
    		return;
    	
    	// Called from layout and from each scroll callback with the first visible position.
    	int headerState = headerAdapter.getHeaderState(firstVisibleItem);
    	
		switch (headerState) {
			case 0:
				headerVisible = false;
				break;
				
			case 1:
				// Moves the header back to the top if a state-2 push left it offset.
				if(pinnedHeaderView.getTop() != 0){
                   pinnedHeaderView.layout(0, 0,
                		   pinnedHeaderWidth, pinnedHeaderHeight);
					
                }
				headerAdapter.configureHeader(pinnedHeaderView,
						firstVisibleItem);
				headerVisible = true;
				break;
							
			case 2:
				int headerTop;
               	View firstView = getChildAt(0);
               	// Example: header 40 tall and first row bottom at 30 give headerTop -10, so the
               	// header is pushed up by 10 pixels.
               	int bottom = firstView.getBottom();
               	int headerHeight = pinnedHeaderView.getHeight();
               
               	if (bottom < headerHeight) {
               		headerTop = (bottom - headerHeight);
               	} else {
               		headerTop = 0;
               	}
                   
               // Layout is redone only when the offset changes.
               if (pinnedHeaderView.getTop() != headerTop) {
                   pinnedHeaderView.layout(0, headerTop,
                		   pinnedHeaderWidth, pinnedHeaderHeight
								+ headerTop);
               }
                   
               headerAdapter.configureHeader(pinnedHeaderView,firstVisibleItem);
               headerVisible = true;
               break;
		}
		
	}
    
    
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Rows are drawn first, then the header, bar and preview, so the preview ends up on top.
		super.dispatchDraw(canvas);
		if (pinnedHeaderView != null && headerVisible) {
			drawChild(canvas, pinnedHeaderView, getDrawingTime());
		}
		if (indexBarView != null && indexBarVisible){
			drawChild(canvas, indexBarView, getDrawingTime());
		}
		if (previewView != null && previewVisible) {
			drawChild(canvas, previewView, getDrawingTime());
		}
	}    
   
    @SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent event) {
    	//判断是否在索引栏上按下的
		if (indexBarView != null && ((IndexBarView) indexBarView).onTouchEvent(event)) {
			setPreviewTextVisibility(true);
			return true;
		} else {
			//没有点中或滑动，则隐藏预览文本
			setPreviewTextVisibility(false);
			return super.onTouchEvent(event);
		}
	}
    
    /**
     * 显示预览文本并跳转到指定位置
     */
	@Override
	public void onIndexSelected(float previewY, int position, String label) {
		this.previewY = previewY;
		if(previewView instanceof TextView) {
            ((TextView)previewView).setText(label);
		}
		// Jumps the list to the section's row.
		setSelection(position);
	}
}
