/*
 * Loads group info from the server through onProcess and onGet and stores it in mGroupInfo.
 * refresh turns that into sorted conversation items and one display string per item. refresh runs
 * when the view is created, after each load and on every message received or sent. A friends-data
 * change starts a new load. mItems and the adapter rows are rebuilt together, so a row index is
 * also an item index.
 */
package com.cyvorio.rc.teacher.modules.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.im.ContactFragment;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfo2ConversationAdapter;
import com.cyvorio.rc.teacher.modules.im.beans.OnLineConversationGroupInfo;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.im.beans.IMConversationMessageItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息: 服务器的班级群和本机的单聊会话, 群聊在前; 收到、发出消息或班级变动时刷新
 */
@Scene("MainMessage")
public class MainMessageFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Kept in step with mAdapter, since both are rebuilt in one pass in refresh; row i of the list
     * is mItems.get(i).
     */
    private final List<IMConversationMessageItem> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Starts as an empty instance so a refresh before the first load has something to build from.
     */
    private OnLineConversationGroupInfo mGroupInfo = new OnLineConversationGroupInfo();

    @SystemService("service_im")
    private IMService mImService;
    @SystemService("service_im_teacher")
    private IMHomeworkService mHomeworkService;

    /**
     * Each message received or sent triggers a full rebuild of the list.
     */
    private IMMessageListener mMessageListener = new IMMessageListener() {
        @Override
        public void onUIMessageReceived(IMUIMessage message) {
            refresh();
        }

        @Override
        public void onMessageSent(IMMessage message) {
            refresh();
        }
    };

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_main_message, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("消息");
        getUIFragmentHelper().getTitleBar().setRightText("联系人", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(ContactFragment.class, null);
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_message);
        listView.setEmptyView(view.findViewById(R.id.tv_message_empty));
        // Only text1 is bound, so each row shows a single string even though the layout has two
        // lines.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                IMConversationMessageItem item = mItems.get(position);
                // Chat type 1 is passed for a group item and 0 for any other.
                getUIFragmentHelper().openChat(item.isGroup ? 1 : 0, item.conversation.getConversationId());
            }
        });
        // Registered only after mAdapter exists, because the listener calls refresh, which uses
        // the adapter.
        mImService.getMessageObserver().addListener(mMessageListener);
        refresh();
        // The list first shows whatever refresh builds from the empty group info, then is rebuilt
        // when the load returns.
        loadDefaultData(2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes the listener added when the view was created, so messages stop triggering
        // refresh once the view is gone.
        mImService.getMessageObserver().removeListener(mMessageListener);
    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {
        // Reads the group list from the group-init URL into a new OnLineConversationGroupInfo and
        // returns it as the load result.
        return new DataAcquirer<OnLineConversationGroupInfo>().get(OnlineServices.getGroupInitUrl(), new OnLineConversationGroupInfo());
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject result, Object... params) {
        super.onGet(action, pageNo, result, params);
        mGroupInfo = (OnLineConversationGroupInfo) result;
        // Hands the groups to the homework IM service before the list is rebuilt from them.
        mHomeworkService.setGroupList(mGroupInfo.groups);
        refresh();
    }

    private void refresh() {
        // Clears and rebuilds instead of merging, so any item missing from the new build drops
        // out.
        mItems.clear();
        mItems.addAll(GroupInfo2ConversationAdapter.buildConversationItems(mGroupInfo));
        GroupInfo2ConversationAdapter.sortItems(mItems);
        mAdapter.clear();
        for (IMConversationMessageItem item : mItems) {
            // For example, title "Class 1", 3 unread and message "hi" gives "Class 1 (3)  hi";
            // with 0 unread it gives "Class 1  hi".
            mAdapter.add(item.title + (item.unreadNum > 0 ? " (" + item.unreadNum + ")" : "") + "  " + item.shortMessage);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // A null adapter means the view is not built yet, and onViewCreatedImpl will load anyway,
        // so the reload is skipped.
        if (mAdapter != null) {
            // 班级变了 (新建、解散...): 再读班级群
            loadDefaultData(2);
        }
    }
}
