/*
 * Callback for taps on a member entry in class group management.
 */
package com.cyvorio.rc.teacher.modules.im.chat;

import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupInfoList;

/**
 * 班群管理中成员状态点击接口
 */

public interface GroupManagerMemberItemClickListener {
    void onMemberClick(OnLineIMChatGroupInfoList.MemberInfo infoList);
}
