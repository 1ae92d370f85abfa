/*
 * A ViewFlipper that makes one child per adapter item and cycles through them on a timer with
 * scroll in/out animations. Flip interval and an optional animation duration come from XML
 * attributes. A DataSetObserver on the current adapter rebuilds the children on every data change.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.cyvorio.rc.teacher.R;

public class VerticalScrollLayout extends ViewFlipper {

    private ListAdapter adapter;

    private boolean customAnimDuration = false;
    private int flipInterval = 2000;

    private int animDuration = 500;

    public VerticalScrollLayout(Context context) {
        this(context, null);
    }

    public VerticalScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // Indices 0, 1 and 2 follow the attribute order of the VerticalScrollLayout styleable;
        // with null attrs the defaults apply.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VerticalScrollLayout);
        animDuration = typedArray.getInt(0, animDuration);
        customAnimDuration = typedArray.getBoolean(2, false);
        flipInterval = typedArray.getInt(1, flipInterval);
        typedArray.recycle();
        setFlipInterval(flipInterval);
        Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scroll_in);
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.anim_scroll_out);
        // The animation resources keep their own durations unless the custom flag is set.
        if (customAnimDuration) {
            in.setDuration(animDuration);//animDuration表示动画时间
            out.setDuration(animDuration);//animDuration表示动画时间
        }
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        refreshViews();

    }

    private void refreshViews() {

        // A null or empty adapter returns early, so the old children stay in place and flipping is
        // not changed.
        if (adapter == null || adapter.getCount() == 0) {

            return;
        }

        removeAllViews();

        for (int i = 0; i < adapter.getCount(); ++i) {
            // No convert view is passed, so each rebuild inflates fresh item views.
            View itemView = adapter.getView(i, null, this);
            if (itemView == null) {
                throw new NullPointerException("View can't be null");
            } else {
                addView(itemView);
            }
        }

        // With a single item there is nothing to flip to, so flipping is not started.
        if (adapter.getCount() > 1) {
            startFlipping();
        }
    }

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshViews();
        }

        @Override
        public void onInvalidated() {
            refreshViews();
        }
    };
}
