/*
 * Contract for a chat list item: bind one message, given the previous message, its position and a
 * click listener.
 */
package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;

/**
 * 聊天Item的接口
 * 
 */
public interface IChatItemView<T extends IMUIMessage> {

    void bindMessage(T message, IMUIMessage prevMessage, int position, ChatOnClickListener listener);

}
