/*
 * Callback through which NoticeMessageAdapter reports an item's tap or long press with its view,
 * message bean and position.
 */
package com.cyvorio.rc.teacher.modules.communication.notice;

import android.view.View;

import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;

/**
 * 作用：NoticeMessageAdapter的回调
 */
public interface NoticeMessageOnClickListener {

    void onItemViewLongClick(View popupView, NoticeMessageBean message, int position);

    void onItemViewClick(View view, NoticeMessageBean message, int position);

}
