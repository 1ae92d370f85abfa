/*
 * Shows a customer service chat as a plain text list. A listener registered in onCreateImpl and
 * removed in onDestroyImpl appends digests of incoming messages, and the send button appends the
 * teacher's own text once the send reports success. Both paths post to the UI thread before
 * touching the adapter. Incoming messages are filtered to the service account from the arguments,
 * notification messages are dropped, and the list starts empty with no earlier history loaded.
 */
package com.cyvorio.rc.teacher.modules.callcenter.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服小助手的会话: 显示客服发来的消息和老师发出的消息. 参数 "type" 为所选的咨询类型(会话已结束时才有),
 * "extra_service_im_number" 为客服账号
 */
public class ChatFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Created in onViewCreatedImpl; messages that arrive before then are skipped by the null check
     * in the listener.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Service account from the arguments. It is the recipient of sent text and the sender filter
     * for incoming messages; when it is null, messages from any sender are shown.
     */
    private String mServiceNumber;

    private final ChatManager.MessageListener mMessageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(final List<Message> messages) {
            // The adapter is changed only on the UI thread, so the whole batch is posted there.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Message message : messages) {
                        // Example: with service number s1, a text from s1 is shown, a text from s2
                        // is skipped, and a notification from s1 is skipped.
                        if (mAdapter != null && !message.isNotificationMessage()
                                && (mServiceNumber == null || mServiceNumber.equals(message.getFrom()))) {
                            mAdapter.add(CommonUtils.getMessageDigest(message, getActivity()));
                        }
                    }
                }
            });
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
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        mServiceNumber = getArguments().getString("extra_service_im_number");
        // Registration is skipped when there is no chat manager; onDestroyImpl makes the same
        // check before removing the listener.
        if (ChatClient.getInstance().chatManager() != null) {
            ChatClient.getInstance().chatManager().addMessageListener(mMessageListener);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_kefu_chat, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        String type = getArguments().getString("type");
        // Without a type the title is the bare assistant name; with one, the type is appended
        // after a hyphen.
        getUIFragmentHelper().getTitleBar().setTitle(TextUtils.isEmpty(type) ? "客服小助手" : "客服小助手-" + type);
        ListView listView = (ListView) view.findViewById(R.id.lv_kefu_message);
        listView.setEmptyView(view.findViewById(R.id.tv_kefu_empty));
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        final EditText input = (EditText) view.findViewById(R.id.et_kefu_input);
        view.findViewById(R.id.tv_kefu_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed, so blank or whitespace-only text sends nothing.
                final String text = input.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // The input is cleared and the text listed only in onSuccess, so after a failed
                // send the text stays in the box to retry.
                ChatClient.getInstance().chatManager().sendMessage(Message.createTxtSendMessage(text, mServiceNumber), new Callback() {
                    @Override
                    public void onSuccess() {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.add(text);
                                input.setText("");
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String error) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may no longer have an activity when the error
                                // arrives, and the toast is skipped then.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "发送失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (ChatClient.getInstance().chatManager() != null) {
            ChatClient.getInstance().chatManager().removeMessageListener(mMessageListener);
        }
    }
}
