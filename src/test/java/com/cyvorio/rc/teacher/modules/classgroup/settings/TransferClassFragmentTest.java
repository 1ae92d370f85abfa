/*
 * Tests class transfer in both directions. The first test looks up teachers by phone number, first
 * a number with no teacher and then one that has one, sends the transfer, sees the class detail
 * waiting for the receiver, and cancels. The second marks two classes as being transferred to
 * 10001, then accepts one from the class list and refuses the other with a reason from its detail
 * page. Both start server.StandInServer and edit server.Store before the app opens, so the class
 * data starts in a known state. rowType reads a row's view type to tell incoming classes from
 * normal ones.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import com.cyvorio.rc.teacher.Touch;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 转让班级: 按手机号找到李华老师并转给他, 班级详情随后显示等待李华接收; 取消转让后班级恢复原状.
 * 李华转给我的两个班: 一个在班级页接收, 另一个在班级详情里填写理由拒绝
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TransferClassFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void classIsTransferredToAnotherTeacherThenCancelled() throws Exception {
        // a rerun starts from the seed: K20002 not being transferred
        server.StandInServer.start();
        // The edit is made before openClassesTab, so the app reads the class from the server only
        // after it.
        server.Store.find("classes", "classId", "20002").remove("transferToId");
        MainActivity activity = ClassJobs.openClassesTab();
        ClassJobs.openClass(activity, "K20002");
        Touch.tap(top(activity).getView().findViewById(R.id.iv_setting));
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        Touch.tap(top(activity).getView().findViewById(R.id.transfer_class_layout));
        waitFor(() -> top(activity) instanceof TransferClassFragment);

        // 先查一个没有老师的手机号: 页面说没找到, 可以邀请
        Touch.type(((ClearableEditText) top(activity).getView().findViewById(R.id.invite_teachers_phone_edit)), "13800000099");
        Touch.tap(top(activity).getView().findViewById(R.id.query_btn));
        // The custom empty view shows when no teacher matches the number.
        waitFor(() -> top(activity).getView().findViewById(R.id.ll_custom_empty_view).isShown());
        Touch.screenshot(activity, "class_transfer_nobody");
        Touch.type(((ClearableEditText) top(activity).getView().findViewById(R.id.invite_teachers_phone_edit)), "13800000011");
        Touch.tap(top(activity).getView().findViewById(R.id.query_btn));
        // The second number finds a teacher, and the transfer button acts on that result.
        waitFor(() -> findText(top(activity).getView(), "李华") != null);
        Touch.tap(top(activity).getView().findViewById(R.id.transfer_btn));
        ClassJobs.idle();
        Touch.tap(findText(top(activity).getView(), "确认"));
        // After confirming, both the sent toast and the main fragment on top are required, as the
        // app leaves the settings screens.
        waitFor(() -> ShadowToast.showedToast("请求已发出") && top(activity) instanceof MainFragment);

        View detail = ClassJobs.openClass(activity, "K20002").getView();
        // While the transfer is pending, the detail shows the receiver's name and phone in place
        // of the class content.
        assertEquals("李华", ((TextView) detail.findViewById(R.id.tv_send_teacher_name)).getText().toString());
        assertEquals("13800000011", ((TextView) detail.findViewById(R.id.tv_send_teacher_phone)).getText().toString());
        Touch.screenshot(activity, "class_transfer_waiting");

        Touch.tap(detail.findViewById(R.id.tv_send_cancel));
        ClassJobs.idle();
        Touch.tap(findText(top(activity).getView(), "确认"));
        // Cancelling asks for confirmation again. Once confirmed, the normal detail layout is
        // visible and the transfer block is gone.
        waitFor(() -> detail.findViewById(R.id.ll_class_detail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_transfer).getVisibility());
    }

    /** 班级页中班级号为 code 的那一行的类型: 0 普通班级, 1 转入 */
    private static int rowType(MainActivity activity, String code) {
        // Two getParent steps lead from the code text to the item view that the RecyclerView holds
        // directly. getChildViewHolder throws for a view that is not its direct child.
        View item = (View) findText(top(activity).getView(), "班级号:" + code).getParent().getParent();
        // The RecyclerView's adapter supplies the item view type.
        return ((RecyclerView) item.getParent()).getChildViewHolder(item).getItemViewType();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void incomingClassesAreAcceptedAndRefused() throws Exception {
        server.StandInServer.start();
        // Setting transferToId to 10001 on classes 20003 and 20004 makes both arrive in the list
        // as incoming rows.
        for (String classId : new String[] {"20003", "20004"}) {
            server.Store.find("classes", "classId", classId).put("transferToId", "10001");
        }
        MainActivity activity = ClassJobs.openClassesTab();
        waitFor(() -> findText(top(activity).getView(), "班级号:K20003") != null);
        // Before accepting, the row is of type 1, incoming.
        assertEquals(1, rowType(activity, "K20003"));
        Touch.screenshot(activity, "class_transfer_in");
        Touch.tap(((View) findText(top(activity).getView(), "班级号:K20003").getParent()).findViewById(R.id.tv_accept));
        // The row stays after acceptance, but its type becomes 0, a normal class.
        waitFor(() -> findText(top(activity).getView(), "班级号:K20003") != null && rowType(activity, "K20003") == 0);
        Touch.screenshot(activity, "class_transfer_accepted");

        ClassContentFragment detail = ClassJobs.openClass(activity, "K20004");
        // The exact string is compared, including the leading newline and indentation that the
        // description text carries.
        assertEquals("\n    李华将四年级2班移交给您\n",
                ((TextView) detail.getView().findViewById(R.id.tv_receive_desc)).getText().toString());
        // Refusing opens an input for a reason, and idle lets it appear before typing.
        Touch.tap(detail.getView().findViewById(R.id.tv_receive_no));
        ClassJobs.idle();
        Touch.type(((EditText) top(activity).getView().findViewById(R.id.et_input_reason)), "本学期不带四年级");
        Touch.screenshot(activity, "class_transfer_refuse_reason");
        Touch.tap(top(activity).getView().findViewById(R.id.tv_btn_confirm));
        waitFor(() -> top(activity) instanceof MainFragment);
        // The refused class disappears from the class list.
        waitFor(() -> findText(top(activity).getView(), "班级号:K20004") == null);
        View accepted = ClassJobs.openClass(activity, "K20003").getView();
        // The accepted class opens to its normal detail layout, not the transfer block.
        assertEquals(View.VISIBLE, accepted.findViewById(R.id.ll_class_detail).getVisibility());
    }
}
