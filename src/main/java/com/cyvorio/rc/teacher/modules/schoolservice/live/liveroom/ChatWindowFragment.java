/*
 * Shows one live room's chat as a scrolling list and keeps it in step with voice playback. On view
 * creation it reads its "tag" argument, looks up the player, audio and live-message services, and
 * registers a play-status listener and a message listener keyed by the tag. It then builds the
 * RecyclerView over the shared messages list. Message callbacks add, insert, mark or remove rows,
 * and a loaded batch is appended or inserted at the top, with a first scroll chosen by the live
 * info status. Play-status callbacks mark the playing row, keep playingIndex and the return button
 * in step, and in the "main" window move on to the next voice. Both listeners are removed in
 * onDestroyImpl, where the main window also saves the last voice id.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.ChatAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.ChatRecyclerView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageListener;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.services.audio.AudioService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.OnVerticalScrollListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChatWindowFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.chatRecyclerView)
    private ChatRecyclerView chatRecycler;

    @AttachViewId(R.id.tv_return)
    private TextView returnView;

    /**
     * Read from the fragment arguments. The value "main" turns on question filtering,
     * auto-continue to the next voice and saving the last voice id, and the tag is also the
     * message listener's keyword.
     */
    private String tag;
    private PlayerBusService playerBusService;
    private AudioService audioService;
    private LiveMessageService liveMessageService;

    /**
     * Handed to ChatAdapter at creation. The listeners below read and index this list directly,
     * while new rows go through chatAdapter.
     */
    private List<LiveMessage> messages = new ArrayList<>();
    private ChatAdapter chatAdapter;
    /**
     * messageId of the most recent voice message whose playback started; onDestroyImpl persists it
     * for the main window.
     */
    private String lastVoiceId;
    private LinearLayoutManager layoutManager;
    /**
     * Position in messages of the voice now playing, or -1 when none. It decides whether the
     * return button shows and where a click on it scrolls.
     */
    private int playingIndex = -1;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root params are not applied against a
        // container.
        return View.inflate(getContext(), R.layout.fragment_live_chat_window, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The arguments must hold a non-null "tag", because the message callbacks call tag.equals
        // on it.
        tag = getArguments().getString("tag");

        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
        audioService = (AudioService) getContext().getSystemService("srv_bg_audio");
        liveMessageService = (LiveMessageService) getContext().getSystemService("service_live_message");
        // Every window removes this listener in onDestroyImpl.
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);

        // The tag is registered as the listener's keyword before the listener is added to the
        // observer.
        messageListener.addKeywords(new String[]{tag});
        liveMessageService.getMessageObserver().addListener(messageListener);

        chatAdapter = new ChatAdapter(messages);
        chatAdapter.openLoadAnimation();
        layoutManager = new LinearLayoutManager(getContext());
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setHasFixedSize(true);
        chatRecycler.setItemAnimator(new DefaultItemAnimator());
        chatRecycler.setAdapter(chatAdapter);
        // Scrolling re-checks whether the playing row is on screen. Reaching an edge asks the
        // service for more messages, and which edge depends on the live status.
        chatRecycler.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateReturnViewVisibility();
            }

            @Override
            public void onReachTop() {
                // When status is not 3, older messages come from the top via
                // refreshMessages(true), matching the insert-at-0 branch of onMessagesLoaded. With
                // status 3 the bottom edge asks with false, matching the append branch.
                if (liveMessageService.getLiveInfo().status != 3) {
                    liveMessageService.refreshMessages(true);
                }
            }

            @Override
            public void onReachBottom() {
                if (liveMessageService.getLiveInfo().status == 3) {
                    liveMessageService.refreshMessages(false);
                }
            }
        });
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smoothly scrolls back to the playing row without starting playback again; does
                // nothing when no voice is playing.
                if (playingIndex >= 0) {
                    scrollToMessage(playingIndex, false, true);
                }
            }
        });
    }

    /**
     * Each of these three helpers goes through the adapter so that its own data change and
     * notification happen together.
     */
    public void addMessage(LiveMessage liveMessage) {
        chatAdapter.addData(liveMessage);
    }

    public void insertMessages(int position, List<LiveMessage> liveMessageList) {
        chatAdapter.addData(position, liveMessageList);
    }

    public void appendMessages(List<LiveMessage> liveMessageList) {
        chatAdapter.addData(liveMessageList);
    }

    private LiveMessageListener messageListener = new LiveMessageListener() {

        @Override
        public void onMessageReceived(LiveMessage liveMessage) {

            // The main window drops incoming question_txt messages unless they come from the
            // course itself, as onMessagesLoaded does.
            if (tag.equals("main")) {
                if ("question_txt".equals(liveMessage.type)
                        && !liveMessageService.getLiveInfo().courseId.equals(liveMessage.from)) {
                    return;
                }
            }
            addMessage(liveMessage);
        }

        @Override
        public void onMessageSent(final LiveMessage liveMessage) {
            // Scans newest-first and stops at the first entry equal to the sent message. That
            // entry takes the server messageId and SUCCESS status.
            for (int i = messages.size() - 1; i >= 0; i--) {
                LiveMessage message = messages.get(i);
                if (!message.equals(liveMessage)) {
                    continue;
                }
                message.messageId = liveMessage.messageId;
                message.status = EMMessage.Status.SUCCESS;
                // Refreshes ten rows starting five before the match, for example i = 12 redraws
                // rows 7 to 16.
                chatAdapter.notifyItemRangeChanged(i - 5, 10);
                break;
            }
        }

        @Override
        public void onMessageSendFailed(final LiveMessage liveMessage) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                LiveMessage message = messages.get(i);
                if (!message.equals(liveMessage)) {
                    continue;
                }
                // Only the status changes; messageId is left as it was.
                message.status = EMMessage.Status.FAIL;
                chatAdapter.notifyItemRangeChanged(i - 5, 10);
                break;
            }
        }

        @Override
        public void onMessagesLoaded(List<LiveMessage> liveMessageList, boolean isHistory, boolean isFirst) {
            // A null batch is ignored. The batch is copied so that removing questions below does
            // not change the caller's list.
            if (liveMessageList == null) {
                return;
            }
            List<LiveMessage> list = new ArrayList<>();
            list.addAll(liveMessageList);
            if ("main".equals(tag)) {
                Iterator<LiveMessage> iterator = list.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    } else {
                        LiveMessage liveMessage = iterator.next();
                        if ("question_txt".equals(liveMessage.type)) {
                            // liveMessage.from must be non-null here, since equals is called on
                            // it.
                            if (!liveMessage.from.equals(liveMessageService.getLiveInfo().courseId)) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }


            // status 3: messages are appended in order instead of inserted at the top
            if (liveMessageService.getLiveInfo().status == 3) {

                if (isHistory) {
                    appendMessages(list);
                    // The last-played message is scrolled to, and its voice is played only on the
                    // first load.
                    scrollToTagMessage(isFirst);
                } else {
                    // An empty adapter means this is the first batch shown, so an initial scroll
                    // is chosen. Later batches are only appended.
                    if (chatAdapter.getData().size() == 0) {
                        appendMessages(list);
                        if (isFirst) {
                            // On the first load, scrolls to the earliest voice or reply_voice
                            // message and plays it.
                            scrollToFirstVoice(isFirst);
                        } else {
                            chatRecycler.scrollToPosition(0);
                        }
                    } else {
                        appendMessages(list);
                    }
                }

            } else {

                if (isHistory) {
                    insertMessages(0, list);
                    scrollToTagMessage(isFirst);

                } else {
                    if (chatAdapter.getData().size() == 0) {
                        insertMessages(0, list);
                        // Jumps to the newest row first. If isFirst, the last voice is then
                        // scrolled to and played; otherwise the scroll to position 0 below
                        // replaces this jump.
                        chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                        if (isFirst) {
                            scrollToLastVoice(isFirst);
                        } else {
                            chatRecycler.scrollToPosition(0);
                        }
                    } else {
                        insertMessages(0, list);
                    }
                }

            }
        }

        @Override
        public void onMessageDeleted(String msgId) {
            // Removes every row whose messageId matches and redraws the list once at the end. If
            // the removed row was playing, playback is paused, a toast is shown and the return
            // button is hidden.
            super.onMessageDeleted(msgId);
            // The index is stepped back after a remove, so the message right after a removed
            // one is also checked.
            for (int i = 0; i < messages.size(); i++) {
                LiveMessage message = messages.get(i);
                if (msgId.equals(message.messageId)) {
                    if (message.playing) {
                        try {
                            playerBusService.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtil.showToast(getActivity(), "语音已撤回，讲师酝酿中...", false);
                        returnView.setVisibility(View.GONE);
                    }
                    chatAdapter.getData().remove(i);
                    i--;
                }
            }
            chatAdapter.notifyDataSetChanged();
        }

    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {

        @Override
        public void onStatusChange(final Song song, int status) {
            // The song URL is the key that links a player event back to a message through
            // voiceUrl.
            String url = song.getUrl();
            switch (status) {
                // Status -1 clears the playing position and hides the return button.
                case -1:
                    playingIndex = -1;
                    returnView.setVisibility(View.GONE);
                    break;
                // Status 3 marks the URL as played in the live info and clears every playing flag.
                // It then flags the first message with that URL, records its id and index, and
                // redraws ten rows around that index. When the URL is not in the list, index is -1
                // and no row is flagged.
                case 3:
                    if (liveMessageService.getLiveInfo() != null) {
                        liveMessageService.getLiveInfo().markVoicePlayed(url);
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        messages.get(i).playing = false;
                    }
                    LiveMessage message = LiveMessageUtil.findByVoiceUrl(messages, url);
                    if (message != null) {
                        message.playing = true;
                        lastVoiceId = message.messageId;
                    }
                    final int index = LiveMessageUtil.indexOfVoiceUrl(messages, url);
                    playingIndex = index;
                    chatRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyItemRangeChanged(index - 5, 10);
                        }
                    });
                    updateReturnViewVisibility();
                    // A numeric pptIndex on the playing message is passed to
                    // notifyOnlineCountChanged. A value that does not parse is caught and logged,
                    // and playback state is already updated.
                    if (message != null && !TextUtils.isEmpty(message.pptIndex)) {
                        try {
                            int pptIndex = Integer.parseInt(message.pptIndex);
                            liveMessageService.getMessageObserver().notifyOnlineCountChanged(pptIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Statuses 5, 6 and 8 unflag the matching message, redraw its rows and clear the
                // playing position.
                case 5:
                case 6:
                case 8:
                    message = LiveMessageUtil.findByVoiceUrl(messages, url);
                    final int index1 = LiveMessageUtil.indexOfVoiceUrl(messages, url);
                    if (message != null) {
                        message.playing = false;
                        chatRecycler.post(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.notifyItemRangeChanged(index1 - 5, 10);
                            }
                        });
                    }
                    playingIndex = -1;
                    returnView.setVisibility(View.GONE);
                    break;
                // Status 7 returns early when playingIndex is already -1, so the list is left as
                // is. Otherwise all flags are cleared and the whole list is redrawn.
                case 7:
                    returnView.setVisibility(View.GONE);
                    if (playingIndex == -1) {
                        return;
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        messages.get(i).playing = false;
                    }
                    chatRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                    // in the main window, continue with the next voice message
                    if (tag.equals("main")) {
                        // Searches forward from the row after the current URL for the next message
                        // with a voiceUrl. For example, a current voice at index 4 and the next
                        // one at index 7 plays index 7. A URL not in the list gives -1 + 1 = 0, so
                        // the search starts at the top.
                        int index2 = LiveMessageUtil.indexOfVoiceUrl(messages, url) + 1;
                        if (index2 < messages.size()) {
                            for (int i = index2; i < messages.size(); i++) {
                                if (!TextUtils.isEmpty(messages.get(i).voiceUrl)) {
                                    Song nextPlaySong = new Song(true, messages.get(i).voiceUrl, "");
                                    try {
                                        playerBusService.play(nextPlaySong);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Returns while keeping playingIndex, since the next status 3
                                    // sets it to the new row.
                                    return;
                                }
                            }
                        }
                    }
                    // No later voice was found, so nothing is marked as playing.
                    playingIndex = -1;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs after 100 ms on the RecyclerView. A negative position does nothing, which is how the
     * scroll helpers signal that no match was found. With playVoice, it plays the row's voiceUrl
     * using a local file path made from the MD5 of the URL plus ".amr" in MusicDir.
     */
    private void scrollToMessage(final int position, final boolean playVoice, final boolean smooth) {
        chatRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position >= 0) {
                    if (smooth) {
                        chatRecycler.smoothScrollToPosition(position);
                    } else {
                        chatRecycler.scrollToPosition(position);
                    }

                    if (playVoice) {
                        String url = messages.get(position).voiceUrl;
                        File attachFile = new File(MusicDir.getMusicDir(), MD5Util.md5(url) + ".amr");
                        Song nextPlaySong = new Song(true, url, attachFile.getAbsolutePath());
                        try {
                            playerBusService.play(nextPlaySong);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * The earliest message typed voice or reply_voice, or -1 so that scrollToMessage does nothing.
     */
    private void scrollToFirstVoice(boolean playVoice) {
        int firstVoicePos = -1;
        for (int i = 0; i < messages.size(); i++) {
            if ("voice".equals(messages.get(i).type) || "reply_voice".equals(messages.get(i).type)) {
                firstVoicePos = i;
                break;
            }
        }
        scrollToMessage(firstVoicePos, playVoice, false);
    }

    /**
     * Same as scrollToFirstVoice but scans from the end, so the newest voice message is chosen.
     */
    private void scrollToLastVoice(boolean playVoice) {
        int lastVoicePos = -1;
        for (int i = messages.size() - 1; i >= 0; i--) {
            if ("voice".equals(messages.get(i).type) || "reply_voice".equals(messages.get(i).type)) {
                lastVoicePos = i;
                break;
            }
        }
        scrollToMessage(lastVoicePos, playVoice, false);
    }

    /**
     * Scrolls to the live info's lastPlayedMessageId and returns when that id is empty. The loop
     * does not break, so with duplicate ids the last match wins.
     */
    private void scrollToTagMessage(boolean playVoice) {
        String messageId = liveMessageService.getLiveInfo().lastPlayedMessageId;
        if (TextUtils.isEmpty(messageId)) {
            return;
        }
        int tagMsgPos = -1;
        for (int i = 0; i < messages.size(); i++) {
            if (messageId.equals(messages.get(i).messageId)) {
                tagMsgPos = i;
            }
        }
        scrollToMessage(tagMsgPos, playVoice, false);
    }

    /**
     * Shows the return button only when a voice is playing and its row is off screen. For example,
     * with rows 10 to 20 visible, playingIndex 25 shows it and 15 hides it. An empty list, which
     * gives a first position below 0, hides it.
     */
    private void updateReturnViewVisibility() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (firstVisiblePosition < 0 || playingIndex < 0) {
            returnView.setVisibility(View.GONE);
            return;
        }
        if (playingIndex < firstVisiblePosition || playingIndex > lastVisiblePosition) {
            returnView.setVisibility(View.VISIBLE);
        } else {
            returnView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyImpl() {
        // Both listeners are removed before super.onDestroyImpl, so no callback can reach this
        // destroyed view afterwards.
        playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);
        liveMessageService.getMessageObserver().removeListener(messageListener);

        if ("main".equals(tag)) {
            saveLastVoiceId();
        }
        super.onDestroyImpl();
    }

    private void saveLastVoiceId() {
        // Nothing is written when no voice started during this window's life.
        if (!TextUtils.isEmpty(lastVoiceId)) {
            // Saved under a key per live room, "sp_liveId_" + the live id (roleId, as the room reads it). Nothing is written when no
            // voice has played.
            AppPreferences.setValue("sp_liveId_" + liveMessageService.getLiveInfo().roleId, lastVoiceId + "");
        }
    }
}
