package com.cyvorio.chmodule.widgets.marqueen;

import android.content.Context;
import android.widget.TextView;

/**
 * A simple MarqueeFactory. which holds TextViews
 * 最简单的实现Factory内容view，是一个TextView
 * 通过 {@link #setItems(java.util.List)} 传一个String类型的List
 * 通过 {@link com.cyvorio.chmodule.widgets.marqueen.MarqueeFactory.OnItemClickListener}监听点击事件
 */
public class SimpleMF<E extends CharSequence> extends MarqueeFactory<TextView, E> {

    public SimpleMF(Context mContext) {
        super(mContext);
    }

    /**
     * Called once per item from setItems; style is applied later by the view, not here.
     */
    @Override
    public TextView createView(E data) {
        // Uses the context given to the constructor.
        TextView mView = new TextView(context);
        mView.setText(data);
        return mView;
    }

}
