/*
 * Shows a teacher's ranking of a class's students by homework statistics, with two drop-down
 * filters: one picks the sort order and one picks the time range. Changing the time range or
 * opening the page fetches member data from a URL built from the class id, the day range and the
 * sort type. Each successful load replaces the shared member list, sorts it on the device by the
 * current sort type, and redraws the list through the member adapter. Changing only the sort order
 * re-sorts the list already loaded without a new request. Tapping a student opens the detail page
 * for that student.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMember;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 老师作业分析学生排行榜页面
 */
public class ClassStudyAnalysisStudentRankFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Day ranges for the time filter, indexed in the same order as timeItems; 0 goes with the
     * "查看全部" entry, and 7, 30 and 90 go with the week, month and three-month entries.
     */
    private static final int[] dayRanges = new int[]{
            0, 7, 30, 90
    };

    // 排序方式
    private enum SortType {
        ACCURACY, // 按照正确率
        SUBMIT,   // 按照提交率
        TIME      // 按照用时
    }

    /**
     * Read from the "class_info" argument; its classId goes into the request URL and the whole
     * item is passed on to the student detail page.
     */
    private ClassItem classItem;
    /**
     * The collapse icon is shown while a filter popup is closed and the expand icon while it is
     * open; both get their bounds set once so setCompoundDrawables can use them directly.
     */
    private Drawable collapseIcon;
    private Drawable expandIcon;

    private TextView accuracyView;
    private TextView timeView;

    private View headView;
    private ListView listView;
    private View leftTipsPanel;
    private View rightTipsPanel;
    private BoxEmptyView emptyView;

    private MemberAdapter memberAdapter;

    private PopupWindow accuracyPopup;
    private PopupWindow timePopup;

    // 当前排序方式
    private SortType sortType;
    // 当前查询时间范围
    private int selectedDays;

    /**
     * Pads each time part to at least two digits for formatTime, so 5 becomes "05" while 125 stays
     * "125".
     */
    private DecimalFormat decimalFormat;

    /**
     * The SelectAdapter for each popup holds these same lists, so changing a selected flag here
     * changes the check mark shown the next time that popup draws.
     */
    List<SelectAdapter.Item> accuracyItems = new ArrayList<>();
    List<SelectAdapter.Item> timeItems = new ArrayList<>();

    /**
     * Shared by onGet, sortMembers, moveUnsubmittedToEnd and MemberAdapter; each successful load
     * replaces it, and it may be null or empty.
     */
    private List<OnlineClassMember.MemberInfo> members;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        Bundle args = getArguments();
        if (args != null && args.containsKey("class_info")) {
            classItem = (ClassItem) args.getSerializable("class_info");
        }
        // Built here rather than in onViewCreatedImpl because formatTime needs it whenever a row
        // is drawn in time order.
        decimalFormat = new DecimalFormat("00");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_class_detail_member, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getTitleBar().setTitle("学习排行");
        headView = view.findViewById(R.id.head);
        accuracyView = (TextView) view.findViewById(R.id.accuracy);
        accuracyView.setOnClickListener(this);
        timeView = (TextView) view.findViewById(R.id.time);
        timeView.setOnClickListener(this);

        emptyView = getUIFragmentHelper().getBoxEmptyView();

        // A drawable loaded from resources has no bounds, so setBounds gives it its natural size;
        // without it setCompoundDrawables would draw nothing.
        collapseIcon = getResources().getDrawable(R.drawable.class_detail_filter_collapse);
        collapseIcon.setBounds(0, 0, collapseIcon.getMinimumWidth(), collapseIcon.getMinimumHeight());
        expandIcon = getResources().getDrawable(R.drawable.class_detail_filter_expand);
        expandIcon.setBounds(0, 0, expandIcon.getMinimumWidth(), expandIcon.getMinimumHeight());

        leftTipsPanel = view.findViewById(R.id.tips_icon_panel_left);
        rightTipsPanel = view.findViewById(R.id.tips_icon_panel_right);

        accuracyItems.add(new SelectAdapter.Item("按正确率排序", true));
        accuracyItems.add(new SelectAdapter.Item("按提交率排序", false));
        accuracyItems.add(new SelectAdapter.Item("按每题用时排序", false));
        // Must match the entry marked selected above, so the first list and the first request both
        // use accuracy order.
        sortType = SortType.ACCURACY;
        SelectAdapter adapter = new SelectAdapter(getActivity().getApplicationContext(), accuracyItems);
        accuracyPopup = DialogUtils.showAdapterPopup(getActivity().getApplicationContext(), adapter,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        accuracyView.setText(accuracyItems.get(position).text);
                        // Picking the sort that is already active only closes the popup; nothing
                        // is re-sorted and no analytics event fires. The label is set before this
                        // check, which has no effect when the text is the same.
                        if (sortType.ordinal() == position) {
                            accuracyPopup.dismiss();
                            return;
                        }
                        for (int i = 0; i < accuracyItems.size(); ++i) {
                            if (i != position) {
                                accuracyItems.get(i).selected = false;
                            } else {
                                accuracyItems.get(position).selected = true;
                                // List position maps straight to SortType through values(), which
                                // relies on the two orders matching.
                                sortType = SortType.values()[i];
                            }
                        }
                        accuracyView.setCompoundDrawables(null, null, collapseIcon, null);
                        accuracyPopup.dismiss();
                        // Sorts the members already held in memory; no new request is made for a
                        // sort change.
                        sortMembers();
                        if (memberAdapter != null) {
                            memberAdapter.notifyDataSetChanged();
                        }
                    }

                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        leftTipsPanel.setVisibility(View.GONE);
                        accuracyView.setCompoundDrawables(null, null, collapseIcon, null);
                    }
                });

        // Entries line up by index with dayRanges, so position 2 ("查看近一个月") selects 30 days.
        timeItems.add(new SelectAdapter.Item("查看全部", true));
        timeItems.add(new SelectAdapter.Item("查看近一周", false));
        timeItems.add(new SelectAdapter.Item("查看近一个月", false));
        timeItems.add(new SelectAdapter.Item("查看近三个月", false));
        selectedDays = dayRanges[0];
        adapter = new SelectAdapter(getActivity().getApplicationContext(), timeItems);
        timePopup = DialogUtils.showAdapterPopup(getActivity().getApplicationContext(), adapter,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        timeView.setText(timeItems.get(position).text);
                        // The selected flags are updated before the early return, so they stay
                        // right even when the chosen range equals the current one.
                        for (int i = 0; i < timeItems.size(); ++i) {
                            if (i != position) {
                                timeItems.get(i).selected = false;
                            } else {
                                timeItems.get(position).selected = true;
                                // Reselecting the active range only closes the popup, which avoids
                                // a repeat request.
                                if (selectedDays == dayRanges[i]) {
                                    timePopup.dismiss();
                                    return;
                                }
                                selectedDays = dayRanges[i];
                            }
                        }
                        switch (selectedDays) {
                            case 0:
                                UmengUtils.onEvent("b_class_student_range_all");
                                break;
                            case 7:
                                UmengUtils.onEvent("b_class_student_range_week");
                                break;
                            case 30:
                                UmengUtils.onEvent("b_class_student_range_month");
                                break;
                            case 90:
                                UmengUtils.onEvent("b_class_student_range_quarter");
                                break;
                        }
                        timeView.setCompoundDrawables(null, null, collapseIcon, null);
                        // A new range needs new server data, so this reloads from page 1;
                        // onProcess then reads the updated selectedDays.
                        loadDefaultData(1);
                        timePopup.dismiss();
                    }

                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        rightTipsPanel.setVisibility(View.GONE);
                        timeView.setCompoundDrawables(null, null, collapseIcon, null);
                    }
                });

        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);

        // First load runs after both popups and the list are set up, because onGet uses listView
        // and sortType.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int loadWay, int pageNo, Object... params) {
        // Runs in the framework's load step; it reads the current selectedDays and sortType, so
        // their changes must come before loadDefaultData is called.
        String url = OnlineServices.homeworkStatisticsUrl(classItem.classId, selectedDays, 1, sortType.ordinal() + 1);
        BaseObject result = new DataAcquirer<OnlineClassMember>().get(url, new OnlineClassMember());
        return result;
    }

    @Override
    public void onGet(int loadWay, int pageNo, BaseObject baseObject, Object... params) {
        super.onGet(loadWay, pageNo, baseObject, params);

        // Any other result type leaves the list as it was.
        if (baseObject instanceof OnlineClassMember) {
            members = ((OnlineClassMember) baseObject).members;
            if (members == null || members.isEmpty()) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        emptyView.getLayoutParams();
                // Pushes the empty view below the filter header so the filters stay visible and
                // the user can still pick another range.
                lp.topMargin = headView.getHeight();
                emptyView.showEmpty(R.drawable.class_detail_empty_icon, "此时间段没有学生");
                // members is now null or empty, so getCount returns 0 and this refresh clears rows
                // left from the last load.
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            } else {
                // The server may return rows in any order, so every load is sorted here by the
                // current sort type, which also logs that sort's analytics event again.
                sortMembers();
                if (pageNo == 1) {
                    // Page 1 gets a new adapter, which reloads the remark names from the database;
                    // other pages reuse the existing adapter over the new list.
                    memberAdapter = new MemberAdapter(getActivity().getApplicationContext());
                    listView.setAdapter(memberAdapter);
                }
                if (memberAdapter != null) {
                    memberAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFail(int loadWay, int pageNo, BaseObject baseObject, Object... params) {
        super.onFail(loadWay, pageNo, baseObject, params);
    }

    @Override
    public void onClick(View view) {
        // Each filter shows its own tips panel and expand icon before its popup opens; the popup's
        // dismiss listener hides the panel and sets the collapse icon back.
        switch (view.getId()) {
            case R.id.accuracy:
                leftTipsPanel.setVisibility(View.VISIBLE);
                accuracyView.setCompoundDrawables(null, null, expandIcon, null);
                accuracyPopup.showAsDropDown(accuracyView);
                break;

            case R.id.time:
                rightTipsPanel.setVisibility(View.VISIBLE);
                timeView.setCompoundDrawables(null, null, expandIcon, null);
                timePopup.showAsDropDown(timeView);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle args = new Bundle();
        args.putSerializable("class_info", classItem);
        // MemberAdapter.getItem returns the member at that position, so the row tapped and the
        // student passed on are the same even after re-sorting.
        OnlineClassMember.MemberInfo memberInfo = (OnlineClassMember.MemberInfo) parent.getItemAtPosition(position);
        args.putSerializable("student_info", memberInfo);
        ClassStudyAnalysisStudentDetailFragment fragment = (ClassStudyAnalysisStudentDetailFragment)
                Fragment.instantiate(getActivity(), ClassStudyAnalysisStudentDetailFragment.class.getName(), args);
        // Sets the detail page's parent to the hosting activity before showFragment displays it.
        fragment.setParent(getActivity(), null);
        showFragment(fragment);
    }

    /**
     * Sorts members in place, so the adapter only needs notifyDataSetChanged afterwards; a null
     * list is left alone.
     */
    private void sortMembers() {
        if (members == null) {
            return;
        }
        switch (sortType) {
            case ACCURACY:
                Collections.sort(members, new Comparator<OnlineClassMember.MemberInfo>() {
                    @Override
                    public int compare(OnlineClassMember.MemberInfo lhs, OnlineClassMember.MemberInfo rhs) {
                        // Highest accuracy first. Rates are parsed as ints, so a negative value
                        // used for students with no submission sorts to the end without extra
                        // work.
                        return MathUtils.parseInt(rhs.avgRightRate) - MathUtils.parseInt(lhs.avgRightRate);
                    }
                });
                UmengUtils.onEvent("b_class_student_order_accuracy");
                break;

            case TIME:
                Collections.sort(members, new Comparator<OnlineClassMember.MemberInfo>() {
                    @Override
                    public int compare(OnlineClassMember.MemberInfo lhs, OnlineClassMember.MemberInfo rhs) {
                        // Shortest average time first. Unsubmitted students have a negative time,
                        // which would put them at the top, so they are moved to the end next.
                        return lhs.avgSpendTime - rhs.avgSpendTime;
                    }
                });
                moveUnsubmittedToEnd();
                UmengUtils.onEvent("b_class_student_order_speed");
                break;

            case SUBMIT:
                Collections.sort(members, new Comparator<OnlineClassMember.MemberInfo>() {
                    @Override
                    public int compare(OnlineClassMember.MemberInfo lhs, OnlineClassMember.MemberInfo rhs) {
                        return compareBySubmitRate(lhs, rhs);
                    }

                    public int compareBySubmitRate(OnlineClassMember.MemberInfo lhs,
                                                   OnlineClassMember.MemberInfo rhs) {
                        // Highest submit rate first; Float.compare keeps fractional rates such as
                        // 66.5 and 66.7 in their true order, where subtracting and truncating to
                        // an int would lose it.
                        return Float.compare(MathUtils.parseFloat(rhs.submitRate), MathUtils.parseFloat(lhs.submitRate));
                    }
                });
                UmengUtils.onEvent("b_class_student_order_submit");
                break;

            default:
                break;
        }
    }

    /**
     * Turns milliseconds into minutes'seconds"hundredths. Example: 83456 gives 83 total seconds,
     * so minute 1 and second 23, and hundredths are 83456 / 10 = 8345, then 8345 % 100 = 45, which
     * prints 01'23"45.
     */
    private String formatTime(int duration) {
        int totalSeconds = duration / 1000;
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        // 百分之一秒
        int fenSec = duration / 10 % 100;
        return String.format("%s'%s\"%s", decimalFormat.format(minute), decimalFormat.format(second),
                decimalFormat.format(fenSec));
    }

    /**
     * Drop-down rows for a filter popup, each with a label and a check icon shown only when
     * selected. getItem returns null, so click handlers index their own lists by position.
     */
    private static class SelectAdapter extends BaseAdapter {

        private static class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
        }

        public static class Item {
            public String text;
            public boolean selected;

            public Item(String text, boolean selected) {
                this.text = text;
                this.selected = selected;
            }
        }

        private Context context;
        private List<Item> items;

        public SelectAdapter(Context context, List<Item> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a new row stores its views in a holder tag, and a recycled
            // row takes them from that tag instead of searching again.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.dialog_popup_list_class_member_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(items.get(position).text);
            if (items.get(position).selected) {
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Inner (non-static) adapter because it reads the fragment's members, sortType, formatTime and
     * resources directly, so it always shows the latest list and sort.
     */
    private class MemberAdapter extends BaseAdapter {

        private class ViewHolder {
            public ImageView avatar;
            public TextView nameView;
            public TextView dataView;
            public TextView tipsView;
        }

        private Context context;
        private Map<String, String> remarks;

        public MemberAdapter(Context context) {
            this.context = context;
            // Remark names are loaded once per adapter; since onGet builds a new adapter on page
            // 1, remarks reload with each full refresh.
            remarks = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
        }

        @Override
        public int getCount() {
            // Returns 0 while no data has loaded, so the list can be drawn before the first
            // response.
            return members == null ? 0 : members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.class_detail_member_item, null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.head_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.dataView = (TextView) convertView.findViewById(R.id.data);
                holder.tipsView = (TextView) convertView.findViewById(R.id.tips);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageUtil.displayImage(members.get(position).headPhoto, holder.avatar,
                    R.drawable.icon_class_genric);
            final String memberKey = members.get(position).studentId;
            // A non-empty teacher remark for this studentId replaces the student's own user name.
            if (TextUtils.isEmpty(remarks.get(memberKey))) {
                holder.nameView.setText(members.get(position).userName);
            } else {
                holder.nameView.setText(remarks.get(memberKey));
            }
            // The value column follows the active sort. In every mode a negative value means the
            // student has not submitted and is shown as "未提交" in gray with the value left blank.
            switch (sortType) {
                case ACCURACY:
                    if (MathUtils.parseInt(members.get(position).avgRightRate) < 0) {
                        holder.dataView.setText("");
                        holder.tipsView.setText("未提交");
                        holder.tipsView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                    } else {
                        holder.dataView.setText(members.get(position).avgRightRate + "%");
                        holder.tipsView.setText("正确率");
                        holder.tipsView.setTextColor(getResources().getColor(R.color.black_787878));
                    }
                    break;

                case TIME:
                    if (members.get(position).avgSpendTime < 0) {
                        holder.dataView.setText("");
                        holder.tipsView.setText("未提交");
                        holder.tipsView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                    } else {
                        holder.dataView.setText(formatTime(members.get(position).avgSpendTime));
                        holder.tipsView.setText("");
                    }
                    break;

                case SUBMIT:
                    float rate = MathUtils.parseFloat(members.get(position).submitRate);
                    if (rate < 0) {
                        holder.dataView.setText("");
                        holder.tipsView.setText("未提交");
                        holder.tipsView.setTextColor(getResources().getColor(R.color.gray_c1c1c1));
                    } else {
                        // Math.round turns a rate like 66.5 into 67 before it is shown as "67%".
                        int percentage = Math.round(rate);
                        holder.dataView.setText(percentage + "%");
                        holder.tipsView.setText("提交率");
                        holder.tipsView.setTextColor(getResources().getColor(R.color.black_787878));
                    }
                    break;
            }
            return convertView;
        }
    }

    /**
     * Dismisses both popups so their windows are not left showing once the fragment is destroyed.
     */
    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (accuracyPopup != null) {
            accuracyPopup.dismiss();
        }
        if (timePopup != null) {
            timePopup.dismiss();
        }
    }

    /**
     * Moves every member with a negative average time to the end of the list and keeps the others
     * in their sorted order. The list is walked backwards so removing an item does not move any
     * index still to be checked. Because of that, the moved members end up in reverse order: [-1
     * A, -1 B, 5, 9] becomes [5, 9, B, A].
     */
    void moveUnsubmittedToEnd() {
        List<OnlineClassMember.MemberInfo> unsubmittedMembers = new ArrayList<>();
        if (members != null && members.size() > 0) {
            for (int i = members.size() - 1; i >= 0; --i) {
                if (members.get(i).avgSpendTime < 0) {
                    unsubmittedMembers.add(members.get(i));
                    members.remove(i);
                }
            }
        }
        members.addAll(unsubmittedMembers);
    }
}
