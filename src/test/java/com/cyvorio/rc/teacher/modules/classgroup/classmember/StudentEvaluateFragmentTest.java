/*
 * Covers the class rating screen: rating one student with a tag, giving a remark name, rating two
 * chosen students at once, and selecting every student. It also covers storing a changed student
 * count and creating tags from the tag list and from the rating dialog, then reading the student
 * report. Students are reached as children of the rv_member grid from child 2 on, and child 1
 * holds the whole-class cell. A test that adds server data removes it in finally, so later tests
 * see only the seed.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.solsabex.framework.database.DataBaseManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 积分评价: 给李明评"积极发言"(+1), 评价页随后显示李明1分; 点"选择"选中李明和张丽, 一次给两人评"积极发言";
 * 在编辑标签和评分框里各添加一个带图和分数的标签, 用评分框里的新标签给赵强评分, 他的报告列出这次评分
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StudentEvaluateFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void studentIsRatedWithATag() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        // openClass waits until the member count shows and the loading view is gone, so the
        // evaluate button can be tapped right away.
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "李明") != null);
        View screen = top(activity).getView();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.rv_member);
        // Child 2 is the first student cell, and tapping its panel opens the rating dialog.
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));

        waitFor(() -> findText(top(activity).getView(), "积极发言") != null);
        // The tappable tag item is the grandparent of its label.
        Touch.tap(((View) findText(top(activity).getView(), "积极发言").getParent().getParent()));
        waitFor(() -> ShadowToast.showedToast("评分添加成功"));
        // The +1 tag must raise the shown point to "1" once the rating request returns.
        waitFor(() -> "1".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_point)).getText().toString()));
        assertEquals("李明", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_name)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentGetsARemarkName() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "李明") != null);
        StudentEvaluateFragment evaluate = (StudentEvaluateFragment) top(activity);
        AdapterView<?> grid = (AdapterView<?>) evaluate.getView().findViewById(R.id.rv_member);
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        waitFor(() -> findText(top(activity).getView(), "积极发言") != null);
        // The remarks button is in the dialog, so it is tapped only after the dialog has slid onto
        // the screen.
        ClassJobs.tapInDialog(activity, R.id.remarks_btn);
        waitFor(() -> top(activity) instanceof StudentRemarksFragment);
        View page = top(activity).getView();
        // A remark containing a space is refused with the special-character toast, and the remarks
        // page stays open.
        Touch.type(page.findViewById(R.id.edit_text_edt), "强 强");
        Touch.tap(findText(top(activity).getView(), "完成"));
        waitFor(() -> ShadowToast.showedToast("备注中包含特殊字符，请修改后提交"));
        Touch.tap(page.findViewById(R.id.edit_text_clear));
        Touch.type(page.findViewById(R.id.edit_text_edt), "强强");
        ClassJobs.idle();
        Touch.screenshot(activity, "student_remark");
        Touch.tap(findText(top(activity).getView(), "完成"));
        // Comparing with the same evaluate instance shows that the remarks page closed back to it.
        // The student's cell must then show the remark as the name.
        waitFor(() -> top(activity) == evaluate
                && "强强".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_name)).getText().toString()));
        Touch.screenshot(activity, "student_remark_shown");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twoStudentsAreRatedAtOnce() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "张丽") != null);
        View screen = top(activity).getView();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.rv_member);
        // Select mode is on once the hint text shows, and the cells tapped after that are the ones
        // marked for a joint rating.
        Touch.tap(screen.findViewById(R.id.ll_select_student));
        waitFor(() -> findText(screen, "选择学生,点击下方按钮评分") != null);
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        Touch.tap(grid.getChildAt(3).findViewById(R.id.ll_item_panel));
        TextView confirm = (TextView) screen.findViewById(R.id.tv_class_confirm);
        // The confirm label counts the chosen students, so two taps give "对所选2位学生评分".
        waitFor(() -> "对所选2位学生评分".equals(confirm.getText().toString()));
        Touch.tap(confirm);

        waitFor(() -> findText(top(activity).getView(), "积极发言") != null);
        // 评分框弹出的动画走完
        ClassJobs.idle();
        Touch.screenshot(activity, "evaluate_two_students");
        Touch.tap(((View) findText(top(activity).getView(), "积极发言").getParent().getParent()));
        waitFor(() -> ShadowToast.showedToast("评分添加成功"));
        // Both chosen students must show "1" from the single +1 rating.
        waitFor(() -> "1".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_point)).getText().toString())
                && "1".equals(((TextView) grid.getChildAt(3).findViewById(R.id.tv_student_point)).getText().toString()));
    }

    /** 班级详情打开后又有一名学生加入: 评价页列出3名学生, 本机存的三年级1班也记为3人, 2班仍是2人 */
    @Test
    public void newStudentCountIsStoredForTheClass() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        ClassContentFragment detail = ClassJobs.openClass(activity, "K20001");
        // The new student is added to the server after the detail page has loaded, so only the
        // evaluate page's own request can see it.
        JSONObject joined = new JSONObject().put("studentId", "40009").put("classId", "20001")
                .put("studentName", "王磊").put("firstCharter", "W").put("score", 0).put("parentId", "");
        server.Store.table("students").add(joined);
        try {
            Touch.tap(detail.getView().findViewById(R.id.tv_evaluate));
            waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "王磊") != null);
            ClassTable classes = DataBaseManager.getInstance().getTable(ClassTable.class);
            // The locally stored ClassTable row for class 20001 must be updated to 3, while class
            // 20002 keeps its 2 students.
            waitFor(() -> classes.findByClassId("20001").studentCount == 3);
            assertEquals(2, classes.findByClassId("20002").studentCount);
        } finally {
            // 学生从服务端拿掉, 别的测试见到的仍是种子里的两名
            server.Store.table("students").remove(joined);
        }
    }

    /** 点"选择"后把两个学生一一选上: "全部"那格随之选上, 写着取消全部 */
    @Test
    public void choosingEveryStudentChecksTheWholeClass() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20001").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "张丽") != null);
        View screen = top(activity).getView();
        AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.rv_member);
        Touch.tap(screen.findViewById(R.id.ll_select_student));
        waitFor(() -> findText(screen, "选择学生,点击下方按钮评分") != null);
        // The class has two students, so choosing both means choosing all, and the whole-class
        // cell in child 1 must switch to "取消全部".
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        Touch.tap(grid.getChildAt(3).findViewById(R.id.ll_item_panel));
        waitFor(() -> "对所选2位学生评分".equals(((TextView) screen.findViewById(R.id.tv_class_confirm)).getText().toString()));
        assertEquals("取消全部", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_class_operate_all)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newTagsAreMadeAndRate() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        Touch.tap(ClassJobs.openClass(activity, "K20002").getView().findViewById(R.id.tv_evaluate));
        waitFor(() -> top(activity) instanceof StudentEvaluateFragment && findText(top(activity).getView(), "赵强") != null);
        StudentEvaluateFragment evaluate = (StudentEvaluateFragment) top(activity);
        // 编辑标签里点"添加标签", 先不选图就点完成
        Touch.tap(evaluate.getView().findViewById(R.id.ll_edit_tag));
        waitFor(() -> top(activity) instanceof ClassTagFragment && findText(top(activity).getView(), "添加标签") != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "tag_list");
        Touch.assertShown(findText(top(activity).getView(), "负向标签"));
        Touch.tap(findText(top(activity).getView(), "添加标签"));
        // The first tag is worth +2 and tries Finish without an image first, which must be refused
        // before an image is chosen.
        makeTag(activity, "爱护公物", "+2", true);
        waitFor(() -> top(activity) instanceof ClassTagFragment && findText(top(activity).getView(), "爱护公物") != null);
        // Back returns from the tag list to the same evaluate page instance that is awaited next.
        ClassJobs.back(activity);

        // 评分框里的"添加标签", 新标签随即列在框里, 用它给赵强评分
        waitFor(() -> top(activity) == evaluate);
        AdapterView<?> grid = (AdapterView<?>) evaluate.getView().findViewById(R.id.rv_member);
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        // The rating dialog must already list the tag made on the tag list.
        waitFor(() -> findText(top(activity).getView(), "爱护公物") != null);
        // The first-rating guide may cover the dialog, so it is closed before "添加标签" is tapped.
        closeGuide(activity);
        Touch.tap(findText(top(activity).getView(), "添加标签"));
        // The second tag, worth +3, is made from inside the rating dialog, with an image chosen
        // straight away.
        makeTag(activity, "按时交作业", "+3", false);
        waitFor(() -> findText(top(activity).getView(), "按时交作业") != null);
        closeGuide(activity);
        Touch.screenshot(activity, "tag_dialog_new");
        Touch.tap((View) findText(top(activity).getView(), "按时交作业").getParent().getParent());
        waitFor(() -> ShadowToast.showedToast("评分添加成功"));
        // The student's shown point must match the +3 tag just used; the +2 tag was never applied
        // to this student.
        waitFor(() -> "3".equals(((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_point)).getText().toString()));
        assertEquals("赵强", ((TextView) grid.getChildAt(2).findViewById(R.id.tv_student_name)).getText().toString());

        // 再点赵强, 评分框里点"报告": 记录读评分的日子, 积极占比由存下的分数算出
        Touch.tap(grid.getChildAt(2).findViewById(R.id.ll_item_panel));
        closeGuide(activity);
        // The report button is tapped only once the dialog has slid onto the screen.
        ClassJobs.tapInDialog(activity, R.id.rl_dialog_report);
        waitFor(() -> top(activity) instanceof ClassMemberReportFragment
                && "100%".equals(((TextView) top(activity).getView().findViewById(R.id.tv_rate)).getText().toString()));
        String row = ((TextView) top(activity).getView().findViewById(R.id.tv_report_time)).getText().toString();
        // Characters 10 to 15 of the row are skipped. The first 10 must equal DateUtils.formatDate
        // of now, and the part from index 16 on must be " 评价给" plus the student's name.
        assertEquals(DateUtils.formatDate(System.currentTimeMillis()) + " 评价给赵强", row.substring(0, 10) + row.substring(16));
        Touch.screenshot(activity, "member_report");
    }

    /** 评分框排好标签后, 第一次评分的引导若盖着它, 像用户一样点一下关掉 */
    private static void closeGuide(MainActivity activity) {
        // Idles first so the dialog and the guide are laid out. The guide is optional, so nothing
        // happens when it is not there.
        ClassJobs.idle();
        TextView guide = findText(top(activity).getView(), "选择表现,不同表现有不同的分数点\n点击完成,也会同步给家长");
        if (guide != null) {
            Touch.tap(guide);
        }
    }

    /** 在标签编辑页写名称, 选图和分数, 点完成 (tryWithoutImage: 先不选图点一次完成) */
    private static void makeTag(MainActivity activity, String name, String point, boolean tryWithoutImage) throws Exception {
        waitFor(() -> top(activity) instanceof ClassEditTagDetailFragment);
        // The edit page's view is kept in page and reused after the point and image pickers return
        // to it.
        View page = top(activity).getView();
        Touch.type(page.findViewById(R.id.et_tag_detail_name), name);
        Touch.tap(page.findViewById(R.id.et_tag_detail_point));
        // The chosen point option, for example "+2", is tapped only after it appears, and the
        // field must then show it.
        waitFor(() -> findText(top(activity).getView(), point) != null);
        ClassJobs.idle();
        Touch.screenshot(activity, "tag_points");
        Touch.tap(findText(top(activity).getView(), point));
        waitFor(() -> top(activity) instanceof ClassEditTagDetailFragment
                && point.equals(((TextView) page.findViewById(R.id.et_tag_detail_point)).getText().toString()));
        // With tryWithoutImage, Finish is tapped before any image is chosen and must be refused
        // with "请选择标签图".
        if (tryWithoutImage) {
            Touch.tap(page.findViewById(R.id.tv_tag_detail_finish));
            waitFor(() -> ShadowToast.showedToast("请选择标签图"));
        }
        Touch.tap(page.findViewById(R.id.rl_tag_detail_image_panel));
        // Three images are expected in the picker, and child 1, the second, is the one chosen each
        // time.
        waitFor(() -> top(activity).getView().findViewById(R.id.rv_tag_images) != null
                && ((RecyclerView) top(activity).getView().findViewById(R.id.rv_tag_images)).getChildCount() == 3);
        ClassJobs.idle();
        Touch.screenshot(activity, "tag_images");
        Touch.tap(((RecyclerView) top(activity).getView().findViewById(R.id.rv_tag_images)).getChildAt(1).findViewById(R.id.iv_class_tag_icon));
        waitFor(() -> top(activity) instanceof ClassEditTagDetailFragment);
        ClassJobs.idle();
        Touch.screenshot(activity, "tag_edit_" + (tryWithoutImage ? 1 : 2));
        Touch.tap(page.findViewById(R.id.tv_tag_detail_finish));
        // Leaving the edit page means the tag was accepted; callers then wait for it to appear
        // where they expect it.
        waitFor(() -> !(top(activity) instanceof ClassEditTagDetailFragment));
    }
}
