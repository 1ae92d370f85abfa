/*
 * Runs a one-to-one or group chat screen. When the view is created it reads toUserId and chat_type
 * from the arguments, builds the IMConversation, registers the IM, homework and player listeners,
 * and wires the input and list views; the permission listener is registered earlier, in
 * onCreateImpl. Single chats load history at once. Group chats first fetch group info through
 * loadData and onProcess, and load history in onGet or onFail. IM callbacks append to or refresh
 * the rows behind chatAdapter, and homework read results are merged into matching rows. The draft
 * is saved to the conversation on pause, and onDestroyViewImpl removes every listener added during
 * creation.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.growingio.android.sdk.collection.GrowingIO;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.hyphenate.chat.EMMessage;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.im.IMConversation;
import com.cyvorio.im.IMConversationFetcher;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMHomeworkMessage;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMNoticeMessage;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.im.immessage.IMUIMessage;
import com.cyvorio.im.immessage.IMVoiceMessage;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.im.utils.IMsendMessageHelper;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatGroupInfoList;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMChatUserInfo;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMMessageReadResultList;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkMessageInfo;
import com.cyvorio.rc.teacher.modules.classgroup.detail.FamilyInformationFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.TeacherInformationFragment;
import com.cyvorio.rc.teacher.modules.communication.PicPreviewFragment;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.im.adapter.ChatAdapter;
import com.cyvorio.rc.teacher.modules.im.chat.ChatOnClickListener;
import com.cyvorio.rc.teacher.modules.im.dialog.InviteParentShareDialog;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.im.services.IMOnHomeworkServiceListener;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DesktopIconUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.modules.utils.ViewUtil;
import com.cyvorio.rc.teacher.widgets.AudioRecorderButton;
import com.cyvorio.rc.teacher.widgets.FixLinearLayoutManager;
import com.cyvorio.rc.teacher.widgets.ImagePicker.ImagePicker;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;
import com.cyvorio.rc.teacher.widgets.ResizeRelativeLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聊天详情
 */
public class IMChatFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, TextView.OnEditorActionListener {

    public static final String TAG = "IMChatFragment";
    @AttachViewId(R.id.ed_chat_input)
    private EditText chatInput;
    @AttachViewId(R.id.iv_switch_input_type)
    private ImageView switchInputButton;
    @AttachViewId(R.id.ar_recorder_button)
    private AudioRecorderButton audioRecorderButton;
    @AttachViewId(R.id.ll_photo)
    private View photoButton;
    @AttachViewId(R.id.ll_camera)
    private View cameraButton;
    @AttachViewId(R.id.tv_send_btn)
    private View sendButton;
    @AttachViewId(R.id.ll_notice)
    private View noticeButton;
    @AttachViewId(R.id.ll_survey)
    private View surveyButton;
    @AttachViewId(R.id.ll_oral_homework)
    private View oralHomeworkButton;
    @AttachViewId(R.id.iv_add_bottom_menu)
    private View addMenuButton;
    @AttachViewId(R.id.audio_cover)
    private View audioCover;
    @AttachViewId(R.id.rl_record_view)
    private RelativeLayout recordLayout;
    @AttachViewId(R.id.rl_edit_parent)
    private View editLayout;
    @AttachViewId(R.id.ll_bottom_menu)
    private View bottomMenu;

    @AttachViewId(R.id.iv_title_back)
    private ImageView titleBackButton;
    @AttachViewId(R.id.tv_title_name)
    private TextView titleName;
    @AttachViewId(R.id.tv_title_group_type)
    private TextView groupTypeView;
    @AttachViewId(R.id.tv_title_silent)
    private TextView silentView; //老师禁言群群聊
    @AttachViewId(R.id.iv_title_more)
    private ImageView titleMoreButton;

    @AttachViewId(R.id.rl_invite_parent)
    private RelativeLayout inviteParentLayout;
    @AttachViewId(R.id.iv_no_more_show)
    private ImageView noMoreShowView;
    @AttachViewId(R.id.tv_invite_parent)
    private TextView inviteParentView;
    @AttachViewId(R.id.tv_show_parent_detail)
    private TextView showParentDetailView;

    @AttachViewId(R.id.view_parent)
    private ResizeRelativeLayout rootLayout;
    @AttachViewId(R.id.tv_new_message_unread)
    private TextView newMessageUnreadView;
    @AttachViewId(R.id.view_teacher_rest_time)
    private TextView restTimeView;
    @AttachViewId(R.id.recyclerview)
    private RecyclerView recyclerView;

    /**
     * Package-private so DeleteMessageListener can remove rows. It stays null until
     * initMessageList runs, which is why every IM callback checks it before touching the list.
     */
    ChatAdapter chatAdapter;
    /**
     * Assigned only in onGet, when a returned group's groupId equals toUserId. It stays null for
     * single chats and for failed or non-matching loads, and while it is null updateInputEnabled
     * keeps group input disabled.
     */
    private OnLineIMChatGroupInfoList.IMChatGroupInfo groupInfo;


    /**
     * Holds the peer user id or group id from the arguments. Combined with the current user id, it
     * also keys the per-chat preference flags, so each user and chat pair remembers its own
     * choices.
     */
    private String toUserId = "";
    /**
     * The value 0 means a single chat and 1 a group chat, as isSingleChat and isGroupChat show.
     * Any other value matches neither branch in onViewCreatedImpl, so no history is loaded.
     */
    private int chatType;

    /**
     * Holds the unread count captured when history is first loaded, capped at 99. It drives the
     * initial page size and the new-message banner, and it resets to 0 once the banner jump is
     * used.
     */
    private int unreadCount;

    /**
     * Passed to ChatAdapter at construction. Older pages are prepended to this list at index 0,
     * while live messages are appended through chatAdapter.getData().
     */
    private List<IMUIMessage2> messages = new ArrayList<>();

