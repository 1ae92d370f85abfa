/*
 * Builds one view per data item for a MarqueeView and tells it when the items change. Subclasses
 * supply createView, and setItems turns each item into a view. Each view is tagged with a
 * ViewHolder that holds the view, the item and its index, and its clicks go to the item listener.
 * attachView registers a single MarqueeView as an Observer, and after that each setItems call
 * sends it "UPDATE_DATA". Items set before attaching are only kept in the views list.
 */
package com.cyvorio.chmodule.widgets.marqueen;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * Factory: 用于给{@link com.cyvorio.chmodule.widgets.marqueen.MarqueeView}提供View
 * 内部维护者 List<View> views 集合。
 */
public abstract class MarqueeFactory<T extends View, E> extends Observable {

    protected List<T> views;
    protected List<E> data;
    protected Context context;
    private OnItemClickListener onItemClickListener;
    private MarqueeView marqueeView;

    public MarqueeFactory(Context context) {
        this.context = context;
    }

    /**
     * Before the first setItems call views is null, so callers get an empty list instead of null.
     */
    protected List<T> getViews() {
        return views != null ? views : Collections.<T>emptyList();
    }

    public void setItems(List<E> data) {
        // A null list is ignored, and the previous items and views stay in place.
        if (data == null) return;
        this.data = data;
        // Each call builds a new list, so earlier views are dropped, not reused.
        views = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            final E dataItem = data.get(i);
            T view = createView(dataItem);
            view.setTag(new ViewHolder<>(view, dataItem, i));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (onItemClickListener != null) {
                        // The tag set above carries the item and its index; for example, the third
                        // item gives position 2.
                        onItemClickListener.onItemClick((ViewHolder<T, E>) v.getTag());
                    }
                }
            });
            views.add(view);
        }
        notifyDataChanged();
    }

    protected abstract T createView(E data);

    private boolean isAttached() {
        return marqueeView != null;
    }

    protected void attachView(MarqueeView marqueeView) {
        // A factory serves only one MarqueeView, and a second attach throws even when it passes
        // the same view.
        if (isAttached())
            throw new IllegalStateException(String.format("The %s has been attached to the %s!",
                    this.toString(), this.marqueeView.toString()));
        this.marqueeView = marqueeView;
        addObserver(marqueeView);
    }

    //---------------------对marqueeView提供的方法---------------------

    private void notifyDataChanged() {
        if (isAttached()) {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers("UPDATE_DATA");
        }
    }

    //---------------------itemView点击事件---------------------

    public void setOnItemClickListener(OnItemClickListener<T, E> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<V extends View, E> {
        void onItemClick(ViewHolder<V, E> viewHolder);
    }

    public static class ViewHolder<V extends View, P> {
        public V view;
        public P data;
        public int position;

        public ViewHolder(V view, P data, int position) {
            this.view = view;
            this.data = data;
            this.position = position;
        }
    }

}
