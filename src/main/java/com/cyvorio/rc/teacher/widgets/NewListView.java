/*
 * ListView that exposes whether it is between a measure pass and the next layout pass, and
 * forwards adapter data changes to an optional listener.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NewListView extends ListView {
    public boolean measuring = false;
    private NewListView.DataChangedListener dataChangedListener;

    public NewListView(Context context) {
        super(context);
    }

    public NewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Set before super so the flag is already true while measuring runs; onLayout clears it
        // before its own super call.
        this.measuring = true;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    protected void handleDataChanged() {
        super.handleDataChanged();
        // Runs after the ListView has handled the change; with no listener set, nothing extra
        // happens.
        if (this.dataChangedListener != null) {
            this.dataChangedListener.onDataChanged();
        }

    }

    public void setDataChangedListener(NewListView.DataChangedListener listener) {
        this.dataChangedListener = listener;
    }

    public interface DataChangedListener {
        void onDataChanged();
    }
}
