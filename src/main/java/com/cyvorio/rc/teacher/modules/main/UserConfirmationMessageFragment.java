/*
 * Lets the user confirm a teacher name, pick a school through SelectSchoolNewFragment, and enter
 * an optional bd code and a wx number; in register mode 2 the user also picks exactly one subject.
 * One shared TextWatcher re-reads every field on each edit and calls the UserInfoSelectListener.
 * While the name is shorter than two characters or the school is empty it calls onInfoChanged, and
 * otherwise onInfoWithSubjectChanged with a subject code. Choosing a school stores its schoolId
 * and, in mode 2, calls loadDefaultData. onProcess fetches the cross-subject check for that
 * school, and onGet shows or hides the science option. registerMode, read from the arguments,
 * decides which views appear and which log event names are sent.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineCheckCrossSubject;
import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectSchoolNewFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

public class UserConfirmationMessageFragment extends BaseUIFragment<UIFragmentHelper> {

    private ClearableEditText teacherNameEdit;
    private TextView schoolNameView;
    private ClearableEditText bdCodeEdit;
    private View schoolLayout;
    private UserInfoSelectListener infoSelectListener;
    /**
     * The current user, whose name, school and schoolId fill the form at start.
     */
    private UserItem userItem;
    /**
     * Comes from the "register_mode" argument and stays 0 without arguments. Mode 2 enables the
     * subject picker and the cross-subject check; mode 1 chooses the "a" log events over the "b"
     * ones.
     */
    private int registerMode;
    private View subjectLayout;
    private TextView mathView;
    private TextView chineseView;
    private TextView englishView;
    private TextView scienceView;
    /**
     * Code of the single chosen subject in mode 2: "0" math, "1" Chinese, "2" English, "10"
     * science. Outside mode 2 the listener always gets "0" instead.
     */
    private String subjectType = "0";
    private TextView subjectHintView;
    private EditText wxNumberEdit;
    /**
     * Refreshed only by the text watcher, so notifyInfoListener and onGet pass null until some
     * field's text has changed.
     */
    private String wxNumber;
    /**
     * Starts as the user's schoolId and is replaced when a school is picked. It is sent to the
     * listener and used to build the cross-subject URL.
     */
    private String schoolId;
    /**
     * Kept so the listener can be removed on the next resume and in onDestroyViewImpl.
     */
    private View.OnLayoutChangeListener layoutChangeListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments registerMode stays 0, which takes the non-1, non-2 branches
        // everywhere.
        if (null != getArguments()) {
            registerMode = getArguments().getInt("register_mode");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_confirmation_message, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens, and
        // STATE_HIDDEN keeps the keyboard closed on entry.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        BoxLogUtils.logEventWithParams("wx01", BoxLogUtils.buildParams(), false);
        // Dereferenced directly on the next line, so a current user must exist when the view is
        // created.
        userItem = Utils.getCurrentUser();
        schoolId = userItem.schoolId;
        teacherNameEdit = view.findViewById(R.id.teacher_name);
        teacherNameEdit.setHint("您的姓名（2-10个字）", 15);
        // Caps the name at 10 characters; the 2-character minimum is checked only in the text
        // watcher.
        teacherNameEdit.setMaxLength(10);
        teacherNameEdit.setCloseImage(R.drawable.icon_edittext_clear);
        teacherNameEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        teacherNameEdit.getEditText().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_333333));
        teacherNameEdit.getEditText().setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_9298a1));
        teacherNameEdit.addFilter(new ClearableEditText.UserNameLoginFilter());
        teacherNameEdit.setFocusable(true);
        teacherNameEdit.setFocusableInTouchMode(true);
        // The same watcher is attached to all four inputs, so any edit re-evaluates the whole
        // form.
        teacherNameEdit.addTextChangedListener(textWatcher);
        schoolLayout = view.findViewById(R.id.school_layout);
        schoolNameView = view.findViewById(R.id.school_name);
        wxNumberEdit = view.findViewById(R.id.et_wx_number);
        StringUtils.setHint(schoolNameView, "您任教的学校", 15);
        schoolNameView.setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_9298a1));
        schoolNameView.addTextChangedListener(textWatcher);
        wxNumberEdit.addTextChangedListener(textWatcher);
        schoolLayout.setOnClickListener(clickListener);
        wxNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    BoxLogUtils.logEventWithParams("wx02", BoxLogUtils.buildParams(), false);
                }
            }
        });
        bdCodeEdit = view.findViewById(R.id.teacher_bdcode);
        bdCodeEdit.setHint("请输入受邀教师认证6位识别码（选填）", 15);
        bdCodeEdit.setMaxLength(10);
        bdCodeEdit.setCloseImage(R.drawable.icon_edittext_clear);
        bdCodeEdit.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Numeric input only; the 10-character cap is the only length rule applied here.
        bdCodeEdit.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        bdCodeEdit.getEditText().setTextColor(ContextCompat.getColor(getActivity(), R.color.color_333333));
        bdCodeEdit.getEditText().setHintTextColor(ContextCompat.getColor(getActivity(), R.color.color_9298a1));
        bdCodeEdit.addTextChangedListener(textWatcher);

        if (!TextUtils.isEmpty(userItem.userName)) {
            teacherNameEdit.setText(userItem.userName);
        }

        // The literal string "null" is treated like a missing school. The watcher is already
        // attached, so this setText runs onTextChanged.
        if (!TextUtils.isEmpty(userItem.school) && !"null".equals(userItem.school)) {
            schoolNameView.setText(userItem.school);
        }

        // Only mode 2 binds the subject views; in other modes they stay null, so the subject click
        // cases and onGet depend on mode 2. Science starts hidden until the cross-subject check
        // shows it, and math is preselected to match the default subjectType "0".
        if (registerMode == 2) {
            subjectHintView = view.findViewById(R.id.subject_hint);
            subjectHintView.setVisibility(View.VISIBLE);
            subjectLayout = view.findViewById(R.id.subject_layout);
            subjectLayout.setVisibility(View.VISIBLE);
            mathView = view.findViewById(R.id.math);
            chineseView = view.findViewById(R.id.chinese);
            englishView = view.findViewById(R.id.english);
            scienceView = view.findViewById(R.id.science);
            scienceView.setVisibility(View.GONE);
            mathView.setOnClickListener(clickListener);
            chineseView.setOnClickListener(clickListener);
            englishView.setOnClickListener(clickListener);
            scienceView.setOnClickListener(clickListener);
            mathView.setSelected(true);
        }
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.school_layout:
                    UIUtils.hideInputMethod(getActivity());
                    if (registerMode == 1) {
                        BoxLogUtils.logEventWithParams("wsxxa3", BoxLogUtils.buildParams(), true);
                    } else {
                        BoxLogUtils.logEventWithParams("wsxxb3", BoxLogUtils.buildParams(), true);
                    }
                    // The school picker reports its choice through pageFinishListener. It is shown
                    // 300 ms later on the UI thread, after the keyboard hide request.
                    final SelectSchoolNewFragment selectSchoolNewFragment = (SelectSchoolNewFragment) Fragment.instantiate(getActivity(),
                            SelectSchoolNewFragment.class.getName());
                    selectSchoolNewFragment.setOnPageFinishListener(pageFinishListener);

                    UiThreadHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFragment(selectSchoolNewFragment);
                        }
                    }, 300);

                    break;
                // Single choice: each subject case selects its own view, clears the other three,
                // sets the code and calls notifyInfoListener.
                case R.id.math:
                    mathView.setSelected(true);
                    chineseView.setSelected(false);
                    englishView.setSelected(false);
                    scienceView.setSelected(false);
                    subjectType = "0";
                    notifyInfoListener();
                    break;
                case R.id.chinese:
                    mathView.setSelected(false);
                    chineseView.setSelected(true);
                    englishView.setSelected(false);
                    scienceView.setSelected(false);
                    subjectType = "1";
                    notifyInfoListener();
                    break;
                case R.id.english:
                    mathView.setSelected(false);
                    chineseView.setSelected(false);
                    englishView.setSelected(true);
                    scienceView.setSelected(false);
                    subjectType = "2";
                    notifyInfoListener();
                    break;
                case R.id.science:
                    mathView.setSelected(false);
                    chineseView.setSelected(false);
                    englishView.setSelected(false);
                    scienceView.setSelected(true);
                    subjectType = "10";
                    notifyInfoListener();
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One watcher serves four fields, so it re-reads all of them rather than using s.
            String teacherName = teacherNameEdit.getText();
            String schoolName = schoolNameView.getText().toString();
            wxNumber = wxNumberEdit.getText().toString();
            // For example, a one-character name, or an empty school, goes to onInfoChanged, while
            // two or more characters plus a school go to onInfoWithSubjectChanged. The bd code and
            // wx number never change the branch.
            if (TextUtils.isEmpty(teacherName) || teacherName.length() < 2 || TextUtils.isEmpty(schoolName)) {
                if (null != infoSelectListener) {
                    infoSelectListener.onInfoChanged(teacherName, schoolId, bdCodeEdit.getText(), wxNumber);
                }
            } else {
                if (null != infoSelectListener) {
                    if (registerMode == 2) {
                        infoSelectListener.onInfoWithSubjectChanged(teacherName, schoolId, subjectType, bdCodeEdit.getText(), wxNumber);
                    } else {
                        infoSelectListener.onInfoWithSubjectChanged(teacherName, schoolId, "0", bdCodeEdit.getText(), wxNumber);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Used only after subject taps. It notifies only when the name and school pass the same check
     * as the watcher and the mode is 2; otherwise nothing is sent. It reuses the cached wxNumber.
     */
    private void notifyInfoListener() {
        String teacherName = teacherNameEdit.getText();
        String schoolName = schoolNameView.getText().toString();
        if (!TextUtils.isEmpty(teacherName) && teacherName.length() >= 2 && !TextUtils.isEmpty(schoolName)) {
            if (null != infoSelectListener && registerMode == 2) {
                infoSelectListener.onInfoWithSubjectChanged(teacherName, schoolId, subjectType, bdCodeEdit.getText(), wxNumber);
            }
        }
    }

    /**
     * Only one listener is held; set it before the user edits to receive callbacks.
     */
    public void setUserInfoSelectListener(UserInfoSelectListener listener) {
        infoSelectListener = listener;
    }

    /**
     * onInfoChanged reports incomplete info, and onInfoWithSubjectChanged reports complete info
     * along with a subject code.
     */
    public interface UserInfoSelectListener {
        void onInfoChanged(String userName, String schoolId, String bdCode, String wxNumber);

        void onInfoWithSubjectChanged(String userName, String schoolId, String subjectType, String bdCode, String wxNumber);
    }

    /**
     * Blank school names are ignored. schoolId is set before setText because setText fires the
     * watcher, which reads schoolId. In mode 2 the new school triggers the cross-subject check.
     */
    private SelectSchoolNewFragment.OnPageFinishListener pageFinishListener = new SelectSchoolNewFragment.OnPageFinishListener() {
        @Override
        public void onSchoolChosen(CityItem cityItem, OnlineSchoolInfo.SchoolItem curSchoolInfo) {
            if (curSchoolInfo != null && schoolNameView != null) {
                if (!TextUtils.isEmpty(curSchoolInfo.schoolName)) {
                    schoolId = curSchoolInfo.schoolId;
                    schoolNameView.setText(curSchoolInfo.schoolName);
                    if (registerMode == 2) {
                        loadDefaultData(2);
                    }
                }
            }
        }
    };

    @Override
    public void onPreAction(int type, int actionType) {
    }

    @Override
    public BaseObject onProcess(int type, int actionType, Object... objects) {
        // Built from the schoolId current at call time, so it reflects the school chosen last.
        String url = OnlineServices.buildCheckCrossSubjectUrl(schoolId, "");
        return new DataAcquirer<OnlineCheckCrossSubject>().get(url, new OnlineCheckCrossSubject());
    }

    /**
     * Expects an OnlineCheckCrossSubject and a bound scienceView, which is only true in mode 2. A
     * cross-subject school shows science. Otherwise science is hidden; if it was selected, the
     * selection moves to math, and with a listener set subjectType becomes "0" and is reported.
     */
    @Override
    public void onGet(int type, int actionType, BaseObject responseItem, Object... objects) {
        super.onGet(type, actionType, responseItem, objects);
        OnlineCheckCrossSubject crossSubject = (OnlineCheckCrossSubject) responseItem;
        if (crossSubject.isCrossSubject) {
            scienceView.setVisibility(View.VISIBLE);
        } else {
            if (scienceView.isSelected()) {
                if (null != infoSelectListener && registerMode == 2) {
                    subjectType = "0";
                    infoSelectListener.onInfoWithSubjectChanged(teacherNameEdit.getText(), schoolId, subjectType, bdCodeEdit.getText(), wxNumber);
                }
                mathView.setSelected(true);
                scienceView.setSelected(false);
            }
            scienceView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFail(int type, int actionType, BaseObject responseItem, Object... objects) {
        // On failure only the loading view is hidden, and science visibility and selection stay as
        // they were.
        LoadingView loadingView = getLoadingView();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if (getActivity() != null) {
            // A fresh listener is added on every resume, and the one from the previous resume is
            // removed first, so each layout change logs once.
            if (layoutChangeListener != null) {
                getActivity().getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
            }
            layoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                    if (getActivity() != null) {
                        Rect rect = new Rect();
                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                        // i3 and i7 are the new and old bottom of the decor view, and a zero in
                        // either skips the check. If the visible frame ends above the layout
                        // bottom, for example 1200 against 1920, part of the window is covered and
                        // the event is logged on every such layout change.
                        if (i3 != 0 && i7 != 0) {
                            if (rect.bottom < i3) {
                                if (registerMode == 1) {
                                    BoxLogUtils.logEventWithParams("wsxxa2", BoxLogUtils.buildParams(), true);
                                } else {
                                    BoxLogUtils.logEventWithParams("wsxxb2", BoxLogUtils.buildParams(), true);
                                }
                            }
                        }
                    }
                }
            };
            getActivity().getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Detaches the listener so the decor view no longer calls back once this fragment's views
        // are destroyed.
        if (layoutChangeListener != null && getActivity() != null) {
            getActivity().getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
        }
    }

}
