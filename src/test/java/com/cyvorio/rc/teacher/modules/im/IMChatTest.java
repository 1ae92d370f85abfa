/*
 * Drives the teacher app's chat screens under Robolectric. Each test logs a seeded teacher in,
 * reaches the message list on the communication tab and opens class group or parent chats. It then
 * checks both the screens and what was recorded, in the EMClient conversations and in the Store
 * tables. The activity field is set by each login and read by top(), row() and the other helpers,
 * so a login must come first. waitFor polls a condition while sleeping and advancing the main
 * looper, and find and row look up views and message-list rows by text. tearDown ends the started
 * app and signs the chat client out between tests.
 */
package com.cyvorio.rc.teacher.modules.im;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.GridView;
import com.cyvorio.rc.teacher.widgets.ImagePicker.views.CheckView;
import com.cyvorio.rc.teacher.widgets.ImagePicker.ImageGridFrameFragment;
import com.cyvorio.rc.teacher.widgets.ImagePicker.ImagePreviewFragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.callcenter.ui.ChatFragment;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.dialog.HelpTypeDialog;
import com.cyvorio.rc.teacher.modules.communication.CommunicationJobsTest;
import com.cyvorio.rc.teacher.modules.communication.PicPreviewFragment;
import com.cyvorio.rc.teacher.modules.im.video.GestureVideoFragment;
import com.cyvorio.im.immessage.IMVideoMessage;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.publicbenefit.PublicBenefitDialog;
import com.cyvorio.rc.teacher.modules.profile.HelpAssistantFragment;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.im.immessage.IMTxtMessage;
import com.cyvorio.rc.teacher.widgets.AudioRecorderButton;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.solsabex.framework.app.fragment.BaseSubFragment;

import org.junit.After;
import org.junit.Test;
import com.cyvorio.rc.teacher.modules.im.dialog.InviteParentShareDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.StandInServer;
import server.Store;

