/*
 * Drives the communication tab: publishing notices, surveys and oral work and then opening them,
 * plus withdrawing, reminding, drafts and the length limit. openCommunication sets permissions and
 * storage and opens the tab, and it sets the shared activity field, so every test calls it first.
 * The helpers find views by text in the window, or by id in the top fragment with a fallback to
 * the whole tree. The test does what the camera and the host would do: it writes photos, delivers
 * results and starts the publish service. Two shadows fix the audio buffer size and finish
 * transcoding at once.
 */
package com.cyvorio.rc.teacher.modules.communication;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.fs.preview.FSOralworkPreviewFragment;
import com.cyvorio.fs.service.publish.FSPublishService;
import com.cyvorio.fs.widgets.FSGestureVideoView2;
import com.cyvorio.fs.teacher.publish.FSCreateNoticeFragment;
import com.cyvorio.fs.teacher.publish.FSCreateOralWorkFragment;
import com.cyvorio.fs.teacher.publish.FSCreateResearchFragment;
import com.cyvorio.fs.teacher.share.HomeSchoolShareFragment;
import com.cyvorio.fs.xutils.FSDirContext;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;
import com.cyvorio.fs.xutils.ImagePicker.FSImageGridFrameFragment;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePreviewFragment;
import android.content.ContentValues;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.login.AppDriver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailNoticeFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailOralWorkFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailSurveyFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.MultilSurveyDetailFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.OptionDetailFragment;
import com.cyvorio.rc.teacher.modules.communication.detail.ShortQuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.NoticeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 沟通: 给两个班发带两张照片和一段录音的通知, 发调查; 发布后在已发布列表里, 点开看到未读的家长
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CommunicationJobsTest.DeviceAudioRecord.class, qualifiers = "w360dp-h640dp")
public class CommunicationJobsTest {

    /** 设备上的最小录音缓冲是整帧的 (宿主给的22050不是双声道16位的整帧) */
    @Implements(AudioRecord.class)
    public static class DeviceAudioRecord {
        /**
         * Every request for the minimum buffer gets 8192, whatever sample rate, channel count and
         * format are asked for.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            return 8192;
        }
    }

    /** 转码的答复来得比发布线程的等待还早 (忙的机器上): 一开始转码就报保存好了, 存的是原视频 */
    @Implements(value = com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder.class, isInAndroidSdk = false)
    public static class QuickTranscoder {
        /**
         * Holds the source path from construction so that transcode can report it as the saved
         * result.
         */
        private String src;

        @Implementation
        protected void __constructor__(android.content.Context context, String src, String dst) {
            this.src = src;
        }

        /**
         * The success callback runs inside transcode, before it returns, with the source path.
         * Returning true reports that transcoding started.
         */
        @Implementation
        protected boolean transcode(int width, int height, int bitrate, int rotation, boolean hwEncoder,
                                    com.qiniu.pili.droid.shortvideo.PLVideoSaveListener listener) {
            listener.onSaveVideoSuccess(src);
            return true;
        }
    }

    /**
     * Set by openCommunication and read by every helper below.
     */
    private MainActivity activity;

    /** 关掉应用, 各页面注销其接收器, 不再收到下一个测试的消息 */
    @org.junit.After
    public void closeApp() {
        // The calls go in the order pause, stop, destroy.
        AppDriver.started.pause().stop().destroy();
    }

    /** 老师在登录页登录, 打开首页的沟通页 */
    private void openCommunication() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grants go through the shadow application, so the app's permission checks pass
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // External storage is reported as mounted, so code that checks its state treats it as
        // usable.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 设备上公共图片目录在外部存储里 (相机文件经FileProvider的external-path交出)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                android.os.Environment.getExternalStoragePublicDirectory("Pictures").getParentFile().toPath());
        // Replaces the activity field on every test, so helpers always act on this test's
        // activity.
        activity = Teacher.start();
        Teacher.openTab(activity, "沟通");
        // 已发布列表读到了 (同一类里先跑的测试发布的排在前面, 像用户一样往下滚着找; 这条口语练习没有测试撤回)
        waitFor(() -> Touch.find(activity.getTopFragment().getView(), "朗读课文《秋天》并录下来。") != null);
        // The guide with this text is dismissed before any test taps the add button.
        Teacher.closeGuide(activity, "点这里发布通知、口语作业和调查");
    }

