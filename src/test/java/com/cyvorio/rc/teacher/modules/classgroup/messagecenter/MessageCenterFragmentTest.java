package com.cyvorio.rc.teacher.modules.classgroup.messagecenter;

import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.findText;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.top;
import static com.cyvorio.rc.teacher.modules.classgroup.ClassJobs.waitFor;

import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.classgroup.ClassJobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 消息中心: 王小虎申请加入一年级1班, 老师点"同意"后申请不再待处理
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")
public class MessageCenterFragmentTest {

    @After
    public void closeApp() {
        ClassJobs.close();
    }

    @Test
    public void joinRequestIsAgreed() throws Exception {
        MainActivity activity = ClassJobs.openClassesTab();
        waitFor(() -> findText(top(activity).getView(), "班级号:K20001") != null);
        top(activity).getView().findViewById(R.id.ll_new_apply).performClick();
        waitFor(() -> top(activity) instanceof MessageCenterFragment
                && findText(top(activity).getView(), "学生 王小虎") != null);
        top(activity).getView().findViewById(R.id.tv_message_agree).performClick();
        waitFor(() -> !findText(top(activity).getView(), "同意").isShown());
    }
}
