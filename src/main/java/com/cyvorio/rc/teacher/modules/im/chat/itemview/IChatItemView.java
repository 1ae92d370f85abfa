package com.cyvorio.rc.teacher.modules.im.chat.itemview;

import com.cyvorio.im.immessage.IMUIMessage;

/**
 * 聊天Item的接口
 * 
 */
public interface IChatItemView<T extends IMUIMessage> {

}
