/*
 * Contract that each chat row implements to show one LiveMessage at a list position.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.itemview;

import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;

public interface IChatItemView {


    public void bindMessage(LiveMessage message,int position);
}
