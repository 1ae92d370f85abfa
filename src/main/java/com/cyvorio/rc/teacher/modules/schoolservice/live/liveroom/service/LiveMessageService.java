/*
 * Declares the operations of a live room's chat service: sending, paging history, joining and
 * leaving the chat room, silencing, ending and deleting. Results arrive asynchronously through the
 * observer returned by getMessageObserver rather than as return values.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service;

import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.LiveInfo;
import com.cyvorio.rc.teacher.modules.services.callcenter.EMCallCenterService;

public interface LiveMessageService extends EMCallCenterService {
    LiveMessageObserver getMessageObserver();

    /**
     * Selects the route sendMessage2 uses: the chat SDK only, the app server only, or the SDK
     * first and then the server after a successful send.
     */
    public enum SendStrategy {
        ONLY_HUANXIN,
        ONLY_OURSERVER,
        HUANXIN_THEN_ORUSERVER
    }

    void sendMessage2(LiveMessage message, SendStrategy strategy);

    void refreshMessages(boolean up);

    /**
     * The implementation only reports a page to the observer when that page has loaded.
     */
    void loadMessages(boolean onlyNew, boolean refresh, boolean up);

    void setLiveInfo(LiveInfo liveInfo);

    LiveInfo getLiveInfo();

    void joinChatRoom2();

    void leaveChatRoom2();

    void silenceUser(String userId);

    void endLive();

    void deleteMessage(String messageId);

    void startListening();

}
