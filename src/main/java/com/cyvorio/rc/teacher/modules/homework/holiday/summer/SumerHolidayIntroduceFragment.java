/*
 * Introduces holiday homework and sends the teacher on to the matching course selection screen.
 * When the view is created it loads the class list, stores it in the local ClassTable, and then
 * loads a holiday config: the one built with the fixed value "0" when opened from the main
 * homework list, otherwise the one for mSubject. Each config result toggles the assign and
 * not-assign buttons and loads the header and footer images. From the main list, the confirm
 * button picks a subject, either directly or through a dialog, sets the homework type and reloads
 * the config, and the arrival of that config triggers the jump. On other paths the confirm button
 * jumps at once. The argument Bundle is updated and handed on to the next fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.graphics.Bitmap;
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
import com.solsabex.framework.imageloader.base.ImageLoaderListener;
import com.solsabex.framework.imageloader.base.displayer.ImageDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HolidayConfigInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.science.ScienceCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn.ChCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.en.EnCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 寒暑假介绍页.
 */
@Scene("matchAssignSumerHolidayHomework")
public class SumerHolidayIntroduceFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Action codes passed to loadData. onProcess and onGet branch on them, and any value other
     * than 1 or 3 fetches the config for mSubject.
     */
    private static final int ACTION_GET_HOLIDAY_CONFIG = 2;
    private static final int ACTION_GET_CLASSLIST = 1;
    private static final int ACTION_GET_HOLIDAY_CONFIG_ALL = 3;

    @AttachViewId(R.id.layout_container)
    private ScrollView mActivityPic;
    @AttachViewId(R.id.iv_back)
    private View mIvBack;
    @AttachViewId(R.id.image_header)
    private ImageView image_header;
    @AttachViewId(R.id.image_know_more)
    private ImageView mContentView;
    @AttachViewId(R.id.tv_btn)
    private TextView mConfirmBtn;
    @AttachViewId(R.id.tv_btn_not_assign)
    private TextView tv_btn_not_assign;


    /**
     * Null until a config load succeeds and replaced by every config result, so after a reload it
     * holds the config for the chosen subject.
     */
    private HolidayConfigInfo mConfigInfo;

    /**
     * Subject code string from the arguments, replaced when a subject is chosen on the main-list
     * path.
     */
    private String mSubject;

    /**
     * Homework type kept as a string; it is built from the int argument, so a missing key gives
     * "0".
     */
    private String mHomeworkType;

    /**
     * Entrance marker; compared with "MAIN_HOMEWORK_LIST" to choose the main-list flow.
     */
    private String mFromMainHomework;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSubject = bundle.getString("subject_type");
            mHomeworkType = bundle.getInt("homework_assign_type") + "";
            mFromMainHomework = bundle.getString("HOLIDAY_INTRODUCE_FROM");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_summer_holiday_introduce, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("gbic11", null, false);
        mIvBack.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        tv_btn_not_assign.setOnClickListener(this);
        mContentView.setOnClickListener(this);
        // Starts the chain of loads: onGet follows the class list with a config load.
        loadData(ACTION_GET_CLASSLIST, 1);
    }


    /**
     * 进入课程选择页面
     */
    private void jump2CourseSelectFragment() {
        BoxLogUtils.logEvent("sjzy3");
        BaseUIFragment fragment;
        // Writes into this fragment's own argument Bundle, which is passed on unchanged, so the
        // next fragment sees the config, subject and type. With no arguments the new fragment gets
        // null.
        if (getArguments() != null) {
            getArguments().putParcelable("holiday_config_info", mConfigInfo);
            getArguments().putString("subject_type", mSubject);
            getArguments().putString("homework_type", mHomeworkType);
        }
        // A null or unlisted subject falls through to the inner course selection, since
        // TextUtils.equals treats null as unequal.
        if (TextUtils.equals(mSubject, "2")) {//英语寒暑假精准推题
            fragment = newFragment(getActivity(), EnCustomizedSummerHolidayHomeworkFragment.class);
        } else if (TextUtils.equals(mSubject, "0")) {//数学寒暑假备课内容选择
            fragment = newFragment(getActivity(), SummerHolidayInnerCourseSelectFragment.class);
        } else if (TextUtils.equals(mSubject, "1")) {//语文寒暑假课外备课
            fragment = newFragment(getActivity(), ChCustomizedSummerHolidayHomeworkFragment.class);
        } else if (TextUtils.equals(mSubject, "10")) {//理综寒暑假备课
            fragment = newFragment(getActivity(), ScienceCustomizedHolidayHomeworkFragment.class);
        } else {//其他寒暑假备课
            fragment = newFragment(getActivity(), SummerHolidayInnerCourseSelectFragment.class);
        }
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }

    @Override
    public BaseObject onProcess(int type, int taskType, Object... parma) {
        // Runs the request for the given action and returns the parsed object that onGet or onFail
        // then receives.
        if (type == ACTION_GET_CLASSLIST) {
            UmengUtils.onEvent(UmengUtils.classList);
            String url = OnlineServices.getClassListUrl();
            DataAcquirer<OnlineClassInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new OnlineClassInfo());
        } else if (type == ACTION_GET_HOLIDAY_CONFIG_ALL) {
            String url = OnlineServices.buildHolidayHomeworkConfigUrl("0");
            DataAcquirer<HolidayConfigInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new HolidayConfigInfo());
        } else {
            String url = OnlineServices.buildHolidayHomeworkConfigUrl(mSubject);
            DataAcquirer<HolidayConfigInfo> acquirer = new DataAcquirer<>();
            return acquirer.get(url, new HolidayConfigInfo());
        }
    }

    @Override
    public void onGet(int actionType, int taskType, BaseObject baseObject, Object... parma) {
        super.onGet(actionType, taskType, baseObject, parma);
        if (actionType == ACTION_GET_CLASSLIST && baseObject instanceof OnlineClassInfo) {
            OnlineClassInfo onlineClassInfo = (OnlineClassInfo) baseObject;
            // Replaces the whole cached class table with the fresh list before any config is
            // requested.
            DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(onlineClassInfo.classItems);
            if (isFromMainHomeworkEntrance()) {
                loadData(ACTION_GET_HOLIDAY_CONFIG_ALL, 2);
            } else {
                loadData(ACTION_GET_HOLIDAY_CONFIG, 1);
            }
        } else {
            // Every other result is taken as a config, both from the first load and from the
            // reload after a subject is chosen.
            mConfigInfo = (HolidayConfigInfo) baseObject;
            // Shows exactly one of the two buttons: confirm when assignment is allowed, not-assign
            // otherwise.
            if (mConfigInfo.canAssignment) {
                tv_btn_not_assign.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tv_btn_not_assign, View.GONE);
                mConfirmBtn.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mConfirmBtn, View.VISIBLE);
            } else {
                tv_btn_not_assign.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tv_btn_not_assign, View.VISIBLE);
                mConfirmBtn.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mConfirmBtn, View.GONE);
            }
            // Shows the default drawable until the image loads. A null bitmap hides the footer
            // image, and with it the clickable know-more link.
            ImageFetcher.getInstance().loadImage(mConfigInfo.footerImage, new ImageDisplayer(mContentView.getContext(), mContentView), R.drawable.default_headphoto_img, new ImageLoaderListener() {

                @Override
                public void onProgressUpdate(String uri, View view, int progress, int total) {

                }

                @Override
                public void onLoadComplete(String uri, Bitmap bitmap, Object transformObject) {
                    if (bitmap == null) {
                        mContentView.setVisibility(View.GONE);
                    }
                }
            });
            // Same handling for the header image: a failed load hides it.
            ImageFetcher.getInstance().loadImage(mConfigInfo.headerImage, new ImageDisplayer(image_header.getContext(), image_header), R.drawable.default_headphoto_img, new ImageLoaderListener() {

                @Override
                public void onProgressUpdate(String uri, View view, int progress, int total) {

                }

                @Override
                public void onLoadComplete(String uri, Bitmap bitmap, Object transformObject) {
                    if (bitmap == null) {
                        image_header.setVisibility(View.GONE);
                    }
                }
            });
            //主页面寒暑假作业入口点击后需要先去取班级再去取相应的配置再跳到下一个界面
            if (ACTION_GET_HOLIDAY_CONFIG == actionType) {
                if (isFromMainHomeworkEntrance()) {
                    jump2CourseSelectFragment();
                }
            }

        }

    }

    //主页面的寒暑假作业入口跳转过来的状态
    private boolean isFromMainHomeworkEntrance() {
        // A missing marker (null) returns false, which selects the direct flow.
        return TextUtils.equals(mFromMainHomework, "MAIN_HOMEWORK_LIST");
    }

    @Override
    public void onFail(int actionType, int taskType, BaseObject baseObject, Object... parma) {
        super.onFail(actionType, taskType, baseObject, parma);
        // Any failed load, whether of the class list or a config, shows the empty-header
        // background.
        mActivityPic.setBackgroundResource(R.drawable.icon_default_empty_header);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn:
                // Logged status: outside the main list it is always "1". From the main list, one
                // subject gives "1" and two or more give "0"; a null config or an empty subject
                // list logs without a status.
                HashMap<String, String> params = new HashMap<>();
                if (isFromMainHomeworkEntrance()) {
                    if (mConfigInfo != null && mConfigInfo.subjects.size() > 0) {
                        if (mConfigInfo.subjects.size() == 1) {
                            params.put("status", "1");
                        } else {
                            params.put("status", "0");
                        }

                    }
                } else {
                    params.put("status", "1");
                }
                BoxLogUtils.logEventWithParams("hzxx886", params, false);
                if (isFromMainHomeworkEntrance()) {
                    // With no config yet or an empty subject list, the button only logs.
                    if (mConfigInfo != null && mConfigInfo.subjects.size() > 0) {
                        if (mConfigInfo.subjects.size() == 1) {
                            // A single subject is used without asking the teacher.
                            mSubject = mConfigInfo.subjects.get(0);
                            setHomeworkType();
                            loadData(ACTION_GET_HOLIDAY_CONFIG, 2);
                        } else {
                            showSelectSubjectDialog();
                        }
                    }
                } else {
                    jump2CourseSelectFragment();
                }
                break;
            case R.id.image_know_more:
                // Guarded because the config may still be loading or may have failed.
                if (mConfigInfo != null && !TextUtils.isEmpty(mConfigInfo.descriptionUrl)) {
                    BoxLogUtils.logEvent("sjzy2");
                    Bundle bundle = new Bundle();
                    bundle.putString(WebFragment.WEBURL, mConfigInfo.descriptionUrl);
                    showFragment(WebFragment.class, bundle);
                }
                break;
            case R.id.tv_btn_not_assign:
                //结束作业布置
                ActionUtils.sendAssignHomeworkSucceed();
                ActionUtils.sendHomeworkChange();
                removeAllFragment();
                break;
            default:
                break;
        }

    }

    /**
     * 显示学科选择dialog
     */
    private void showSelectSubjectDialog() {
        // The dialog's choice follows the same path as the single-subject case: set the type, then
        // reload the config.
        SummerHolidaySubjectChooseDialog dialog = FrameDialog.createCenterDialog(getActivity(), SummerHolidaySubjectChooseDialog.class, 0, null);
        dialog.showSubjectList("选择要布置的学科", mConfigInfo.subjects, new SummerHolidaySubjectChooseDialog.OnHolidaySubjectSelectListener() {
            @Override
            public void onSubjectSelected(String subject) {
                mSubject = subject;
                setHomeworkType();
                loadData(ACTION_GET_HOLIDAY_CONFIG, 2);
            }
        });
        dialog.show(this);
    }

    //设置作业类型
    private void setHomeworkType() {
        // Maps subject codes "0", "1" and "2" to homework types 32, 33 and 34, and mirrors the int
        // into the arguments so the next fragment reads it. Other codes, such as "10", keep the
        // previous type.
        switch (mSubject) {
            case "0":
                mHomeworkType = "32";
                if (getArguments() != null) {
                    getArguments().putInt("homework_assign_type", 32);
                }
                break;
            case "1":
                mHomeworkType = "33";
                if (getArguments() != null) {
                    getArguments().putInt("homework_assign_type", 33);
                }
                break;
            case "2":
                mHomeworkType = "34";
                if (getArguments() != null) {
                    getArguments().putInt("homework_assign_type", 34);
                }
                break;
            default:
                break;
        }
    }
}
