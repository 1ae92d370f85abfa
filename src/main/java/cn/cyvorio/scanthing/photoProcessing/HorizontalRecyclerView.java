/*
 * Extends RecyclerView to report which child is first on screen once a scroll comes to rest. When
 * the scroll goes idle, onScrollStateChanged checks whether the first attached child differs from
 * the one last reported; if it does, the listener gets that view and its adapter position. A flag
 * set through setIsScrollStateChanged suppresses the report, and onTouchEvent clears the flag when
 * a finger lifts, so the next user-driven scroll reports again.
 */
package cn.cyvorio.scanthing.photoProcessing;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solsabex.framework.clientlog.LogUtil;

public class HorizontalRecyclerView extends RecyclerView {

    private OnItemScrollChangeListener scrollListener;
    private View currentView;
    /**
     * When true, the next idle state is not reported; it is cleared on ACTION_UP.
     */
    private boolean scrollStateChanged = false;

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    public void setIsScrollStateChanged(boolean isChanged) {
        this.scrollStateChanged = isChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if(e.getAction() == MotionEvent.ACTION_UP) {
            // Clearing here, before the scroll settles to idle, means a drag or fling by the user
            // is reported.
            scrollStateChanged = false;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        LogUtil.d("qifa", "mIsScrollStateChanged: " + scrollStateChanged);
        switch (state) {
            case SCROLL_STATE_IDLE:
                if (!scrollStateChanged) {
                    // getChildAt(0) is the first child attached to this view, taken as the current
                    // item.
                    View newView = getChildAt(0);
                    LogUtil.d("qifa", "newView: " + newView + ",mCurrentView: " + currentView);
                    // Skips the callback while the same view object is still first, so repeated
                    // idle states without movement do not fire again.
                    if (scrollListener != null && newView != null && newView != currentView) {
                        currentView = newView;
                        scrollListener.onItemScrolled(currentView, getChildAdapterPosition(currentView));
                        LogUtil.d("qifa", "getChildAdapterPosition(mCurrentView): " + getChildAdapterPosition(currentView));
                    }
                }
                break;
        }
    }


    public interface OnItemScrollChangeListener {
        void onItemScrolled(View view, int position);
    }
}
