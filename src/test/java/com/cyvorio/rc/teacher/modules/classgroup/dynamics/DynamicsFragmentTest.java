/*
 * Robolectric UI tests for class dynamics: publishing a post with a gallery photo, liking and
 * commenting on it, previewing and saving a photo, new-message notices from parents, paging of new
 * replies and the sample feed of a class with no posts. The photo tests insert one image row into
 * the media store, write a real PNG at that row's file path and answer the crop activity's result
 * by hand, because no real gallery or cropper runs. Several tests change tables in the test
 * server's store, such as dynamics, comments and dynamicReads, and remove what they added so later
 * tests see the seeded data. A FileProvider static cache is cleared around the photo-deleting
 * test.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级动态: 从相册选一张照片配上两行文字发布, 动态带着照片出现在班级动态里; 点赞后显示1次点赞; 空评论被拒绝, 评论发出后列在评论页
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DynamicsFragmentTest {

    /**
     * The post text holds one line break, so the published item is expected to wrap to exactly two
     * lines, and it is matched in the store by this whole string, break included.
     */
    private static final String POST = "今天的升旗仪式\n全班同学都到齐了";

    /**
     * Closes the app after each test, so screens, dialogs and toasts from one test do not carry
     * into the next.
     */
    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoDynamicIsPostedLikedAndCommented() throws Exception {
        // 相册里有一张照片
        ContentValues gallery = new ContentValues();
        gallery.put(MediaStore.Images.Media.DISPLAY_NAME, "class.png");
        gallery.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The inserted row only holds metadata; its file path is read back from the data column,
        // and a PNG is written there so the gallery has an image file to show.
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery);
        Cursor photos = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        photos.moveToNext();
        writePhoto(new File(photos.getString(photos.getColumnIndex(MediaStore.Images.Media.DATA))));
        // Registers camera id 0 with default info, so any camera lookup made while the picture
        // screens open finds a camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment);
        // The title bar's right image opens the publish screen for a new dynamic.
        Touch.tap(((DynamicsFragment) top(activity)).getTitleBar().getRightImageView());
        waitFor(() -> top(activity) instanceof PublishDynamicFragment);
        // 两行的文字: 换行也经查违规信息的请求送到服务端
        Touch.type(((EditText) top(activity).getView().findViewById(R.id.message)), POST);

        Touch.tap(top(activity).getView().findViewById(R.id.select_picture));
        waitFor(() -> top(activity) instanceof PictureSelectFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.photo));
        AdapterView<?> grid = (AdapterView<?>) top(activity).getView().findViewById(R.id.gridview);
        // 相册页滑进屏幕 (宿主不画帧, 由这里推动翻页的动画), 列出照片
        View pages = top(activity).getView().findViewById(R.id.fragment_container);
        // The album page slides in with a scroller animation; calling computeScroll on each check
        // advances it, and the grid counts as ready only when it has items and part of it is on
        // screen.
        waitFor(() -> {
            pages.computeScroll();
            return grid.getCount() > 0 && grid.getGlobalVisibleRect(new android.graphics.Rect());
        });
        // The first grid item is the single photo inserted above; continuing from there starts the
        // system crop activity for a result.
        Touch.tapItem(grid, 0);
        Touch.tap(findText(top(activity).getView(), "继续"));
        // 系统的裁剪页把裁好的图写到给它的位置
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        writePhoto(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> top(activity) instanceof PublishDynamicFragment);
        // A visible preview layout shows the cropped photo was attached to the draft.
        assertEquals(View.VISIBLE, top(activity).getView().findViewById(R.id.preview_layout).getVisibility());

        Touch.tap(findText(top(activity).getView(), "发布"));
        waitFor(() -> ShadowToast.showedToast("动态发布成功"));
        waitFor(() -> top(activity) instanceof DynamicsFragment && findText(top(activity).getView(), POST) != null);
        View post = (View) findText(top(activity).getView(), POST).getParent();
        // Two lines follow from the single line break in the post text.
        assertEquals(2, ((TextView) post.findViewById(R.id.tv_dynamics_item_text)).getLineCount());
        // Exactly one stored dynamic with this content shows the post was sent once, with the line
        // break carried to the server unchanged.
        assertEquals(1, server.Store.where("dynamics", "content", POST).size());
        assertEquals(View.VISIBLE, post.findViewById(R.id.iv_dynamics_item_photo).getVisibility());
        assertEquals("王芳", ((TextView) post.findViewById(R.id.tv_dynamics_item_user_name)).getText().toString());
        String time = ((TextView) post.findViewById(R.id.tv_dynamics_item_times)).getText().toString();
        // The assertion message is the actual time text, so a failure shows what was displayed; a
        // post made just now must read as today followed by the time.
        assertTrue(time, time.startsWith("今天 "));
        // 照片动态不显示视频的时长
        assertFalse(post.findViewById(R.id.tv_dynamics_item_video_time).isShown());
        // 赞、评论、更多各写着它是什么
        Touch.assertShown(findText(post, "更多"));
        Touch.screenshot(activity, "dynamics_feed");

        // 班里早先的合影: 点照片看大图, 照片铺开, 保存写进图片目录; 点图回到动态
        View photo = ((View) findText(top(activity).getView(), "班级的合影").getParent()).findViewById(R.id.iv_dynamics_item_photo);
        Touch.scrollIntoView(photo);
        Touch.tap(photo);
        waitFor(() -> top(activity) instanceof PreviewFragment
                && top(activity).getView().findViewById(R.id.tv_save_picture).isShown());
        View picture = top(activity).getView().findViewById(R.id.picture);
        // The preview picture must fill more than half of the screen's height and have a drawable,
        // so an empty or tiny image view fails.
        assertTrue(picture.getHeight() > top(activity).getView().getHeight() / 2);
        assertNotNull(((android.widget.ImageView) picture).getDrawable());
        ClassJobs.idle();
        Touch.screenshot(activity, "dynamics_photo_preview");
        Touch.tap(top(activity).getView().findViewById(R.id.tv_save_picture));
        // Only the beginning of the toast is checked, because the rest is the saved file's
        // location.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存到了"));
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof DynamicsFragment);

        // The like button is looked up in the post row found earlier; the text then searched for
        // reads one like.
        Touch.tap(findText(post, "赞"));
        waitFor(() -> findText(top(activity).getView(), "1次点赞") != null);
        Touch.screenshot(activity, "dynamics_feed_liked");

        // 点赞后列表重排, 动态换了一行
        Touch.tap(findText((View) findText(top(activity).getView(), POST).getParent(), "评论"));
        waitFor(() -> top(activity) instanceof DynamicsCommentFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.publish));
        // Publishing with the comment field empty must show the fill-in toast and stay on the
        // comment screen.
        assertEquals("请填写评论内容", ShadowToast.getTextOfLatestToast());
        Touch.type(((EditText) top(activity).getView().findViewById(R.id.comment)), "孩子们站得真整齐");
        Touch.tap(top(activity).getView().findViewById(R.id.publish));
        waitFor(() -> findText(top(activity).getView(), "孩子们站得真整齐") != null);
    }

    /** 选了照片又删掉, 只发文字: 删掉的照片不随动态发出 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deletedPictureIsNotPosted() throws Exception {
        ContentValues gallery = new ContentValues();
        gallery.put(MediaStore.Images.Media.DISPLAY_NAME, "class.png");
        gallery.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery);
        Cursor photos = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        photos.moveToNext();
        writePhoto(new File(photos.getString(photos.getColumnIndex(MediaStore.Images.Media.DATA))));
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The cache is cleared before the app starts, so FileProvider builds its roots from this
        // test's storage directories rather than from ones cached by an earlier test in the same
        // JVM.
        forgetFileProviderRoots();
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment);
        Touch.tap(((DynamicsFragment) top(activity)).getTitleBar().getRightImageView());
        waitFor(() -> top(activity) instanceof PublishDynamicFragment);
        Touch.type(((EditText) top(activity).getView().findViewById(R.id.message)), "只有文字");
        Touch.tap(top(activity).getView().findViewById(R.id.select_picture));
        waitFor(() -> top(activity) instanceof PictureSelectFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.photo));
        AdapterView<?> grid = (AdapterView<?>) top(activity).getView().findViewById(R.id.gridview);
        View pages = top(activity).getView().findViewById(R.id.fragment_container);
        waitFor(() -> {
            pages.computeScroll();
            return grid.getCount() > 0 && grid.getGlobalVisibleRect(new android.graphics.Rect());
        });
        Touch.tapItem(grid, 0);
        Touch.tap(findText(top(activity).getView(), "继续"));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        writePhoto(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor(() -> top(activity) instanceof PublishDynamicFragment);

        // Deleting the preview asks for confirmation; the idle call lets the confirm dialog appear
        // before its confirm button is searched for.
        Touch.tap(top(activity).getView().findViewById(R.id.preview_delete));
        ClassJobs.idle();
        Touch.tap(findText(top(activity).getView(), "确定"));
        Touch.tap(findText(top(activity).getView(), "发布"));
        waitFor(() -> ShadowToast.showedToast("动态发布成功"));
        // The posted dynamic is found by its text only; get(0) expects at least one match.
        org.json.JSONObject posted = server.Store.where("dynamics", "content", "只有文字").get(0);
        // 动态从服务端拿掉, 三年级1班的动态仍是别的测试见到的那些
        server.Store.table("dynamics").remove(posted);
        forgetFileProviderRoots();
        // optString returns an empty string both for a missing key and for an empty value, so the
        // check passes whenever no picture was stored.
        assertEquals("", posted.optString("picture"));
    }

    /** FileProvider 把首次读到的存储目录记在静态表里; 同一 JVM 里别的测试的临时目录不是这次的 */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is a static map in the support FileProvider class; it is read by reflection and
        // cleared, so the next getUriForFile call builds its roots again.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** 三年级2班里家长给王芳的动态点了赞、写了评论: 动态页提示两条新消息, 点开列出, 读过后不再提示 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void parentsLikesAndCommentsShowAsNewMessages() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20002").getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment && findText(top(activity).getView(), "春游的照片") != null);
        // The notice text carries the count of unread replies, here two: one like and one comment
        // from parents on the seeded post.
        assertEquals("班级中有2条新消息", ((TextView) top(activity).getView().findViewById(R.id.tv_dynamics_new_msg)).getText().toString());
        Touch.tap(top(activity).getView().findViewById(R.id.rl_dynamics_new_msg_panel));
        waitFor(() -> top(activity) instanceof NewsReplyFragment && findText(top(activity).getView(), "孩子玩得很开心") != null);
        // The commenter's name is read from the row around the comment text, so it must belong to
        // that reply.
        assertEquals("陈静家长", ((TextView) ((View) findText(top(activity).getView(), "孩子玩得很开心").getParent())
                .findViewById(R.id.tv_new_name)).getText().toString());
        assertNotNull(findText(top(activity).getView(), "赵强家长"));
        // 点一条新回复, 打开它回复的那条动态
        Touch.tap(findText(top(activity).getView(), "孩子玩得很开心"));
        waitFor(() -> top(activity) instanceof DynamicsDetailFragment && findText(top(activity).getView(), "春游的照片") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "dynamic_detail");
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof NewsReplyFragment);
        // 回到班级详情, 再进动态: 重新读到的动态不再有新消息
        ClassJobs.back(activity);
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof ClassContentFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment && findText(top(activity).getView(), "春游的照片") != null);
        // After the replies have been opened, the new-message panel must be hidden on the
        // refetched feed.
        assertFalse(top(activity).getView().findViewById(R.id.rl_dynamics_new_msg_panel).isShown());
    }

    /** 李明家长在三年级1班的接力赛动态下写了21条评论, 新回复多过一页: 划到底接着读第2页, 21条各列一次 */
    @Test
    public void newRepliesBeyondOnePageAreListedOnce() throws Exception {
        List<org.json.JSONObject> added = new ArrayList<>();
        // Builds 21 comments with replyIds 90101 to 90121 on dynamic 90002; addTime rises with i,
        // so comment 21 is the newest and is expected on the first page, while comment 1 shows up
        // only after paging.
        for (int i = 1; i <= 21; i++) {
            added.add(new org.json.JSONObject().put("replyId", String.valueOf(90100 + i)).put("fragmentId", "90002")
                    .put("dynamicId", "90002").put("content", "第" + i + "条评论").put("userName", "李明家长")
                    .put("fromUserName", "李明家长").put("userId", "50001").put("addTime", 1765200000L + i));
        }
        // The comments are added before the app opens so the feed's new-message count includes
        // them; the finally block removes them whatever the outcome.
        server.Store.table("comments").addAll(added);
        try {
            MainActivity activity = ClassJobs.openClassesTab();
            Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_trends));
            waitFor(() -> top(activity) instanceof DynamicsFragment
                    && top(activity).getView().findViewById(R.id.rl_dynamics_new_msg_panel).isShown());
            Touch.tap(top(activity).getView().findViewById(R.id.rl_dynamics_new_msg_panel));
            waitFor(() -> top(activity) instanceof NewsReplyFragment && findText(top(activity).getView(), "第21条评论") != null);
            View row = findText(top(activity).getView(), "第21条评论");
            // Climbs from the text view through its parents until the enclosing ListView is
            // reached, so the list is found without knowing its id.
            while (!(row instanceof ListView)) {
                row = (View) row.getParent();
            }
            ListView list = (ListView) row;
            // 像用户一样往上划, 划到底时读下一页
            waitFor(() -> {
                Touch.drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.2f);
                return list.getCount() - list.getFooterViewsCount() > 20;
            });
            // One more drag past the end must not load anything again: exactly 21 rows must
            // remain, so each comment is listed once, including comment 1.
            Touch.drag(list, list.getWidth() / 2f, list.getHeight() * 0.8f, list.getWidth() / 2f, list.getHeight() * 0.2f);
            ClassJobs.idle();
            assertEquals(21, list.getCount() - list.getFooterViewsCount());
            assertNotNull(findText(list, "第1条评论"));
        } finally {
            // 评论和读过的记号从服务端拿掉, 三年级1班仍没有新消息
            server.Store.table("comments").removeAll(added);
            // Removes the read marker with this key as well as the comments, so later tests see no
            // new messages in this class.
            server.Store.table("dynamicReads").removeIf(read -> "10001/20001".equals(read.optString("key")));
        }
    }

    /** 李华的四年级2班还没有动态: 动态页列出示例动态, 各写着它的时间, 上面的发布动态没被盖着 */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyFeedShowsSamplePostsWithTheirTimes() throws Exception {
        // A camera is registered because tapping the publish entry opens the picture selector,
        // which this test waits for.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Logs in as the teacher who owns the class with code K20004; that class has no posts of
        // its own.
        MainActivity activity = Teacher.logIn("10011");
        Teacher.openTab(activity, "班级");
        Touch.tap(ClassJobs.openClass(activity, "K20004").getView().findViewById(R.id.tv_trends));
        waitFor(() -> top(activity) instanceof DynamicsFragment && findText(top(activity).getView(), "2小时前") != null);
        Touch.assertShown(findText(top(activity).getView(), "2小时前"));
        Touch.assertShown(findText(top(activity).getView(), "5小时前"));
        // A zero timestamp would be formatted as that date, so its absence shows every sample post
        // has a real time.
        assertNull(findText(top(activity).getView(), "1970年01月01日 00:00"));
        // 最上面的发布动态读得清, 没有"暂无数据"盖着它: 点它去选照片
        waitFor(() -> findText(top(activity).getView(), "暂无数据") == null);
        Touch.assertShown(findText(top(activity).getView(), "发布动态"));
        Touch.screenshot(activity, "dynamics_samples");
        Touch.tap(findText(top(activity).getView(), "发布动态"));
        waitFor(() -> top(activity) instanceof PictureSelectFragment);
    }

    /**
     * Writes a 64x48 ARGB PNG to the file, creating parent directories first; the quality of 100
     * has no effect for PNG, and any existing file is overwritten.
     */
    private static void writePhoto(File file) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
