/*
 * Loads the joined group list from the server on whatever thread runs it, turns each remote group
 * into a group conversation, and hands the list to the callback on the UI thread. An available
 * response is also kept in fetcher.groupListInfo, where the fetcher's group name and avatar
 * lookups read it.
 */
package com.cyvorio.im;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.bean.RemoteConversationBean;
import com.cyvorio.im.database.OnLineIMChatGroupListInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ConversationLoader implements Runnable {
    IMConversationFetcher fetcher;
    IMConversationFetcher.OnLoadConversationsCallBack callback;

    @Override
    public void run() {
        try {

            String sessionId = fetcher.imService.getSessionId();
            ArrayList extraParams = fetcher.imService.getExtraParams();
            // The request carries the session's extra parameters plus a groupIds pair with an
            // empty value.
            extraParams.add(new KeyValuePair("groupIds", ""));
            DataAcquirer dataAcquirer = new DataAcquirer();
            OnLineIMChatGroupListInfo onLineIMChatGroupListInfo = (OnLineIMChatGroupListInfo) dataAcquirer.post(sessionId, extraParams, new OnLineIMChatGroupListInfo());
            List<RemoteConversationBean> list = null;
            // Only an available response sets list and replaces groupListInfo. Otherwise list
            // stays null, the earlier groupListInfo is kept, and the callback still gets onSuccess
            // with an empty list rather than onError.
            if (onLineIMChatGroupListInfo.isAvailable()) {
                list = ((OnLineIMChatGroupListInfo) onLineIMChatGroupListInfo).conversations;
                fetcher.groupListInfo = onLineIMChatGroupListInfo;
            }
            if (list != null) {
                for (RemoteConversationBean item : list) {
                    LogUtil.e("imService", "2xxx  loadAllConversation item conversation id=" + item.groupId);
                }
            }
            // Conversations keep the server order. A response with groups g1 and g2 yields two
            // entries, each built from its group id and true, with the group name stored in
            // extInfo.
            final List<IMConversation> result = Collections.synchronizedList(new ArrayList<IMConversation>());
            if (list != null) {
                LogUtil.e("imService", "getJoinedGroupsFromServer size=" + list.size());
                for (int i = 0; i < list.size(); i++) {
                    String cid = list.get(i).groupId;
                    IMConversation convo = new IMConversation(cid, true);
                    convo.extInfo = list.get(i).groupName;
                    result.add(convo);
                }
            } else {
                LogUtil.e("imService", "getJoinedGroupsFromServer list is null");
            }
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }
            });
        }

    }
}
