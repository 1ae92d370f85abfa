/*
 * Shows a course's sections as an expandable list whose groups cannot be toggled by taps, and
 * redraws it when the homework service's count changes. onCreateImpl gets HomeworkService from the
 * activity and reads the subject type argument. onViewCreatedImpl shows an empty view when course
 * is unset or has no sections; otherwise it creates SelectionPackageAdapter and registers a count
 * listener, which onDestroyImpl removes. The adapter keeps group titles and child lists side by
 * side and gets every child row from createChildView. refreshGroup and the count listener both
 * redraw a group by collapsing and expanding it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.fgelv.FloatingGroupExpandableListView;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseAssignPackageFragment extends BaseUIFragment<UIFragmentHelper> {
    public String subjectType;
    /**
     * Must be assigned before onViewCreatedImpl runs; a null course, or one without sections, only
     * shows the empty view.
     */
    public OnlineCourseTree.Course course;

    public HomeworkService homeworkService;

    public SelectionPackageAdapter selectionAdapter;
    public FloatingGroupExpandableListView listView;

    /**
     * Notified by the count listener when not null; nothing in this class assigns it.
     */
    public WrapperExpandableListAdapter wrapperAdapter;
    public int selectedGroup;
    public boolean hideChildren;
    public boolean guideShown;
    public boolean reviewMode;// 复习模式
    public boolean showEmpty;
    public boolean allowSelectAll;
    public int homeworkType;
    public HomeworkService.OnCountChangedListener countChangedListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // The service is fetched through getSystemService by a custom name and cast, so the host
        // activity must return a HomeworkService for that name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_type_chinese_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (FloatingGroupExpandableListView) view.findViewById(R.id.rv_content);
        if (course == null) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        if (course.sectionInfos == null || course.sectionInfos.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_empty_default, "题库建设中，敬请期待");
            return;
        }
        // The adapter starts with no data. updateData must be called before notifyGroupChanged,
        // because updateData creates the Handler that notifyGroupChanged uses.
        selectionAdapter = new SelectionPackageAdapter(getContext());
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @Instrumented
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group tap, so taps never collapse or expand a
                // group; VdsAgent receives the same result.
                VdsAgent.onGroupClick(this, parent, v, groupPosition, id);
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
        });

        // On each count change the wrapper adapter, if set, is notified and group 0 is redrawn.
        countChangedListener = new HomeworkService.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                if (wrapperAdapter != null) {
                    wrapperAdapter.notifyDataSetChanged();
                }
                selectionAdapter.notifyGroupChanged(0);
            }
        };
        // Registered only when the course has sections, so the listener only exists while the list
        // is set up.
        homeworkService.addOnCountChangedListener(countChangedListener);
    }

    /**
     * Supplies every child row of SelectionPackageAdapter; in this class it returns null.
     */
    public View createChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    public class SelectionPackageAdapter<T> extends BaseExpandableListAdapter {
        /**
         * childLists.get(i) holds the children of the group titled groupTitles.get(i), so both
         * lists must have the same length.
         */
        private List<List<T>> childLists = new ArrayList<>();
        private List<String> groupTitles = new ArrayList<>();
        private Handler handler;

        public SelectionPackageAdapter(Context context) {
        }

        /**
         * Replaces both lists and creates a Handler bound to the calling thread's Looper, so this
         * must run on a thread that has one, normally the main thread.
         */
        public void updateData(List<String> groupTitles, List<List<T>> childLists) {
            this.childLists = childLists;
            this.groupTitles = groupTitles;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Each posted message calls notifyDataSetChanged later, on the handler's
                    // thread.
                    notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
        }

        public void notifyGroupChanged(int groupPosition) {
            // The data-set notification is posted to run later, while the collapse and expand run
            // at once and rebuild the group's child views. For example, a count change calls this
            // with 0, so group 0 is closed and reopened.
            Message message = new Message();
            handler.sendMessage(message);
            listView.collapseGroup(groupPosition);
            listView.expandGroup(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childLists.get(groupPosition).size();
        }

        public String getGroupTitle(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so an id does not follow its item
            // when the lists change.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // With hideChildren set, every group header is a new empty TextView: no title is shown
            // and convertView is not reused.
            if (hideChildren) {
                return new TextView(getContext());
            }
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_select_chinese_package_group_item, null);
                groupViewHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            groupViewHolder.titleView.setText(getGroupTitle(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
           return createChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Always reports false, even when there are no groups.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        /**
         * Observers passed here are not stored, so none are added to the base class's observable.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        private class GroupViewHolder {
            TextView titleView;

            public GroupViewHolder(View view) {
                titleView = (TextView) view.findViewById(R.id.tv_title);
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    public void refreshGroup(int groupPosition) {
        selectionAdapter.notifyGroupChanged(groupPosition);
    }

    private GuideBuilder.OnVisibleChangeListener visibleChangeListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String control) {
        }

        @Override
        public void onDismiss(String control) {
            // Only the "guide_dismiss" control acts. It stores false under the first-show key with
            // the current user id appended, so the flag is kept per user.
            switch (control) {
                case "guide_dismiss":
                    AppPreferences.setValue("sp_first_show_guide" + Utils.getCurrentUserId(), false);
                    break;
            }
        }
    };
}
