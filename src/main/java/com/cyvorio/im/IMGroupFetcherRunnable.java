/*
 * Fetches one group's details from the server on the thread that runs it and reports them through
 * callback on the UI thread. It packs the group id and name into an IMProfile as username and
 * nickname, so profile callbacks can handle the group like a user. An unavailable response leads
 * to onError instead.
 */
package com.cyvorio.im;

import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.im.database.IMProfile;
import com.cyvorio.im.database.OnLineIMChatGroupInfo;

import java.util.ArrayList;
import java.util.List;

public class IMGroupFetcherRunnable implements Runnable {
    private String groupId;
    private IMService imService;
    private IMProfileFetcherCallback callback;

    @Override
    public void run() {
        String sessionId = this.imService.getSessionId();
        ArrayList extraParams = this.imService.getExtraParams();
        // The request is the session's extra parameters plus groupIds set to this single group id.
        extraParams.add(new KeyValuePair("groupIds", groupId));
        OnLineIMChatGroupInfo onLineIMChatGroupInfo = (OnLineIMChatGroupInfo) new DataAcquirer()
                .post(sessionId, extraParams, new OnLineIMChatGroupInfo());
        if (onLineIMChatGroupInfo.isAvailable()) {
            // For example, 12 members give count 9 and the first nine headPhoto values in member
            // order, while 4 members give all four.
            int count = onLineIMChatGroupInfo.members.size();
            final List urlList = new ArrayList<>();

            // at most nine member avatars
            if (count > 9) {
                count = 9;
            }
            for (int i = 0; i < count; i++) {
                urlList.add(onLineIMChatGroupInfo.members.get(i).headPhoto);
            }
            final IMProfile profile = new IMProfile();
            profile.username = groupId;
            profile.nickname = onLineIMChatGroupInfo.groupName;

            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(profile);
                }
            });
        }else{
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
