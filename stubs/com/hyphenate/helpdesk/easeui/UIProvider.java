// Stand-in for the Hyphenate help desk UI kit's UIProvider: registers its message listener with the help desk
// chat, which tells the Notifier of new messages the settings allow to notify.
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;

import java.util.List;

public class UIProvider {

    public interface SettingsProvider {
        boolean isMsgNotifyAllowed(Message message);

        boolean isMsgSoundAllowed(Message message);

        boolean isMsgVibrateAllowed(Message message);

        boolean isSpeakerOpened();
    }

    private static final UIProvider INSTANCE = new UIProvider();

    private final Notifier notifier = new Notifier();
    private SettingsProvider settingsProvider;

    public static UIProvider getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        ChatClient.getInstance().chatManager().addMessageListener(new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    if (settingsProvider == null || settingsProvider.isMsgNotifyAllowed(message)) {
                        notifier.onNewMsg(message);
                    }
                }
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
            }

            @Override
            public void onMessageStatusUpdate() {
            }

            @Override
            public void onMessageSent() {
            }
        });
    }

    public Notifier getNotifier() {
        return notifier;
    }

    public void setSettingsProvider(SettingsProvider settingsProvider) {
        this.settingsProvider = settingsProvider;
    }

    /** The conversation state is the help desk cloud's; with none here it stays as stored. */
    public void checkConversationState() {
    }
}
