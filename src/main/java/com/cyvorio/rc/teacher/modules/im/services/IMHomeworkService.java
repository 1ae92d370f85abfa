/*
 * Defines homework messaging for class chat groups. Network operations run asynchronously and
 * report success only through the observer returned by getObserver. The group list and the read
 * records are plain state held by the implementation.
 */
package com.cyvorio.rc.teacher.modules.im.services;

import com.solsabex.framework.service.BaseService;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.rc.teacher.modules.im.IMUIMessage2;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfoBean;

import java.util.List;

public interface IMHomeworkService extends BaseService {

    /**
     * 刷新作业
     */
    void refreshHomeworkList();

    /**
     * 发送作业给班级
     */
    void sendHomeworkMessage(int messageType, String commonId, String classId);

    /**
     * This is the batch form, taking id lists. In the implementation it sends the chat messages
     * itself instead of notifying listeners.
     */
    void sendHomeworkMessageToGroups(int messageType, List<String> commonIds, List<String> classId);

    /**
     * 上报以读状态
     * @param targetId 群组的id
     * @param message 以读的消息
     */
    void reportMessageStatus(String targetId, IMMessage message);

    /**
     * 获取作业读取情况
     */
    void fetchReadResults(String targetId, List<IMUIMessage2> messages);

    void setGroupList(List<GroupInfoBean> list);

    /**
     * Forgets which message ids have already been asked for read results, so the next fetch can
     * include them again.
     */
    void clearReadRecords();

    IMHomeworkObserver getObserver();

    List<GroupInfoBean> getGroupList();

}
