/*
 * Lets a teacher choose classes and view extracurricular course types for one subject, then opens
 * the extracurricular homework detail page. The subject_type argument sets the list title and the
 * request URL. onViewCreatedImpl starts request type 1; its onGet fills the course list and, on
 * the first load only, the class chips, with the first enabled class preselected. A local
 * broadcast on class changes re-enables or disables preview. Preview opens the detail page
 * directly, or first shows a grade dialog when the chosen class lacks a usable grade; the picked
 * grade is sent as request type 2, and its reply then opens the page.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.ExpandHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.ClassMultSelectAdapter;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.OuterCourseAdapter;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.ClassSelectBean;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.OnlineServiceSummerHolidayOuterCourse;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.OuterCourseBean;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 暑假作业-课外拓展-课外选择
 *
 */
public class SummerHolidayOuterCourseSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Local broadcast action that makes this fragment re-check whether any class is selected; the
     * sender lies outside this file.
     */
    public static String selectClassChangeAction = "action.adapter.select.class.change";

    private ListView listView;

    private TextView previewButton;
    private RecyclerView classRecyclerView;

    private OuterCourseAdapter adapter;

    private String subjectType;
    protected ArrayList<ClassItem> classItems;

    /**
     * Backing list shared with classSelectAdapter. It is filled only once, from the first type-1
     * response. The selected flags on its items drive the preview button, the grade check and the
     * ids passed to the next page.
     */
    private List<ClassSelectBean> classSelectBeans = new ArrayList<ClassSelectBean>(0);

    /**
     * Backing list of the course adapter; each type-1 response appends to it rather than replacing
     * it.
     */
    private List<OuterCourseBean> outerCourses = new ArrayList<>(0);

    private ClassMultSelectAdapter classSelectAdapter = new ClassMultSelectAdapter(classSelectBeans);
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        Bundle args = getArguments();
        if (args != null) {
            subjectType = args.getString("subject_type");
            // The course adapter is only created when arguments exist, with a title derived from
            // subject_type.
            adapter = new OuterCourseAdapter(getCourseTitle(subjectType), outerCourses);
        }

    }

    /**
     * Maps subject_type to a list title: "0" math, "1" Chinese, "2" English, and any other value,
     * including null, the generic title.
     */
    private String getCourseTitle(String subjectType) {
        if(TextUtils.equals(subjectType, "0")){
            return "数学课外拓展";
        }
        if(TextUtils.equals(subjectType, "1")){
            return "语文课外拓展";
        }
        if(TextUtils.equals(subjectType, "2")){
            return "英语课外拓展";
        }
        return "课外拓展";
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_sh_outer_course, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("课外拓展");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        listView = (ListView) view.findViewById(R.id.listView);
        previewButton = (TextView) view.findViewById(R.id.btn_preview);
        previewButton.setOnClickListener(previewClickListener);

        // The class chooser is a horizontal RecyclerView used as a ListView header so it scrolls
        // with the course list. addHeaderView is called before setAdapter, as ListView requires on
        // older platform versions.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_header_outer_course, null);
        classRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        classRecyclerView.setLayoutManager(layoutManager);
        classRecyclerView.setAdapter(classSelectAdapter);

        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        // 查找本地班级
        ClassTable classTable = DataBaseManager.getInstance()
                .getTable(ClassTable.class);
        classItems = (ArrayList<ClassItem>) classTable.query(
                "transfer_state=?", new String[]{"0"}, null);
        classSelectAdapter.notifyDataSetChanged();
        // Type 1 fetches the course list and class selections; see onProcess and onGet.
        loadData(1, 1);

        IntentFilter selectFilter = new IntentFilter(selectClassChangeAction);
        // Registered here and unregistered in onDestroyViewImpl, so the receiver lives exactly as
        // long as the view.
        MsgCenter.registerLocalReceiver(classChangeReceiver, selectFilter);
    }

    private void setPreviewEnabled(boolean enabled){
        previewButton.setEnabled(enabled);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        MsgCenter.unregisterLocalReceiver(classChangeReceiver);
    }

    /**
     * Uses the last selected class in list order; with none selected the click does nothing. Its
     * grade string is parsed: a positive number such as "3" goes straight to the detail page,
     * while "0", null or non-numeric text (parsed as -1) opens the grade dialog first.
     */
    private View.OnClickListener previewClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            ClassSelectBean selectBean = null;
            for (int i = 0; i < classSelectBeans.size(); i++) {
                ClassSelectBean selectBean1 = classSelectBeans.get(i);
                if (selectBean1.selected) {
                    selectBean = selectBean1;
                }
            }

            if (selectBean != null) {
                int subjectType = parseSubjectType(selectBean.classItem.grade);
                if (subjectType > 0) {//如果拓展题目班级带了年级
                    gotoExpandHomework();
                } else {//没有要选年级
                    showGradeDialog(selectBean);
                }
            }
        }
    };

    /**
     * Enables preview while at least one class is selected and disables it once all are cleared.
     */
    private BroadcastReceiver classChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            boolean previewEnable = false;
            for (int i = 0; i < classSelectBeans.size(); i++) {
                if (classSelectBeans.get(i).selected) {
                    previewEnable = true;
                }
            }
            setPreviewEnabled(previewEnable);
        }
    };

    /**
     * Returns the integer value of the string, or -1 for null or unparsable text: "2" gives 2 and
     * "abc" gives -1. It is used both for the subject type and for a class grade.
     */
    private int parseSubjectType(String subjectType) {
        try {
            return Integer.valueOf(subjectType);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Type 1 requests the extracurricular course list for subject_type. Any other type sets a
     * class grade, reading results[0] as the grade string and results[1] as the class id, in the
     * order showGradeDialog passes them to loadData.
     */
    @Override
    public BaseObject onProcess(int types, int actionType, Object... results) {
        if (types == 1) {
            String url = OnlineServices.showAssignExtracurricularUrl(subjectType);
            DataAcquirer<OnlineServiceSummerHolidayOuterCourse> netWork = new DataAcquirer<OnlineServiceSummerHolidayOuterCourse>();
            return netWork.get(url, new OnlineServiceSummerHolidayOuterCourse(parseSubjectType(subjectType)));
        } else {
            String grade = (String) results[0];
            String classId = (String) results[1];
            String url = OnlineServices.setClassGradeUrl(classId, grade);
            DataAcquirer<BaseObject> netWork = new DataAcquirer<BaseObject>();
            return netWork.get(url, new BaseObject());
        }
    }

    @Override
    public void onGet(int types, int actionType, BaseObject result,
                      Object... results) {
        super.onGet(types, actionType, result, results);
        // Courses are appended on every reply, but classes are taken only while the list is still
        // empty, so a later reply keeps the teacher's current class selection.
        if (types == 1) {
            OnlineServiceSummerHolidayOuterCourse onlineService = (OnlineServiceSummerHolidayOuterCourse) result;
            outerCourses.addAll(onlineService.courseTypes);
            adapter.notifyDataSetChanged();

            if (classSelectBeans.size() == 0) {
                classSelectBeans.addAll(onlineService.classSelects);
                boolean selected = false;
                int count = classSelectBeans.size();
                // Selects only the first enabled class. For enabled flags [false, true, true], the
                // second item becomes selected and preview is enabled. If none is enabled, nothing
                // is selected and preview stays disabled.
                for (int i = 0; i < count; i++) {
                    ClassSelectBean selectBean = classSelectBeans.get(i);
                    if (!selected && selectBean.enabled) {
                        selectBean.selected = true;
                        selected = true;
                    }
                }
                classSelectAdapter.notifyDataSetChanged();
                setPreviewEnabled(selected);
            }
        } else {
            gotoExpandHomework();
        }
    }

    /**
     * Shows a dialog titled with the class name. The grade the dialog reports (1 to 6) and this
     * class's id are then sent as request type 2.
     */
    private void showGradeDialog(final ClassSelectBean selectBean) {
        Bundle args = new Bundle();
        args.putString("title", selectBean.classItem.className);
        SummerHolidayOuterSelectGradeDialog dialog = FrameDialog
                .create(getActivity(), SummerHolidayOuterSelectGradeDialog.class,
                        15, 0, DialogFragment.AnimStyle.STYLE_SCALE,
                        args);

        dialog.setAlign(13);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setArguments(args);
        dialog.setOnGradeItemSelectListener(new SummerHolidayOuterSelectGradeDialog.OnGradeItemSelectListener() {
            @Override
            public void onGradeItemSelect(View view, int position) {
                // grade position 开始年级
                loadData(2, 2, position + "", selectBean.classItem.classId);
            }
        });
        dialog.show(this);
    }

    /**
     * 跳转到课外拓展
     */
    public void gotoExpandHomework() {
        // Writes subject_type, the selected class ids and the selected ClassItem list into this
        // fragment's own argument Bundle, then hands that same Bundle to the new fragment.
        // Arguments must therefore be present.
        ExpandHomeworkDetailFragment fragment = newFragment(getActivity(),
                ExpandHomeworkDetailFragment.class);
        Bundle arguments = getArguments();
        arguments.putString("subject_type", subjectType);
        arguments.putString("class_id", getSelectedClassIds());
        arguments.putSerializable("class_item_list", getSelectedClassItems());
        fragment.setArguments(arguments);
        showFragment(fragment);
    }

    /**
     * Builds a JSON array string of the selected class ids in list order, such as ["a","b"]; with
     * no selection it returns "[]".
     */
    private String getSelectedClassIds(){
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < classSelectBeans.size(); i++) {
            ClassSelectBean selectBean = classSelectBeans.get(i);
            if (selectBean.selected) {
                jsonArray.put(selectBean.classItem.classId);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Collects the selected ClassItem objects in list order; the local list shadows the classItems
     * field.
     */
    private ArrayList<ClassItem> getSelectedClassItems(){
        ArrayList<ClassItem> classItems = new ArrayList<>();
        for (int i = 0; i < classSelectBeans.size(); i++) {
            ClassSelectBean selectBean = classSelectBeans.get(i);
            if (selectBean.selected) {
                classItems.add(selectBean.classItem);
            }
        }
        return classItems;
    }



}
