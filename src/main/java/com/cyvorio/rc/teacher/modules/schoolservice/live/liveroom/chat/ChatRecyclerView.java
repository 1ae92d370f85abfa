/*
 * A RecyclerView for chat that applies the same visual setup from each of its three constructors,
 * so it gets the same settings whether it is inflated from XML or created in code.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

//关闭边缘渐隐, 滚动条自动淡出
public class ChatRecyclerView extends RecyclerView {

    public ChatRecyclerView(Context context) {
        super(context);
        setupView();
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    private void setupView() {
        // A fading-edge length of 0 removes the shading at the top and bottom edges of the list.
        setFadingEdgeLength(0);
        setScrollbarFadingEnabled(true);
    }

}