/**
 * 老师登录后的聊天: 从沟通页的消息进入班级群和家长单聊
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = CommunicationJobsTest.DeviceAudioRecord.class, qualifiers = "w360dp-h640dp")
public class IMChatTest {

    /**
     * Set by startLoggedIn or Teacher.logIn at the start of each test; every helper that reads
     * windows or fragments goes through it.
     */
    private MainActivity activity;

    @After
    public void tearDown() {
        // Moves the started activity through pause, stop and destroy, in that order, before the
        // chat client signs out.
        AppDriver.started.pause().stop().destroy();
        // 下一个测试的老师用自己的手机: 聊天云上不留这位老师的登录
        EMClient.getInstance().logout(false);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherSendsTextVoiceAndPhotoToParentAndSeesTheReply() throws Exception {
        startLoggedIn();
        openConversationList();
        // 联系人 → 三年级1班 → 李明家长
        Touch.tap(find(activity.getWindow().getDecorView(), "联系人"));
        // Waits for the contact screen with the class row shown; the tap then goes to the label's
        // parent row.
        waitFor(() -> top() instanceof ContactFragment && top().getView() != null && find(top().getView(), "三年级1班") != null);
        Touch.tap(((View) find(top().getView(), "三年级1班").getParent()));
        // 班级展开, 下面的行移走之后
        RecyclerView contacts = (RecyclerView) top().getView().findViewById(R.id.recyclerview);
        // After the class expands, the parent's row must exist and the list must have stopped
        // animating, so the tap lands on a row that is no longer moving.
        waitFor(() -> find(top().getView(), "李明家长") != null && !contacts.isAnimating());
        Touch.tap(((View) find(top().getView(), "李明家长").getParent()));
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null);
        IMChatFragment first = (IMChatFragment) top();
        // The chat's title shows the parent's name once loaded.
        waitFor(() -> "李明家长".equals(text(first, R.id.tv_title_name)));

        send(first, "李明今天表现很好");
        // 输入框空着时没有发送键
        Touch.type(((EditText) first.getView().findViewById(R.id.ed_chat_input)), "");
        // Typing an empty string clears the input, and with the input empty the send key is
        // hidden.
        assertFalse(first.getView().findViewById(R.id.tv_send_btn).isShown());
        // The parent's conversation is keyed by user id 50001 and holds only the one text sent.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("50001");
        assertEquals(1, conversation.getAllMessages().size());

        // 回到消息列表: 新的家长单聊已列出, 显示刚发的一句; 点它回到聊天
        Touch.tap(first.getView().findViewById(R.id.iv_title_back));
        // row matches by prefix of an adapter item's text, so this waits until the new single chat
        // is listed on the main fragment.
        waitFor(() -> top() instanceof MainFragment && row("李明家长") >= 0);
        ListView list = (ListView) activity.getWindow().getDecorView().findViewById(R.id.lv_message);
        // The row's item text includes the last message sent.
        assertTrue(String.valueOf(list.getAdapter().getItem(row("李明家长"))).contains("李明今天表现很好"));
        Touch.screenshot(activity, "message-list-parent-chat");
        Touch.tapItem(list, row("李明家长"));
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null);
        IMChatFragment chat = (IMChatFragment) top();

        // 语音: 像手指一样按住录音键说一秒多再抬起 (按下时查麦克风: 设备的最小录音缓冲是整帧的);
        // 宿主的录音不写文件, 录音文件由测试写入
        Touch.tap(find(chat.getView(), "语音"));
        // Touch.press keeps the recorder held and returns the Runnable that lifts the finger
        // later.
        AudioRecorderButton recorder = (AudioRecorderButton) chat.getView().findViewById(R.id.ar_recorder_button);
        Runnable lift = Touch.press(recorder);
        // The private fields recording and audioFilePath are read by reflection; the wait ends
        // once recording has begun and a file path has been chosen.
        Field recording = AudioRecorderButton.class.getDeclaredField("recording");
        recording.setAccessible(true);
        Field path = AudioRecorderButton.class.getDeclaredField("audioFilePath");
        path.setAccessible(true);
        waitFor(() -> recording.getBoolean(recorder) && path.get(recorder) != null);
        // 4096 zero bytes give the voice file content at the chosen path before the recorder is
        // released.
        Files.write(new File((String) path.get(recorder)).toPath(), new byte[4096]);
        // 说上一秒多: 录音键记下的时长过了一秒
        Field duration = AudioRecorderButton.class.getDeclaredField("recordDuration");
        // recordDuration is also private; waiting past 1.2 leaves a margin above one second.
        duration.setAccessible(true);
        waitFor(() -> duration.getFloat(recorder) > 1.2f);
        // 抬起交给录音键的窗口 (录音提示框这时盖在上面): 录音发出
        lift.run();
        // 拍照: 点+打开菜单里的拍照, 相机把照片写到应用给的地址
        Touch.tap(chat.getView().findViewById(R.id.iv_add_bottom_menu));
        // The camera entry is shown only after the + menu opens.
        waitFor(() -> chat.getView().findViewById(R.id.ll_camera).isShown());
        Touch.tap(chat.getView().findViewById(R.id.ll_camera));
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult takes the intent off the queue. The first one found is
        // therefore kept in the array, and the || stops further polling.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult camera = started[0];
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF4CAF50);
        // The photo is written into DirContext.getTmpDir() as a 40 by 30 PNG, under the last path
        // segment of the EXTRA_OUTPUT uri the app passed.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(DirContext.getTmpDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivering RESULT_OK for the captured intent completes the camera request.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // Three messages are expected in order: text, voice, photo. The wait ends when the photo
        // at index 2 reports SUCCESS.
        waitFor(() -> conversation.getAllMessages().size() == 3
                && conversation.getAllMessages().get(2).status() == EMMessage.Status.SUCCESS);
        // The empty default makes a missing attribute fail the startsWith check; both uploads must
        // point under the server's /files/ path.
        assertTrue(conversation.getAllMessages().get(1).getStringAttribute("voice_url", "").startsWith(StandInServer.url() + "/files/"));
        assertTrue(conversation.getAllMessages().get(2).getStringAttribute("image_url", "").startsWith(StandInServer.url() + "/files/"));

        // 回到消息列表时家长回复: 列表显示回复, 点开聊天也看到
        Touch.tap(chat.getView().findViewById(R.id.iv_title_back));
        waitFor(() -> top() instanceof MainFragment);
        // chatAs swaps the chat login to the parent, so the next messages go from 50001 to the
        // teacher 10001.
        chatAs("50001");
        EMClient.getInstance().chatManager().sendMessage(new IMTxtMessage("10001", "收到，谢谢王老师").getEMMessage());
        // 家长的手机上传了一段视频和它的封面, 发来视频消息
        IMVideoMessage clip = new IMVideoMessage("10001", "", "8", "", false, false);
        // The video and cover URLs are set as attributes on the wrapped EMMessage; the cover URL
        // carries width 240 and height 120 as query parameters.
        clip.getEMMessage().setAttribute("video_url", StandInServer.fileUrl("class_video.mp4"));
        clip.getEMMessage().setAttribute("video_cover_url", StandInServer.fileUrl("survey_reading.png") + "?&imWidth=240&imHeight=120");
        EMClient.getInstance().chatManager().sendMessage(clip.getEMMessage());
        // The teacher's login is restored before the list is checked.
        chatAs("10001");
        // The row title now carries the unread count of two: the reply text and the video.
        waitFor(() -> row("李明家长 (2)") >= 0);
        // row with the bare name also matches the counted title by prefix; the row's text includes
        // the video message marker.
        assertTrue(String.valueOf(list.getAdapter().getItem(row("李明家长"))).contains("[视频]"));
        Touch.tapItem(list, row("李明家长"));
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null && find(top().getView(), "收到，谢谢王老师") != null);
        IMChatFragment reply = (IMChatFragment) top();
        RecyclerView messages = (RecyclerView) reply.getView().findViewById(R.id.recyclerview);

        // 点老师拍的照片: 大图铺满一页, 点它关上
        waitFor(() -> !messages.isAnimating() && !messages.isLayoutRequested() && messages.findViewById(R.id.rl_iamge_parent) != null);
        // The message list must be settled, not animating and not awaiting layout, before the
        // image cell is looked up and tapped.
        Touch.tap(messages.findViewById(R.id.rl_iamge_parent));
        // The preview is ready once its picture has a drawable.
        waitFor(() -> top() instanceof PicPreviewFragment && top().getView() != null
                && ((android.widget.ImageView) top().getView().findViewById(R.id.picture)).getDrawable() != null);
        // Half a second of looper time lets the preview's transition finish before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.screenshot(activity, "im-photo-preview");
        // Tapping the picture closes the preview and returns to the same chat fragment.
        Touch.tap(top().getView().findViewById(R.id.picture));
        waitFor(() -> top() == reply);

        // 点家长发来的视频: 播放页放这段视频, 返回回到聊天
        waitFor(() -> !messages.isAnimating() && !messages.isLayoutRequested() && messages.findViewById(R.id.rl_video_parent) != null);
        Touch.screenshot(activity, "im-video-message");
        // The video player opens as GestureVideoFragment, and its back button returns to the same
        // chat.
        Touch.tap(messages.findViewById(R.id.rl_video_parent));
        waitFor(() -> top() instanceof GestureVideoFragment && top().getView() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Touch.screenshot(activity, "im-video-player");
        Touch.tap(top().getView().findViewById(R.id.iv_back));
        waitFor(() -> top() == reply);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void helpDeskOpensFromTheHelpPage() throws Exception {
        startLoggedIn();
        Touch.tap(find(activity.getWindow().getDecorView(), "我的"));
        // The profile tab is ready once its suggestion item exists.
        waitFor(() -> top().getView().findViewById(R.id.profile_item_suggest) != null);
        // A guide overlay on the profile page is dismissed by its text before the suggestion item
        // is tapped.
        Teacher.closeGuide(activity, "您可以更改任教学科啦~");
        Touch.tap(top().getView().findViewById(R.id.profile_item_suggest));
        // 常见问题读到了, 加载层退去
        waitFor(() -> top() instanceof HelpAssistantFragment && top().getView() != null
                && !((HelpAssistantFragment) top()).getLoadingView().isShown());
        // contact opens the help desk entry; with the last session ended, the type dialog comes
        // first.
        Touch.tap(top().getView().findViewById(R.id.contact));
        // 上次会话已结束: 先选咨询类型
        waitFor(() -> top() instanceof HelpTypeDialog && top().getView() != null);
        Touch.assertShown(top().getView().findViewById(R.id.questions_type));
        // 弹框滑进来
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of looper time lets the dialog slide in before the screenshot.
        Touch.screenshot(activity, "help_type");
        // Choosing the product type opens ChatFragment, whose title names that type.
        Touch.tap(top().getView().findViewById(R.id.product_type));
        waitFor(() -> top() instanceof ChatFragment && top().getView() != null);
        assertNotNull(find(activity.getWindow().getDecorView(), "客服小助手-产品功能"));
        // 打开帮助页时按配置里的客服账号登录了客服
        assertTrue(ChatClient.getInstance().isLoggedInBefore());
        // 老师发的话显示在会话里; 空白不发. 替身没有客服, 不会有回复
        View chat = top().getView();
        // A real question is sent, then a blank of two spaces; idle then runs queued work so the
        // list adapter reflects both attempts.
        Touch.type(((EditText) chat.findViewById(R.id.et_kefu_input)), "怎么布置口语作业？");
        Touch.tap(chat.findViewById(R.id.tv_kefu_send));
        Touch.type(((EditText) chat.findViewById(R.id.et_kefu_input)), "  ");
        Touch.tap(chat.findViewById(R.id.tv_kefu_send));
        idle();
        ListView messages = (ListView) chat.findViewById(R.id.lv_kefu_message);
        // There is only one item, because the blank message was not added.
        assertEquals(1, messages.getAdapter().getCount());
        // The adapter's item is the message string itself.
        assertEquals("怎么布置口语作业？", messages.getAdapter().getItem(0));
        Touch.screenshot(activity, "help_chat");
    }

    /** 聊天云上换个用户登录, 如同另一台手机 */
    private static void chatAs(String user) {
        // Logs the current user out with false, then logs in as user with the password t- plus the
        // id. The callbacks are empty, so this returns before login completes, and callers rely on
        // later waits.
        EMClient.getInstance().logout(false);
        EMClient.getInstance().login(user, "t-" + user, new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** 相册里两张照片: 在三年级2班的班群里点照片, 选两张, 预览时勾上原图, 发出两张; 消息页的班群一行写着[图片] */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherSendsAlbumPhotoToClassGroup() throws Exception {
        // Two image rows, a.png and b.png, are inserted into the media store with only a name and
        // a mime type. The query below reads back the DATA path each row was given.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[]{"a.png", "b.png"}) {
            ContentValues photo = new ContentValues();
            photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        }
        try (Cursor photos = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (photos.moveToNext()) {
                // Each reported DATA path gets its parent folders and a 40 by 30 PNG, so the album
                // has a real image to load.
                File file = new File(photos.getString(photos.getColumnIndex(MediaStore.Images.Media.DATA)));
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                    photo.eraseColor(0xFF4CAF50);
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        startLoggedIn();
        IMChatFragment group = openConversation("三年级2班");
        // The group chat is ready once its input is enabled.
        waitFor(((EditText) group.getView().findViewById(R.id.ed_chat_input))::isEnabled);
        // 群聊第一次进入时, 消息读回来后菜单自己展开 (忙碌的机器上可能已展开): 没展开才点"+"
        idle();
        // After idling, isShown tells whether the menu has already opened itself; + is tapped only
        // if it has not.
        if (!group.getView().findViewById(R.id.ll_photo).isShown()) {
            Touch.tap(group.getView().findViewById(R.id.iv_add_bottom_menu));
        }
        waitFor(() -> group.getView().findViewById(R.id.ll_photo).isShown());
        Touch.tap(group.getView().findViewById(R.id.ll_photo));
        waitFor(() -> top() instanceof ImageGridFrameFragment && top().getView() != null);
        GridView grid = (GridView) top().getView().findViewById(R.id.gridview);
        // 第一格是拍照, 后面是相册里的两张
        waitFor(() -> grid.getChildCount() == 3);
        // Child 0 is the camera cell; children 1 and 2 are the two album photos whose check boxes
        // are tapped.
        Touch.assertShown(find(grid, "拍照"));
        Touch.tap(grid.getChildAt(1).findViewById(R.id.iv_thumb_check));
        Touch.tap(grid.getChildAt(2).findViewById(R.id.iv_thumb_check));
        idle();
        Touch.screenshot(activity, "im-album");
        Touch.tap(find(top().getView(), "预览"));
        // The preview opens on the first of the two chosen photos, shown as 1/2.
        waitFor(() -> top() instanceof ImagePreviewFragment && top().getView() != null && find(top().getView(), "1/2") != null);
        // 预览页滑进来之后
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Touch.screenshot(activity, "im-album-preview");
        // 相册的预览不删照片: 删除不在
        assertFalse(top().getView().findViewById(R.id.btn_delete).isShown());
        // 预览里勾上原图, 点完成回到相册, 相册的原图也勾上了; 再点完成, 两张发进群里
        Touch.tap(find(top().getView(), "原图"));
        // The done label carries the selection count, 2 out of 9.
        Touch.tap(find(top().getView(), "完成(2/9)"));
        waitFor(() -> top() instanceof ImageGridFrameFragment);
        // Back in the album, the original-image box reflects the choice made in the preview.
        waitFor(() -> ((CheckView) top().getView().findViewById(R.id.iv_img_origin)).isChecked());
        Touch.tap(top().getView().findViewById(R.id.btn_ok));
        // Once the chat is back on top, the group conversation g20002 must hold two messages.
        waitFor(() -> top() == group && EMClient.getInstance().chatManager().getConversation("g20002") != null
                && EMClient.getInstance().chatManager().getConversation("g20002").getAllMessages().size() == 2);
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("g20002");
        // The send is complete when the second message reports SUCCESS and Store holds two
        // imMessages rows for the group.
        waitFor(() -> conversation.getAllMessages().get(1).status() == EMMessage.Status.SUCCESS
                && Store.where("imMessages", "groupId", "g20002").size() == 2);
        // 群里存下的是两张照片的地址
        for (JSONObject stored : Store.where("imMessages", "groupId", "g20002")) {
            // Each stored row has type 2 and a message that is a URL under the server's /files/
            // path.
            assertEquals("2", stored.getString("type"));
            assertTrue(stored.getString("message"), stored.getString("message").startsWith(StandInServer.url() + "/files/"));
        }
        Touch.tap(group.getView().findViewById(R.id.iv_title_back));
        // Back on the list, the group row's text must contain the image marker.
        waitFor(() -> top() instanceof MainFragment && row("三年级2班") >= 0 && String.valueOf(((ListView) activity.getWindow()
                .getDecorView().findViewById(R.id.lv_message)).getAdapter().getItem(row("三年级2班"))).contains("[图片]"));
        Touch.screenshot(activity, "message-list-after-photo");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherTextsClassGroupMutesItAndSeesWhoRead() throws Exception {
        startLoggedIn();
        IMChatFragment group = openConversation("三年级1班");
        EditText input = (EditText) group.getView().findViewById(R.id.ed_chat_input);
        waitFor(input::isEnabled);
        assertEquals("三年级1班", text(group, R.id.tv_title_name));
        // 群里还有家长没进: 邀请家长, 选微信邀请, 弹框关上
        Touch.tap(find(group.getView(), "邀请家长"));
        // The invite bar's button opens InviteParentShareDialog; choosing the WeChat option closes
        // it and starts a share.
        waitFor(() -> top() instanceof InviteParentShareDialog && top().getView() != null && find(top().getView(), "微信邀请") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "im-invite-parent");
        Touch.tap(find(top().getView(), "微信邀请"));
        waitFor(() -> top() == group);
        // The started intent wraps the share intent under EXTRA_INTENT, and its text must contain
        // the group's share link with groupId g20001.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT).contains("/share/im-group?groupId=g20001"));
        send(group, "明天带直尺");
        send(group, "周五开家长会");
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("g20001").getAllMessages();
        // Exactly the two texts are in the conversation and in the chat's list adapter.
        assertEquals(2, sent.size());
        assertEquals(2, ((RecyclerView) group.getView().findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // 邀请家长进群: 点邀请家长, 框里写着微信邀请和QQ邀请; 按返回键关上
        View invite = group.getView().findViewById(R.id.rl_invite_parent);
        Touch.tap(find(invite, "邀请家长"));
        waitFor(() -> top() != group && top().getView() != null && find(top().getView(), "微信邀请") != null);
        View wx = find(top().getView(), "微信邀请");
        // Walks from the WeChat label up through each View parent and waits until none is partly
        // transparent, so any fade-in has finished before the screenshot. The walk stops where the
        // parent is not a View.
        waitFor(() -> {
            for (View v = wx; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getAlpha() < 1f) {
                    return false;
                }
            }
            return true;
        });
        Touch.screenshot(activity, "im-invite-parent-dialog");
        Touch.assertShown(find(top().getView(), "微信邀请"));
        Touch.assertShown(find(top().getView(), "QQ邀请"));
        // ClassJobs.back presses back, which closes the dialog.
        ClassJobs.back(activity);
        waitFor(() -> top() == group);
        // 邀请条的关闭: 邀请条收起
        Touch.tap(find(invite, "关闭"));
        // Closing hides the invite bar at once, so it is checked without a wait.
        assertFalse(invite.isShown());

        // 群设置: 全员禁言
        Touch.tap(find(group.getView(), "更多"));
        // More opens IMChatGroupManagerFragment, and its group name text confirms the data has
        // loaded.
        waitFor(() -> top() instanceof IMChatGroupManagerFragment && top().getView() != null);
        View silent = top().getView().findViewById(R.id.iv_switch_silent_status);
        waitFor(() -> "三年级1班".equals(text(top(), R.id.tv_group_name)));
        // 没有头像的成员, 头像上写着名字的后两个字 (李明家长: 家长)
        waitFor(() -> find(top().getView(), "家长") != null);
        // A member with no picture shows the last two characters of the name as the avatar text.
        Touch.assertShown(find(top().getView(), "家长"));
        Touch.screenshot(activity, "im-group-manager");
        Touch.tap(silent);
        // The switch is selected once the mute is applied, after which the stored group has
        // isSilent 1.
        waitFor(silent::isSelected);
        Touch.screenshot(activity, "im-group-manager-silent");
        assertEquals(1, Store.find("imGroups", "groupId", "g20001").getInt("isSilent"));
        Touch.tap(((IMChatGroupManagerFragment) top()).getTitleBar().getTitleBackBtn());
        waitFor(() -> top() == group);
        // Back in the chat, the mute marker in the title is visible.
        waitFor(() -> group.getView().findViewById(R.id.tv_title_silent).getVisibility() == View.VISIBLE);

        // 李明家长看了第一条; 再进群, 第一条显示已读人数, 点开看谁读了
        Store.table("imReads").add(new JSONObject().put("groupId", "g20001").put("messageId", sent.get(0).getMsgId())
                .put("userId", "50001"));
        // The imReads row added just before marks the first message as read by user 50001. Leaving
        // and reopening the group makes the chat load read states again.
        Touch.tap(group.getView().findViewById(R.id.iv_title_back));
        // 回到消息列表: 班群一行显示群里最后发出的一条 (禁言时发到群里的通知)
        waitFor(() -> top() instanceof MainFragment && row("三年级1班") >= 0 && String.valueOf(((ListView) activity.getWindow()
                .getDecorView().findViewById(R.id.lv_message)).getAdapter().getItem(row("三年级1班"))).contains("王芳: 王芳开启了全员禁言"));
        Touch.screenshot(activity, "message-list-after-send");
        IMChatFragment again = openConversation("三年级1班");
        RecyclerView messages = (RecyclerView) again.getView().findViewById(R.id.recyclerview);
        // Each poll scrolls to the top, where the first message and its read count sit, until the
        // 1/2 unread label shows: one of two parents has not read.
        waitFor(() -> {
            messages.scrollToPosition(0);
            return find(again.getView(), "1/2未读") != null;
        });
        Touch.tap(find(again.getView(), "1/2未读"));
        // The read status page is ready when its read tab counts one, and its unread tab must
        // count one too.
        waitFor(() -> top() instanceof MessageReadStatusFragment && top().getView() != null && "已读(1)".equals(text(top(), R.id.tv_read_title)));
        assertEquals("未读(1)", text(top(), R.id.tv_un_read_title));
        Touch.screenshot(activity, "im-message-unread");
        // 给未读的家长发文字提醒
        MessageReadStatusFragment status = (MessageReadStatusFragment) top();
        Touch.tap(find(status.getView(), "提醒未读家长"));
        // Waits until the reminder button exists and getGlobalVisibleRect reports some part of it
        // on screen.
        waitFor(() -> find(activity.getWindow().getDecorView(), "发送文字提醒") != null
                && find(activity.getWindow().getDecorView(), "发送文字提醒").getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.screenshot(activity, "im-remind-dialog");
        Touch.tap(find(activity.getWindow().getDecorView(), "发送文字提醒"));
        // Sending the reminder stores an imReminds row for the first message with remindType 1,
        // and the status page is on top again afterwards.
        waitFor(() -> Store.find("imReminds", "messageId", sent.get(0).getMsgId()) != null);
        assertEquals("1", Store.find("imReminds", "messageId", sent.get(0).getMsgId()).getString("remindType"));
        waitFor(() -> top() == status);
        // Switching to the read tab lists the parent who read.
        Touch.tap(top().getView().findViewById(R.id.tv_read_title));
        waitFor(() -> find(top().getView(), "李明家长") != null);
    }

    /** 王芳在班群里发的话, 群里的家长都看了: 再进群, 这条写着全部已读 (不是 0/2未读) */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void groupMessageReadByEveryParentShowsAllRead() throws Exception {
        startLoggedIn();
        IMChatFragment group = openConversation("三年级1班");
        waitFor(group.getView().findViewById(R.id.ed_chat_input)::isEnabled);
        send(group, "明天带直尺");
        // The id of the message just sent, which is the conversation's last.
        String messageId = EMClient.getInstance().chatManager().getConversation("g20001").getLastMessage().getMsgId();
        // For each student of the group's class, a read row is added only if a parent record
        // exists for the student's parentId. Every parent in Store has then read the message, and
        // students without one add nothing.
        for (JSONObject student : Store.where("students", "classId", Store.find("classes", "groupId", "g20001").getString("classId"))) {
            if (Store.find("parents", "parentId", student.optString("parentId")) != null) {
                Store.table("imReads").add(new JSONObject().put("groupId", "g20001").put("messageId", messageId)
                        .put("userId", student.getString("parentId")));
            }
        }
        Touch.tap(group.getView().findViewById(R.id.iv_title_back));
        waitFor(() -> top() instanceof MainFragment && row("三年级1班") >= 0);
        IMChatFragment again = openConversation("三年级1班");
        // The reopened chat shows all read instead of a count.
        waitFor(() -> find(again.getView(), "全部已读") != null);
    }

    /**
     * 钱程打开沟通: 消息页列出他的五年级1班和2班, 在1班群里发的话存下并显示; 他再新建五年级6班, 一个学生和家长进了班:
     * 回到消息页 (不用重新登录) 列出新班的群和原有的班群, 在新群里发的话存下并显示
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherTextsTheGroupOfAClassHeCreated() throws Exception {
        // Teacher.logIn returns the activity for this teacher, who has two seeded classes.
        activity = Teacher.logIn("10021");
        IMChatFragment first = openConversation("五年级1班");
        waitFor(first.getView().findViewById(R.id.ed_chat_input)::isEnabled);
        assertEquals("五年级1班", text(first, R.id.tv_title_name));
        send(first, "明天交作业本");
        // The first class's conversation is keyed by the group id g20021.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("g20021").getAllMessages().size());
        waitFor(() -> find(first.getView(), "明天交作业本") != null);
        Touch.screenshot(activity, "im-seeded-class-group");
        Touch.tap(first.getView().findViewById(R.id.iv_title_back));
        // Both seeded class groups are listed.
        waitFor(() -> top() instanceof MainFragment && row("五年级1班") >= 0 && row("五年级2班") >= 0);
        // Group rows show the sender's name, a colon and the text.
        assertTrue(String.valueOf(((ListView) activity.getWindow().getDecorView().findViewById(R.id.lv_message)).getAdapter()
                .getItem(row("五年级1班"))).contains("钱程: 明天交作业本"));
        Touch.screenshot(activity, "message-list-seeded-classes");

        Teacher.openTab(activity, "班级");
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_create_class);
        waitFor(() -> top() instanceof CreateClassFragment
                && ((AdapterView<?>) top().getView().findViewById(R.id.gv_create_class)).getCount() > 5);
        View screen = top().getView();
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        // Confirming with nothing chosen shows a toast asking for a class to be picked.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // Counted from zero, grade index 4 and class index 5 select the fifth grade's class 6,
        // which is looked up by name below.
        Touch.tapItem((AdapterView<?>) screen.findViewById(R.id.lv_create_class_grade), 4);
        Touch.tapItem((AdapterView<?>) screen.findViewById(R.id.gv_create_class), 5);
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        // Creating the class opens a WebFragment. Back from it brings up PublicBenefitDialog,
        // which is closed by its close icon.
        waitFor(() -> top() instanceof WebFragment);
        ClassJobs.back(activity);
        waitFor(() -> top() instanceof PublicBenefitDialog);
        ClassJobs.tapInDialog(activity, R.id.iv_benefit_close);
        // 学生在自己的手机上带着家长进了新班
        JSONObject created = Store.find("classes", "className", "五年级6班");
        // The created class is looked up in Store by name for its classId and groupId. The student
        // and parent added to it give the new group a member.
        Store.table("students").add(new JSONObject().put("studentId", "40601").put("classId", created.getString("classId"))
                .put("studentName", "钱多").put("firstCharter", "Q").put("score", 0).put("parentId", "50601"));
        Store.table("parents").add(new JSONObject().put("parentId", "50601").put("studentId", "40601")
                .put("parentName", "钱多家长").put("mobile", "13900000601"));

        // Reopening the list, without a new login, must list the new group together with the two
        // old ones.
        openConversationList();
        waitFor(() -> row("五年级6班") >= 0 && row("五年级1班") >= 0 && row("五年级2班") >= 0);
        Touch.screenshot(activity, "message-list-created-class");
        Touch.tapItem(((ListView) activity.getWindow().getDecorView().findViewById(R.id.lv_message)), row("五年级6班"));
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null);
        IMChatFragment group = (IMChatFragment) top();
        waitFor(group.getView().findViewById(R.id.ed_chat_input)::isEnabled);
        assertEquals("五年级6班", text(group, R.id.tv_title_name));
        // 返回键写着返回, 群名整个在它右边
        View back = (View) group.getView().findViewById(R.id.iv_title_back).getParent();
        // The back container holds a return label.
        Touch.assertShown(find(back, "返回"));
        View title = group.getView().findViewById(R.id.tv_title_name);
        // The title's text starts after its left padding, and that start must lie to the right of
        // the back container's right edge.
        assertTrue(title.getLeft() + title.getPaddingLeft() > back.getRight());
        send(group, "欢迎来到五年级6班");
        // The new group's conversation is keyed by the groupId stored for the created class.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation(created.getString("groupId")).getAllMessages().size());
        waitFor(() -> find(group.getView(), "欢迎来到五年级6班") != null);
        Touch.screenshot(activity, "im-created-class-group");
    }

    /** 田甜 (后来加进种子的老师) 打开沟通 → 消息: 列出她的五年级8班, 在班群里发的话存下并显示 */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void laterSeededTeacherTextsHerClassGroup() throws Exception {
        activity = Teacher.logIn("10037");
        IMChatFragment group = openConversation("五年级8班");
        waitFor(group.getView().findViewById(R.id.ed_chat_input)::isEnabled);
        send(group, "下周一去春游");
        // The wait needs both the text on screen and exactly one stored imMessages row for g20037,
        // whose message is then checked.
        waitFor(() -> find(group.getView(), "下周一去春游") != null && Store.where("imMessages", "groupId", "g20037").size() == 1);
        assertEquals("下周一去春游", Store.find("imMessages", "groupId", "g20037").getString("message"));
        Touch.screenshot(activity, "im-later-seeded-class-group");
    }

    /** 赵敏还没有班级, 也没有人找过她: 消息页不是一片空白, 写着暂无消息 */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void teacherWithoutClassesIsToldThereAreNoMessages() throws Exception {
        activity = Teacher.logIn("10003");
        openConversationList();
        TextView empty = (TextView) activity.getWindow().getDecorView().findViewById(R.id.tv_message_empty);
        // isShown is true only if the view and all its ancestors are visible.
        waitFor(empty::isShown);
        Touch.assertShown(empty);
        assertEquals("暂无消息", empty.getText().toString());
        Touch.screenshot(activity, "message-list-empty");
    }

    /** 王芳在登录页登录 (录音和拍照已允许) */
    private void startLoggedIn() throws Exception {
        // Recording and camera permissions are granted before start, so the later voice and photo
        // steps find them allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        activity = Teacher.start();
        // Login is done when MainFragment is on top and the communication tab label is shown; the
        // chat client's user is then 10001.
        waitFor(() -> top() instanceof MainFragment && find(activity.getWindow().getDecorView(), "沟通") != null);
        assertEquals("10001", EMClient.getInstance().getCurrentUser());
    }

    /** 沟通 → 滑到消息页; 第一次打开沟通页时盖着新手引导, 像用户一样点一下遮罩关掉它 */
    private void openConversationList() throws Exception {
        waitFor(() -> top() instanceof MainFragment);
        Teacher.openTab(activity, "沟通");
        Teacher.closeGuide(activity, "点这里发布通知、口语作业和调查");
        ViewPager pager = (ViewPager) activity.getWindow().getDecorView().findViewById(R.id.pager);
        // setCurrentItem starts a smooth scroll, and each poll calls computeScroll to advance it.
        // The page is reached when scrollX equals one page width and the message list exists.
        pager.setCurrentItem(1);
        // 消息页滑进来 (宿主不画帧, 由这里推动翻页的动画)
        waitFor(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getWidth() && activity.getWindow().getDecorView().findViewById(R.id.lv_message) != null;
        });
    }

    /** 沟通 → 消息, 点开一个会话 */
    private IMChatFragment openConversation(String title) throws Exception {
        openConversationList();
        waitFor(() -> row(title) >= 0);
        // row is evaluated again at tap time to get the current index.
        Touch.tapItem(((ListView) activity.getWindow().getDecorView().findViewById(R.id.lv_message)), row(title));
        waitFor(() -> top() instanceof IMChatFragment && top().getView() != null);
        return (IMChatFragment) top();
    }

    private BaseSubFragment top() {
        // Needs activity to have been set by a login.
        return activity.getTopFragment();
    }

    private static String text(BaseSubFragment fragment, int id) {
        // Reads a TextView by id from the fragment's view; a view with that id must exist.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private void send(IMChatFragment chat, String text) throws Exception {
        Touch.type(((EditText) chat.getView().findViewById(R.id.ed_chat_input)), text);
        Touch.tap(chat.getView().findViewById(R.id.tv_send_btn));
        // Idling runs the send's queued main-thread work before the caller checks results.
        idle();
    }

    private int row(String title) {
        View view = activity.getWindow().getDecorView().findViewById(R.id.lv_message);
        // Returns -1 when the message list is not in the window, and also when no item matches.
        if (!(view instanceof ListView)) {
            return -1;
        }
        ListView list = (ListView) view;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items match by prefix of String.valueOf and the first match wins. A bare name
            // therefore also finds a row whose title carries an unread count, as in name (2).
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(title)) {
                return i;
            }
        }
        return -1;
    }

    private static View find(View view, String text) {
        // A TextView matches only with exactly equal text and while shown; the search is
        // depth-first and returns the first match or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is Touch.LIMIT milliseconds of wall-clock time.
        long end = System.currentTimeMillis() + Touch.LIMIT;
        // Each round sleeps 20 ms of real time, letting other threads run, and advances the main
        // looper by 100 ms of Robolectric time.
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        // The condition is called once more for the verdict, so a timeout fails the assertion, and
        // any side effects in the condition run again here.
        assertTrue(condition.call());
    }
}
