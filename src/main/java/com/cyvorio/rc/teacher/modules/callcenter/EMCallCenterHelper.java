/*
 * Sets up the customer-service chat client once per call to init. It first migrates the local
 * database if needed, then configures ChatClient with the app key and tenant id read back from
 * EMCallCenterPreferences. Only if the client reports a successful init does it start UIProvider,
 * wrap UIProvider's message listener in a FilterMessageListener, install the notification and
 * settings providers, and register its own message listener. EMCallCenterPreferences.init must
 * have run before init, because its instance is used directly. Notification messages carrying a
 * ticket-status or comment event are forwarded through ListenerManager.
 */
package com.cyvorio.rc.teacher.modules.callcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.Notifier;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.modules.beans.push.PushInfoItem;
import com.cyvorio.rc.teacher.modules.callcenter.utils.CommonUtils;
import com.cyvorio.rc.teacher.modules.callcenter.utils.ListenerManager;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

public class EMCallCenterHelper {

    /**
     * Singleton pattern
     */
    public static EMCallCenterHelper instance = new EMCallCenterHelper();
    /**
     * Assigned only after ChatClient init returns true, so setupNotifier and getNotifier depend on
     * a successful init having happened first.
     */
    private UIProvider uiProvider;

    /**
     * Global listener
     */
	protected ChatManager.MessageListener messageListener = null;

	private EMCallCenterHelper() {

	}

	/**
	 * Singleton pattern
	 *
	 * @return
	 */
	public synchronized static EMCallCenterHelper getInstance() {
		return instance;
	}


