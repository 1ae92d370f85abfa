/*
 * Marker type for notice row views; it declares no methods.
 */
package com.cyvorio.rc.teacher.modules.communication.notice.adapter;

import com.cyvorio.rc.teacher.modules.beans.NoticeMessageBean;

public interface INoticeMessageItemView<T extends NoticeMessageBean> {


}
