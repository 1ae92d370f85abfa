/*
 * Wraps the Hyphenate chat client as an IMService. init2 configures the client and registers the
 * connection and group listeners; login2 then signs in, and initChatData loads groups and
 * conversations and attaches the message and conversation listeners. SDK events reach the
 * listeners and become calls on one shared IMMessageObserver, which the senders picked by
 * sendMessage also receive. reloadConversations rebuilds the conversations list from the SDK's
 * group and single chats plus the loadedConversations filled by ConversationFetchCallback, and
 * sortConversations orders it. The app key and push settings come from getToken, getDeviceId and
 * getAccount.
 */
package com.cyvorio.im;

import android.app.Application;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.exceptions.HyphenateException;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.im.cache.IMProfileCache;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.IMProfileTable;
import com.cyvorio.im.immessage.IMCMDMessage;
import com.cyvorio.im.immessage.IMCmdRevokeMessage;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMImageMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMMessageUtil;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMSystemMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.im.sender.IMCMDMessageSender;
import com.cyvorio.im.sender.IMImageMessageSender;
import com.cyvorio.im.sender.IMSystemMessageSender;
import com.cyvorio.im.sender.IMTxtMessageSender;
import com.cyvorio.im.sender.IMVideoMessageSender;
import com.cyvorio.im.sender.IMVoiceMessageSender;
import com.cyvorio.im.utils.HMSPushHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMServiceImpl implements IMService {

    /**
     * True after setNotificationEnabled(false). sendMessage then marks outgoing messages to ignore
     * notifications instead of forcing them.
     */
    private boolean ignoreNotification;
    private String userName;
    private IMMessageObserver observer = new IMMessageObserver();
    /**
     * Retry budget for login2. Each error with a retryable code decrements it, and a retry happens
     * while the decremented value is at least 0, so a budget of 10 allows ten retries (values 9
     * down to 0). setOnline resets it.
     */
    private int loginRetriesLeft = 10;
    /**
     * Merged view that reloadConversations clears and refills on every reload, then orders with
     * sortConversations.
     */
    private List<IMConversation> conversations = Collections.synchronizedList(new ArrayList<IMConversation>());
    /**
     * Conversations fetched from the server. ConversationFetchCallback.onSuccess replaces this
     * list whole, and each reload merges it into conversations.
     */
    private List<IMConversation> loadedConversations = Collections.synchronizedList(new ArrayList<IMConversation>());

    /**
     * Static accessors let ConversationFetchCallback reach the observer and the loaded list without public
     * getters.
     */
    static IMMessageObserver getObserver(IMServiceImpl service) {
        return service.observer;
    }

    static List<IMConversation> getLoadedConversations(IMServiceImpl service) {
        return service.loadedConversations;
    }

    @Override
    public final void init2(Application context){
        // checkConfig only logs warnings, so initialization goes on even with an empty app key or
        // push id.
        checkConfig();
        EMOptions emOptions = new EMOptions();
        emOptions.setAppKey(getToken());
        emOptions.setAcceptInvitationAlways(false);
        // With auto-login off, the client stays signed out after init until login2 runs.
        emOptions.setAutoLogin(false);
        emOptions.setMipushConfig(getDeviceId(), getAccount());      // 这个方法只用在小米推送中
        EMClient.getInstance().init(context, emOptions);
        EMClient.getInstance().setDebugMode(true);
        // This connection listener only logs. Group events reach observers through
        // groupChangeListener.
        EMClient.getInstance().addConnectionListener(
                connectionListener);
        EMClient.getInstance().groupManager().addGroupChangeListener(groupChangeListener);
        //初始化推送服务
        HMSPushHelper.getInstance().init(context);
        LogUtil.d("imService", "init success");
    }

    /**
     * Needs both a login the SDK has recorded and a live connection. A stored login that is
     * offline counts as not logged in, so login2 signs in again.
     */
    public boolean isLoggedIn2(){
        return EMClient.getInstance().isLoggedInBefore()
                && EMClient.getInstance().isConnected();
    }

    @Override
    public final void login2(final String userName,final String password){
        // userName is stored before any check, so getUserId returns it even when the login is
        // skipped for empty credentials or fails.
        this.userName = userName;
        LogUtil.d("imService","login() userName="+userName);
        // When already signed in and connected, only the chat data and listeners are reloaded,
        // with no new login request and no password check.
        if (isLoggedIn2()) {
            initChatData();
            return;
        }

        // An empty user name or password ends the call silently; no callback or observer event is
        // raised.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }

        //环信登录
        EMClient.getInstance().login(userName, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtil.d("imService","登录聊天服务器成功！userName="+userName);
                // On success, initChatData loads the data and sends dispatchConnected to
                // observers.
                initChatData();
            }

            @Override
            public void onProgress(int progress, String status) {
                LogUtil.d("imService","登录聊天服务器中 progress="+progress+",status="+status);
            }

            @Override
            public void onError(int code, final String message) {
                LogUtil.d("imService","登录聊天服务器失败！message="+message+",code="+code+",mTryLoginTimes="+loginRetriesLeft);
                // 仅对这些错误码重试登录
                switch (code) {
                    case 301:
                    case 302:
                    case 303:
                    case 305:
                    case 401:
                        // Example: on the first error the budget drops from 10 to 9, which is at
                        // least 0, so a retry runs. Once it reaches -1, no retries are made until
                        // setOnline resets it.
                        if (--loginRetriesLeft >= 0) {
                            login2(userName, password);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Any conversation change reported by the SDK reaches the observer as dispatchDisconnected.
     */
    private final EMConversationListener conversationListener = new EMConversationListener() {
        @Override
        public void onCoversationUpdate() {
            observer.dispatchDisconnected();
        }
    };

    /**
     * Each call adds the message listener again; the conversation listener is removed before it
     * is added, so it is registered only once.
     */
    private void initChatData(){
        // Groups and conversations are loaded into the SDK before the listeners are attached and
        // before observers get dispatchConnected.
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().chatManager().removeConversationListener(conversationListener);
        EMClient.getInstance().chatManager().addConversationListener(conversationListener);
        observer.dispatchConnected();
    }

    /**
     * Rebuilds conversations in three passes: SDK group chats appended, then server-loaded
     * conversations each put at the front unless already present, then SDK single chats appended.
     * The final sortConversations decides the order. Shares the instance lock with
     * sortConversations.
     */
    final synchronized void reloadConversations() {
        EMClient.getInstance().chatManager().loadAllConversations();

        final List<EMConversation> groupConversations = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.GroupChat);
        final List<EMConversation> singleConversations = EMClient.getInstance().chatManager().getConversationsByType(EMConversation.EMConversationType.Chat);

        conversations.clear();
        LogUtil.e("xhw", "*********** start item unreadcount " + groupConversations.size());
        if (groupConversations != null && groupConversations.size() > 0) {
            for (int i = 0; i < groupConversations.size(); i++) {
                EMConversation item = groupConversations.get(i);
                LogUtil.e("xhw", "item unreadcount=" + item.getUnreadMsgCount());
                //创建会话对象并保存到集合中
                IMConversation conversation = new IMConversation(item.conversationId(), true);
                conversations.add(conversation);
            }
        }

        //处理从服务器拉取的对话
        if (loadedConversations != null && loadedConversations.size() > 0) {
            for (IMConversation conversation : loadedConversations) {
                // Presence is decided by IMConversation's equals, through contains and indexOf. On
                // a match the existing entry stays, and takes the fetched extInfo only when its
                // own is empty.
                if (!conversations.contains(conversation)) {
                    // Inserting at index 0 puts fetched conversations in front in reverse fetch
                    // order: fetching A then B gives B, A, then the groups. Collections.sort is
                    // stable, so this order survives among entries that compare equal.
                    conversations.add(0, conversation);
                } else {
                    IMConversation queried = conversations.get(conversations.indexOf(conversation));
                    if (TextUtils.isEmpty(queried.extInfo))
                        queried.extInfo = conversation.extInfo;
                }
            }
        }

        // Single chats are appended with no duplicate check, unlike the fetched conversations.
        if (singleConversations != null) {
            for (int i = 0; i < singleConversations.size(); i++) {
                EMConversation item = singleConversations.get(i);
                IMConversation conversation = new IMConversation(item.conversationId());
                conversations.add(conversation);
            }
        }
        LogUtil.e("imService", "loadAllConversation size=" + conversations.size());
        sortConversations();
    }

    /**
     * Top conversations come first, and each part is ordered by last message time, newest first.
     * Example: a top chat with an old message still precedes a non-top chat with a newer one. The
     * sort is stable, so ties keep the insertion order from reloadConversations.
     */
    public final synchronized void sortConversations()  {
        Collections.sort(conversations, new Comparator() {

            @Override
            public int compare(Object o1, Object o2) {
                return compareConversations((IMConversation) o1, (IMConversation) o2);
            }

            public int compareConversations(IMConversation conversation1, IMConversation conversation2) {
                if (conversation1.isTop() && conversation2.isTop()) {
                    return compareByActivity(conversation1, conversation2);
                } else if (conversation1.isTop() && !conversation2.isTop()) {
                    return -1;
                } else if (!conversation1.isTop() && conversation2.isTop()) {
                    return 1;
                }
                return compareByActivity(conversation1, conversation2);
            }
        });
    }

    /**
     * Conversations with no last message sort after ones that have one. When both have none they
     * compare as equal.
     */
    private int compareByActivity(IMConversation conversation1, IMConversation conversation2) {
        IMUIMessage msg1 = conversation1.getLastMessage();
        IMUIMessage msg2 = conversation2.getLastMessage();
        if (msg1 == null) {
            if (msg2 == null)
                return 0;
            return 1;
        } else {
            if (msg2 == null)
                return -1;
            // The arguments are swapped to sort newest first. Example: with times 200 for the
            // first and 100 for the second, Long.compare(100, 200) is -1, so the conversation at
            // 200 comes first.
            return Long.compare(msg2.getMsgTime(), msg1.getMsgTime());
        }
    }

    EMConnectionListener connectionListener = new EMConnectionListener(){
        @Override
        public void onConnected() {
            LogUtil.d("imService","onConnected()");
        }

        @Override
        public void onDisconnected(int error) {
            LogUtil.d("imService","onDisConnected() reson="+error);
        }
    };

    private EMMessageListener messageListener = new EMMessageListener(){
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            final List<IMUIMessage> imMessages = IMMessageUtil.fromEMMessageList(messages);
            for(int i=0; i<imMessages.size(); i++){
                IMMessage msg = imMessages.get(i);
                // Each message whose sender has no stored profile starts a profile fetch. The
                // check runs per message, so a sender with several messages in the batch is
                // checked once per message.
                if(!IMProfileFetcher.getInstance().hasProfile(msg.getFrom())){
                    IMProfileFetcher.getInstance().fetchProfile(msg.getFrom());
                }
            }
            String firstMessageText = imMessages.get(0).toString();
            LogUtil.d("imService","onMessageReceived messages.get(0)="+firstMessageText);
            // Observers get the whole converted batch. Only when isLoggedIn() returns true is the
            // first message of the batch also passed, alone, to dispatchMessageRead.
            observer.dispatchMessagesReceived(imMessages);
            if(imMessages.size() > 0 && isLoggedIn())
            {
                LogUtil.d("imService","onShowPush "+firstMessageText);
                observer.dispatchMessageRead(imMessages.get(0));
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for(int i=0; i<messages.size(); i++){
                EMMessage emMessage = messages.get(i);
                // A missing action attribute reads as an empty string.
                String action = emMessage.getStringAttribute("action", "");
                if("action_revoke".equals(action)){
                    IMCmdRevokeMessage cmdMessage = new IMCmdRevokeMessage(emMessage);
                    String uuid = cmdMessage.getRevokeMessageId();
                    // getConversation can return null for an unknown target id; the revoke is
                    // skipped then.
                    EMConversation revokeConversation = EMClient.getInstance().chatManager().getConversation(cmdMessage.getConversationId());
                    if (revokeConversation != null) {
                        // The revoked message is looked up by the id the command carries and
                        // marked through IMUIMessage.revokeMessage. Then the command message
                        // itself is removed from the conversation.
                        EMMessage messageRevoke = revokeConversation.getMessage(uuid,true);
                        IMUIMessage.revokeMessage(messageRevoke);
                        revokeConversation.removeMessage(cmdMessage.getMessageId());
                    }
                }
                // Every command message, revoke or not, is passed to dispatchTypingChanged with
                // its action, after any revoke handling.
                observer.dispatchTypingChanged(action);
            }
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
            // Read receipts are converted the same way as received messages and dispatched as one
            // batch.
            final List<IMUIMessage> imMessages = IMMessageUtil.fromEMMessageList(messages);
            observer.dispatchMessagesRead(imMessages);
        }

        // Delivery, recall and change events are not passed on to observers.
        @Override
        public void onMessageDelivered(List<EMMessage> list) {

        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {

        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {

        }
    };

    /**
     * Only four group events are passed on: onUserRemoved and onMemberExited go to
     * dispatchStatusChanged, onMemberJoined to dispatchStatusCleared, and onGroupDestroyed to
     * dispatchMessageRevoked. The other callbacks do nothing.
     */
    EMGroupChangeListener groupChangeListener = new EMGroupChangeListener() {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

        }

        @Override
        public void onRequestToJoinReceived(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onRequestToJoinAccepted(String s, String s1, String s2) {
        }

        @Override
        public void onRequestToJoinDeclined(String s, String s1, String s2, String s3) {

        }

        @Override
        public void onInvitationAccepted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // The second argument here is the group name, while onMemberExited passes a member id
            // in the same position.
            getMessageObserver().dispatchStatusChanged(groupId, groupName);
        }

        @Override
        public void onGroupDestroyed(String groupId, String groupName) {
            //接收到群组被销毁的消息
            getMessageObserver().dispatchMessageRevoked(groupId);
        }

        @Override
        public void onAutoAcceptInvitationFromGroup(String groupId, String inviter, String inviteMessage) {
        }

        @Override
        public void onMuteListAdded(String s, List<String> list, long l) {

        }

        @Override
        public void onMuteListRemoved(String s, List<String> list) {

        }

        @Override
        public void onAdminAdded(String s, String s1) {

        }

        @Override
        public void onAdminRemoved(String s, String s1) {

        }

        @Override
        public void onOwnerChanged(String s, String s1, String s2) {

        }

        @Override
        public void onMemberJoined(String groupId, String member) {
            getMessageObserver().dispatchStatusCleared(groupId, member);
        }

        @Override
        public void onMemberExited(String groupId, String member) {
            getMessageObserver().dispatchStatusChanged(groupId, member);
        }

        @Override
        public void onAnnouncementChanged(String s, String s1) {

        }

        @Override
        public void onSharedFileAdded(String s, EMMucSharedFile emMucSharedFile) {

        }

        @Override
        public void onSharedFileDeleted(String s, String s1) {

        }
    };
    @Override
    public final void sendMessage(IMMessage msg) {
        // Exactly one of the force and ignore attributes is set here, depending on
        // setNotificationEnabled.
        if (!ignoreNotification) {
            msg.getEMMessage().setAttribute("em_force_notification", true);
        } else {
            msg.getEMMessage().setAttribute("em_ignore_notification", true);
        }
        // The push payload holds the display name and the display text. A JSONException is only
        // printed, and the object is attached with whatever it holds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("em_push_name",""+getDisplayName());
            jsonObject.put("em_push_content", msg.getDisplayText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("imService", "send onStart msgId=" + msg.getEMMessage().getMsgId());
        String msgType = msg.getMessageType();
        // These three types also get the ignore attribute. With notifications enabled they carry
        // both the force and the ignore attributes.
        if("message_type_familySchool".equals(msgType) || "message_type_homework".equals(msgType)
                || "message_type_system".equals(msgType)){
            //通知、作业和系统消息不让手机弹出通知
            msg.getEMMessage().setAttribute("em_ignore_notification", true);
        }
        msg.getEMMessage().setAttribute("em_apns_ext", jsonObject);//环信sdk特征字段 推送
        // Any chat type other than the one-to-one Chat, such as a group or a room, is flagged as a
        // group chat.
        msg.getEMMessage().setAttribute("isGroupChat", msg.getEMMessage().getChatType() != EMMessage.ChatType.Chat);
        msg.getEMMessage().setAttribute("msgType", msgType);
        msg.getEMMessage().setAttribute("conversationId", msg.getConversationId());
        msg.getEMMessage().setAttribute("msgContent", msg.getDisplayText());
        msg.getEMMessage().setAttribute("isChat", true);
        msg.getEMMessage().setAttribute("roleName", getVersion());

        // The type string maps to a numeric case. familySchool keeps the starting value 1 and so
        // uses the notice sender. An unknown type gets -1 and goes to no sender, even though all
        // attributes have already been set.
        int senderType = 1;
        switch (msgType) {
            case "message_type_system":
                senderType = 6;
                break;
            case "message_type_image":
                senderType = 3;
                break;
            case "message_type_video":
                senderType = 5;
                break;
            case "message_type_voice":
                senderType = 4;
                break;
            case "message_type_cmd":
                senderType = 7;
                break;
            case "message_type_txt":
                senderType = 2;
                break;
            case "message_type_web":
                senderType = 8;
                break;
            case "message_type_homework":
                senderType = 0;
                break;
            case "message_type_familySchool":
                break;
            default:
                senderType = -1;
                break;
        }
        // Each case casts msg to the class that matches its type string, so a type string that
        // disagrees with the object's class throws ClassCastException. Homework, notice, text and
        // web messages all go through IMTxtMessageSender.
        switch (senderType) {
            case 0:
                new IMTxtMessageSender((IMHomeworkMessage) msg, this.observer).send();
                break;
            case 1:
                new IMTxtMessageSender((IMNoticeMessage) msg, this.observer).send();
                break;
            case 2:
                new IMTxtMessageSender((IMTxtMessage) msg, this.observer).send();
                break;
            case 3:
                new IMImageMessageSender((IMImageMessage) msg, this.observer).send();
                break;
            case 4:
                new IMVoiceMessageSender((IMVoiceMessage) msg, this.observer).send();
                break;
            case 5:
                new IMVideoMessageSender((IMVideoMessage) msg, this.observer).send();
                break;
            case 6:
                new IMSystemMessageSender((IMSystemMessage) msg, this.observer).send();
                break;
            case 7:
                new IMCMDMessageSender((IMCMDMessage) msg, this.observer).send();
                break;
            case 8:
                new IMTxtMessageSender((IMWebMessage) msg, this.observer).send();
                break;
            default:
                break;
        }

    }

    @Override
    public void updateUserInfo(IMProfile profile) {
        // A null profile, or one with an empty username, is not saved.
        if (profile != null && !TextUtils.isEmpty(profile.username)) {
            IMProfileCache.getInstance().saveProfile(profile);
        }
    }

    @Override
    public final String getUserId() {
        return this.userName;
    }

    @Override
    public final void setOnline(boolean online) {
        // The flag goes straight to the SDK logout. The retry budget is reset, so the next login2
        // gets all ten retries.
        EMClient.getInstance().logout(online);
        this.loginRetriesLeft = 10;
        LogUtil.d("imService","登出聊天服务器 userName="+userName);
    }

    @Override
    public final void setMuted(IMConversation conversation, boolean muted) {
        conversation.setMuted(muted);
        // The conversation is changed before observers are notified, so they read the new muted
        // state.
        observer.dispatchConversationUpdated(conversation);
    }

    @Override
    public void setNotificationEnabled(boolean enabled) {
        // The stored flag means the opposite of the parameter name: passing false suppresses pushes
        // in sendMessage.
        this.ignoreNotification = !enabled;
    }

    /**
     * Sums unread counts over every SDK conversation, including strangers, but leaves out the ids
     * root, cyvorio and admin, in any case.
     */
    @Override
    public final int getUnreadCount() {
        int unreadCount = 0;
        //获取所有会话，包括陌生人
        Map<String, EMConversation> conversations =
                EMClient.getInstance().chatManager().getAllConversations();
        //循环遍历所有会话获取所有未读信息数量
        for (String key : conversations.keySet()) {
            EMConversation conversation = conversations.get(key);
            // Example: unread counts of 3 in a chat and 5 in admin give a total of 3.
            IMConversation conversation1 = new IMConversation(conversation);
            //判断会话是否为系统会话
            if(!conversation1.getConversationId().equalsIgnoreCase("root") && !conversation1.getConversationId().equalsIgnoreCase("cyvorio") && !conversation1.getConversationId().equalsIgnoreCase("admin")){
                unreadCount += conversation1.getUnreadMsgCount();
            }
        }
        return unreadCount;
    }

    @Override
    public void releaseAll() {
        // Removes the group, connection and message listeners. The conversation listener added by
        // initChatData stays registered.
        EMClient.getInstance().groupManager().removeGroupChangeListener(groupChangeListener);
        EMClient.getInstance().removeConnectionListener(connectionListener);
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public final IMMessageObserver getMessageObserver() {
        return observer;
    }

    @Override
    public final void sendText(IMConversation conversation, String text) {
        conversation.setText(text);
        observer.dispatchConversationRemoved(conversation);
    }

    @Override
    public final void sendUIMessage(IMConversation conversation, IMUIMessage message) {
        conversation.addMessage(message);
        observer.dispatchConversationAdded(conversation);
    }

    @Override
    public final void disconnect() {
        // Runs the blocking server fetch of joined groups off the main thread. A
        // HyphenateException is only printed, and onPostExecute logs on the main thread in either
        // case.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    EMClient.getInstance().groupManager().getJoinedGroupsFromServer();
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                LogUtil.e("imService", "getGroupsFromServer");
                super.onPostExecute(result);
            }
        }.execute();
    }

    /**
     * Only logs warnings and never stops init2. Checks the app key, the two push ids, the profile
     * table registration and the upload service.
     */
    private void checkConfig() {
        if(TextUtils.isEmpty(getToken())){
            LogUtil.warn("imService","-->请配置环信的appKey");
        }
        if(TextUtils.isEmpty(getDeviceId())){
            LogUtil.warn("imService","-->请配置小米推送appid");
        }
        if(TextUtils.isEmpty(getServerAddress())){
            LogUtil.warn("imService","-->请配置华为推送appid");
        }
        DataBaseManager dataBaseManager = DataBaseManager.getInstance();
        IMProfileTable imProfileTable = DataBaseManager.getInstance().getTable(IMProfileTable.class);
        if (dataBaseManager == null || imProfileTable == null) {
            LogUtil.warn("imService","-->请确认是否添加IMProfileTable到BoxDataBase");
        }
        // The upload service is looked up by name from the application context; null means no
        // service is registered under that name.
        UploadService uploadService = (UploadService)BaseApp.getAppContext().getSystemService("com.cyvorio.service.upload_qiniu");

        if (uploadService == null) {
            LogUtil.warn("imService","-->请确认是否注册七牛上传服务");
        }
    }
}
