/*
 * Shows the holiday-practice introduction screen and opens the subject-specific customization
 * screen from it. After the view is created, it loads the teacher's class list and stores it in
 * ClassTable. Only then does it load the holiday configuration, so the two requests run in that
 * order through onProcess and onGet. The configuration, kept in mConfigInfo, controls the header
 * text, the live-lesson images and the confirm button label. The confirm button either forwards to
 * customization or, when assignment is not allowed, broadcasts a homework change and closes the
 * screen.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HolidayConfigInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.ChCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.EnCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.science.ScienceCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

/**
 * 假期练习 开启界面
 */
@Scene("matchAssignHolidayHomework")
public class HolidayIntroduceFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Action ids passed to loadData and read back in onProcess and onGet to tell the class-list
     * request from the configuration request.
     */
    private static final int ACTION_GET_CLASSLIST = 1;
    private static final int ACTION_GET_HOLIDAY_CONFIG = 2;
    /**
     * Stays null until the configuration result arrives, and onClick checks for null, so taps on
     * the header or confirm button before then do nothing.
     */
    private HolidayConfigInfo mConfigInfo;
    private String mSubject;
    private String mHomeworkType;

    @AttachViewId(R.id.tv_activity)
    private TextView mTvActivity;

    @AttachViewId(R.id.rl_content)
    private View mContentView;

    @AttachViewId(R.id.iv_holiday_introduce_step)
    private ImageView mIvIntroStep;

    @AttachViewId(R.id.iv_holiday_introduce_liveclass)
    private ImageView mIvIntroLiveLesson;

    @AttachViewId(R.id.tv_btn)
    private TextView mConfirmBtn;

    @AttachViewId(R.id.iv_back)
    private View mIvBack;

    @AttachViewId(R.id.layout_container)
    private ScrollView mActivityPic;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mSubject = arguments.getString("subject_type");
            // The int argument becomes a string by concatenation, and a missing key reads as 0,
            // giving "0".
            mHomeworkType = arguments.getInt("homework_assign_type") + "";
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_holiday_introduce, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("gbic11", null, false);

        mIvBack.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        mTvActivity.setOnClickListener(this);
        mContentView.setOnClickListener(this);

        // Starts the chain: the class-list result handled in onGet triggers the configuration
        // load.
        loadData(ACTION_GET_CLASSLIST, 1);
    }

    /**
     * Receives the configuration's canAssignment flag: true shows the customize label, and false
     * shows the message that all classes already have holiday practice.
     */
    protected void updateConfirmBtn(boolean isCustomHoliday) {
        if (isCustomHoliday) {
            mConfirmBtn.setText("立即定制");
        } else {
            mConfirmBtn.setText("全部班级都被布置寒假练习了");
        }
    }

    /**
     * 自定义假期作业
     */
    private void showCustomDialog() {
        BoxLogUtils.logEvent("sjzy3");
        // Reuses this fragment's own arguments bundle, adds the loaded config, subject and
        // homework type, and hands it to the next screen; with no arguments the next screen gets
        // null.
        Bundle bundle = getArguments();
        BaseUIFragment fragment;
        if (bundle != null) {
            bundle.putParcelable("holiday_config_info", mConfigInfo);
            bundle.putString("subject_type", mSubject);
            bundle.putString("homework_type", mHomeworkType);
        }

        // Picks the customization screen by subject code string: "2", "1" and "10" each open their
        // own screen, while "0" and any other value, including null, fall back to
        // CustomHolidayHomeworkFragment.
        if (TextUtils.equals(mSubject, "2")) {
            fragment = newFragment(getActivity(), EnCustomizedHolidayHomeworkFragment.class);
        } else if (TextUtils.equals(mSubject, "0")) {
            fragment = newFragment(getActivity(), CustomHolidayHomeworkFragment.class);
        } else if (TextUtils.equals(mSubject, "1")) {
            fragment = newFragment(getActivity(), ChCustomizedHolidayHomeworkFragment.class);
        } else if (TextUtils.equals(mSubject, "10")) {
            fragment = newFragment(getActivity(), ScienceCustomizedHolidayHomeworkFragment.class);
        } else {
            fragment = newFragment(getActivity(), CustomHolidayHomeworkFragment.class);
        }
        fragment.setArguments(bundle);
        showFragment(fragment);
    }


    @Override
    public BaseObject onProcess(int actionId, int type, Object... objects) {
        // Any action id other than ACTION_GET_CLASSLIST fetches the holiday configuration for
        // mSubject.
        if (actionId == ACTION_GET_CLASSLIST) {
            UmengUtils.onEvent(UmengUtils.EVENT_HOLIDAY_GET_CLASS_LIST);
            String apiUrl = OnlineServices.getMyClassUrl();
            return new DataAcquirer<OnlineClassInfo>().get(apiUrl, new OnlineClassInfo());
        } else {
            String holidayHomeworkConfigUrl = OnlineServices.buildHolidayHomeworkConfigUrl(mSubject);
            return new DataAcquirer<HolidayConfigInfo>().get(holidayHomeworkConfigUrl, new HolidayConfigInfo());
        }
    }

    @Override
    public void onGet(int actionId, int type, BaseObject result, Object... objects) {
        super.onGet(actionId, type, result, objects);
        if (actionId == ACTION_GET_CLASSLIST && result instanceof OnlineClassInfo) {
            OnlineClassInfo mClassInfo = (OnlineClassInfo) result;
            // Replaces the cached class table with the fresh list before the configuration is
            // requested.
            ClassTable classTable = DataBaseManager.getInstance().getTable(ClassTable.class);
            classTable.replaceAll(mClassInfo.classList);
            loadData(ACTION_GET_HOLIDAY_CONFIG, 1);
        } else {
            // Any result not matching the class-list branch is read as the holiday configuration.
            mConfigInfo = (HolidayConfigInfo) result;
            // The header link appears only when a description URL exists. It shows headerDesc as
            // its text, while the URL itself opens on click.
            if (!TextUtils.isEmpty(mConfigInfo.descriptionUrl)) {
                mTvActivity.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mTvActivity, View.VISIBLE);
                mTvActivity.setText(mConfigInfo.headerDesc);
            }
            // hasLiveLesson equal to 1 shows both live-lesson images. Any other value hides them
            // with GONE, so they take no layout space.
            if (mConfigInfo.hasLiveLesson == 1) {
                mIvIntroStep.setVisibility(View.VISIBLE);
                mIvIntroLiveLesson.setVisibility(View.VISIBLE);
            } else {
                mIvIntroStep.setVisibility(View.GONE);
                mIvIntroLiveLesson.setVisibility(View.GONE);
            }
            updateConfirmBtn(mConfigInfo.canAssignment);
        }

    }

    @Override
    public void onFail(int actionId, int type, BaseObject result, Object... objects) {
        super.onFail(actionId, type, result, objects);
        // On any failed request, the scroll container gets a default empty-header image as its
        // background.
        mActivityPic.setBackgroundResource(R.drawable.icon_default_empty_header);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // The content area and header text share one handler, which does nothing until a
            // description URL has been loaded.
            case R.id.rl_content:
            case R.id.tv_activity:
                if (mConfigInfo != null && !TextUtils.isEmpty(mConfigInfo.descriptionUrl)) {
                    BoxLogUtils.logEvent("sjzy2");
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.WEBURL, mConfigInfo.descriptionUrl);
                    showFragment(WebFragment.class, bundle);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn:
                if (mConfigInfo == null) {
                    break;
                }
                // When the configuration forbids assignment, the button sends a homework-change
                // notice and closes this screen instead of opening customization.
                if (mConfigInfo.canAssignment) {
                    showCustomDialog();
                } else {
                    ActionUtils.sendHomeworkChange();
                    finish();
                }

                break;
        }
    }
}
