/*
 * Connects a live room's Hyphenate chat room to the app's own server and reports every result
 * through one LiveMessageObserver. setLiveInfo must come first, because most operations return at
 * once while liveInfo is null. startListening registers the SDK listener, and joinChatRoom2 starts
 * a member-count poll on the main looper. loadMessages pages history into the shared messages
 * vector on a background thread, and releaseAll undoes this state. Silence, end and delete are
 * each sent both as a chat-room CMD message and as a POST to the server.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveMessageUtil;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.LiveInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.bean.OnlineLiveMessageListInfo;
import com.cyvorio.rc.teacher.modules.services.callcenter.EMCallCenterServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LiveMessageServiceImpl extends EMCallCenterServiceImpl implements LiveMessageService {
    /**
     * This is the single observer handed out by getMessageObserver, so anything registered on it
     * receives every event from this service.
     */
    private LiveMessageObserver observer = new LiveMessageObserver();
    /**
     * This is the paged history cache. onlyNew loads prepend at index 0 and take the first
     * element's id as their cursor, while other loads append and take the last element's id.
     */
    private Vector<LiveMessage> messages = new Vector<>();
    private LiveInfo liveInfo;
    /**
     * Holds the cursor of the last successful load, shared by both directions. If a page comes
     * back empty, the next load computes the same cursor, matches this value and is skipped.
     */
    private String lastMessageId;
    /**
     * Loads hold this lock, so two background loads never read the same cursor and add the same
     * page twice.
     */
    private Object lock = new Object();

    /**
     * This handler runs on the main looper. A message with what == 1 fetches the member count and
     * then re-posts itself 10000 ms later, so the poll repeats until releaseAll removes the
     * pending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                fetchMemberCount();
                handler.sendEmptyMessageDelayed(1, 10000);
            }
        }
    };

    /**
     * Ordinary chat-room messages are converted with the current room id and sent to listeners as
     * history messages, not through notifyMessageReceived. They are dropped once liveInfo is
     * cleared.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            if (liveInfo == null) return;
            observer.notifyHistoryMessages(LiveMessageUtil.fromEMMessages(messages, liveInfo.chatRoomId));
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            String action;
            for (int i = 0; i < messages.size(); i++) {
                EMMessage message = messages.get(i);
                // The cast assumes every message in this callback carries a CMD body.
                action = ((EMCmdMessageBody) message.getBody()).action();
                LogUtil.d("jwd", "onCmdMessageReceived action=" + action);
                if ("endLive".equals(action)) {
                    observer.notifyLiveEnded();
                }
                // Each action is tested on its own. A silence command notifies only the device
                // whose current user matches silenceUserId, so other members ignore it.
                if ("silence".equals(action)) {
                    try {
                        String silenceUserId = message.getStringAttribute("silenceUserId");
                        if (silenceUserId.equals(EMClient.getInstance().getCurrentUser())) {
                            observer.notifySilenced(true);
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                if ("deleteMessage".equals(action)) {
                    try {
                        String messageId = message.getStringAttribute("deleteMessageId");
                        observer.notifyMessageDeleted(messageId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
        }
    };


    /**
     * 设置直播信息
     */
    @Override
    public void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }

    @Override
    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    private boolean hasLiveInfo() {
        if (this.liveInfo == null) return false;
        return true;
    }


    /**
     * Any exception from the SDK is logged and swallowed, so a failed registration shows up only
     * as no incoming messages.
     */
    @Override
    public void startListening() {
        try {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        } catch (Exception e) {
            LogUtil.d("init failed");
        }
    }

    /**
     * 加入聊天室
     */
    @Override
    public void joinChatRoom2() {
        if (!hasLiveInfo()) return;
        EMClient.getInstance().chatroomManager().joinChatRoom(liveInfo.chatRoomId, new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                handleChatRoom((EMChatRoom) value);
            }

            // On a successful join the observer is told first, then sendEmptyMessage(1) runs the
            // first member-count fetch without delay and starts the 10-second repeat.
            public void handleChatRoom(EMChatRoom room) {
                observer.notifyChatRoomJoined(room);
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                observer.notifyError(errorCode, errorMessage);
            }
        });
    }

    /**
     * 离开聊天室
     */
    @Override
    public void leaveChatRoom2() {
        if (!hasLiveInfo()) return;
        // Leaving does not touch the handler, so the member-count poll keeps running until
        // releaseAll clears it.
        EMClient.getInstance().chatroomManager().leaveChatRoom(liveInfo.chatRoomId);
    }

    /**
     * The fetched room's member count goes to onMemberCountChanged, not onOnlineCountChanged.
     * Fetch errors are ignored, and the next poll simply tries again.
     */
    public void fetchMemberCount() {
        if (!hasLiveInfo()) return;
        EMClient.getInstance().chatroomManager().asyncFetchChatRoomFromServer(liveInfo.chatRoomId, new EMValueCallBack() {
            @Override
            public void onSuccess(Object value) {
                handleChatRoom((EMChatRoom) value);
            }

            public void handleChatRoom(EMChatRoom room) {
                int count = room.getMemberCount();
                observer.notifyMemberCountChanged(count);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * The network call runs on a new thread, because DataAcquirer.get returns its result
     * synchronously. For example, with an empty cache the cursor is "" and the count is 0. After a
     * page whose first element is "m9", the next onlyNew call sends cursor "m9" with a count of
     * 50. reset forces the "" cursor and count 0 but does not clear the cache, so the new page is
     * still added to what is held.
     */
    @Override
    public void loadMessages(final boolean onlyNew, final boolean reset, final boolean isUp) {
        if (!hasLiveInfo()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    int count = 0;
                    String lastId = "";
                    if (onlyNew) {
                        lastId = "";
                        if (messages.size() > 0 && !reset) {
                            lastId = messages.get(0).messageId;
                            count = 50;
                        }
                        // An empty cursor is never skipped, so first loads and reset loads always
                        // go out.
                        if (!TextUtils.isEmpty(lastMessageId) && lastMessageId.equals(lastId))
                            return;
                        // liveInfo is checked again inside the thread because releaseAll can null
                        // it after the outer check, and the URL needs roleId.
                        if (liveInfo == null || TextUtils.isEmpty(liveInfo.roleId)) return;
                        String url = OnlineServices.getLiveHistoryListUrl(liveInfo.roleId, lastId, count, true);
                        LogUtil.d("jwd", "up url=" + url);
                        DataAcquirer<OnlineLiveMessageListInfo> acquirer = new DataAcquirer<OnlineLiveMessageListInfo>();
                        OnlineLiveMessageListInfo result = acquirer.get(url, new OnlineLiveMessageListInfo());
                        // A failed request changes nothing and notifies no one, so the same cursor
                        // can be retried.
                        if (result.isAvailable()) {
                            lastMessageId = lastId;
                            messages.addAll(0, result.messageList);
                            observer.notifyMessagesLoaded(result.messageList, reset, isUp);
                        }
                    } else {
                        lastId = "";
                        if (messages.size() > 0 && !reset) {
                            lastId = messages.get(messages.size() - 1).messageId;
                            count = 50;
                        }
                        if (!TextUtils.isEmpty(lastMessageId) && lastMessageId.equals(lastId))
                            return;
                        if (liveInfo == null || TextUtils.isEmpty(liveInfo.roleId)) return;
                        String url = OnlineServices.getLiveHistoryListUrl(liveInfo.roleId, lastId, count, false);
                        LogUtil.d("jwd", "down url=" + url);
                        DataAcquirer<OnlineLiveMessageListInfo> acquirer = new DataAcquirer<OnlineLiveMessageListInfo>();
                        OnlineLiveMessageListInfo result = acquirer.get(url, new OnlineLiveMessageListInfo());
                        if (result.isAvailable()) {
                            lastMessageId = lastId;
                            messages.addAll(result.messageList);
                            observer.notifyMessagesLoaded(result.messageList, reset, isUp);
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public void refreshMessages(boolean up) {
        // up selects the onlyNew direction. Refreshes never reset, and they always report isUp as
        // false.
        loadMessages(up, false, false);
    }


    @Override
    public void sendMessage2(final LiveMessage message, SendStrategy strategy) {
        if (!hasLiveInfo()) return;
        // The SDK's id and timestamp are copied onto the message before it is shown. The local
        // echo through notifyMessageReceived, the later sent or failed event, and any deletion can
        // then all refer to the same id.
        final EMMessage emMessage = LiveMessageUtil.toEMMessage(message);
        message.messageId = emMessage.getMsgId();
        LogUtil.d("jwd", "message send before id=" + message.messageId);
        message.timeStamp = emMessage.getMsgTime() + "";

        observer.notifyMessageReceived(message);

        switch (strategy) {
            case ONLY_HUANXIN:
                sendWithCallback(emMessage, new SimpleEMCallback() {
                    @Override
                    public void onSuccess() {
                        message.messageId = emMessage.getMsgId();
                        observer.notifyMessageSent(message);
                    }

                    @Override
                    public void onError(int code, String error) {
                        observer.notifyMessageSendFailed(message);
                    }
                });
                break;
            case ONLY_OURSERVER:
                // ONLY_OURSERVER uploads on a new thread because uploadMessage blocks. It never
                // reports sent or failed to the observer.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadMessage(emMessage);
                    }
                }).start();
                break;
            case HUANXIN_THEN_ORUSERVER:
                sendWithCallback(emMessage, new SimpleEMCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("jwd", "message send success id=" + emMessage.getMsgId());
                        message.messageId = emMessage.getMsgId();
                        observer.notifyMessageSent(message);
                        // The upload happens only after the SDK reports success, inside its
                        // callback, and its result is ignored.
                        uploadMessage(emMessage);
                    }

                    @Override
                    public void onError(int code, String error) {
                        super.onError(code, error);
                        observer.notifyMessageSendFailed(message);
                    }
                });
                break;
        }
    }

    /**
     * The CMD message reaches every room member, and each client silences itself when the id
     * matches its own user. The server POST runs on a new thread, and its result is ignored.
     */
    @Override
    public void silenceUser(final String userId) {
        if (!hasLiveInfo()) return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody body = new EMCmdMessageBody("silence");
        message.setTo(liveInfo.chatRoomId);
        message.setAttribute("silenceUserId", userId);
        message.addBody(body);
        EMClient.getInstance().chatManager().sendMessage(message);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String silenceLiveUrl = OnlineServices.silenceLiveUrl();
                ArrayList<KeyValuePair> infos = new ArrayList<>();
                infos.add(new KeyValuePair("liveId", liveInfo.roleId));
                infos.add(new KeyValuePair("userId", userId));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                acquirer.post(silenceLiveUrl, infos, new BaseObject());
            }
        }).start();
    }

    /**
     * Listeners here learn of the end only when the server POST reports success, even though the
     * CMD message has already gone to the room.
     */
    @Override
    public void endLive() {
        if (!hasLiveInfo()) return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody body = new EMCmdMessageBody("endLive");
        message.setTo(liveInfo.chatRoomId);
        message.addBody(body);
        EMClient.getInstance().chatManager().sendMessage(message);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String endLiveUrl = OnlineServices.endLiveUrl();
                ArrayList<KeyValuePair> infos = new ArrayList<>();
                infos.add(new KeyValuePair("liveId", liveInfo.roleId));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                BaseObject result = acquirer.post(endLiveUrl, infos, new BaseObject());
                if (result.isAvailable()) {
                    observer.notifyLiveEnded();
                }
            }
        }).start();
    }

    /**
     * Locally, the deletion is reported only when the CMD message sends successfully, and send
     * errors are ignored. Other members learn of it through the deleteMessage action in
     * onCmdMessageReceived. The server POST result is ignored.
     */
    @Override
    public void deleteMessage(final String messageId) {
        if (!hasLiveInfo()) return;
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.ChatRoom);
        EMCmdMessageBody body = new EMCmdMessageBody("deleteMessage");
        message.setTo(liveInfo.chatRoomId);
        message.setAttribute("deleteMessageId", messageId);
        message.addBody(body);
        message.setMessageStatusCallback(new com.hyphenate.helpdesk.callback.Callback() {

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onSuccess() {
                observer.notifyMessageDeleted(messageId);
            }

        });
        EMClient.getInstance().chatManager().sendMessage(message);

        new Thread(new Runnable() {
            @Override
            public void run() {
                String revokeLiveMessage = OnlineServices.revokeLiveMessageUrl();
                ArrayList<KeyValuePair> infos = new ArrayList<>();
                infos.add(new KeyValuePair("liveId", liveInfo.roleId));
                infos.add(new KeyValuePair("messageId", messageId));
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<BaseObject>();
                acquirer.post(revokeLiveMessage, infos, new BaseObject());
            }
        }).start();
    }

    @Override
    public LiveMessageObserver getMessageObserver() {
        return observer;
    }

    /**
     * 向自己的服务器保存一份消息
     */
    private void uploadMessage(EMMessage message) {
        if (!hasLiveInfo()) return;
        String url = null;
        ArrayList<KeyValuePair> infos = new ArrayList<>();
        KeyValuePair roleIdPair = new KeyValuePair("liveId", liveInfo.roleId);
        KeyValuePair messagePair = new KeyValuePair("message", LiveMessageUtil.toJson(message));
        infos.add(roleIdPair);
        infos.add(messagePair);
        String rewardType = message.getStringAttribute("type", "");
        if ("reward_coin".equals(rewardType)) {
            String rewardCount = message.getStringAttribute("reward_value", "");
            KeyValuePair coinCountPair = new KeyValuePair("coinCount", rewardCount);
            infos.add(coinCountPair);
            url = OnlineServices.rewardLiveCoinUrl();
        } else {
            url = OnlineServices.uploadLiveCourseUrl();
        }
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
        acquirer.post(url, infos, new BaseObject());

    }

    /**
     * The SDK listener is removed first so no new chat events arrive during teardown. Clearing the
     * cache and cursor makes the next load start from the "" cursor. Removing the handler's
     * messages stops the poll, and nulling liveInfo turns the guarded methods into no-ops until
     * setLiveInfo is called again.
     */
    @Override
    public void releaseAll() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        observer.clearListeners();
        messages.clear();
        lastMessageId = null;
        handler.removeCallbacksAndMessages(null);
        liveInfo = null;
    }

    private void sendWithCallback(EMMessage message, EMCallBack callBack) {
        // The callback is attached before sending so that it is in place for the SDK's status
        // callbacks on this message.
        message.setMessageStatusCallback(callBack);
        EMClient.getInstance().chatManager().sendMessage(message);
    }
}
