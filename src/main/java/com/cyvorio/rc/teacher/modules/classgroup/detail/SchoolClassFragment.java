/*
 * Lists the school's classes for one selected grade and lets the teacher request to join any of
 * them or go on to create a new class. Two actions share the loadData path. 0x0a fetches the class
 * list for selectedGrade into the list adapter. 0x0b posts a join request for the row object
 * passed as its parameter, and onGet reads that object back from params to mark the row as
 * applied. Picking a grade in the dialog stores its index and reloads the list. When a non-empty
 * source argument was passed, opening creation, confirming the join dialog and destroying the
 * fragment each log an event that carries it.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSearchClassInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.CreateClassFragment;
import com.cyvorio.rc.teacher.modules.dialog.TeacherApplyJoinOtherClassSuccessDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 查看学校其他班级信息
 */
public class SchoolClassFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Index of the grade chosen in SelectGradeDialog: it starts at 0, is handed back to the dialog
     * so the current grade is preselected, and is the only input to the list URL.
     */
    private int selectedGrade = 0;

    private TextView gradeButton;

    private ListView classList;

    private ClassListAdapter adapter;

    private BoxEmptyView emptyView;

    /** 来源页面 **/
    private String from;

    /**
     * 日志source
     */
    private String source;

    /**
     * Handles both buttons of the page by view id; any other id falls through without action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_grade_btn:
                    UmengUtils.onEvent(EventConsts.searchOtherClassSwitchGrade);
                    SelectGradeDialog dialog = BaseUIFragment.newFragment(getActivity(), SelectGradeDialog.class);
                    dialog.setOnItemSelectedListener(gradeSelectedListener);
                    dialog.setAnimationType(AnimType.ANIM_NONE);
                    dialog.setSelectedIndex(selectedGrade);
                    SchoolClassFragment.this.showFragment(dialog);
                    break;
                case R.id.create_new_class_btn:
                    Bundle bundle = new Bundle();
                    // Logged and forwarded only when non-empty; TextUtils.isEmpty also covers a
                    // null source, which happens when the fragment had no arguments.
                    if (!TextUtils.isEmpty(source)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("source", source);
                        BoxLogUtils.logEventWithParams("zc1r", params, false);
                        bundle.putString("source", source);
                    }
                    UmengUtils.onEvent(EventConsts.searchOtherClassCreate);
                    // Only the value "from_register" has an effect: it is forwarded to
                    // CreateClassFragment, and every other value is dropped.
                    if (TextUtils.equals(from, "from_register"))
                        bundle.putString("from", "from_register");
                    SchoolClassFragment.this.showFragment(CreateClassFragment.class, bundle);
                    break;
            }
        }
    };

    private SelectGradeDialog.OnItemSelectedListener gradeSelectedListener = new SelectGradeDialog.OnItemSelectedListener() {
        @Override
        public void onItemSelected(int index, String text) {
            // The index is stored before reloading because onProcess builds the list URL from
            // selectedGrade.
            selectedGrade = index;
            gradeButton.setText("" + text);
            loadData(0x0a, 2);
        }
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        if (getArguments() != null) {
            from = getArguments().getString("from");
            // Falls back to an empty string when the key is missing, but stays null when there are
            // no arguments at all.
            source = getArguments().getString("source", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("查看学校其他班级");
        View view = View.inflate(getActivity(), R.layout.fragment_school_class, null);
        gradeButton = (TextView) view.findViewById(R.id.select_grade_btn);
        gradeButton.setOnClickListener(clickListener);

        classList = (ListView) view.findViewById(R.id.grade_class_list);
        classList.setAdapter(adapter = new ClassListAdapter(getActivity()));

        // Created here rather than taken from the UI helper, and inserted into the list's parent
        // so the list can toggle it: it shows whenever the adapter has no items. Its initial text
        // is replaced by the error hint when a list fetch fails.
        emptyView = new BoxEmptyView(getActivity());
        emptyView.setBaseUIFragment(this);
        emptyView.showEmpty("没有查询到班级信息");
        ((ViewGroup) classList.getParent()).addView(emptyView);
        classList.setEmptyView(emptyView);

        view.findViewById(R.id.create_new_class_btn).setOnClickListener(clickListener);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Loads the list for grade index 0 on first display.
        loadData(0x0a, 2);
    }

    @Override
    public void onPreAction(int action, int mode) {
        super.onPreAction(action, mode);
        // Runs before every action, so both list fetches and join requests hide the keyboard.
        UIUtils.hideInputMethod(getActivity());
    }

    @Override
    public BaseObject onProcess(int action, int mode, Object... params) {
        if (action == 0x0a) {
            String url = OnlineServices.getSchoolClassUrl(selectedGrade);
            return new DataAcquirer<OnlineSearchClassInfo>().get(url, new OnlineSearchClassInfo());

        } else if (action == 0x0b) {
            // The join action expects the tapped SearchClass as its only parameter; the same
            // object comes back in onGet and onFail.
            OnlineSearchClassInfo.SearchClass searchClass = (OnlineSearchClassInfo.SearchClass) params[0];
            String url = OnlineServices.getJoinClassUrl();
            ArrayList<KeyValuePair> joinClassParams = OnlineServices.buildClassIdParams2(searchClass.classId);
            // Only success or failure matters here, so the response is parsed into a plain
            // BaseObject.
            return new DataAcquirer<BaseObject>().post(url, null, joinClassParams, new BaseObject());
        }
        return super.onProcess(action, mode, params);
    }

    @Override
    public void onGet(int action, int mode, BaseObject result, Object... params) {
        super.onGet(action, mode, result, params);
        if (action == 0x0a) {
            OnlineSearchClassInfo classInfo = (OnlineSearchClassInfo) result;
            // Replaces the list contents with the classes returned for the selected grade.
            adapter.setItems(classInfo.classes);

        } else if (action == 0x0b) {
            ActionUtils.sendClassInfoChange();
            // Sets the per-user flag, keyed with the current user id, to false after any
            // successful join request.
            PreferencesController.putBoolean("create_or_join_class_on_register" + Utils.getCurrentUserId(), false);
            final OnlineSearchClassInfo.SearchClass searchClass = (OnlineSearchClassInfo.SearchClass) params[0];
            // Marking the shared row object and notifying redraws that row as already applied with
            // no click listener, so it cannot send a second request.
            searchClass.checked = true;
            adapter.notifyDataSetChanged();
            String message = "您加入" + searchClass.className + "的请求已提交，需要等待" + searchClass.teacherUserName + "的审核通过。";
            Bundle bundle = new Bundle();
            bundle.putString("dialog_info", message);
            TeacherApplyJoinOtherClassSuccessDialog successDialog = FrameDialog.createCenterDialog(getActivity(), TeacherApplyJoinOtherClassSuccessDialog.class, 0, bundle);
            successDialog.setConfirmListener(new TeacherApplyJoinOtherClassSuccessDialog.TeacherApplyConfirmLister() {
                @Override
                public void onConfirm() {
                    // Logged only when the dialog is confirmed, with the class id of the row that
                    // was joined.
                    if (!TextUtils.isEmpty(source)) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("classId", searchClass.classId);
                        params.put("source", source);
                        BoxLogUtils.logEventWithParams("zc1s", params, false);
                    }
                }
            });
            successDialog.show(this);
        }
    }

    @Override
    public void onFail(int action, int mode, BaseObject result, Object... params) {
        // The hint is built from the raw result and its error description; list failures show it
        // in the empty view, join failures as a toast, and any other action only gets showContent.
        showContent();
        String toastMsg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        if (action == 0x0a) {
            emptyView.showEmpty(toastMsg);
        }

        if (action == 0x0b) {
            ToastUtil.showToast(getActivity(), toastMsg);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Logs leaving the page, alongside the events logged when opening creation and when
        // confirming a join.
        if (!TextUtils.isEmpty(source)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("source", source);
            BoxLogUtils.logEventWithParams("zc1q", params, false);
        }
    }

    /**
     * Row view for one SearchClass; the join button's text and listener depend only on the row's
     * checked flag.
     */
    class ClassListAdapter extends SingleTypeAdapter<OnlineSearchClassInfo.SearchClass> {


        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the Holder is
            // rebuilt each time and never read back from the tag.
            View view = View.inflate(context, R.layout.layout_search_class_item, null);
            Holder holder = new Holder(view);
            view.setTag(holder);

            final OnlineSearchClassInfo.SearchClass searchClass = (OnlineSearchClassInfo.SearchClass) getItem(position);
            ImageUtil.displayImage(searchClass.classHeadPhoto, holder.avatar,
                    R.drawable.default_headphoto_img);

            // Null name fields are skipped, leaving the text the layout provides.
            if (searchClass.className != null) holder.className.setText(searchClass.className);
            if (searchClass.teacherUserName != null) holder.adminName.setText(searchClass.teacherUserName);
            // The certification icon is visible only when certificateStatus is 2.
            holder.certificationIcon.setVisibility(searchClass.certificateStatus == 2 ? View.VISIBLE : View.GONE);

            if (searchClass.checked) {
                holder.joinButton.setText("已申请");
                holder.joinButton.setOnClickListener(null);
            } else {
                holder.joinButton.setText("申请加入");
                holder.joinButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BoxLogUtils.logEvent("jbsq01");
                        UmengUtils.onEvent(EventConsts.searchOtherClassJoin);
                        // The row object itself is passed as the action parameter so onGet can
                        // flip its checked flag.
                        SchoolClassFragment.this.loadData(0x0b,
                                2, searchClass);
                    }
                });
            }
            // Hidden when desc is null or empty.
            if (TextUtils.isEmpty(searchClass.desc)) {
                holder.studentNames.setVisibility(View.GONE);
            } else {
                holder.studentNames.setVisibility(View.VISIBLE);
                holder.studentNames.setText(searchClass.desc);
            }

            return view;
        }

        class Holder {
            public ImageView avatar;
            public TextView className;
            public TextView adminName;
            public View certificationIcon;
            public TextView studentNames;
            public TextView joinButton;

            public Holder(View view) {
                avatar = (ImageView) view.findViewById(R.id.head_photo_img);
                className = (TextView) view.findViewById(R.id.class_name_text);
                adminName = (TextView) view.findViewById(R.id.admin_name_text);
                certificationIcon = view.findViewById(R.id.certification_img);
                studentNames = (TextView) view.findViewById(R.id.student_names_text);
                joinButton = (TextView) view.findViewById(R.id.join_class_btn);
            }
        }
    }
}
