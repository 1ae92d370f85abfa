/*
 * Shows an exam's introduction (its name, start and end dates, and the class name) and assigns the
 * exam to the class when the bottom bar is tapped. The tap logs two events and calls
 * loadDefaultData(2, 1). onProcess builds the assign request from classInfo and its first extra
 * argument and posts it, and onGet handles the reply. A reply with status 2 only shows a failure
 * toast. Any other status sends the success broadcasts, clears the fragment stack and opens
 * HomeworkNotificationFragment with the returned homework list.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadExamAssignWork;
import com.cyvorio.rc.teacher.modules.homework.notification.HomeworkNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.NotifyUtils;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StratifyReadExamIntroduceContentFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView firstContentView;
    private TextView classNameView;
    private TextView contentView;
    private TextView endContentView;
    private RelativeLayout bottomLayout;
    /**
     * As StratifyReadExamFragment builds it for this screen, it holds examItemInfo, className,
     * classId and level.
     */
    private StratifyReadClassInfo classInfo;
    /**
     * Set to -1 when the argument is absent; StratifyReadExamFragment passes 27. It is passed on,
     * as text, to the notification screen.
     */
    private int homeworkType;

    @Override
    public void onCreateImpl(Bundle arguments) {
        super.onCreateImpl(arguments);
        setSlideable(true);
        if (getArguments() != null) {
            classInfo = (StratifyReadClassInfo) getArguments().getSerializable("StratifyReadClassInfo");
            homeworkType = getArguments().getInt("homework_type", -1);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_stratify_read_introduce_content, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        endContentView = (TextView) view.findViewById(R.id.tv_sec_panal_content_end);
        contentView = (TextView) view.findViewById(R.id.tv_sec_panal_content);
        classNameView = (TextView) view.findViewById(R.id.tv_sec_class_name);
        firstContentView = (TextView) view.findViewById(R.id.first_panal_content);

        // With no exam item, only the class name is filled in. Each date is also filled in only
        // when its timestamp is present.
        if (classInfo.examItemInfo != null) {
            firstContentView.setText(classInfo.examItemInfo.examName);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (classInfo.examItemInfo.startTime != null) {
                // Timestamps are in seconds, so they are multiplied by 1000 for Date, which takes
                // milliseconds.
                String s = format.format(new Date(classInfo.examItemInfo.startTime * 1000));
                contentView.setText(s);
            }
            if (classInfo.examItemInfo.endTime != null) {
                String s = format.format(new Date(classInfo.examItemInfo.endTime * 1000));
                endContentView.setText(s);
            }
        }
        classNameView.setText(classInfo.className);
        ((UIFragmentHelper) getUIFragmentHelper()).getTitleBar().setTitle("练习内容");
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("10001", null, false);
                BoxLogUtils.logEvent("hzxx083");
                loadDefaultData(2, 1);
            }
        });
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Only applies once the fragment is initialised and visible: the window pans for the
        // keyboard and keeps it hidden at first.
        if (isInited() && isVisibleToUser) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }


    @Override
    public BaseObject onProcess(int type, int requestType, Object... objects) {
        String url = OnlineServices.getAssignExamUrl();
        // "" + level turns the level into a String, and a null level becomes "null". objects[0]
        // must be an Integer, or the cast throws.
        ArrayList<KeyValuePair> datas = OnlineServices.buildAssignExamParams(classInfo.classId, "" + classInfo.level, (Integer) objects[0]);
        DataAcquirer<OnlineReadExamAssignWork> dataAcquirer = new DataAcquirer<>();
        // The post returns its parsed OnlineReadExamAssignWork as the BaseObject that onGet then
        // casts.
        return dataAcquirer.post(url, datas, new OnlineReadExamAssignWork());
    }

    @Override
    public void onGet(int type, int taskState, BaseObject baseObject, Object... objects) {
        super.onGet(type, taskState, baseObject, objects);
        OnlineReadExamAssignWork scanInfo = (OnlineReadExamAssignWork) baseObject;
        if (scanInfo.status == 2) {//生成错误
            ToastUtil.showToast(getContext(), "布置评测失败");
            return;
        }
        // Every status other than 2 counts as success.
        ToastUtil.showToast(getActivity(), "布置评测成功");
        ActionUtils.sendAssignHomeworkSucceed();
        ActionUtils.sendHomeworkChange();
        // Clears the fragment stack first, so the notification screen is shown on its own rather
        // than on top of the assignment screens.
        removeAllFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("assignWorkInfoList", (Serializable) scanInfo.homeworkList);
        bundle.putBoolean("isImmediately", true);
        bundle.putString("subject_type", "1");
        bundle.putBoolean("do_log_for_review", true);
        bundle.putString("homework_type", homeworkType + "");
        // Whether the notification screen is opened in its share mode depends on
        // NotifyUtils.isAllowedType for this homework type.
        bundle.putBoolean("from_share_homework_notification", NotifyUtils.isAllowedType(homeworkType));
        HomeworkNotificationFragment fragment = BaseUIFragment.newFragment(
                getActivity(), HomeworkNotificationFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    /**
     * Failures get only the base class handling, with no screen-specific message.
     */
    @Override
    public void onFail(int type, int taskState, BaseObject baseObject, Object... objects) {
        super.onFail(type, taskState, baseObject, objects);
    }
}
