/*
 * Dialog that lets the teacher pick a subject before inviting teachers into a class. A tap on a
 * subject row forwards the class_info argument, plus that row's tag as teacher_subject, to
 * InviteTeachersFragment and then closes the dialog. Separately, onProcess builds a teacher-list
 * URL from the first loadData parameter, and onGet stores the parsed result in teachersInfo.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTeachersInfo;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.InviteTeachersFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/***
 * 选择要邀请的老师的学科
 */
public class InviteSelectTeacherSubjectDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Read from the arguments in onCreateImpl and passed on unchanged; it stays null when no
     * arguments exist.
     */
    private ClassItem classInfo;
    private String teacherSubject;

    private LinearLayout mathLayout;
    private LinearLayout chineseLayout;
    private LinearLayout englishLayout;
    private LinearLayout scienceLayout;
    private OnlineClassTeachersInfo teachersInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            classInfo = (ClassItem) getArguments().getSerializable("class_info");
        }

    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_invate_select_teacher_subject, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        view.findViewById(R.id.iv_close).setOnClickListener(this);

        mathLayout = (LinearLayout) view.findViewById(R.id.ll_math);
        chineseLayout = (LinearLayout) view.findViewById(R.id.ll_chinese);
        englishLayout = (LinearLayout) view.findViewById(R.id.ll_english);
        scienceLayout = (LinearLayout) view.findViewById(R.id.ll_science);

        mathLayout.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
        scienceLayout.setOnClickListener(this);


    }

    @Override
    public BaseObject onProcess(int action, int pageNo, Object... params) {

        // params[0] must be a String, or the cast throws.
        String url = OnlineServices.getClassTeacherUrl((String) params[0]);
        DataAcquirer<OnlineClassTeachersInfo> acquirer = new DataAcquirer<OnlineClassTeachersInfo>();
        return acquirer.acquire(url, new OnlineClassTeachersInfo(), -1L);
    }

    @Override
    public void onGet(int action, int pageNo, BaseObject baseObject, Object... objects) {
        super.onGet(action, pageNo, baseObject, objects);
        // Keeps the fetched teacher list; a failed load changes nothing, because onFail only calls
        // super.
        teachersInfo = (OnlineClassTeachersInfo) baseObject;

    }

    @Override
    public void onFail(int action, int pageNo, BaseObject baseObject, Object... objects) {
        super.onFail(action, pageNo, baseObject, objects);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.ll_math:
            case R.id.ll_chinese:
            case R.id.ll_english:
            case R.id.ll_science:
                // The subject comes from the clicked row's tag, so each subject row needs a String
                // tag; a tag of another type fails this cast.
                teacherSubject = (String) view.getTag();
                Bundle bundle = new Bundle();
                bundle.putSerializable("class_info", classInfo);
                bundle.putString("teacher_subject", teacherSubject);
                // The next screen opens before the dialog dismisses itself.
                showFragment(InviteTeachersFragment.class, bundle);
                dismiss();
                break;
        }
    }
}
