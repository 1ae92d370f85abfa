package com.cyvorio.rc.teacher.modules.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.im.IMConversation;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfo2ConversationAdapter;
import com.cyvorio.rc.teacher.modules.im.beans.IMConversationMessageItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: 本机的聊天会话, 群聊在前; 班级变动时由好友通知刷新
 */
@Scene("MainMessage")
public class MainMessageFragment extends BaseUIFragment<UIFragmentHelper> {

    private final List<IMConversationMessageItem> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_message, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("消息");
        ListView listView = (ListView) view.findViewById(R.id.lv_message);
        listView.setEmptyView(view.findViewById(R.id.tv_message_empty));
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IMConversationMessageItem item = mItems.get(position);
                getUIFragmentHelper().openChat(item.isGroup ? 1 : 0, item.conversation.getConversationId());
            }
        });
        refresh();
    }

    private void refresh() {
        mItems.clear();
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            mItems.add(new IMConversationMessageItem(new IMConversation(conversation)));
        }
        GroupInfo2ConversationAdapter.sortItems(mItems);
        mAdapter.clear();
        for (IMConversationMessageItem item : mItems) {
            mAdapter.add(item.title + (item.unreadNum > 0 ? " (" + item.unreadNum + ")" : ""));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if (mAdapter != null) {
            refresh();
        }
    }
}
