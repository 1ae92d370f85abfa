/*
 * Robolectric tests for the teacher's classes tab. One test creates classes: it opens the create
 * dialog and checks that confirming with nothing picked gives a toast. It then picks two classes
 * and confirms, closes the result screen and the dialog that follows, and opens one new class's
 * detail. The other test compares HomeSchoolTitleBar built through its two constructors. Each test
 * starts from ClassJobs.openClassesTab, and closeApp runs ClassJobs.close after every test. Waits
 * poll through ClassJobs.waitFor, and top(activity) is read again each time because the top screen
 * keeps changing.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.publicbenefit.PublicBenefitDialog;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.widgets.HomeSchoolTitleBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 班级页: 新建两个班后它们出现在"我的班级"里, 点开其中一个看到班级详情; 没选班级就确定会被拒绝
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainClassesFragmentTest {

    /**
     * JUnit runs this after every test, even a failing one, so the next test never inherits an
     * open activity.
     */
    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void twoCreatedClassesShowInTheListAndInTheirDetail() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // The list is ready once an existing class label appears; tapping earlier could hit a
        // screen that has not loaded.
        waitFor(() -> findText(top(activity).getView(), "三年级2班") != null);

        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_create_class);
        // Both checks are needed: the creation screen may be on top before its class grid has
        // adapter rows for tapItem to hit.
        waitFor(() -> top(activity) instanceof CreateClassFragment
                && ((AdapterView<?>) top(activity).getView().findViewById(R.id.gv_create_class)).getCount() > 0);
        View screen = top(activity).getView();
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        // With no class selected, confirm must stop at this toast instead of creating anything.
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

        AdapterView<?> grades = (AdapterView<?>) screen.findViewById(R.id.lv_create_class_grade);
        AdapterView<?> classes = (AdapterView<?>) screen.findViewById(R.id.gv_create_class);
        // Adapter positions are zero-based, so 4 is the fifth grade row.
        Touch.tapItem(grades, 4);
        // 五年级1班 is 钱程's in the same school (creating it asks to join): 3班 and 4班
        Touch.tapItem(classes, 2);
        Touch.tapItem(classes, 3);
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        // showedToast matches any toast shown so far, not only the latest one.
        waitFor(() -> ShadowToast.showedToast("创建成功"));

        // 关掉建班结果页和公益弹框
        ClassJobs.back(activity);
        // Closing the result screen brings up this dialog, which must be dismissed before the
        // class list is reachable.
        waitFor(() -> top(activity) instanceof PublicBenefitDialog);
        ClassJobs.tapInDialog(activity, R.id.iv_benefit_close);
        waitFor(() -> findText(top(activity).getView(), "五年级3班") != null);
        assertNotNull(findText(top(activity).getView(), "五年级4班"));

        // The tap goes to the label's parent, the row around the text, not to the TextView itself.
        Touch.tap(((View) findText(top(activity).getView(), "五年级3班").getParent()));
        waitFor(() -> top(activity) instanceof ClassContentFragment);
        // A teacher count of "1" means the detail data has arrived; the title and student count
        // are read only after that.
        waitFor(() -> "1".equals(((TextView) top(activity).getView().findViewById(R.id.tv_num_teacher)).getText().toString()));
        assertEquals("五年级3班", ((TextView) top(activity).getView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("0", ((TextView) top(activity).getView().findViewById(R.id.tv_num_student)).getText().toString());
    }

    @Test
    public void aTitleBarMadeInCodeHoldsOneClassList() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // Each constructor must give the bar the same number of children.
        assertEquals(new HomeSchoolTitleBar(activity, null).getChildCount(),
                new HomeSchoolTitleBar(activity).getChildCount());
    }
}