	public void init(Context context) {
        // getDbVersion returns -1 when nothing is stored, so the upgrade runs on the first init
        // and storing 1 keeps it from running again.
        if (EMCallCenterPreferences.getInstance().getDbVersion() < 1) {
            CommonUtils.upgradeDatabase(context);
            EMCallCenterPreferences.getInstance().setDbVersion(1);
        }

        ChatClient.Options options = new ChatClient.Options();

        // The values are written to preferences and then read back, so the options always receive
        // exactly these strings on each init.
        EMCallCenterPreferences.getInstance().setAppkey("YOUR_APP_KEY");
        EMCallCenterPreferences.getInstance().setTenantId("YOUR_TENANT_ID");
        options.setAppkey(EMCallCenterPreferences.getInstance().getAppkey());
        options.setTenantId(EMCallCenterPreferences.getInstance().getTenantId());
        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        try {
            // When init returns false, the UI setup is skipped and uiProvider stays null; any
            // exception here is printed and swallowed with the same result.
            if (ChatClient.getInstance().init(context, options)) {
                uiProvider = UIProvider.getInstance();
                uiProvider.init(BaseApp.getAppContext());
                // Runs after UIProvider.init so that a listener belonging to UIProvider can
                // already be in the manager's list when the hook searches for it.
                hookMessageListeners();
                setupNotifier(context);

                initMessageListener();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * hook message listener, need remove UIProvider's meesage listener first
     */
    @SuppressWarnings("unchecked")
    private void hookMessageListeners() {
        ChatManager manager = ChatClient.getInstance().chatManager();
        Class clazz = manager.getClass();
        try {
            // Reads ChatManager's private "messageListeners" list by reflection; if the field is
            // absent or inaccessible, the exception is printed and the listeners stay as they
            // were.
            Field f = clazz.getDeclaredField("messageListeners");
            f.setAccessible(true);
            List<ChatManager.MessageListener> messageListeners = (List<ChatManager.MessageListener>) f.get(manager);

            if (messageListeners != null) {

                ChatManager.MessageListener myTarget = null;
                for (ChatManager.MessageListener item : messageListeners) {
                    LogUtil.e("imService", "refect printAllListener item=" + item);
                    // Matches by class-name prefix, which covers inner and anonymous classes of
                    // UIProvider; only the first match is taken.
                    if (item.getClass().getName().contains("com.hyphenate.helpdesk.easeui.UIProvider$")) {
                        LogUtil.e("imService", "get it");
                        myTarget = item;
                        break;
                    }
                }

                if (myTarget != null) {
                    // After the swap, UIProvider's listener sees a batch only through
                    // FilterMessageListener, and only the onMessage path; that wrapper's other
                    // callbacks are empty.
                    manager.removeMessageListener(myTarget);
                    manager.addMessageListener(new FilterMessageListener(myTarget));
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

	private void setupNotifier(final Context context) {

		uiProvider.getNotifier().setNotificationInfoProvider(new Notifier.NotificationInfoProvider() {

            @Override
            public String getTitle(Message message) {
                return null;
            }

            @Override
            public String getDisplayedText(Message message) {
                String from = message.getFrom();
                // Messages whose "source" attribute is "live" get empty text; a missing attribute
                // falls back to "", so those messages are treated normally.
                String source = message.getStringAttribute("source", "");
                if ("live".equals(source)) {
                    return "";
                }
                String ticker = com.hyphenate.helpdesk.easeui.util.CommonUtils.getMessageDigest(message, context);
                if (message.getType() == Message.Type.TXT) {
                    // The pattern matches a bracket pair holding 2 or 3 characters, so "hi[ab]"
                    // and "hi[abc]" both get a fixed placeholder label, while "hi[abcd]" is left
                    // unchanged.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                }
                return from + ": " + ticker;
            }

            @Override
            public String getLatestText(Message message, int fromUsersNum, int messageNum) {
                String source = message.getStringAttribute("source", "");
                if ("live".equals(source)) {
                    return "";
                }
                // Returns the same fixed prompt whatever fromUsersNum and messageNum are; only
                // "live" messages differ.
                return "盒子小助手刚刚回复您啦，快去看看吧～";
            }

            @Override
            public Intent getLaunchIntent(Message message) {
                String source = message.getStringAttribute("source", "");
                if ("live".equals(source)) {
                    return null;
                }
                // Tapping the notification opens MainActivity with a PushInfoItem whose msgType is
                // -2 and whose pushId is the message recipient, passed as the "pushItem" extra.
                PushInfoItem pushInfoItem = new PushInfoItem(null);
                pushInfoItem.msgType = -2;
                pushInfoItem.pushId = message.getTo();
                Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
                intent.putExtra("pushItem", pushInfoItem);
                return intent;
            }


            @Override
            public int getSmallIcon(Message message) {
                return 0;
            }
        });


        // With these settings, sound and vibration are never allowed, while notification is
        // allowed for every message.
        uiProvider.setSettingsProvider(new UIProvider.SettingsProvider() {

			@Override
			public boolean isSpeakerOpened() {
				return false;
			}

			@Override
			public boolean isMsgVibrateAllowed(Message message) {
				return false;
			}



			@Override
			public boolean isMsgSoundAllowed(Message message) {
				return false;
			}

			@Override
			public boolean isMsgNotifyAllowed(Message message) {
				return true;
			}
		});
	}

    /**
     * 初始化消息接收监听
     */
    private void initMessageListener(){
        setupMessageListener();
    }

    /**
     * 消息接收监听
     */
    protected void setupMessageListener() {
        // This listener is registered alongside the wrapped UIProvider listener, so every received
        // batch reaches it unfiltered.
        messageListener = new ChatManager.MessageListener() {

            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    // 其他消息进行notification
                    LogUtil.log(8, "onMessageReceived id : " + message.getMsgId());
                    // Called for every received message, before the notification-message check.
                    getNotifier().viberateAndPlayTone(message);
                    if (message.isNotificationMessage()) {
                        String eventName = getWeichatEventName(message);
                        // Only these two event names are dispatched; other notification events and
                        // plain messages stop here.
                        if (!TextUtils.isEmpty(eventName) && (eventName.equals("TicketStatusChangedEvent") || eventName.equals("CommentCreatedEvent"))) {
                            JSONObject data = null;
                            try {
                                // Follows the path weichat.event.ticket; if any level is missing
                                // the exception is ignored and the event is dispatched with null
                                // data.
                                data = message.getJSONObjectAttribute("weichat").getJSONObject("event")
                                        .getJSONObject("ticket");
                            } catch (Exception e) {
                                // 没有工单数据时以 null 分发
                            }
                            ListenerManager.getInstance().dispatchEvent(eventName, data);
                        }

                    }
                }
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
                for (Message message : messages) {
                    LogUtil.d("DemoHelper", "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    String action = cmdMsgBody.action();//获取自定义action
                    LogUtil.d("DemoHelper", String.format("透传消息: action:%s,message:%s", action, message.toString()));
                }
            }

            @Override
            public void onMessageStatusUpdate() {

            }

            @Override
            public void onMessageSent() {

            }
        };

        ChatClient.getInstance().getChat().addMessageListener(messageListener);
    }

    /**
     * Returns null when the "weichat" attribute, its "event" object or "eventName" is missing, or
     * when reading them throws.
     */
    public String getWeichatEventName(Message message) {
        try {
            JSONObject jsonObject = message.getJSONObjectAttribute("weichat");
            if (jsonObject != null && jsonObject.has("event")) {
                JSONObject eventObject = jsonObject.getJSONObject("event");
                if (eventObject != null && eventObject.has("eventName")) {
                    return eventObject.getString("eventName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	public Notifier getNotifier() {
		// Throws if init never succeeded, because uiProvider is still null.
		return uiProvider.getNotifier();
	}

}
