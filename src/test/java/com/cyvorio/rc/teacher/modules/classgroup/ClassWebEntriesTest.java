package com.cyvorio.rc.teacher.modules.classgroup;

import com.cyvorio.rc.teacher.Teacher;
import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.classgroup.settings.TransferClassFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 网页里的班级入口: 活动网页跳到 hybird://method/toClassDetail、transferClass、mainClasses 时, 分别打开
 * 班级详情、转让班级, 回到班级页 (Robolectric 的 WebView 不跑页面脚本, 由测试代页面发出这些跳转)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ClassWebEntriesTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    private static WebView webView(View view) {
        // Searches the view tree depth-first and returns the first WebView it meets, or null when
        // there is none; a view that is not a group ends its branch.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** 页面跳到 url, 如同页面脚本所做 */
    private static void pageOpens(WebView page, String url) {
        // Calls the client's shouldOverrideUrlLoading directly and ignores its result; the idle
        // then lets any page change it started be carried out.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        ClassJobs.idle();
    }

    @Test
    public void pageEntriesOpenTheClassScreens() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Teacher.openTab(activity, "布置");
        waitFor(() -> top(activity).getView().findViewById(R.id.more) != null);
        Touch.tap(top(activity).getView().findViewById(R.id.more));
        waitFor(() -> top(activity) instanceof MainActivitiesFragment
                && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildCount() == 2);
        // Child 1 of the two activity rows is the one whose web page is used here.
        Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_content)).getChildAt(1)
                .findViewById(R.id.iv_activity));
        waitFor(() -> top(activity) instanceof WebFragment);
        WebView page = webView(top(activity).getView());

        // The link carries studentNum=2 and an empty headPhoto, and the wait requires the detail
        // page to show 2 students.
        pageOpens(page, "hybird://method/toClassDetail?classId=20001&studentNum=2&headPhoto=&className="
                + "%E4%B8%89%E5%B9%B4%E7%BA%A71%E7%8F%AD&classCode=K20001");
        waitFor(() -> top(activity) instanceof ClassContentFragment && "2".equals(((TextView) top(activity).getView()
                .findViewById(R.id.tv_num_student)).getText().toString()));
        assertEquals("三年级1班", ((TextView) top(activity).getView().findViewById(R.id.tv_title)).getText().toString());
        ClassJobs.back(activity);

        // Only classId and classCode are given for the transfer jump.
        pageOpens(page, "hybird://method/transferClass?classId=20002&classCode=K20002");
        waitFor(() -> top(activity) instanceof TransferClassFragment);
        ClassJobs.back(activity);

        pageOpens(page, "hybird://method/mainClasses");
        // findText is called twice: first to check the K20001 row exists, then to check it is
        // actually shown.
        waitFor(() -> top(activity) instanceof MainFragment
                && ClassJobs.findText(top(activity).getView(), "班级号:K20001") != null
                && ClassJobs.findText(top(activity).getView(), "班级号:K20001").isShown());
    }
}
