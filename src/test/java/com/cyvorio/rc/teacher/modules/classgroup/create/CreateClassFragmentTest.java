/*
 * Drives the create-class screen from the classes tab in two scenarios. Each opens the create
 * dialog and waits until the class grid has items before touching it. The first checks the
 * on-screen limit, the grade list beside the grid, the refusal of a pick past the limit, and the
 * PublicBenefitDialog that follows after creating two classes. The second picks two classes in one
 * grade, one of which already exists in the school. It checks that the join dialog lists only that
 * one, and that applying to it still lets the other class be created.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.dialog.JoinExistClassDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.publicbenefit.PublicBenefitDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 新建班级: 王芳 (已有两个班, 最多20个) 勾满18个班后第19个勾不上; 只建两个班, 建好后关掉结果页, 公益弹框说她点亮了4颗公益星.
 * 建学校里已有的班 (李华的四年级2班) 时弹出已有的班级, 她申请加入它, 另一个新班照建
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateClassFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void classesAreCreatedWithinTheLimitAndLightWelfareStars() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_create_class);
        waitFor(() -> top(activity) instanceof CreateClassFragment
                && ((AdapterView<?>) top(activity).getView().findViewById(R.id.gv_create_class)).getCount() > 0);
        View screen = top(activity).getView();
        assertEquals("您最多可创建18个班", ((TextView) screen.findViewById(R.id.tv_show_max)).getText().toString());
        AdapterView<?> classes = (AdapterView<?>) screen.findViewById(R.id.gv_create_class);
        // 年级列在左, 班级在右, 一起占页面的大半 (没有挤在小框里)
        assertEquals(screen.findViewById(R.id.lv_create_class_grade).getTop(), classes.getTop());
        assertTrue(classes.getHeight() > screen.getHeight() / 2);
        // Positions 0 to 17 fill all 18 allowed slots, so position 18 must then be refused with
        // the limit toast.
        for (int i = 0; i < 18; i++) {
            Touch.tapItem(classes, i);
        }
        Touch.tapItem(classes, 18);
        assertEquals("班级数已达上限", ShadowToast.getTextOfLatestToast());
        // Tapping 2 to 17 again deselects them, leaving only positions 0 and 1, so exactly two
        // classes are created.
        for (int i = 2; i < 18; i++) {
            Touch.tapItem(classes, i);
        }

        ClassJobs.idle();
        Touch.screenshot(activity, "create-class-chosen");
        Touch.tap(screen.findViewById(R.id.tv_confirm));
        waitFor(() -> top(activity) instanceof WebFragment);
        // Closing the result page is what brings up PublicBenefitDialog.
        ClassJobs.back(activity);
        waitFor(() -> top(activity) instanceof PublicBenefitDialog);
        Touch.screenshot(activity, "create-class-welfare");
        View dialog = top(activity).getView();
        assertEquals("恭喜你为公益点亮4颗公益星", ((TextView) dialog.findViewById(R.id.tv_benefit_title)).getText().toString());
        Touch.tap(dialog.findViewById(R.id.tv_benefit_detail));
        waitFor(() -> top(activity) instanceof WebFragment);
    }

    @Test
    public void creatingAClassTheSchoolHasOffersToJoinIt() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(activity.findViewById(R.id.ll_create));
        ClassJobs.tapInDialog(activity, R.id.ll_create_class);
        waitFor(() -> top(activity) instanceof CreateClassFragment
                && ((AdapterView<?>) top(activity).getView().findViewById(R.id.gv_create_class)).getCount() > 0);
        View screen = top(activity).getView();
        Touch.tapItem((AdapterView<?>) screen.findViewById(R.id.lv_create_class_grade), 3);
        AdapterView<?> classes = (AdapterView<?>) screen.findViewById(R.id.gv_create_class);
        // Grid positions 1 and 5 in the chosen grade; the dialog below must list the first and not
        // the second, so only one of them clashes.
        Touch.tapItem(classes, 1);
        Touch.tapItem(classes, 5);
        ClassJobs.idle();
        Touch.tap(screen.findViewById(R.id.tv_confirm));

        waitFor(() -> top(activity) instanceof JoinExistClassDialog
                && ClassJobs.findText(top(activity).getView(), "四年级2班") != null);
        View dialog = top(activity).getView();
        assertTrue(ClassJobs.findText(dialog, "李华") != null);
        assertTrue(ClassJobs.findText(dialog, "四年级6班") == null);
        Touch.screenshot(activity, "create-class-join-existing");
        // 学校里有两个四年级2班 (李华的和朱峰的), 申请加入李华的
        Touch.tap(((View) ClassJobs.findText(dialog, "李华").getParent()).findViewById(R.id.apply));
        waitFor(() -> top(activity) instanceof WebFragment);
        // showedToast looks through all toasts while getTextOfLatestToast sees only the last one,
        // so the apply toast must come before the creation toast.
        assertTrue(ShadowToast.showedToast("申请已发送"));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
    }
}