    private void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Touch.waitFor reruns the condition. Lambdas that must keep a value between runs store it
        // in a one-element array.
        Touch.waitFor(condition);
    }

    /** 顶上是这一页, 已建好它的画面 */
    private boolean onTop(Class<?> screen) {
        // The fragment can be on top before its view exists, and callers use getView right after
        // this check.
        return screen.isInstance(activity.getTopFragment()) && activity.getTopFragment().getView() != null;
    }

    private boolean shows(String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText with FIND_VIEWS_WITH_TEXT matches any view whose text contains the
        // string, ignoring case, so shows("未读(2)") also matches longer texts.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** 顶上页面的列表里有这一行: 像用户一样一行行滚过去找, 找到时停在那一行 */
    private boolean listed(String text) {
        return find(text) != null;
    }

    private View find(String text) {
        return Touch.find(activity.getTopFragment().getView(), text);
    }

    private void tap(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Taps the last match in the tree's order. found.get throws when nothing matches.
        Touch.tap(found.get(found.size() - 1));
    }

    /** 点显示这段文字的那一行 (接点击的最近的一层) */
    private void tapRow(String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Starts from the first match and climbs until a view has a click listener. Text views
        // inside a row usually have none, and the row does.
        View row = found.get(0);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        Touch.tap(row);
    }

    private void tap(int id) throws Exception {
        Touch.tap(view(id));
    }

    /** 顶上页面的控件, 没有时是弹框的 (藏在后面的首页各页里有同名的控件) */
    private <T extends View> T view(int id) {
        T view = activity.getTopFragment().getView().findViewById(id);
        // getRootView is the top of the fragment view's tree, so the fallback also finds views
        // that sit outside the fragment.
        return view != null ? view : activity.getTopFragment().getView().getRootView().findViewById(id);
    }

    /** 弹框滑进来后点它上面的控件 */
    private void tapInDialog(int id) throws Exception {
        View root = activity.getTopFragment().getView().getRootView();
        // A dialog that slides in is attached before it is on screen, so the target must both
        // exist and have a visible rectangle before it is tapped.
        waitFor(() -> root.findViewById(id) != null && root.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.tap(root.findViewById(id));
    }

    /** 相机应用的部分: 把照片写到相机意图给的文件, 交回结果 */
    private void takePhoto(byte[] jpeg) throws Exception {
        tap(R.id.ll_add_img);
        tapInDialog(R.id.ll_camera);
        // 点击在下一帧才处理
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes what it returns. The short-circuit keeps the
        // first intent found instead of calling it again on a later run.
        waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult camera = started[0];
        // The bytes go to the picker's camera path, the file named in the camera intent, before
        // the result is delivered.
        FileOutputStream out = new FileOutputStream(FSImagePicker.getInstance().getCameraPath());
        out.write(jpeg);
        out.close();
        // receiveResult matches the intent to its request code and calls onActivityResult with
        // RESULT_OK, and idle then runs the work that follows.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 相册里有一张照片: 点添加图片里的相册, 勾上它, 预览时勾上原图, 点完成 */
    private void pickFromAlbum(byte[] jpeg) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "trip.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The query's first row is used, so the album holds only this image. The grid below then
        // expects two cells.
        try (android.database.Cursor photos = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            photos.moveToNext();
            File file = new File(photos.getString(photos.getColumnIndex(MediaStore.Images.Media.DATA)));
            // The directory in the DATA path may not exist yet, so it is created before writing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(jpeg);
            }
        }
        tap(R.id.ll_add_img);
        tapInDialog(R.id.ll_album);
        waitFor(() -> onTop(FSImageGridFrameFragment.class));
        android.widget.GridView grid = view(R.id.gridview);
        // 第一格是拍照, 第二格是相册里的照片
        waitFor(() -> grid.getChildCount() == 2);
        Touch.assertShown(Touch.find(grid, "拍照"));
        // The check box of the second cell selects the album photo.
        Touch.tap(grid.getChildAt(1).findViewById(R.id.iv_thumb_check));
        Touch.screenshot(activity, "notice_album");
        Touch.tap(find("预览"));
        waitFor(() -> onTop(FSImagePreviewFragment.class) && shows("1/1"));
        Touch.tap(find("原图"));
        Touch.screenshot(activity, "notice_album_preview");
        tap(R.id.btn_ok);
        // Confirming returns to the notice page with the picked photo attached.
        waitFor(() -> onTop(FSCreateNoticeFragment.class));
    }

    /** 班群里收到的消息 (发布结果页发出的通知卡片) */
    private static int cards(String groupId) {
        EMConversation group = EMClient.getInstance().chatManager().getConversation(groupId);
        // A group with no conversation yet counts 0, so the counts taken before publishing can
        // always be compared.
        return group == null ? 0 : group.getAllMessages().size();
    }

    /** 宿主的部分: 运行发布页启动的前台服务, 如同设备 */
    private void runPublishService() throws Exception {
        // 发布页可能先在后台做完准备才启动服务
        Intent[] service = new Intent[1];
        waitFor(() -> {
            // Started services are taken off the list one at a time. Other services are skipped,
            // and once the publish service appears it is kept in service[0].
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (next != null && FSPublishService.class.getName().equals(next.getComponent().getClassName())) {
                service[0] = next;
            }
            return service[0] != null;
        });
        // buildService creates the service with that intent, then runs onStartCommand with flags 0
        // and startId 1, as for a first start.
        Robolectric.buildService(FSPublishService.class, service[0]).create().startCommand(0, 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noticeWithPicturesAndAudioToTwoClasses() throws Exception {
        openCommunication();
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so the app finds a handler for
        // the camera intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        // 页面读到各班的家长人数: 家长最多的班已选中, 下面写着多少家长会收到
        waitFor(() -> onTop(FSCreateNoticeFragment.class) && listed("三年级2班") && shows("邀请更多家长"));
        // 没写内容就发布: 被拒绝
        tap(R.id.tv_publish);
        // The toast is read right after the tap, so the refusal is shown at once with nothing
        // sent.
        assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());

        // Selects 三年级2班 as well as the class already chosen, which gives the two classes the
        // notice goes to.
        Touch.tap(find("三年级2班"));
        Touch.type(((EditText) view(R.id.et_input_text)), "明天春游，请带好水和午饭。");
        // The same bytes serve both the camera photo and the album photo.
        byte[] jpeg = java.util.Base64.getDecoder().decode("/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAAgGBgcGBQgHBwcJCQgKDBQNDAsLDBkSEw8UHRofHh0aHBwgJC4nICIsIxwcKDcpLDAxNDQ0Hyc5PTgyPC4zNDL/wAALCAABAAEBAREA/8QAFAABAAAAAAAAAAAAAAAAAAAACf/EABQQAQAAAAAAAAAAAAAAAAAAAAD/2gAIAQEAAD8AKp//2Q==");
        takePhoto(jpeg);
        pickFromAlbum(jpeg);

        // 录音: 麦克风的部分是写入录音文件
        tap(R.id.ll_record);
        tap(R.id.iv_record_control);
        // 4096 zero bytes are written as tempRecord.mp3 in the record directory while recording is
        // on.
        FileOutputStream out = new FileOutputStream(new File(FSDirContext.getRecordDir(), "tempRecord.mp3"));
        out.write(new byte[4096]);
        out.close();
        // 说了将近两秒
        Thread.sleep(1800);
        // Stop and then complete, in that order, attach the recording to the notice.
        tap(R.id.iv_recording_stop);
        tap(R.id.ll_record_complete);
        // 录音上传后显示在输入框下
        waitFor(() -> view(R.id.rl_audio).isShown());
        Touch.assertShown(view(R.id.tv_audio_length));
        Touch.screenshot(activity, "notice_with_photos_and_recording");

        // Card counts are taken before publishing, because earlier tests in the class may already
        // have sent cards to these groups.
        int cards1 = cards("g20001");
        int cards2 = cards("g20002");
        tap(R.id.tv_publish);
        // 宿主的部分: 运行被启动的前台服务
        runPublishService();
        // 发布页关闭, 打开发布结果, 通知卡片发到两个班的班群; 关掉后列表重新读到两个班的通知
        waitFor(() -> onTop(NoticeResultFragment.class) && shows("已发送给 4 位家长"));
        // Each group gains exactly one card from this publish.
        waitFor(() -> cards("g20001") == cards1 + 1 && cards("g20002") == cards2 + 1);
        Touch.screenshot(activity, "notice_result");
        // 出口是写着关闭的按钮
        Touch.tap(find("关闭"));
        // The list text starts with [语音][图片], one tag each for the recording and the pictures.
        waitFor(() -> onTop(MainFragment.class) && listed("[语音][图片]明天春游，请带好水和午饭。"));
        tapRow("[语音][图片]明天春游，请带好水和午饭。");
        waitFor(() -> onTop(CommunicationDetailNoticeFragment.class) && shows("未读(2)"));
        // 点通知里的第二张照片: 大图一张张翻看, 从第二张开始
        ViewGroup images = view(R.id.images);
        waitFor(() -> images.isShown() && images.getChildCount() > 0);
        // The thumbnails may be wrapped in one inner layout, so the second thumbnail is child 1 of
        // that layout, or else child 1 of the container.
        View second = images.getChildAt(0) instanceof ViewGroup ? ((ViewGroup) images.getChildAt(0)).getChildAt(1) : images.getChildAt(1);
        Touch.tap(second);
        waitFor(() -> onTop(com.cyvorio.fs.FSPicPreviewListFragment.class));
        android.support.v4.view.ViewPager pictures = view(R.id.pager);
        // The preview holds both pictures and opens at index 1, the one tapped.
        waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 2 && pictures.getCurrentItem() == 1);
        // Half a second of main-looper tasks lets the page settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "notice_picture_preview");
        // The back key goes through the activity's onKeyDown, as a press of the device key would.
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        waitFor(() -> onTop(CommunicationDetailNoticeFragment.class));
        // 未读的家长在右边一页
        tap(R.id.ll_tab_right);
        // Page 1 of the detail's pager is the right tab, and pageShown waits until it is on
        // screen.
        AppDriver.pageShown(activity.getTopFragment().getView().findViewById(R.id.viewPager), 1);
        Touch.assertShown(find("赵强家长"));
        Touch.assertShown(find("陈静家长"));
    }

    /** 截止时间在时间选择里选下一天 (默认的22点可能不到30分钟之后, 发布被拒: 最小间隔30分钟) */
    private void endOnTheNextDay() throws Exception {
        // The starting end time is kept so the wait below can see it change.
        TextView end = view(R.id.tv_end_time);
        String defaultEnd = end.getText().toString();
        tap(R.id.tv_end_time);
        // The date wheel lives in the dialog, so it is searched from the root view.
        View date = activity.getTopFragment().getView().getRootView().findViewById(R.id.dialog_datepicker_datetime_date);
        // 时间选择从下面滑进来
        waitFor(() -> date.getGlobalVisibleRect(new android.graphics.Rect()));
        Touch.assertShown(date);
        Touch.screenshot(activity, "end_time_wheels");
        // 点滚轮上中间那格下面的一格 (下一天)
        Touch.tapAt(date, 0.5f, 5 / 6f);
        // 滚轮滚完一格
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // After idling, computeScroll is called twice to move the wheel's scroller on, so it
        // settles one row down before done is tapped.
        date.computeScroll();
        date.computeScroll();
        tap(R.id.tv_done);
        // The end text differs from its start value only once the new date has been taken.
        waitFor(() -> !defaultEnd.equals(end.getText().toString()));
        // 时间选择滑下去
        waitFor(() -> !date.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void surveyWithTwoOptions() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        Touch.assertShown(view(R.id.tv_research));
        Touch.screenshot(activity, "communication_publish_entries");
        tap(R.id.tv_research);
        waitFor(() -> onTop(FSCreateResearchFragment.class) && listed("三年级2班"));
        Touch.tap(find("三年级2班"));
        Touch.type(((EditText) view(R.id.et_input_text)), "周末活动去哪里？");
        // The options container starts with two rows, filled in order as option A and option B.
        ViewGroup options = view(R.id.ll_content);
        Touch.type(((EditText) options.getChildAt(0).findViewById(R.id.et_content)), "博物馆");
        Touch.type(((EditText) options.getChildAt(1).findViewById(R.id.et_content)), "植物园");
        // 多选: 打开后出现最多可选几项, 点它在数量选择里选 2
        tap(R.id.tv_multi);
        // Turning on multi-select sets the maximum count to 2, so both the selected state and the
        // count are checked.
        waitFor(() -> view(R.id.tv_multi).isSelected() && "2".equals(((TextView) view(R.id.tv_multi_picker_count)).getText().toString()));
        tap(R.id.tv_multi_picker_count);
        waitFor(() -> shows("选择数量"));
        View count = activity.getTopFragment().getView().getRootView().findViewById(R.id.picker);
        // 数量选择从下面滑进来
        waitFor(() -> count.getGlobalVisibleRect(new android.graphics.Rect()) && count.getHeight() > 0);
        Touch.screenshot(activity, "survey_multi_count");
        // Done keeps the count at 2.
        tapInDialog(R.id.tv_done);
        waitFor(() -> onTop(FSCreateResearchFragment.class) && !shows("选择数量"));
        Touch.screenshot(activity, "survey_multi");
        // Without a later end time, publishing could be refused for being under 30 minutes away.
        endOnTheNextDay();
        tap(R.id.tv_publish);
        runPublishService();
        waitFor(() -> onTop(NoticeResultFragment.class));
        tap(R.id.iv_close);
        waitFor(() -> onTop(MainFragment.class) && listed("周末活动去哪里？"));
        tapRow("周末活动去哪里？");
        // A fresh survey shows 0 votes in all, 0 for each option and 2 parents not yet voted.
        waitFor(() -> onTop(CommunicationDetailSurveyFragment.class) && shows("投票结果(0)"));
        Touch.assertShown(find("未投票(2)"));
        Touch.assertShown(find("A.博物馆(0)"));
        Touch.assertShown(find("B.植物园(0)"));
        // 未投票的家长在右边一页
        tap(R.id.ll_tab_right);
        AppDriver.pageShown(activity.getTopFragment().getView().findViewById(R.id.viewPager), 1);
        Touch.assertShown(find("赵强家长"));
    }

    @Test
    public void oralWorkDueTomorrow() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        tap(R.id.tv_oral_work);
        waitFor(() -> onTop(FSCreateOralWorkFragment.class) && listed("三年级2班"));
        Touch.tap(find("三年级2班"));
        Touch.type(((EditText) view(R.id.et_input_text)), "背诵古诗《静夜思》。");
        endOnTheNextDay();
        tap(R.id.tv_publish);
        runPublishService();
        waitFor(() -> onTop(NoticeResultFragment.class));
        tap(R.id.iv_close);
        waitFor(() -> onTop(MainFragment.class) && listed("背诵古诗《静夜思》。"));
        tapRow("背诵古诗《静夜思》。");
        waitFor(() -> onTop(CommunicationDetailOralWorkFragment.class) && shows("背诵古诗《静夜思》。"));
    }

    /** 点提示里的链接要量得出文字的位置: 只在真实画字 (NATIVE) 时, 点的位置才对得回那几个字 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteMoreParents() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> onTop(FSCreateNoticeFragment.class) && shows("邀请更多家长"));
        Touch.tap(find("三年级2班"));
        Touch.screenshot(activity, "notice_invite_tip");
        // tapText taps the link words inside the tip, so the tap lands on their measured position.
        Touch.tapText(view(R.id.tv_tip), "邀请更多家长");
        waitFor(() -> onTop(HomeSchoolShareFragment.class));
        tap(R.id.tv_share);
        Touch.screenshot(activity, "home_school_share");
        // Sharing starts a chooser, and the intent it wraps carries the invite text in EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // 邀请的是选中的 (第一个) 班: 默认选中的三年级1班
        assertTrue(text, text.contains(server.StandInServer.url() + "/h5/invite/student?token=") && text.contains("&classCode=K20001&"));
    }

    @Test
    public void withdrawASentNotice() throws Exception {
        openCommunication();
        waitFor(() -> listed("周五下午开家长会，请准时参加。"));
        // A long press on the row, the text's parent, opens a popup window.
        Touch.longTap((View) find("周五下午开家长会，请准时参加。").getParent());
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The left action withdraws, after the confirmation that the next line taps.
        Touch.tap(popup.findViewById(R.id.tv_left));
        tap("确认");
        // The notice must also leave the list, not only show the toast.
        waitFor(() -> ShadowToast.showedToast("撤回成功") && !listed("周五下午开家长会，请准时参加。"));
    }

    @Test
    public void previewASubmittedOralWork() throws Exception {
        openCommunication();
        tapRow("朗读课文《秋天》并录下来。");
        waitFor(() -> onTop(CommunicationDetailOralWorkFragment.class) && shows("张丽的朗读"));
        // 点张丽家长交的视频: 打开作业预览, 视频页
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "张丽的朗读", View.FIND_VIEWS_WITH_TEXT);
        // The video area is found inside the row that holds the name text.
        Touch.tap(((View) found.get(0).getParent()).findViewById(R.id.rl_video));
        // 翻页里的视频页排好版才建
        waitFor(() -> onTop(FSOralworkPreviewFragment.class) && activity.getTopFragment().getView().findViewById(R.id.video_view) != null);
        // The video view must be the gesture video widget, so the preview shows the video page.
        assertTrue(activity.getTopFragment().getView().findViewById(R.id.video_view) instanceof FSGestureVideoView2);
        // 预览页头上是交作业的家长
        assertEquals("张丽家长", ((TextView) activity.getTopFragment().getView().findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void noticeDraftIsKeptAndRestored() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> onTop(FSCreateNoticeFragment.class));
        // Backing out with text typed keeps it as a draft.
        Touch.type(((EditText) view(R.id.et_input_text)), "下周一交作业本。");
        tap(R.id.iv_back);
        waitFor(() -> onTop(MainFragment.class));

        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        // Opening a new notice then asks whether to continue the draft.
        waitFor(() -> shows("上次有未发布的内容，是否继续编辑？"));
        tap("确认");
        waitFor(() -> onTop(FSCreateNoticeFragment.class));
        // Confirming restores the typed text exactly.
        assertEquals("下周一交作业本。", ((EditText) activity.getTopFragment().getView().findViewById(R.id.et_input_text)).getText().toString());
    }

    /** 上次的草稿问是否继续编辑: 按返回键关掉这一问, 还在写通知的页面 */
    @Test
    public void backClosesTheDraftQuestion() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> onTop(FSCreateNoticeFragment.class));
        Touch.type(((EditText) view(R.id.et_input_text)), "下周一交作业本。");
        tap(R.id.iv_back);
        waitFor(() -> onTop(MainFragment.class));

        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> shows("上次有未发布的内容，是否继续编辑？"));
        // Back closes the question, and the notice page stays open behind it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> !shows("上次有未发布的内容，是否继续编辑？") && onTop(FSCreateNoticeFragment.class));
    }

    /** 在写好的开头后粘贴一段600字的通知: 留下前500字, 剩余字数为0 */
    @Test
    public void pastingALongNoticeKeepsTheFirst500Characters() throws Exception {
        openCommunication();
        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> onTop(FSCreateNoticeFragment.class));
        // A worked case: "通知：" is 3 characters and the pasted block is 60 × 10 = 600, 603 in all.
        // The field keeps 500, the 3 typed ones plus 497 pasted ones, and the remaining count
        // shows 0.
        EditText input = view(R.id.et_input_text);
        Touch.type(input, "通知：");
        StringBuilder pasted = new StringBuilder();
        for (int i = 0; i < 60; i++) {
            pasted.append("春游请带好水和午饭。");
        }
        input.setSelection(input.length());
        // The whole block is inserted in one edit at the cursor, as a paste is, so the limit acts
        // on a single insertion.
        input.getText().insert(input.getSelectionStart(), pasted);
        // idle runs the text-change work before the field and counter are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(("通知：" + pasted).substring(0, 500), input.getText().toString());
        assertEquals("0", ((TextView) view(R.id.tv_surplus_count)).getText().toString());
    }

    @Test
    public void remindTheParentsWhoHaveNotSubmitted() throws Exception {
        openCommunication();
        tapRow("朗读课文《秋天》并录下来。");
        waitFor(() -> onTop(CommunicationDetailOralWorkFragment.class) && shows("张丽的朗读"));
        tap(R.id.ll_tab_right);
        // 未提交页滑进来 (宿主不画帧, 由这里推动翻页的动画)
        android.support.v4.view.ViewPager pager = activity.getTopFragment().getView().findViewById(R.id.viewPager);
        AppDriver.pageShown(pager, 1);
        // The remind button opens a dialog, and its note row sends the reminder.
        tap(R.id.ll_remind);
        tapInDialog(R.id.rl_remind_note);
        waitFor(() -> ShadowToast.showedToast("提醒成功"));
        // 再打开时, 未提交的家长记为已提醒
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> onTop(MainFragment.class));
        tapRow("朗读课文《秋天》并录下来。");
        // Reopening the work shows the reminded marker, so the reminder's state comes back from
        // the server.
        waitFor(() -> onTop(CommunicationDetailOralWorkFragment.class) && shows("已提醒"));
    }

    /**
     * 多题调查 (学校下发, 李明家长已答): 详情列出两题和各选项的票数; 点题目的图看大图, 点选项看选了它的家长,
     * 点简答题看回答; 未参与里提醒张丽家长, 再点提醒时短信已发
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void multiQuestionSurveyShowsTheAnswers() throws Exception {
        openCommunication();
        waitFor(() -> listed("新学期阅读习惯调查"));
        tapRow("新学期阅读习惯调查");
        // One parent has answered: the detail lists both questions, 1 vote and 1 not taken part.
        waitFor(() -> onTop(MultilSurveyDetailFragment.class) && shows("投票结果(1)") && shows("1.孩子每天读书多久？"));
        Touch.assertShown(find("未参与(1)"));
        Touch.assertShown(find("B. 半小时以上(1)"));
        Touch.assertShown(find("A. 半小时以内(0)"));
        Touch.assertShown(find("2.您对班级阅读有什么建议？"));
        // The short-answer question shows its number of answers instead of options.
        Touch.assertShown(find("收到1个回答"));
        Touch.screenshot(activity, "multi_survey_detail");

        // 题目的图: 大图铺满一页, 点它关上
        tap(R.id.iv_question);
        waitFor(() -> onTop(PicPreviewFragment.class));
        View picture = view(R.id.picture);
        // The picture must be loaded and the save button shown before the tap that closes it.
        waitFor(() -> ((android.widget.ImageView) picture).getDrawable() != null && view(R.id.iv_save_picture).isShown());
        // 大图页滑进来
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "survey_question_picture");
        Touch.tap(picture);
        waitFor(() -> onTop(MultilSurveyDetailFragment.class));

        // Tapping an option row lists the parents who chose it.
        tapRow("B. 半小时以上(1)");
        waitFor(() -> onTop(OptionDetailFragment.class) && shows("1人选择此项"));
        Touch.assertShown(find("李明家长"));
        Touch.screenshot(activity, "survey_option_detail");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> onTop(MultilSurveyDetailFragment.class));

        // Tapping the answer count lists each answer with the parent who gave it.
        tapRow("收到1个回答");
        waitFor(() -> onTop(ShortQuestionDetailFragment.class) && shows("1个回答："));
        Touch.assertShown(find("希望每周推荐一本书。"));
        Touch.assertShown(find("李明家长"));
        Touch.screenshot(activity, "survey_short_answers");
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> onTop(MultilSurveyDetailFragment.class));

        tap(R.id.ll_tab_right);
        AppDriver.pageShown(activity.getTopFragment().getView().findViewById(R.id.viewPager), 1);
        // The remind button is in the same row as the parent's name.
        View row = (View) find("张丽家长").getParent();
        Touch.screenshot(activity, "survey_not_taken_part");
        Touch.tap(row.findViewById(R.id.tv_remind));
        tapInDialog(R.id.rl_remind_note);
        waitFor(() -> shows("免费短信提醒家长?"));
        tap("确认");
        waitFor(() -> ShadowToast.showedToast("提醒成功"));
        // A second tap on the same parent's remind button shows that the SMS has already been
        // sent.
        Touch.tap(((View) find("张丽家长").getParent()).findViewById(R.id.tv_remind));
        waitFor(() -> shows("已发送短信提醒"));
    }

    /**
     * 带视频的通知: 相册里有一段视频, 加进通知 (宿主不解码视频: 设备给出它的一帧作封面), 点它在发布页播放; 发布后点开通知, 点视频播放.
     * 转码的答复在发布线程等它之前就到了, 发布照样做完
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = QuickTranscoder.class)
    public void noticeWithAVideo() throws Exception {
        openCommunication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "sports.mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // DURATION is in milliseconds, so 8000 is an 8-second video.
        values.put(MediaStore.Video.Media.DURATION, 8000);
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (android.database.Cursor videos = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            videos.moveToNext();
            path = videos.getString(videos.getColumnIndex(MediaStore.Video.Media.DATA));
        }
        new File(path).getParentFile().mkdirs();
        // Copies a video file from the project's files into the path the media store assigned.
        java.nio.file.Files.copy(new File("stubs/server/data/files/class_video.mp4").toPath(), new File(path).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF3F7FBF);
        // Width and height 64 × 48 match the frame bitmap. The frame is stored at 4,000,000 µs,
        // which is 4 s, half of the 8000 ms duration.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(path, 4000000, frame);

        tap(R.id.iv_add_icon);
        tap(R.id.tv_notice);
        waitFor(() -> onTop(FSCreateNoticeFragment.class) && listed("三年级2班"));
        Touch.tap(find("三年级2班"));
        Touch.type(((EditText) view(R.id.et_input_text)), "运动会的开幕式视频。");
        tap(R.id.ll_video);
        tapInDialog(R.id.ll_album);
        waitFor(() -> onTop(FSImageGridFrameFragment.class));
        android.widget.GridView grid = view(R.id.gridview);
        // The grid holds the camera cell and the one video.
        waitFor(() -> grid.getChildCount() == 2);
        Touch.tap(grid.getChildAt(1).findViewById(R.id.iv_thumb_check));
        tap(R.id.btn_ok);
        waitFor(() -> onTop(FSCreateNoticeFragment.class) && view(R.id.rv_input_img_recycler).isShown());
        Touch.screenshot(activity, "notice_with_video");
        // The video is the recycler's first child, and tapping its image plays it on the notice
        // page.
        View clip = ((ViewGroup) view(R.id.rv_input_img_recycler)).getChildAt(0).findViewById(R.id.iv_img);
        Touch.tap(clip);
        waitFor(() -> onTop(com.cyvorio.fs.FSGestureVideoFragment.class));
        Touch.tap(view(R.id.iv_back));
        waitFor(() -> onTop(FSCreateNoticeFragment.class));

        tap(R.id.tv_publish);
        // The publish service runs the transcode. QuickTranscoder reports success before the
        // publish thread waits for it.
        runPublishService();
        waitFor(() -> onTop(NoticeResultFragment.class));
        tap(R.id.iv_close);
        waitFor(() -> onTop(MainFragment.class) && listed("运动会的开幕式视频。"));
        tapRow("运动会的开幕式视频。");
        waitFor(() -> onTop(CommunicationDetailNoticeFragment.class) && view(R.id.rl_video).isShown());
        Touch.assertShown(view(R.id.iv_video_cover));
        Touch.screenshot(activity, "notice_video_detail");
        Touch.tap(view(R.id.rl_video));
        // 播放的是上传到文件服务器的视频
        waitFor(() -> onTop(com.cyvorio.fs.FSGestureVideoFragment.class));
        String played = activity.getTopFragment().getArguments().getString("play_path");
        // The played path must be a server URL under /files/ that ends in .mp4, the uploaded copy
        // rather than the local file.
        assertTrue(played, played.startsWith(server.StandInServer.url() + "/files/") && played.endsWith(".mp4"));
        // Half a second of main-looper tasks lets the player screen settle before the screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Touch.screenshot(activity, "notice_video_player");
        Touch.tap(view(R.id.iv_back));
        waitFor(() -> onTop(CommunicationDetailNoticeFragment.class));
    }
}