    /**
     * Fetches permissionService here because initInputView needs it to check RECORD_AUDIO before
     * any view work runs. The listener is registered early so that permission results reach this
     * fragment.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        setAnimationType(AnimType.RIGHT_TO_LEFT);
        permissionService = (PermissionService) getSystemService("service_permission");
        permissionService.getObserver().addListener(permissionListener);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_im_chat, null);
    }

    /**
     * Saves the trimmed input as the conversation draft, which initInputView restores through
     * getDraft the next time the chat opens. The null check skips the save when the views were
     * never attached.
     */
    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        if (chatInput == null)
            return;
        conversation.setText(chatInput.getText().toString().trim());
    }

    @Override
    public void onDestroyViewImpl() {
        // Tears down everything that onViewCreatedImpl and onCreateImpl registered.
        // removeCallbacksAndMessages(null) also drops the pending delayed scroll messages and the
        // 500 ms read refreshes, so they never run against destroyed views. Any exception from
        // stopping the player is only printed, so the player listener is still removed afterwards.
        super.onDestroyViewImpl();
        ViewUtil.hideKeyboard(getActivity());
        imService.getMessageObserver().removeListener(messageListener);
        homeworkService.getObserver().removeListener(homeworkListener);
        homeworkService.clearReadRecords();
        uiHandler.removeCallbacksAndMessages(null);
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
        try {
            playerBusService.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerBusService.getObserver().removePlayStatusChangeListener(playStatusListener);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            // Hides the keyboard before opening group management, which receives toUserId as the
            // group id.
            case R.id.iv_title_more:
                ViewUtil.hideKeyboard(getActivity());
                Bundle bundle = new Bundle();
                bundle.putString("toUserId", toUserId);
                showFragment(IMChatGroupManagerFragment.class, bundle);
                break;
            // Persists the dismissal under the key NO_MORE_SHOW_INVITE_LAYOUT plus the current
            // user id plus toUserId. onGet reads that key and keeps the invite bar hidden on later
            // visits to the same group.
            case R.id.iv_no_more_show:
                if (inviteParentLayout != null) {
                    inviteParentLayout.setVisibility(View.GONE);
                    AppPreferences.setValue("NO_MORE_SHOW_INVITE_LAYOUT" + Utils.getCurrentUserId()+ toUserId, true);
                }
                break;
            case R.id.tv_show_parent_detail:
                if (groupInfo != null && !TextUtils.isEmpty(groupInfo.introUrl)) {
                    Bundle args = new Bundle();
                    args.putString(WebFragment.WEBURL, groupInfo.introUrl);
                    showFragment((WebFragment) Fragment.instantiate(getContext(), WebFragment.class
                            .getName(), args));
                }
                break;
            // Builds its share content from groupInfo.wxShareInfo in both dialog callbacks.
            // Neither callback does anything while groupInfo is null, which is the case in single
            // chats or when the group load failed.
            case R.id.tv_invite_parent:
                ViewUtil.hideKeyboard(getActivity());
                InviteParentShareDialog shareDialog = FrameDialog.createCenterDialog(getActivity(),
                        InviteParentShareDialog.class, 0, null);
                shareDialog.setShareListener(new InviteParentShareDialog.OnParentShareListener() {
                    @Override
                    public void onWechatShare() {
                        if (groupInfo != null) {
                            ShareContent shareContent = buildShareContent(groupInfo.wxShareInfo);
                            shareService.shareToWechat(getActivity(), shareContent, shareListener);
                        }
                    }

                    @Override
                    public void onQqShare() {
                        if (groupInfo != null) {
                            ShareContent shareContent = buildShareContent(groupInfo.wxShareInfo);
                            shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
                        }
                    }
                });
                shareDialog.show(IMChatFragment.this);
                break;
            // Scrolls to itemCount minus unreadCount, the first unread row. For example, with 30
            // rows and 5 unread the target is row 25. The banner is hidden in every case, even
            // when the condition fails.
            case R.id.tv_new_message_unread:
                if (chatAdapter != null && unreadCount > 0 &&
                        unreadCount < chatAdapter.getItemCount()) {
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - unreadCount);
                    unreadCount = 0;
                }
                newMessageUnreadView.setVisibility(View.GONE);
                break;

            // The notice, survey and oral homework entries differ only in homework_type (3, 2 and
            // 1) and in the fragment they open. Each one passes the current class list.
            case R.id.ll_notice:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("homework_type", 3);
                bundle1.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateNoticeFragment.class, bundle1);
                break;
            // Opens the camera only when the permission is already held. Otherwise it requests the
            // permission, and permissionListener.onGranted opens the camera once CAMERA is
            // granted.
            case R.id.ll_camera:
                if (permissionService.checkPermission(IMChatFragment.this, Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    permissionService.requestPermissions(IMChatFragment.this, new String[]{Manifest.permission.CAMERA});
                }
                break;
            // A selected switch means voice mode: it hides the edit row, shows the recorder, and
            // always closes the bottom menu. The send button appears only in text mode with
            // non-blank trimmed text; in every other case the plus button shows instead.
            case R.id.iv_switch_input_type:
                switchInputButton.setSelected(!switchInputButton.isSelected());
                editLayout.setVisibility(switchInputButton.isSelected() ? View.GONE : View.VISIBLE);
                recordLayout.setVisibility(switchInputButton.isSelected() ? View.VISIBLE : View.GONE);

                bottomMenu.setVisibility(View.GONE);
                if (switchInputButton.isSelected() ||
                        TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                    addMenuButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else {
                    addMenuButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                break;
            // When opening the menu, it hides the keyboard first and shows the menu 50 ms later,
            // giving the layout time to shrink back. Message 0 sent after 10 ms scrolls to the
            // newest row. When closing, it brings the keyboard back and refocuses the input.
            case R.id.iv_add_bottom_menu:
                if (bottomMenu.getVisibility() == View.GONE) {
                    ViewUtil.hideKeyboard(getActivity());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomMenu.setVisibility(View.VISIBLE);
                        }
                    }, 50);
                    uiHandler.sendEmptyMessageDelayed(0, 10);
                } else {
                    ViewUtil.toggleKeyboard(getActivity());
                    bottomMenu.setVisibility(View.GONE);
                    chatInput.requestFocus();
                }
                break;
            case R.id.tv_send_btn:
                // Clearing the input after sending fires the TextWatcher, which swaps the send
                // button back to the plus button.
                if (!TextUtils.isEmpty(chatInput.getText().toString())) {
                    IMsendMessageHelper.getInstance().sendTextMessageWithFlag(toUserId, chatInput.getText().toString(), isGroupChat());
                    chatInput.setText("");
                }
                break;
            case R.id.ll_photo:
                openImagePicker();
                break;
            case R.id.ll_survey:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("homework_type", 2);
                bundle3.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateResearchFragment.class, bundle3);
                break;
            case R.id.ll_oral_homework:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("homework_type", 1);
                bundle2.putSerializable("class_list", Utils.getClassInfoList());
                showFragment(FSCreateOralWorkFragment.class, bundle2);
                break;
            default:
                break;

        }
    }

    /**
     * Returns null when there is no share info or its url is empty. The url fills both url and
     * titleUrl, the title doubles as the comment, and the image and site name come from string
     * resources.
     */
    private ShareContent buildShareContent(OnLineIMChatGroupInfoList.ShareGroupInfo shareGroupInfo) {
        if (shareGroupInfo == null || TextUtils.isEmpty(shareGroupInfo.url)) {
            return null;
        }
        ShareContent shareContent = new ShareContent();
        shareContent.url = shareGroupInfo.url;
        shareContent.titleUrl = shareGroupInfo.url;
        shareContent.title = shareGroupInfo.title;
        shareContent.text = shareGroupInfo.text;
        shareContent.comment = shareContent.title;
        shareContent.imageUrl = getString(R.string.logo_url);
        shareContent.site = getResources().getString(R.string.share_title);
        shareContent.siteUrl = "http://ssapp.example";
        return shareContent;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEND && !TextUtils.isEmpty(chatInput.getText().toString())) {
            IMsendMessageHelper.getInstance().sendTextMessageWithFlag(toUserId, chatInput.getText().toString(), isGroupChat());
            chatInput.setText("");
        }
        return true;
    }

    /**
     * After marking every message read, it dispatches a conversation update so that observers of
     * the IM message observer can refresh their unread state.
     */
    private void markConversationRead() {
        conversation.markAllMessagesAsRead();
        imService.getMessageObserver().dispatchConversationUpdated(conversation);
    }

    /**
     * Creates the adapter, so it must run once per view. Single chats call it from
     * onViewCreatedImpl, and group chats call it from onGet or onFail after the group-info
     * request.
     */
    private void initMessageList() {
        unreadCount = conversation.getUnreadMsgCount();
        // Caps the count at 99, and the next line rounds it up to the next group of ten. So 0
        // unread loads 10 messages, 23 loads 30, 20 loads 30, and 99 loads 100.
        unreadCount = (unreadCount <= 99) ? unreadCount : 99;
        int count = 10 * (unreadCount / 10 +1); // 按10条一组，至少覆盖全部未读消息
        List<IMUIMessage> msgList = conversation.loadMoreMessages("", count);
        if (msgList != null) {
            for (int i = 0; i < msgList.size(); i++) {
                IMUIMessage2 message2 = new IMUIMessage2(msgList.get(i));
                messages.add(message2);
            }
        }
        chatAdapter = new ChatAdapter(messages, new ChatOnClickListener() {
            @Override
            public void onMessageLongClick(View view, IMUIMessage message, int position, boolean isParent) {
                String msgType = message.getEMMessage().getStringAttribute("message_type", "");
                if (TextUtils.equals(msgType, "message_type_txt")) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(((IMTxtMessage) message).getText());
                    ToastUtil.showToast(getContext(), "复制文本成功");
                }
            }

            @Override
            public void onReplyClick(String url, String localPath) {
                ViewUtil.hideKeyboard(getActivity());
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(localPath)) {
                    bundle.putString("path", localPath);
                    bundle.putBoolean("isNative", true);
                    showFragment(PicPreviewFragment.class, bundle);
                } else if (!TextUtils.isEmpty(url)) {
                    bundle.putString("path", url);
                    bundle.putBoolean("isNative", false);
                    showFragment(PicPreviewFragment.class, bundle);
                }
            }

            @Override
            public void onUserAvatarClick(String userId) {
                OnLineIMChatGroupInfoList.MemberInfo memberInfo = null;
                if (groupInfo != null && groupInfo.members.size() > 0) {
                    for (int i =0; i< groupInfo.members.size(); i++) {
                        if (TextUtils.equals(userId, groupInfo.members.get(i).userId)) {
                            memberInfo = groupInfo.members.get(i);
                            break;
                        }
                    }
                }

                if (memberInfo != null) {
                    ViewUtil.hideKeyboard(getActivity());
                    Bundle b = new Bundle();
                    if (memberInfo.memberType == 0) {

                        b.putString("userId", memberInfo.userId);
                        b.putBoolean("PARENT_IN_GROUP_CHAT", true);
                        showFragment(FamilyInformationFragment.class, b);

                    } else if (memberInfo.memberType == 1) {

                        b.putString("userId", memberInfo.userId);
                        showFragment(TeacherInformationFragment.class, b);

                    }
                }
            }

            @Override
            public void onMessageStatusClick(IMUIMessage message, int position) {
                IMsendMessageHelper.getInstance().sendMessage(message);
            }

            @Override
            public void onVoiceMessageClick(final IMVoiceMessage IMVoiceMessage) {
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHomeworkStatusClick(String messageId) {
                if (isGroupChat()) {
                    ViewUtil.hideKeyboard(getActivity());
                    if (!TextUtils.isEmpty(toUserId) && !TextUtils.isEmpty(messageId)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("toUserId", toUserId);
                        bundle.putString("CHAT_PARAMS_MESSAGE_ID", messageId);
                        showFragment(MessageReadStatusFragment.class, bundle);
                    }
                }
            }

            @Override
            public void onMessageClick(IMUIMessage message) {
                handleMessageClick(message);
            }

            @Override
            public void onResendClick(String path) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, path);
                showFragment(WebFragment.class, bundle);
            }

            @Override
            public void onDeleteClick(String path) {
                ViewUtil.hideKeyboard(getActivity());
                getUIFragmentHelper().playVideo(path);
            }
        });
        recyclerView.setLayoutManager(new FixLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(chatAdapter);

        // Starts the list at the newest loaded message.
        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);

        // Returns false so the list still scrolls and receives its own touch handling after the
        // keyboard is hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtil.hideKeyboard(getActivity());
                return false;
            }
        });
        recyclerView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {

            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                super.onItemRangeChanged(positionStart, itemCount);

            }
        });

        // Waits 100 ms so the layout manager has positions. With 30 rows and 5 unread, the first
        // unread row is 25; if the first fully visible row is later than that, the banner shows
        // the count. The group-only block then opens the bottom menu once per user and group,
        // using a preference flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null && unreadCount > 0 &&
                        unreadCount < chatAdapter.getItemCount()) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItemPosition > (chatAdapter.getItemCount() - unreadCount)) {
                        newMessageUnreadView.setText(unreadCount + "条新消息");
                        newMessageUnreadView.setVisibility(View.VISIBLE);
                    }
                } else {
                    newMessageUnreadView.setVisibility(View.GONE);
                }

                // 群聊首次进入时展开底部菜单
                if (bottomMenu != null && isGroupChat()  && !AppPreferences.getBoolean("FIRST_SHOW_BOTTOM_MENU_CONTENT" + Utils.getCurrentUserId() + toUserId, false)) {
                    bottomMenu.setVisibility(View.VISIBLE);
                    AppPreferences.setValue("FIRST_SHOW_BOTTOM_MENU_CONTENT" + Utils.getCurrentUserId() + toUserId, true);
                    if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
                        recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    }

                }
            }
        }, 100);
        // Requests read results for every loaded row. They arrive in
        // homeworkListener.onReadResultLoaded, which updates the matching rows.
        if (homeworkService != null && chatAdapter != null) {
            homeworkService.fetchReadResults(toUserId, chatAdapter.getData());
        }

        // Runs last because unreadCount was captured at the top of the method, so the banner uses
        // the count from before the messages were marked read.
        markConversationRead();
    }

    private void initView() {
        titleName.getPaint().setFakeBoldText(true);
        // Treats a root-layout height change of at least 50 dp as the keyboard appearing or
        // disappearing. menuheight is set only when the height shrinks, so the first branch is
        // taken exactly when h is less than oldhHeight. Shrinking sends message 0 after 10 ms,
        // which scrolls to the newest row and closes the menu; growing sends message 1.
        rootLayout.setOnResizeRelativeListener(new ResizeRelativeLayout.OnResizeRelativeListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldWidth, int oldhHeight) {
                LogUtil.d(TAG, "菜单高度 h = " + h + ",oldh = " + oldhHeight);
                int menuheight = 0;
                if (h < oldhHeight && oldhHeight > 0) {
                    menuheight = h;
                }

                LogUtil.d(TAG, "菜单高度计算 h = " + h + ",oldh = " + oldhHeight + ",mMenuOpenedHeight = " + menuheight);
                if ((h < oldhHeight) || (h <= menuheight && menuheight != 0)) {
                    if (Math.abs(h - oldhHeight) < ViewUtil.dpToPx(50)) {
                        return;
                    }
                    LogUtil.d(TAG, "是否打开软键盘  = " + true);
                    uiHandler.sendEmptyMessageDelayed(0, 10);
                } else {
                    if (Math.abs(h - oldhHeight) < ViewUtil.dpToPx(50)) {
                        return;
                    }
                    LogUtil.d(TAG, "是否打开软键盘  = " + false);
                    uiHandler.sendEmptyMessageDelayed(1, 10);
                }
            }
        });

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Acts as a pull-to-load-older pager. When scrolling stops with row 0 fully visible,
            // it loads 20 messages older than the current oldest id, prepends them, and scrolls to
            // the last row of the new page. For example, with 20 loaded messages the target is 19,
            // the row just above the previous top. Starting a drag closes the menu and the
            // keyboard.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    LogUtil.d(TAG, " onScrollStateChanged --> firstPosition:" + firstCompletelyVisibleItemPosition);

                    if (firstCompletelyVisibleItemPosition == 0) {
                        if (chatAdapter.getData() != null && chatAdapter.getData().size() > 0) {
                            IMUIMessage IMUIMessage = chatAdapter.getData().get(0).getMessage();
                            String msgId = IMUIMessage.getMessageId();
                            List<IMUIMessage> msgList = conversation.loadMoreMessages(msgId, 20);
                            if (msgList != null && msgList.size() > 0) {

                                // This local list shadows the field, which is why the prepend
                                // below names IMChatFragment.this.messages.
                                List<IMUIMessage2> messages = new ArrayList<>();
                                for (int i = 0;i < msgList.size(); i ++) {
                                    IMUIMessage2 message2 = new IMUIMessage2(msgList.get(i));
                                    messages.add(message2);
                                }
                                IMChatFragment.this.messages.addAll(0, messages);
                                chatAdapter.notifyDataSetChanged();
                                recyclerView.smoothScrollToPosition(msgList.size() - 1);
                                // Fetches read results again for the whole list, because the
                                // prepended rows have no read status yet.
                                if (homeworkService != null && chatAdapter != null) {
                                    homeworkService.fetchReadResults(toUserId, chatAdapter.getData());
                                }
                            }
                        }
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    bottomMenu.setVisibility(View.GONE);
                    ViewUtil.hideKeyboard(getActivity());
                }
            }
        });

        // Tapping the list outside the messages closes the bottom menu.
        recyclerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomMenu.setVisibility(View.GONE);
            }
        });

        inviteParentView.setOnClickListener(this);
        showParentDetailView.setOnClickListener(this);
        noMoreShowView.setOnClickListener(this);
        titleBackButton.setOnClickListener(this);
        titleMoreButton.setOnClickListener(this);
        newMessageUnreadView.setOnClickListener(this);

    }

    /**
     * Starts in text mode. audioCover sits over the recorder until RECORD_AUDIO is granted, and
     * tapping the cover requests the permission. The permission listener hides or shows the cover
     * as results arrive.
     */
    private void initInputView() {
        switchInputButton.setSelected(false);
        switchInputButton.setOnClickListener(this);
        editLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        audioCover.setVisibility(permissionService.checkPermission(this, Manifest.permission.RECORD_AUDIO) ? View.GONE : View.VISIBLE);


        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);
        surveyButton.setOnClickListener(this);
        oralHomeworkButton.setOnClickListener(this);
        addMenuButton.setOnClickListener(this);
        audioCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionService.requestPermissions(IMChatFragment.this, new String[]{Manifest.permission.RECORD_AUDIO});
            }
        });

        addMenuButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.GONE);


        // In single chats, the notice, survey and homework entries are INVISIBLE rather than GONE,
        // so they still keep their layout space in the menu.
        if (isGroupChat()) {
            noticeButton.setVisibility(View.VISIBLE);
            surveyButton.setVisibility(View.VISIBLE);
            oralHomeworkButton.setVisibility(View.VISIBLE);
        } else {
            noticeButton.setVisibility(View.INVISIBLE);
            surveyButton.setVisibility(View.INVISIBLE);
            oralHomeworkButton.setVisibility(View.INVISIBLE);
        }


        chatInput.setOnEditorActionListener(this);
        chatInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomMenu.setVisibility(View.GONE);
            }
        });

        chatInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    sendButton.setVisibility(View.GONE);
                    addMenuButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    addMenuButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        LogUtil.d(TAG, " getDraft:" + chatInput.getText().toString().trim());
        // Restoring the draft triggers the TextWatcher, so a non-empty draft opens with the send
        // button already shown.
        chatInput.setText(conversation.getDraft());

        audioRecorderButton.setOnAudioFinishRecorderListener(new AudioRecorderButton.OnAudioFinishRecorderListener() {
            @Override
            public void onRecordFinished(float v, String s) {
                File file = new File(s);
                if (file.exists()) {
                    int duration = (int) (v * 1000);
                    IMsendMessageHelper.getInstance().sendVoiceMessage(toUserId, file.getAbsolutePath(), duration + "", isGroupChat());
                }
            }
        });

        // Disables the group input until groupInfo arrives. onGet calls updateInputEnabled again
        // after the load, and after a failure the input stays disabled.
        if (isGroupChat()) {
            updateInputEnabled();
        }
    }

    /**
     * Requires both restStartTime and restTime to be non-empty. Status 2 shows the range from the
     * start time to the end time computed by DateUtils.getEndTime, status 3 hides the view, and
     * any other status leaves the view as it was.
     */
    private void showRestTime(OnLineIMChatUserInfo userInfo) {
        if (userInfo == null) return;
        if (TextUtils.isEmpty(userInfo.restStartTime) || TextUtils.isEmpty(userInfo.restTime)) {
            return;
        }
        switch (userInfo.restStatus) {
            case 1: //休息全天
                restTimeView.setVisibility(View.VISIBLE);
                restTimeView.setText("休息中(全天),可能无法及时的回复您哦~");
                break;
            case 2:
                restTimeView.setVisibility(View.VISIBLE);
                String itemTime = userInfo.restStartTime + " - " + DateUtils.getEndTime(userInfo.restStartTime, userInfo.restTime);
                restTimeView.setText( "休息中(" + itemTime + "),可能无法及时的回复您哦~");
                break;
            case 3:
                restTimeView.setVisibility(View.GONE);
                break;
        }
    }

    private void openImagePicker() {
        // Limits a single pick to 9 items. The results come back through imagePickListener.
        ImagePicker.getInstance().setSelectLimit(9);
        ImagePicker.getInstance().startImagePicker(this, 2, false, imagePickListener);
    }

    private File cameraFile;

    /**
     * Generates a new file name on every call, deleting and renaming if the file already exists.
     * The photo is written to that file through the output URI, and request code 0xa0 links the
     * result to onActivityResult, which reads cameraFile.
     */
    private void openCamera() {
        cameraFile = createCameraFile();
        if (cameraFile.exists()) {
            cameraFile.delete();
            cameraFile = createCameraFile();
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(cameraFile));
        startActivityForResult(intent, 0xa0);

    }


    private Uri getFileUri(File file){
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(BaseApp.getAppContext(), "cn.cyvorio.rc.teacher.fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private File createCameraFile() {
        // Names the file as the user id, an underscore, the current milliseconds, an underscore, a
        // random number from 0 to 9999, and .tmp. The user prefix is left out when there is no
        // current user or it has an empty id.
        StringBuilder name = new StringBuilder();

        if (Utils.getCurrentUser() != null && !TextUtils.isEmpty(Utils.getCurrentUser().userId)) {
            name.append(Utils.getCurrentUser().userId);
            name.append("_");
        }
        name.append(System.currentTimeMillis()).append("_")
                .append((int) (Math.random() * 10000)).append(".tmp");
        return new File(DirContext.getTmpDir(), name.toString());

    }

    private ImagePicker.OnImagePickCompleteListener imagePickListener = new ImagePicker.OnImagePickCompleteListener() {
        @Override
        public void onImagePicked(ImageItem imageItem) {

        }

        @Override
        public void onImagePickComplete(List<ImageItem> images) {
            if (images != null && images.size() > 0) {
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).type == 0) {
                        IMsendMessageHelper.getInstance().sendImageMessage(toUserId, images.get(i).getPath(), images.get(0).isOrigin, isGroupChat());
                    } else if (images.get(i).type == 1) {
                        if (!new File(images.get(i).getPath()).exists())
                            continue;
                        Bitmap smallBitmap = ViewUtil.getVideoFrame(images.get(i).getPath());
                        if (smallBitmap != null) {
                            String bmpPath = ViewUtil.saveBitmap(smallBitmap, "" + System.currentTimeMillis());
                            smallBitmap.recycle();

                            IMsendMessageHelper.getInstance().sendVideoMessage(toUserId, bmpPath, "" + images.get(i).duration, images.get(i).getPath(), images.get(0).isOrigin, isGroupChat());
                        } else {
                            IMsendMessageHelper.getInstance().sendVideoMessage(toUserId, "", "" + images.get(i).duration, images.get(i).getPath(), images.get(0).isOrigin, isGroupChat());
                        }

                    }
                }

            }
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Sends the photo only when the camera returns RESULT_OK and the file exists. Camera shots
        // are always sent with the original-quality flag false.
        if (requestCode == 0xa0 && resultCode == Activity.RESULT_OK) {
            if (cameraFile.exists()) {
                IMsendMessageHelper.getInstance().sendImageMessage(toUserId, cameraFile.getAbsolutePath(), false, isGroupChat());
            }
        }
    }


    /**
     * Dispatches on the message_type attribute; each cast relies on that attribute. For homework,
     * message types 3, 4 and 5 send homeworkId, matchId and examId respectively, and other types
     * are ignored. The local homeworkService shadows the field and is looked up by the same
     * service key.
     */
    private void handleMessageClick(IMUIMessage message) {
        EMMessage message1 = message.getEMMessage();
        IMHomeworkService homeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        switch (message1.getStringAttribute("message_type", "")) {
            case "message_type_homework":
                IMHomeworkMessage.IMHomeworkItem homeworkItem = ((IMHomeworkMessage) message).getHomeworkItem();
                switch (homeworkItem.messageType) {
                    case 3:
                        homeworkService.sendHomeworkMessage(3, homeworkItem.homeworkId, homeworkItem.classId);
                        break;
                    case 4:
                        homeworkService.sendHomeworkMessage(4, homeworkItem.matchId, homeworkItem.classId);
                        break;
                    case 5:
                        homeworkService.sendHomeworkMessage(5, homeworkItem.examId, homeworkItem.classId);
                        break;
                }
                break;
            case "message_type_web":
                // 埋点
                GrowingIO.getInstance().track("clickClassIM");


                IMWebMessage.IMWebItem webItem = ((IMWebMessage) message).getWebItem();
                // Appends each query parameter that is missing. It adds '?' when the URL has none,
                // and '&' when the URL already contains '='. For example, /p becomes /p?token=ID
                // and then /p?token=ID&source=androidRCTeacher. Each check is a plain substring
                // test anywhere in the URL.
                if (webItem != null && !TextUtils.isEmpty(webItem.url)) {
                    String url = webItem.url;
                    WebFragment fragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                    Bundle bundle = new Bundle();
                    if (!url.contains("token")) {
                        url = (url + (url.contains("?") ? "" : "?"));
                        url = url + (url.contains("=") ? "&" : "");
                        url = url + "token=" + Utils.getCurrentUserId();
                    }
                    if (!url.contains("source")) {
                        url = (url + (url.contains("?") ? "" : "?"));
                        url = url + (url.contains("=") ? "&" : "");
                        url = url + "source=androidRCTeacher";
                    }
                    if (!url.contains("version")) {
                        url = (url + (url.contains("?") ? "" : "?"));
                        url = url + (url.contains("=") ? "&" : "");
                        url = url + "version=" + VersionUtils.getVersionCode(App.getAppContext());
                    }

                    if (!url.contains("sharePlatform")) {
                        url = (url + (url.contains("?") ? "" : "?"));
                        url = url + (url.contains("=") ? "&" : "");
                        url = url + "sharePlatform=im";
                    }
                    bundle.putString(WebFragment.WEBURL, url);
                    bundle.putString(WebFragment.TITLE, webItem.title);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                break;
            // Notice message types 6, 8 and 7 open message detail kinds 3, 1 and 2. Other types do
            // nothing.
            case "message_type_familySchool":
                IMNoticeMessage.IMNoticeItem item = ((IMNoticeMessage)message).getNoticeItem();
                if (item.messageType == 6) {
                    getUIFragmentHelper().openMessageDetail(3, item.noticeId);
                } else if (item.messageType == 8) {
                    getUIFragmentHelper().openMessageDetail(1, item.noticeId);
                } else if (item.messageType == 7) {
                    getUIFragmentHelper().openMessageDetail(2, item.noticeId);
                }
                break;
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        switch (intent.getStringExtra("friend_action")) {
            case "com.cyvorio.rc.action_group_silent_status_change":
                groupInfo.isSilent = intent.getBooleanExtra("isSilent", false);
                if (groupInfo.isSilent) {

                    silentView.setVisibility(View.VISIBLE);
                } else {

                    silentView.setVisibility(View.GONE);
                }

                IMsendMessageHelper.getInstance().sendSystemGroupSilentMessage(toUserId, getMyNameInGroup() + (groupInfo.isSilent ? "开启了全员禁言" : "解除了全员禁言"), groupInfo.isSilent);
                break;
        }
    }

    /**
     * Returns the userName of the group member whose id matches the current user. When there is no
     * match it returns an empty string, so the silent-status message then begins directly with its
     * action text.
     */
    private String getMyNameInGroup() {

        if (groupInfo.members.size() > 0) {
            for (int i = 0;i <groupInfo.members.size(); i++) {
                OnLineIMChatGroupInfoList.MemberInfo info = groupInfo.members.get(i);
                if (TextUtils.equals(info.userId, Utils.getCurrentUser().userId)) {
                    return info.userName;
                }
            }
        }
        return "";
    }

    /**
     * 群信息未加载成功时禁用输入
     */
    private void updateInputEnabled() {

        // Toggles the voice switch, the text input and the plus button together, so none of the
        // three can be used without the others.
        if (groupInfo == null) {
            switchInputButton.setEnabled(false);
            chatInput.setEnabled(false);
            addMenuButton.setEnabled(false);
        } else {
            switchInputButton.setEnabled(true);
            chatInput.setEnabled(true);
            addMenuButton.setEnabled(true);
        }

    }

    @Override
    public BaseObject onProcess(int what, int arg, Object... params) {
        switch (what) {
            case TYPE_GET_GROUP_USER_STATE:
                String url = OnlineServices.getIMChatUserInfoUrl(toUserId);
                return new DataAcquirer<OnLineIMChatUserInfo>().get(url, new OnLineIMChatUserInfo());
            case TYPE_GET_GROUP_INFO:
                return new DataAcquirer<OnLineIMChatGroupInfoList>().post(OnlineServices.getGroupInfoUrl(),
                        OnlineServices.getIMChatGroupInfoParams(toUserId), new OnLineIMChatGroupInfoList());
            default:
                return super.onProcess(what, arg, params);
        }
    }

    @Override
    public void onFail(int what, int arg, BaseObject baseObject, Object... params) {
        super.onFail(what, arg, baseObject, params);
        if (what == TYPE_GET_GROUP_INFO) {
            inviteParentLayout.setVisibility(View.GONE);
            initMessageList();
        }
    }

    @Override
    public void onGet(int what, int arg, BaseObject baseObject, Object... params) {
        super.onGet(what, arg, baseObject, params);
        switch (what) {
            case TYPE_GET_GROUP_INFO:
                OnLineIMChatGroupInfoList groupInfoList = (OnLineIMChatGroupInfoList) baseObject;
                for (int i = 0; i < groupInfoList.groups.size() ; i ++) {
                    if (TextUtils.equals(toUserId, groupInfoList.groups.get(i).groupId)) {
                        groupInfo = groupInfoList.groups.get(i);
                        break;
                    }
                }
                if (groupInfo != null) {
                    titleMoreButton.setVisibility(View.VISIBLE);
                    titleName.setText(groupInfo.groupName);
                    groupTypeView.setVisibility(View.VISIBLE);

                    if (groupInfo.isSilent) {

                        silentView.setVisibility(View.VISIBLE);
                    } else {

                        silentView.setVisibility(View.GONE);
                    }

                    if (AppPreferences.getBoolean("NO_MORE_SHOW_INVITE_LAYOUT" + Utils.getCurrentUserId() + toUserId, false)
                            ||TextUtils.isEmpty(groupInfo.inviteText)) {
                        inviteParentLayout.setVisibility(View.GONE);
                    } else {
                        inviteParentLayout.setVisibility(View.VISIBLE);
                    }

                }
                initMessageList();
                updateInputEnabled();
                break;
            case TYPE_GET_GROUP_USER_STATE:
                OnLineIMChatUserInfo userInfo = (OnLineIMChatUserInfo) baseObject;
                imService.updateUserInfo(userInfo.getUserItem());
                showRestTime(userInfo);
                break;
        }
    }

    /**
     * Acts only on message 0: it scrolls to the newest row when there are any rows, then hides the
     * bottom menu. The resize listener and the menu opener both post this message after 10 ms.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) { // 滚动到最新消息并收起底部菜单
                if (chatAdapter != null && chatAdapter.getItemCount() > 0) {
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() -1);
                }
                if (bottomMenu != null)
                    bottomMenu.setVisibility(View.GONE);
            }
        }
    };
    @SystemService("service_share")
    private ShareService shareService;
    @SystemService("service_im")
    IMService imService;
    protected PlayerBusService playerBusService;

    @SystemService("service_im_teacher")
    protected IMHomeworkService homeworkService;


    /**
     * Fetches read results again on any homework status change. Each returned status is matched by
     * messageId against every row, and every matching row gets the status and an item refresh.
     */
    private IMOnHomeworkServiceListener homeworkListener = new IMOnHomeworkServiceListener() {
        @Override
        public void onHomeworkStatusChanged() {
            if (homeworkService != null && chatAdapter != null) {
                homeworkService.fetchReadResults(toUserId, chatAdapter.getData());
            }
        }

        @Override
        public void onReadResultLoaded(OnLineIMMessageReadResultList resultInfo) {
            if (resultInfo != null) {
                if (chatAdapter != null && resultInfo.readStatuses.size() > 0) {
                    for (int i = 0; i < resultInfo.readStatuses.size(); i++) {
                        OnLineIMMessageReadResultList.ReadStatusInfo readStatusInfo = resultInfo.readStatuses.get(i);
                        for (int j = 0; j < chatAdapter.getData().size(); j++) {
                            if (chatAdapter.getData().get(j).getMessage().getMessageId().equals(readStatusInfo.messageId)) {
                                chatAdapter.getData().get(j).setReadStatus(readStatusInfo);
                                chatAdapter.notifyItemChanged(j);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onHomeworkMessageLoaded(OnlineHomeworkMessageInfo msgInfo) {

        }

        @Override
        public void onHomeworkListChanged() {

        }
    };

    private IMMessageListener messageListener = new IMMessageListener() {
        @Override
        public void onConversationUpdated(IMConversation imConversation) {
            // Redraws the whole list on any conversation update, including the update this
            // fragment dispatches from markConversationRead.
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onUIMessageReceived(final IMUIMessage message) {
            if (chatAdapter == null) {
                return;
            }
            if (message.getConversationId().equals(conversation.getConversationId())) {
                message.setGroup(isGroupChat());
                chatAdapter.getData().add(new IMUIMessage2(message));
                if (!recyclerView.canScrollVertically(1)) {
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }
            markConversationRead();
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onMessageRevoked(String toChatUsername) {
            if (chatAdapter == null)
                return;
            chatAdapter.notifyDataSetChanged();

        }

        @Override
        public void onMessageReceived(IMMessage IMMessage) {
            if (chatAdapter == null || !IMMessage.getConversationId().equals(conversation.getConversationId()))
                return;
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMessageId().equals(IMMessage.getMessageId())) {
                    chatAdapter.getData().get(i).getMessage();
                    chatAdapter.notifyDataSetChanged();
                    recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                    return;
                }
            }
            chatAdapter.getData().add(new IMUIMessage2((IMUIMessage) IMMessage));
            chatAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
        }

        @Override
        public void onMessageFailed(IMMessage IMMessage, String messageId) {
            if (chatAdapter == null || !IMMessage.getConversationId().equals(conversation.getConversationId()))
                return;
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMessageId().equals(IMMessage.getMessageId())) {
                    chatAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }

        @Override
        public void onMessageSent(IMMessage IMMessage) {
            if (chatAdapter == null || !IMMessage.getConversationId().equals(conversation.getConversationId()))
                return;
            for (int i = 0; i < chatAdapter.getData().size(); i++) {
                if (chatAdapter.getData().get(i).getMessage().getMessageId().equals(IMMessage.getMessageId())) {
                    chatAdapter.notifyItemChanged(i);
                    return;
                }
            }
        }

        @Override
        public void onMessageProgress(IMMessage IMMessage, int i) {
            if (chatAdapter == null || !IMMessage.getConversationId().equals(conversation.getConversationId()))
                return;
            for (int j = 0; j < chatAdapter.getData().size(); j++) {
                if (chatAdapter.getData().get(j).getMessage().getMessageId().equals(IMMessage.getMessageId())) {
                    chatAdapter.notifyItemChanged(j);
                    return;
                }
            }

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onMessageRead(final IMMessage message) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter == null)
                        return;
                    for (int j = 0; j < chatAdapter.getData().size(); j++) {
                        if (chatAdapter.getData().get(j).getMessage().getMessageId().equals(message.getMessageId())) {
                            chatAdapter.notifyItemChanged(j);
                            return;
                        }
                    }
                }
            }, 500);

        }
    };

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        // Status 3 marks as listened the voice message whose URL or local path matches the song,
        // and clears the flag on every other voice message. Status -1 shows a toast and then falls
        // through, so it clears the flags like statuses 5 to 8. Other statuses change nothing.
        @Override
        public void onStatusChange(Song song, int status) {
            LogUtil.d(TAG, "mPlayStatusChangeListener --> status:" + status + " song.url:" + song.getUrl());

            String songPath;
            String songLocalPath;
            songPath = song.getUrl();
            songLocalPath = song.getLocalFile().getAbsolutePath();

            switch (status) {
                case 3:
                    for (int i = 0; i< chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            IMVoiceMessage voiceMessage = (IMVoiceMessage) chatAdapter.getData().get(i).getMessage();
                            if (voiceMessage.getVoiceUrl().equals(songPath) || voiceMessage.getVoicePath().equals(songLocalPath)) {
                                voiceMessage.setListened(true);
                            } else {
                                voiceMessage.setListened(false);
                            }
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
                case -1:
                    ToastUtil.showToast(getContext(), "音频下载失败");
                    // falls through to reset the voice state
                case 5:
                case 6:
                case 7:
                case 8:
                   for (int i = 0; i< chatAdapter.getData().size(); i++) {
                        if (chatAdapter.getData().get(i).getMessage() instanceof IMVoiceMessage) {
                            ((IMVoiceMessage) chatAdapter.getData().get(i).getMessage()).setListened(false);
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Share results are only logged.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            Log.e("Jordan", "IMChatFragment onComplete() : _  ");
        }

        @Override
        public void onError(Platform platform, int action, Throwable err) {
            Log.e("Jordan", "IMChatFragment onError() : _  " + err.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            Log.e("Jordan", "IMChatFragment onCancel() :  _  ");
        }
    };

    private PermissionService permissionService;
    /**
     * Rationale and denial for RECORD_AUDIO put audioCover back over the recorder, and a grant
     * removes it. A CAMERA grant opens the camera straight away. Each denial dialog opens the app
     * settings when its first button, index 0, is pressed.
     */
    private PermissionRequestListener permissionListener =
            new PermissionRequestListener() {
                @Override
                public void onRationale(String permission) {
                    if (permission.equals(Manifest.permission.RECORD_AUDIO) && audioCover != null) {
                        audioCover.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onGranted(String permission) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        openCamera();
                    }
                    if (permission.equals(Manifest.permission.RECORD_AUDIO) && audioCover != null) {
                        audioCover.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onDenied(String permission) {
                    if (permission.equals(Manifest.permission.CAMERA)) {
                        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置", "取消", "青禾助手想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog frameDialog, int index) {
                                frameDialog.dismiss();
                                if (index == 0) {
                                    permissionService.openAppSettings(IMChatFragment.this);
                                }
                            }
                        });
                        commonDialog.setCanceledOnTouchOutside(false);
                        commonDialog.show(IMChatFragment.this);
                    }
                    if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                        if (audioCover != null) {
                            audioCover.setVisibility(View.VISIBLE);
                        }
                        CommonDialog commonDialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置", "取消", "青禾助手想访问您的麦克风，发送语音消息需要使用该功能", new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog frameDialog, int index) {
                                frameDialog.dismiss();
                                if (index == 0) {
                                    permissionService.openAppSettings(IMChatFragment.this);
                                }
                            }
                        });
                        commonDialog.setCanceledOnTouchOutside(false);
                        commonDialog.show(IMChatFragment.this);
                    }
                }
            };

    @Override
    @SuppressLint("WrongConstant")
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // The order matters here. The arguments must be read before the conversation is built, and
        // the conversation must exist before initInputView restores the draft and before the
        // listeners compare conversation ids. The desktop badge is then reset to 0.
        super.onViewCreatedImpl(view, bundle);
        if (getArguments() != null) {
            toUserId = getArguments().getString("toUserId");
            chatType = getArguments().getInt("chat_type");
        }
        conversation = new IMConversation(toUserId, isGroupChat());

        imService.getMessageObserver().addListener(messageListener);
        homeworkService.getObserver().addListener(homeworkListener);

        playerBusService = (PlayerBusService) getContext().getSystemService("player_bus");
        playerBusService.getObserver().addPlayStatusChangeListener(playStatusListener);

        initView();
        initInputView();

        if (isSingleChat()) { //单聊
            IMConversationFetcher.getInstance().setNickName(toUserId, titleName, toUserId);

            initMessageList();
        } else if(isGroupChat()){ //群聊，加载群信息

            loadData(TYPE_GET_GROUP_INFO, 2);
        }
        //重置桌面角标
        DesktopIconUtils.setBadgeCount(getActivity(), 0);
    }

    /**
     * Derives the chat kind from chatType: 0 is single and 1 is group. Other values are neither,
     * so no history loads for them.
     */
    private boolean isSingleChat() {
        return chatType == 0 ? true : false;
    }

    private boolean isGroupChat() {
        return chatType == 1 ? true : false;
    }

    /**
     * Package-private so that DeleteMessageListener can send through it. It is created in
     * onViewCreatedImpl, and any earlier use throws a NullPointerException.
     */
    IMConversation conversation;

    @Override
    public void onPreAction(int type, int oprate) {
    }

    /**
     * These are the request ids shared by loadData, onProcess, onGet and onFail.
     */
    private static final int TYPE_GET_GROUP_USER_STATE = 0x1001;
    private static final int TYPE_GET_GROUP_INFO = 0x1002;

}
