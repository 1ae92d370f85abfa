/*
 * Takes the result of a conversation fetch into an IMServiceImpl. Fetched conversations replace
 * the service's loaded list, reloadConversations merges them with the local ones, and observers
 * are notified. The service field must be set before either callback runs.
 */
package com.cyvorio.im;

import java.util.List;

class ConversationFetchCallback implements IMConversationFetcher.OnLoadConversationsCallBack {
    IMServiceImpl service;

    @Override
    public void onSuccess(List<IMConversation> result) {
        // A null or empty result changes nothing, not even a reload.
        if (result != null && result.size() > 0) {
            //put fetched conversations into iMServiceImpl
            IMServiceImpl.getLoadedConversations(service).clear();
            IMServiceImpl.getLoadedConversations(service).addAll(result);
            //merge fetched conversations
            service.reloadConversations();
            IMServiceImpl.getObserver(service).dispatchConnected();
            IMServiceImpl.getObserver(service).dispatchDisconnected();
        }
    }

    @Override
    public void onError(Exception ex) {
        service.reloadConversations();
        IMServiceImpl.getObserver(service).dispatchDisconnected();
        IMServiceImpl.getObserver(service).dispatchConnected();
    }
}
