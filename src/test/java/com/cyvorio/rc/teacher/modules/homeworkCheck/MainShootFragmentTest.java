/*
 * Two tests drive the photo check screens. The first registers Photos as the provider for the
 * media authority, backed by two PNG pages that page() draws into DCIM. It then walks a
 * ResultsScreens session through a rejected shot, a two-page album check, changing a possibly
 * wrong question to right, the record list, deleting one record and reopening the list. The second
 * fills the ocrRecords table in Store, opens ShootRecordFragment directly, scrolls until a second
 * page loads and counts date header items. wrongBox finds the tappable possibly-wrong box on both
 * the result and the history screens.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import com.cyvorio.rc.teacher.Touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;

import cn.cyvorio.scanthing.widget.NewCheckView;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.enmodule.widgets.scrollpicker.ScrollPickerView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecordInfo;
import com.cyvorio.rc.teacher.modules.homework.ResultsScreens;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.OCRRecordAdapter;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.solsabex.framework.app.activity.Screens;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Security;

import javax.imageio.ImageIO;

import server.StandInServer;
import server.Store;

/**
 * 拍照检查: 配置打开作业页的入口, 什么也没拍到的一页被拒, 从相册挑两页作业检查后标出对错 (一道改判为对), 记录列表里看得到 (打开一条, 点可能有错的框看它的批改,
 * 改判为对), 选中的一条删掉后就没了, 重新打开记录时留下的一条存着改判
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainShootFragmentTest {

    /** 相册: Android 的媒体库给出的两张作业照片 */
    public static class Photos extends ContentProvider {
        /**
         * Set by the test before the provider is registered and read on each query. It is static
         * because Robolectric creates the provider instance itself from the class.
         */
        static File[] pages;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row per page, in array order, with only a _data path and a date_added
            // value. date_added grows by one per index, so page2 gets the larger value. The
            // arguments are ignored, so every media query sees the same rows whatever its uri or
            // selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data", "date_added"});
            for (int i = 0; i < pages.length; i++) {
                cursor.addRow(new Object[]{pages[i].getPath(), 1765600000L + i});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as image/png.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert gives null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aShotPageIsCheckedAndItsRecordIsDeleted() throws Exception {
        // Android 自带 DES/ECB/PKCS7Padding 的提供者
        Security.addProvider(new BouncyCastleProvider());
        // Permissions are granted up front so the app's checks pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        // Two pages of different sizes, 600 by 800 and 640 by 900, give the album two distinct
        // files.
        Photos.pages = new File[]{page("page1.png", 600, 800), page("page2.png", 640, 900)};
        Robolectric.setupContentProvider(Photos.class, "media");
        ResultsScreens s = new ResultsScreens();
        MainActivity activity = s.app.activity;

        // 配置打开的作业页入口
        s.tap(s.waitFor("拍照检查"));
        s.tap(activity.getTopFragment().getView().findViewById(R.id.action));
        s.tap(s.waitFor("跳过-1S"));
        // 相机什么也没拍到: 服务端拒收这一页, 页面提示后不再停在检查中, 退出不用再确认
        s.tap(activity.getTopFragment().getView().findViewById(R.id.iv_take));
        // The wait is for the toast to appear; the assert then also requires it to be the latest
        // toast shown.
        Touch.waitFor(() -> ShadowToast.showedToast("没有拍到作业，请重新拍照"));
        assertEquals("没有拍到作业，请重新拍照", ShadowToast.getTextOfLatestToast());
        // The checking animation view must be gone before back is pressed.
        Touch.waitFor(() -> activity.findViewById(R.id.id_checking_ani).getVisibility() == View.GONE);
        s.back();
        // 检查页退出 (退出动画之后才移走)
        s.app.shown(ShootFragment.class);
        Touch.waitFor(() -> activity.findViewById(R.id.id_check_result_tv) == null);
        // 换到检查多张, 从相册挑两页: 第一页两题对一题, 第二页三题对两题
        ScrollPickerView picker = activity.getTopFragment().getView().findViewById(R.id.model_picker);
        // x is the middle of the third picker item: with an item size of 100 it is 250, inside the
        // span from 200 to 300. A down and an up at the same point act as a tap there, dispatched
        // straight to the picker at y 10.
        float x = picker.getItemSize() * 2.5f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
        s.tap(activity.getTopFragment().getView().findViewById(R.id.tv_album));
        RecyclerView album = activity.getTopFragment().getView().findViewById(R.id.recyclerview);
        // Both album rows must be laid out before their check boxes are tapped by child index.
        Touch.waitFor(() -> album.getChildCount() >= 2);
        s.tap(album.getChildAt(0).findViewById(R.id.check_view));
        s.tap(album.getChildAt(1).findViewById(R.id.check_view));
        s.tap(activity.getTopFragment().getView().findViewById(R.id.button_apply));
        // Each page's result is awaited by its summary text: the first after applying, the second
        // after next.
        s.waitFor("1道对，1道可能有错");
        s.tap(s.waitFor("下一步"));
        s.waitFor("2道对，1道可能有错");
        // 点可能有错的框, 在面板里改判为对: 这页全对
        Touch.waitFor(() -> wrongBox(activity.getTopFragment().getView()) != null);
        s.tap(wrongBox(activity.getTopFragment().getView()));
        s.app.shown(OcrCheckResultFragment.class);
        // 照片上截下的这道题比面板高: 点更多, 面板升上来
        s.tap(s.waitFor("更多"));
        s.tap(s.waitFor("修改结果"));
        s.tap(s.waitFor("确定"));
        s.back();
        // After the verdict is changed and back is pressed, the page summary reads all three
        // right.
        s.waitFor("共3题，全部正确");
        s.back();
        s.back();
        s.tap(activity.getTopFragment().getView().findViewById(R.id.tv_ocr_record));
        s.waitFor("批改记录");
        // 记录里有这两页
        RecyclerView records = activity.getTopFragment().getView().findViewById(R.id.recycler_view);
        // Waits for the first load, then requires exactly three adapter items; position 2, the
        // last of them, is opened below.
        Touch.waitFor(() -> records.getAdapter().getItemCount() > 0);
        assertEquals(3, records.getAdapter().getItemCount());
        s.waitFor("共2页，5题");
        s.waitFor("全对 (共3道)");
        // 打开一条记录: 批改过的页上画着每道题的框, 点可能有错的那道看它的批改
        s.tap(records.getLayoutManager().findViewByPosition(2));
        s.app.shown(CheckHistoryFragment.class);
        Touch.waitFor(() -> wrongBox(activity.getTopFragment().getView()) != null);
        // 错的标记在它的框右边 (框的边线之外留给标记的那一条里), 不在框的左上角
        View box = wrongBox(activity.getTopFragment().getView());
        Rect boxRect = new Rect();
        Rect markRect = new Rect();
        // getGlobalVisibleRect returns false while a view has no visible area, so the wait also
        // covers the layout of the box and its mark.
        Touch.waitFor(() -> box.getGlobalVisibleRect(boxRect) && box.findViewById(cn.cyvorio.scanthing.R.id.id_mark_iv).getGlobalVisibleRect(markRect));
        // The mark must lie inside the box, share its right edge and start below its top, which
        // puts it on the right side and not in the top-left corner.
        assertTrue(boxRect.contains(markRect) && markRect.right == boxRect.right && markRect.top > boxRect.top);
        Touch.screenshot(activity, "results_ocr_history");
        s.tap(wrongBox(activity.getTopFragment().getView()));
        s.app.shown(OcrCheckResultFragment.class);
        Touch.screenshot(activity, "results_ocr_history_question");
        s.tap(s.waitFor("更多"));
        s.tap(s.waitFor("修改结果"));
        s.tap(s.waitFor("确定"));
        s.back();
        // This record's page has two questions, and after the change both are right.
        s.waitFor("共2题，全部正确");
        s.back();
        // Delete mode lets records be selected; position 1 is selected next.
        s.tap(s.waitFor("删除"));
        // 选中一条删掉, 剩下一条
        s.tap(records.getLayoutManager().findViewByPosition(1));
        // 删除栏在分享栏滑出之后滑入
        View delete = activity.getTopFragment().getView().findViewById(R.id.delete);
        s.slideTo(delete, "results_ocr_record_delete");
        s.tap(delete);
        // The confirmation names one record; confirming drops the adapter from three items to two.
        s.waitFor("删除1张批改记录");
        s.tap(s.waitFor("确定"));
        Touch.waitFor(() -> records.getAdapter().getItemCount() == 2);
        // 重新打开批改记录: 留下的那页存着改判
        s.back();
        s.tap(activity.getTopFragment().getView().findViewById(R.id.tv_ocr_record));
        // The reopened list shows the remaining record with its changed verdict, both questions
        // right.
        View changed = s.waitFor("全对 (共2道)");
        // 这页的缩略图有缩略图的大小, 不是一条线
        View thumb = ((View) changed.getParent()).findViewById(R.id.img_mini);
        // Integer division applies: a thumbnail 101 wide needs a height of at least 50.
        assertTrue(thumb.getHeight() >= thumb.getWidth() / 2);
        Touch.screenshot(activity, "results_ocr_record_changed");
    }

    @Test
    public void aFurtherPageOfRecordsKeepsOneHeaderPerDate() throws Exception {
        // The provider is registered here as well so this test also has it when run alone.
        Security.addProvider(new BouncyCastleProvider());
        // The server is started before Store is filled.
        StandInServer.start();
        // 从新到旧: 第一页 15 条 (10 条 3月2日, 5 条 3月1日), 第二页 3 条 (2 条 3月1日, 1 条 2月28日)
        Store.table("ocrRecords").clear();
        // i runs from 17 down to 0, giving taskIds 117 down to 100. i below 10 gets 3月2日 (10
        // records), 10 to 16 gets 3月1日 (7) and 17 gets 2月28日 (1), 18 records in all.
        for (int i = 17; i >= 0; i--) {
            Store.table("ocrRecords").add(new JSONObject().put("taskId", 100 + i).put("teacherId", Utils.getCurrentUserId()).put("totalCnt", 1)
                    .put("date", i < 10 ? "3月2日" : i < 17 ? "3月1日" : "2月28日").put("week", "周一").put("taskDetail", new JSONArray()));
        }
        ShootRecordFragment screen = Screens.open(ShootRecordFragment.class, new Bundle());
        RecyclerView list = screen.getView().findViewById(R.id.recycler_view);
        OCRRecordAdapter adapter = (OCRRecordAdapter) list.getAdapter();
        // The first page of 15 records plus one header for each of its two dates gives 17 adapter
        // items.
        Touch.waitFor(() -> adapter.getData().size() == 17);
        // 往上滑到底, 载入第二页
        Touch.waitFor(() -> {
            // Each poll drags from 90% to 10% of the list height, scrolling toward the end until
            // the next page appends items.
            Touch.drag(list, list.getWidth() / 2f, list.getHeight() * 0.9f, list.getWidth() / 2f, list.getHeight() * 0.1f);
            return adapter.getData().size() > 17;
        });
        int headers = 0;
        for (int i = 0; i < adapter.getData().size(); i++) {
            OnlineRecordInfo.RecordItem item = adapter.getData().get(i).getData();
            // Items with id 2 on 3月1日 are counted as headers. That date spans both pages, so a
            // count above one would mean a second header for it.
            headers += item.id == 2 && item.date.equals("3月1日") ? 1 : 0;
        }
        assertEquals(1, headers);
        // 18 records plus three date headers give 21 items.
        assertEquals(21, adapter.getData().size());
    }

    /** 批改过的页上一个标着可能有错、点得到的框 */
    public static View wrongBox(View view) {
        // Pre-order search returning the first NewCheckView that is shown and has a click
        // listener. The loop stops as soon as a child subtree yields one, and null comes back when
        // none does.
        if (view instanceof NewCheckView && view.isShown() && view.hasOnClickListeners()) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = wrongBox(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** 一页作业: 白纸上每道题一行字 */
    private static File page(String name, int width, int height) throws Exception {
        // Draws a white page with black bars 12 pixels high, running from 10% to 90% of the width.
        // Bars start at height/8 and repeat every height/4, so an 800-high page gets bars at 100,
        // 300, 500 and 700.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D ink = image.createGraphics();
        ink.setColor(java.awt.Color.WHITE);
        ink.fillRect(0, 0, width, height);
        ink.setColor(java.awt.Color.BLACK);
        for (int y = height / 8; y < height; y += height / 4) {
            ink.fillRect(width / 10, y, width * 8 / 10, 12);
        }
        // Pages go into DCIM on external storage, created if absent; the returned file's path is
        // what Photos reports under _data.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, "png", file);
        return file;
    }
}
