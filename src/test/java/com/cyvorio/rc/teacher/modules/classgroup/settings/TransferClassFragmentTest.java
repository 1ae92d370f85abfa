package com.cyvorio.rc.teacher.modules.classgroup.settings;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;
import com.cyvorio.rc.teacher.modules.main.MainFragment;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 转让班级: 按手机号找到李华老师并转给他, 班级详情随后显示等待李华接收; 取消转让后班级恢复原状
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class TransferClassFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void classIsTransferredToAnotherTeacherThenCancelled() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        ClassJobs.openClass(activity, "K20002");
        top(activity).getView().findViewById(R.id.iv_setting).performClick();
        waitFor(() -> top(activity) instanceof ClassSettingsFragment);
        top(activity).getView().findViewById(R.id.transfer_class_layout).performClick();
        waitFor(() -> top(activity) instanceof TransferClassFragment);

        ((ClearableEditText) top(activity).getView().findViewById(R.id.invite_teachers_phone_edit)).setText("13800000011");
        top(activity).getView().findViewById(R.id.query_btn).performClick();
        waitFor(() -> findText(top(activity).getView(), "李华") != null);
        top(activity).getView().findViewById(R.id.transfer_btn).performClick();
        ClassJobs.idle();
        findText(top(activity).getView(), "确认").performClick();
        waitFor(() -> ShadowToast.showedToast("请求已发出") && top(activity) instanceof MainFragment);

        View detail = ClassJobs.openClass(activity, "K20002").getView();
        assertEquals("李华", ((TextView) detail.findViewById(R.id.tv_send_teacher_name)).getText().toString());
        assertEquals("13800000011", ((TextView) detail.findViewById(R.id.tv_send_teacher_phone)).getText().toString());

        detail.findViewById(R.id.tv_send_cancel).performClick();
        ClassJobs.idle();
        findText(top(activity).getView(), "确认").performClick();
        waitFor(() -> detail.findViewById(R.id.ll_class_detail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, detail.findViewById(R.id.rl_transfer).getVisibility());
    }
}
