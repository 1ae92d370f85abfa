/*
 * Lists a class's stratified-reading exams under group headings in a floating-group expandable
 * list, with every group expanded and none of them collapsible. The class exam info from the
 * arguments gives the group titles and exam lists to ExpandableAdapter, which is wrapped in
 * WrapperExpandableListAdapter before it is set on the list. Each exam row shows its name, date
 * range and a status label styled by examStatus. Tapping a row calls openExamItem, which picks
 * what to do from the status: a toast, the class ability screen or the exam introduction screen.
 * Tapping an unviewed exam also marks it as viewed in place.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadExamInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.widgets.fgelv.FloatingGroupExpandableListView;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

public class StratifyReadExamFragment extends BaseUIFragment<UIFragmentHelper> {
    private FloatingGroupExpandableListView listView;
    private WrapperExpandableListAdapter wrapperAdapter;
    /**
     * Created when the fragment is built; it has no data until onViewCreatedImpl calls setData.
     */
    private ExpandableAdapter adapter = new ExpandableAdapter();

    private StratifyReadExamInfo.StratifyReadExamClassInfo classExamInfo;

    @Override
    public void onCreateImpl(Bundle arguments) {
        super.onCreateImpl(arguments);
        if (getArguments() != null) {
            classExamInfo = (StratifyReadExamInfo.StratifyReadExamClassInfo) getArguments().getSerializable(
                    "bundle_class_exam_info"
            );
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_stratify_read_exam, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (FloatingGroupExpandableListView) view.findViewById(R.id.fglv_stratify_read);
        // Returning true consumes group clicks, so tapping a heading never collapses the group
        // that was expanded below.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            @Instrumented
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                VdsAgent.onGroupClick(this, parent, v, groupPosition, id);
                VdsAgent.handleClickResult(new Boolean(true));
                return true;
            }
        });
        // Data must be set before the adapter is wrapped and attached, since the list asks for
        // group counts right away.
        adapter.setData(classExamInfo.groupTitles, classExamInfo.examGroups);
        wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        listView.setAdapter(wrapperAdapter);
        // Expands every group, so all exams are visible at once.
        for (int index = 0; index < wrapperAdapter.getGroupCount(); index++) {
            listView.expandGroup(index);
        }
    }

    /**
     * Cached in the group view's tag, so a reused view skips the findViewById lookups.
     */
    private class GroupViewHolder {
        private TextView titleView;

        public GroupViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_stratify_group_title);
        }
    }

    /**
     * Holds the row's views; rootLayout is both the tap target and the part whose background shows
     * expired exams.
     */
    private class ChildViewHolder {
        private TextView statusView;
        private TextView titleView;
        private TextView examTimeView;
        private LinearLayout rootLayout;

        public ChildViewHolder(View view) {
            statusView = (TextView) view.findViewById(R.id.tv_status);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            examTimeView = (TextView) view.findViewById(R.id.tv_exam_time);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
        }
    }

    /**
     * Used with raw types here; getChildView casts each child to ExamItemInfo, so every inner list
     * must hold those.
     */
    public class ExpandableAdapter<T> extends BaseExpandableListAdapter {
        private Handler handler;
        private List<String> groupTitles;
        private List<List<T>> childItems;

        public ExpandableAdapter() {

        }

        /**
         * Keeps the caller's lists by reference, so changes to the items show up on the next
         * notifyDataSetChanged. The Handler it creates refreshes the list on any message it
         * receives.
         */
        public void setData(List<String> groupTitles, List<List<T>> childItems) {
            this.groupTitles = groupTitles;
            this.childItems = childItems;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Expects childItems to hold one list for each group title. A group position past the
            // end of childItems fails here.
            return childItems.get(groupPosition).size();
        }

        public String getGroupName(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupName(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so child ids repeat from one group to the next.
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
            // Reuses convertView and its holder when the list recycles a row, and only inflates
            // when there is none.
            GroupViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_stratify_read_list_group_item, null);
                holder = new GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.titleView.setText(getGroupName(groupPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_stratify_read_list_child_item, null);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            final StratifyReadExamInfo.ExamItemInfo item = (StratifyReadExamInfo.ExamItemInfo) getChild(groupPosition, childPosition);
            holder.titleView.setText(item.examName);
            // startTime and endTime are multiplied by 1000 before formatting, so they are stored
            // in seconds and shown as days, for example "2020/01/01 - 2020/01/31".
            holder.examTimeView.setText(DateUtils.format(item.startTime * 1000, "yyyy/MM/dd") +
                    " - " + DateUtils.format(item.endTime * 1000, "yyyy/MM/dd")
            );
            // Each case sets all four properties, because a recycled view still carries the
            // previous row's styling. A status outside 0 to 4 keeps whatever that earlier row set.
            // Expired exams (3) get a grey row, and "evaluate now" (4) gets an outlined label.
            switch (item.examStatus) {
                case 0:
                    holder.statusView.setText("进行中");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_01affe));
                    holder.statusView.setBackgroundResource(0);
                    holder.rootLayout.setBackgroundResource(R.color.white);
                    break;
                case 1:
                    holder.statusView.setText("待查看");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_fd5f35));
                    holder.statusView.setBackgroundResource(0);
                    holder.rootLayout.setBackgroundResource(R.color.white);
                    break;
                case 2:
                    holder.statusView.setText("已查看");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_b6c6d4));
                    holder.statusView.setBackgroundResource(0);
                    holder.rootLayout.setBackgroundResource(R.color.white);
                    break;
                case 3:
                    holder.statusView.setText("已过期");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_d1dbe4));
                    holder.statusView.setBackgroundResource(0);
                    holder.rootLayout.setBackgroundResource(R.color.color_edf1f5);
                    break;
                case 4:
                    holder.statusView.setText("立即评测");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_01affe));
                    holder.statusView.setBackgroundResource(R.drawable.stroke_main_color_radius_50);
                    holder.rootLayout.setBackgroundResource(R.color.white);
                    break;
            }
            // A new listener is made on each bind, so it captures this row's item rather than the
            // item that first used the view.
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openExamItem(item);
                }
            });
            return convertView;
        }
    }

    /**
     * Builds the class and exam ids that ClassReadAbilityFragment receives, then acts on the
     * status. Tapping status 3 does nothing.
     */
    private void openExamItem(StratifyReadExamInfo.ExamItemInfo itemInfo) {
        Bundle bundle = new Bundle();
        StratifyReadClassInfo classInfo = new StratifyReadClassInfo();
        classInfo.classId = classExamInfo.classId;
        classInfo.examId = itemInfo.examId;
        bundle.putSerializable("StratifyReadClassInfo", classInfo);
        HashMap<String, String> map = new HashMap<>();
        // Changes the item itself from unviewed (1) to viewed (2) and refreshes the list, so the
        // label changes at once. Because this runs before the switch, a tapped status 1 item
        // always goes through case 2.
        if (itemInfo.examStatus == 1) {
            itemInfo.examStatus = 2;
            adapter.notifyDataSetChanged();
        }
        switch (itemInfo.examStatus) {
            case 0:
                Toast toast = Toast.makeText(getActivity(), R.string.str_read_exam, Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
                break;
            case 1:
            case 2:
                // Both open the class ability screen and log event "10006" with type "1";
                // evaluate-now logs type "2" instead.
                map.put("type", "1");
                BoxLogUtils.logEventWithParams("10006", map, false);
                ClassReadAbilityFragment fragment = newFragment(getContext(), ClassReadAbilityFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
                break;
            case 3:

                break;
            case 4:
                map.put("type", "2");
                BoxLogUtils.logEventWithParams("10006", map, false);

                // The introduction screen gets its own bundle, with homework type 27 and the whole
                // exam item, the class name, the class id and the grade as a string level.
                Bundle bundle1 = new Bundle();
                bundle1.putInt("homework_type", 27);
                StratifyReadClassInfo classInfo1 = new StratifyReadClassInfo();
                classInfo1.examItemInfo = itemInfo;
                classInfo1.className = classExamInfo.className;
                classInfo1.classId = classExamInfo.classId;
                classInfo1.level = String.valueOf(classExamInfo.grade);
                bundle1.putSerializable("StratifyReadClassInfo", classInfo1);
                StratifyReadExamIntroduceContentFragment fragment1 = newFragment(getContext(), StratifyReadExamIntroduceContentFragment.class);
                fragment1.setArguments(bundle1);
                showFragment(fragment1);
                break;
        }
    }
}
