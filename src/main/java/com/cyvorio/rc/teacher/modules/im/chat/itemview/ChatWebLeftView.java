/*
 * Left-side web-card item that only supplies its layout; ChatWebBaseItemView does all the binding
 * and click handling.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import android.content.Context;
import android.util.AttributeSet;

import com.cyvorio.rc.teacher.R;

public class ChatWebLeftView extends ChatWebBaseItemView {
    public ChatWebLeftView(Context context) {
        super(context);
    }

    public ChatWebLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatWebLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayout() {
        return R.layout.im_layout_chat_item_web_left;
    }
}
