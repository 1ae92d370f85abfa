/*
 * Shows a class's holiday extension homework as a grade picker and a tab strip over a ViewPager,
 * and lets the teacher assign it. onViewCreatedImpl starts load action 1. The action 1 branch of
 * onProcess fetches the list for the subject's type ids, and the action 1 branch of onGet stores
 * it and builds pages for the first grade. Picking another grade in the popup rebuilds pages and
 * tabs through setupPages, and tabs and pages keep their selection in step by index. The assign
 * button opens a confirm dialog whose confirm starts action 2, which posts the assignment and then
 * opens the notification screen with the returned notice.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SimpleStatePagerAdaper;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HolidayConfigInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAssignWork;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.EnSHSpokenContestFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.ConfirmInnerCourseSelectDialog;
import com.cyvorio.rc.teacher.modules.homework.notification.HolidayNotificationFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.wxapi.PopupWindowCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ExpandHomeworkDetailFragment extends BaseUIFragment<UIFragmentHelper> {
    
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private TextView gradeView;
    private View topView;
    private PopupWindowCompat gradePopup;
    private SimpleStatePagerAdaper pagerAdapter;
    private OnlineExpandHolidayListInfo holidayListInfo;
    /**
     * Types of the grade shown now; page i, tab i and typeList.get(i) share the same index, and
     * setupPages replaces the list on every grade change.
     */
    private List<OnlineExpandHolidayListInfo.ExpandHolidayType> typeList;
    private HolidayConfigInfo configInfo;
    private String classId;
    private String from;
    /**
     * Starts at 1 but loadHolidayInfo overwrites it with the first grade of the response; the
     * popup compares it against gradeList entries to mark the current row.
     */
    private int selectedGrade = 1;
    /**
     * Replaced by the response's list in loadHolidayInfo; the popup adapter reads this field on
     * every call, so it always shows the latest list.
     */
    private List<Integer> gradeList = new ArrayList<>();
    /**
     * "1", "2" and "0" pick the type id sets in buildTypeIds and the scene branches in the child
     * pages; the "2" default is overwritten in onCreateImpl, and becomes null if the argument is
     * absent.
     */
    public String subjectType = "2";
    private ArrayList<ClassItem> classItems = new ArrayList<>();
    protected String homeworkType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(1);
        // Every value here comes from the arguments bundle, so the fragment must be created with
        // arguments set; a missing key leaves its field null, and getClassNamesText needs
        // "class_item_list" to be present.
        classId = getArguments().getString("class_id");
        subjectType = getArguments().getString("subject_type");
        homeworkType = getArguments().getString("homework_type");
        configInfo = getArguments().getParcelable("holiday_config_info");
        classItems = (ArrayList) getArguments().getSerializable("class_item_list");
        from = getArguments().getString("from");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_expand_homework_detail, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.tablayout);
        gradeView = view.findViewById(R.id.choose_grade);
        topView = view.findViewById(R.id.topView);

        // From this source the screen is view-only for the default grade: with rl_confirm_assign
        // and choose_grade hidden, neither an assignment nor a grade switch can be started.
        if (TextUtils.equals(from, "from_summer_homework_recommed")) { //隐藏布置入口
            view.findViewById(R.id.rl_confirm_assign).setVisibility(View.GONE);
        }
        if (TextUtils.equals(from, "from_summer_homework_recommed")) { //隐藏年级选择
            gradeView.setVisibility(View.GONE);
        }

        // One shared listener handles all three views and dispatches on the view id.
        view.findViewById(R.id.back).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_assign).setOnClickListener(clickListener);
        gradeView.setOnClickListener(clickListener);

        // The first argument is the action number matched by the action == 1 branches of onProcess
        // and onGet.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int count, Object... ext) {
        super.onProcess(action, count, ext);
        if (action == 1) {
            // For example, subjectType "2" gives ["3","4"], and that JSON text becomes the type
            // list in the request URL.
            JSONArray types = buildTypeIds(subjectType);
            String url = OnlineServices.getExtracurricularListUrl(types.toString(), classId, subjectType);
            return new DataAcquirer<OnlineExpandHolidayListInfo>().get(url, new OnlineExpandHolidayListInfo());
        } else if (action == 2) { //课外拓展作业布置提交
            String url = OnlineServices.getAssignExtracurricularUrl();
            // The request body carries only the subject and the single class id, under the key
            // classIds.
            ArrayList<KeyValuePair> params = new ArrayList<>();
            params.add(new KeyValuePair("subject", subjectType));
            params.add(new KeyValuePair("classIds", classId));
            return new DataAcquirer<OnlineAssignWork>().post(url, params, new OnlineAssignWork());
        }
        return null;
    }

    @Override
    public void onGet(int action, int count, BaseObject result, Object... ext) {
        super.onGet(action, count, result, ext);
        if (action == 1) {
            // The cast matches the object type that the action 1 branch of onProcess returns.
            holidayListInfo = (OnlineExpandHolidayListInfo) result;
            loadHolidayInfo();
        } else if (action == 2) {
            OnlineAssignWork work = (OnlineAssignWork) result;
            // Reuses this fragment's own arguments Bundle, so the notification fragment gets every
            // original key plus the two added here, and both fragments hold the same Bundle
            // object.
            Bundle bundle = getArguments();
            bundle.putSerializable("homework_assign_success_notice", work.notificationInfo);
            bundle.putBoolean("SUMMER_HOLIDAY_FROM_INNER_HOMEWORK", false);
            HolidayNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(), HolidayNotificationFragment.class);
            fragment.setArguments(bundle);
            fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
            showFragment(fragment);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.back) {
                finish();
            } else if (id == R.id.choose_grade) {
                showGradePopup();
            } else if (id == R.id.btn_assign) {
                // Uses configInfo.startHolidayTime and configInfo.endHolidayTime, so the
                // "holiday_config_info" argument must be present before the button is tapped.
                showAssignConfirmDialog(getClassNamesText(), configInfo.startHolidayTime, configInfo.endHolidayTime);
            }
        }
    };

    /**
     * 显示布置作业确认弹窗
     */
    private void showAssignConfirmDialog(String className, long startTime, long endTime) {
        // Builds three lines: class names joined by 、, then the start and end dates (DateUtils
        // text with 年 and 月 turned into dots and 日 dropped) joined by "-", then the type names
        // from getTypeNamesText.
        String content = "布置班级：" + className + "\n" + "作业时间：" + (DateUtils.formatYearMonthDay(startTime).replace("年", ".").replace("月", ".").replace("日", ""))
                + "-" + (DateUtils.formatYearMonthDay(endTime).replace("年", ".").replace("月", ".").replace("日", "")) + "\n" + "课外拓展：" + getTypeNamesText();
        Bundle arg = new Bundle();
        arg.putString("content", content);
        ConfirmInnerCourseSelectDialog dialog = FrameDialog.createCenterDialog(getActivity(), ConfirmInnerCourseSelectDialog.class, 20, arg);
        dialog.setArguments(arg);
        // The dialog can only be closed through its own controls, not by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setSelectClassListener(new ConfirmInnerCourseSelectDialog.OnDialogSelectClassListener() {
            @Override
            public void onConfirm() {
                // Nothing is posted unless the teacher confirms; confirm starts action 2.
                loadData(2, 2);
            }
        });
        dialog.show(this);
    }

    /**
     * Needs at least one grade in the response, because the first entry becomes the default
     * selection.
     */
    private void loadHolidayInfo() {
        gradeList = holidayListInfo.grades;
        selectedGrade = gradeList.get(0);
        gradeView.setText(ClassNameUtils.getGradeName(String.valueOf(selectedGrade)));
        // Builds the pages for the default grade from itemsByGrade.
        setupPages(holidayListInfo.itemsByGrade.get(selectedGrade));
    }

    /**
     * Builds one child page per type, in typeList order, each with the same three argument keys.
     * Type 4 gets an EnSHSpokenContestFragment; every other type gets an
     * ExpandHomeworkDetailItemFragment.
     */
    private void setupPages(OnlineExpandHolidayListInfo.ExpandHolidayItem gradeItem) {
        typeList = gradeItem.types;
        List<BaseUIFragment> fragments = new ArrayList<BaseUIFragment>();
        for (int i = 0; i < typeList.size(); i ++) {
            if (typeList.get(i).type == 4) {  //口语大乱斗
                EnSHSpokenContestFragment contestFragment = EnSHSpokenContestFragment.newFragment(getActivity(), EnSHSpokenContestFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("shh_subject", subjectType);
                bundle.putString("shh_type",String.valueOf(typeList.get(i).type));
                // putSerializable needs the levels list to be an ArrayList at runtime for this
                // cast to work.
                bundle.putSerializable("shh_levellist", (ArrayList) typeList.get(i).levels);
                contestFragment.setArguments(bundle);
                contestFragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(contestFragment);
            } else {
                ExpandHomeworkDetailItemFragment fragment = ExpandHomeworkDetailItemFragment.newFragment(getActivity(), ExpandHomeworkDetailItemFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("shh_subject", subjectType);
                bundle.putString("shh_type",String.valueOf(typeList.get(i).type));
                bundle.putSerializable("shh_levellist", (ArrayList) typeList.get(i).levels);
                fragment.setArguments(bundle);
                fragment.setAnimationType(AnimType.ANIM_NONE);
                fragments.add(fragment);
            }
        }
        // A new adapter is made on every call, so a grade change replaces the whole page set
        // instead of updating the old pages.
        this.pagerAdapter = new SimpleStatePagerAdaper(getChildFragmentManager());
        this.pagerAdapter.setFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Keeps about half the pages alive on each side: 4 pages give 4/2+1 = 3, 5 pages give 3,
        // and 1 or 0 pages give 1.
        viewPager.setOffscreenPageLimit(fragments.size() / 2 + 1);
        // Page changes drive the tab highlight; each call of setupPages sets a new listener in
        // place of the old one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabSelection(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Tabs are built after typeList is set above, so tab labels and order match the new pages.
        setupTabs();
    }

    /**
     * Only the tab at the given index is selected; an index past the last tab leaves every tab
     * unselected.
     */
    private void updateTabSelection(int position) {
        if (tabLayout != null) {
            for (int i = 0; i < tabLayout.getChildCount(); i ++) {
                tabLayout.getChildAt(i).setSelected(i == position);
            }
        }
    }

    private void setupTabs() {
        // Clears the previous grade's tabs. The single params object, with 8 dp on each side, is
        // shared by every tab added below.
        tabLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = UIUtils.dip2px(8);
        params.rightMargin = params.leftMargin;
        for (int i = 0; i < typeList.size(); i ++) {
            View view = View.inflate(getActivity(), R.layout.layout_expand_tab_item, null);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(getTypeName(typeList.get(i).type));
            tabLayout.addView(view, params);
            // The first tab is marked selected when the tabs are built.
            if (i == 0) {
                view.setSelected(true);
            }
            // A final copy of the index is needed so the click listener can move the pager to this
            // tab's page.
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

    }

    /**
     * The popup is built on the first tap and reused after that; its adapter reads gradeList and
     * selectedGrade each time it draws, so it reflects later changes.
     */
    private void showGradePopup() {
        if (gradePopup == null) {
            gradePopup =  DialogUtils.showCompatAdapterPopup(getActivity(), new BaseAdapter() {
                @Override
                public int getCount() {
                    return gradeList.size();
                }

                @Override
                public Object getItem(int i) {
                    return gradeList.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View convertView, ViewGroup viewGroup) {
                    View view = View.inflate(getActivity(), R.layout.layout_expand_holiday_grade_item, null);
                    TextView tvGrade = view.findViewById(R.id.tv_grade);
                    ImageView ivSelect = view.findViewById(R.id.iv_select);
                    tvGrade.setText(ClassNameUtils.getGradeName(String.valueOf(gradeList.get(i))));
                    // int == Integer unboxes, so this compares grade values rather than object
                    // identity.
                    tvGrade.setSelected(selectedGrade == gradeList.get(i));
                    ivSelect.setVisibility(selectedGrade == gradeList.get(i) ? View.VISIBLE : View.GONE);
                    return view;
                }
            }, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any pick, even the grade already selected, rebuilds pages and tabs for that
                    // grade.
                    selectedGrade = gradeList.get(i);
                    setupPages(holidayListInfo.itemsByGrade.get(selectedGrade));
                    gradePopup.dismiss();
                    gradeView.setText(ClassNameUtils.getGradeName(String.valueOf(gradeList.get(i))));
                }
            }, new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The arrow goes back to pointing down whenever the popup closes, however it
                    // was dismissed.
                    gradeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down_new, 0);
                }
            });
        }
        // The arrow points up while the popup is open; the popup drops below topView, offset 50 dp
        // down.
        gradeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up_new, 0);
        gradePopup.showAsDropDown(topView, 0, com.solsabex.framework.utils.UIUtils.dip2px(50));
    }

    /**
     * Type ids go in as strings. Subject "1" gives ["5","6","7"], "2" gives ["3","4"], and "0"
     * gives ["1","2"]; any other value, null included, gives an empty array.
     */
    private JSONArray buildTypeIds(String subjectType) {
        JSONArray types = new JSONArray();
        if ("1".equals(subjectType)) {
            types.put("5");  //诗词大会
            types.put("6"); //阅读
            types.put("7"); //识字
        } else if ("2".equals(subjectType)) {
            types.put("3"); //单词
            types.put("4"); //口语大乱斗
        } else if ("0".equals(subjectType)) {
            types.put("1"); //数独
            types.put("2"); //24点
        }
        return types;
    }

    private String getTypeNamesText() {
        StringBuffer typeNames = new StringBuffer();
        // For subject "1" the names come from all grades, not from the current typeList. Example:
        // grades [1,2,4] give 7 (first grade under 3), skip the repeated 7, add 5 for grade 4,
        // then 6, so the result is 识字、诗词大会、阅读. An empty grade list gives only 阅读.
        if (TextUtils.equals("1", subjectType)) {
            List<Integer> nameList = new ArrayList<>();
            for (int i = 0; i < gradeList.size(); i ++) {
                if (gradeList.get(i) < 3) {
                    if (!nameList.contains(7)) {
                        nameList.add(7);
                    }
                } else {
                    if (!nameList.contains(5)) {
                        nameList.add(5);
                    }
                }
            }
            // Type 6 is always added last for this subject, whatever the grades.
            nameList.add(6);
            for (int i = 0; i < nameList.size(); i ++) {
                typeNames.append(getTypeName(nameList.get(i)));
                if (i < nameList.size() -1) {
                    typeNames.append("、");
                }
            }
        } else {
            // For other subjects the names follow the current grade's types in tab order.
            for (int i = 0; i < typeList.size(); i ++) {
                typeNames.append(getTypeName(typeList.get(i).type));
                if (i < typeList.size() - 1) {
                    typeNames.append("、");
                }
            }
        }
        return typeNames.toString();
    }

    /**
     * Joins class names with 、; an empty class list gives an empty string.
     */
    private String getClassNamesText() {
        StringBuffer typeNames = new StringBuffer();
        for (int i = 0; i < classItems.size(); i ++) {
            typeNames.append(classItems.get(i).className);
            if (i < classItems.size() - 1) {
                typeNames.append("、");
            }
        }
        return typeNames.toString();
    }

    /**
     * Any type outside 1 to 7 gives an empty string, so that tab shows no label.
     */
    private String getTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 1:
                typeName = "数独";
                break;
            case 2:
                typeName = "24点";
                break;
            case 3:
                typeName = "单词";
                break;
            case 4:
                typeName = "口语大乱斗";
                break;
            case 5:
                typeName = "诗词大会";
                break;
            case 6:
                typeName = "阅读";
                break;
            case 7:
                typeName = "识字";
                break;
        }
        return typeName;
    }

}
