/*
 * Shows math question packages grouped by section in an expandable list whose groups all stay
 * open, and lets the teacher add a whole package to, or drop it from, the homework held by a
 * shared HomeworkService. Subclasses supply only the data URL: onProcess fetches and parses it
 * into sections, and onGet copies each package's cached selection count from the service before
 * passing titles and package lists to the inner adapter. A tap on a row's button toggles that
 * package under a per-user question limit, while a tap elsewhere on the row opens a sub-question
 * picker. Later changes arrive through a local broadcast and a service count listener, which
 * update rows and redraw groups; both are removed in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MathGenericPackageBean;
import com.cyvorio.rc.teacher.modules.beans.MathGenericSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathSubPageInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.MathGenericCommSubQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.fgelv.FloatingGroupExpandableListView;
import com.cyvorio.rc.teacher.widgets.fgelv.WrapperExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MathBaseAssignPackageFragment extends BaseUIFragment<UIFragmentHelper> implements PackageInfoFragment.OnFragmentFinishListener {


    /**
     * Sections from the latest load. Row views and click handlers read packages straight from this
     * list, and its package lists are the same list objects the adapter holds, so a changed
     * selectedIndex shows on the next redraw without any copying.
     */
    protected List<MathGenericSectionInfo> sectionList;
    /**
     * Read from the "type" argument and 0 when absent. It selects the parsed page type, the cache
     * entries, the broadcasts accepted and the log keys.
     */
    protected int fragmentType;
    public SelectionPackageAdapter adapter;
    public FloatingGroupExpandableListView listView;
    public String subjectType;
    public boolean suppressGroupViews;
    /**
     * Obtained from the activity in onCreateImpl. It is the shared record of which packages are
     * chosen and how many questions are pending.
     */
    public HomeworkService homeworkService;
    public HomeworkService.OnCountChangedListener countChangedListener;
    /**
     * Null until the first successful load. The count listener checks it, so it never touches the
     * adapter before setData has created the adapter's handler.
     */
    public WrapperExpandableListAdapter wrapperAdapter;
    /**
     * Group and child position of the last tapped row, read from that view's tags.
     */
    private int selectedGroup, selectedSub;

    /**
     * Supplies the URL that onProcess fetches.
     */
    protected abstract String getDataUrl();

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setTitleStyle(1);
        // The activity must return a HomeworkService for this service name. Anything else fails
        // this cast, and a null would fail when the count listener is registered.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            fragmentType = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_type_chinese_package, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        listView = (FloatingGroupExpandableListView) view.findViewById(R.id.rv_content);
        adapter = new SelectionPackageAdapter(getContext());
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes group taps, so the groups expanded in onGet cannot be
                // collapsed by the user.
                return true;
            }
        });
        // Any change in the service's count redraws the list and refreshes group 0. Other groups
        // are refreshed only through the broadcast receiver.
        countChangedListener = new HomeworkService.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                if (wrapperAdapter != null) {
                    wrapperAdapter.notifyDataSetChanged();
                    adapter.refreshGroup(0);
                }
            }
        };
        homeworkService.addOnCountChangedListener(countChangedListener);
        // Both the cache-change receiver and the count listener are undone in onDestroyImpl.
        IntentFilter intentFilter = new IntentFilter("action.math.generic.cache.change");
        MsgCenter.registerLocalReceiver(cacheChangeReceiver,intentFilter);
        loadDefaultData(0, 1);
    }

    @Override
    public BaseObject onProcess(int i, int i1, Object... objects) {
        String url = getDataUrl();
        // The result object is built with this tab's fragmentType, and DataAcquirer fills it from
        // the response at url.
        OnlineMathSubPageInfo online = new OnlineMathSubPageInfo(fragmentType);
        DataAcquirer polls = new DataAcquirer<OnlineMathSubPageInfo>();
        return polls.get(url, online);
    }

    @Override
    public void onGet(int i, int i1, BaseObject baseObject, Object... objects) {
        super.onGet(i, i1, baseObject, objects);
        // A null result or one of any other type leaves the current list unchanged.
        if(baseObject != null && baseObject instanceof OnlineMathSubPageInfo){
            sectionList = ((OnlineMathSubPageInfo) baseObject).sectionInfos;
            List<String> sectionTitles = new ArrayList<String>();
            List<List<MathGenericPackageBean>> packageList = new ArrayList<List<MathGenericPackageBean>>();
            // Builds two parallel lists: one title per section, and that section's package list at
            // the same index. The adapter relies on these matching indexes to map group positions.
            for(int j = 0;j < sectionList.size();j++){
                sectionTitles.add(sectionList.get(j).sectionName);
                List<MathGenericPackageBean> packages = sectionList.get(j).packages;
                // Counts are restored from the service before display, so a package chosen earlier
                // still shows as chosen after a reload.
                fillSelectedCounts(packages);
                packageList.add(packages);
            }
            adapter.setData(sectionTitles, packageList);
            // A new wrapper is set on each load. Setting it also makes wrapperAdapter non-null,
            // which enables the count listener.
            wrapperAdapter = new WrapperExpandableListAdapter(adapter);
            listView.setAdapter(wrapperAdapter);
            // Every group starts expanded, and the group click listener keeps them that way.
            for (int pos = 0;pos < wrapperAdapter.getGroupCount();pos++){
                listView.expandGroup(pos);
            }
        }
    }

    /**
     * selectedIndex holds a number of chosen questions, not a position. It takes the cached
     * question-id count when the service has an entry for this type and pack id, and 0 otherwise.
     */
    private void fillSelectedCounts(List<MathGenericPackageBean> packages) {
        for (MathGenericPackageBean packageBean : packages) {
            MathGenericCacheBean cacheBean = homeworkService.getCacheBean(fragmentType, packageBean.packId);
            if (cacheBean != null) {
                packageBean.selectedIndex = cacheBean.getQuestionIdCount();
            } else {
                packageBean.selectedIndex = 0;
            }
        }
    }

    /**
     * Delegates to the adapter, which needs setData to have run first.
     */
    public void refreshGroup(int position) {
        adapter.refreshGroup(position);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Mirrors the registrations in onViewCreatedImpl, so neither the receiver nor the service
        // keeps calling into a destroyed fragment.
        MsgCenter.unregisterLocalReceiver(cacheChangeReceiver);
        homeworkService.removeOnCountChangedListener(countChangedListener);
    }

    /**
     * Builds one package row for the adapter's getChildView. It reads the bean from sectionList by
     * position, not from the adapter's own child list.
     */
    public View getPackageView(int groupPososition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
        Holder holder = null;
        // A recycled row keeps its Holder in the unkeyed tag. The keyed tags set below are stored
        // separately and do not overwrite it.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(getContext(), R.layout.layout_select_math_package_item, null);
            holder.hotImage = convertView.findViewById(R.id.image_hot);
            holder.titleView = (TextView) convertView.findViewById(R.id.section_title);
            holder.descView = (TextView) convertView.findViewById(R.id.section_des);
            holder.recommendText = (TextView) convertView.findViewById(R.id.text_recomend_info);
            holder.selectInfoText = (TextView) convertView.findViewById(R.id.text_select_info);
            holder.selectButton = (TextView) convertView.findViewById(R.id.tv_btn_select);
            holder.contentLayout = convertView.findViewById(R.id.rl_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        MathGenericPackageBean info = sectionList.get(groupPososition).packages.get(childPosition);
        holder.hotImage.setVisibility(info.hot ? View.VISIBLE : View.INVISIBLE);
        // Both branches are needed because a recycled row may carry the other margin. Only the
        // first row in a section has no top gap.
        if (childPosition == 0) {
            ((RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams()).topMargin = 0;
        } else {
            ((RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams()).topMargin = UIUtils.dip2px(15.0F);
        }

        holder.titleView.setText(info.title);
        holder.descView.setText(info.desc);

        // Both branches reset visibility for recycled rows. For example, selectedIndex 5 shows the
        // count line with 5 in bold blue plus the remove label, while 0 hides that line and shows
        // the select label.
        if (info.selectedIndex > 0) {
            holder.selectInfoText.setVisibility(View.VISIBLE);
            holder.selectButton.setText("移除");
            String htmlStr = "已选 <font color=\"#01affe\"><b>" + info.selectedIndex + "</b></font> 题";
            StringUtils.setHtmlText(holder.selectInfoText, htmlStr);
        } else {
            holder.selectInfoText.setVisibility(View.GONE);
            holder.selectButton.setText("选入");
        }
        holder.recommendText.setText("推荐 " + info.questionNum + " 题");

        //设置按钮属性
        holder.selectButton.setText(info.selectedIndex > 0 ? "移除" : "选入");
        // Selected rows get grey text on a grey background, and unselected ones white text on the
        // blue selector. setSelected lets state-based drawables follow the same flag.
        holder.selectButton.setTextColor(info.selectedIndex > 0 ? 0xffaeb2ba : getResources().getColor(R.color.white));
        holder.selectButton.setBackgroundResource(info.selectedIndex > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        holder.selectButton.setSelected(info.selectedIndex > 0);
        // The button and the whole row share one listener, which tells them apart by view id.
        holder.selectButton.setOnClickListener(itemClickListener);
        convertView.setOnClickListener(itemClickListener);

        //设置TAG
        holder.selectButton.setTag(R.string.match_generic_group, groupPososition);
        holder.selectButton.setTag(R.string.match_generic_sub, childPosition);

        convertView.setTag(R.string.match_generic_group, groupPososition);
        convertView.setTag(R.string.match_generic_sub, childPosition);
        return convertView;
    }

    /**
     * Handles both button taps and row taps. sectionList must still hold the positions stored in
     * the tags, because the bean is looked up by them.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedGroup = (Integer) v.getTag(R.string.match_generic_group);
            selectedSub = (Integer) v.getTag(R.string.match_generic_sub);
            MathGenericPackageBean packageBean = sectionList.get(selectedGroup).packages.get(selectedSub);
            if(v.getId() == R.id.tv_btn_select) {
                // Removing clears the count locally and passes the type and pack id to the
                // service. The logging step runs only when a key exists for this tab and category.
                if(packageBean.selectedIndex > 0) {
                    String logKey = getSelectLogKey(packageBean.category);
                    if (!TextUtils.isEmpty(logKey)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("choose", "0");
                        BoxLogUtils.logEventWithParams(logKey, map, false);
                    }
                    packageBean.selectedIndex = 0;
                    homeworkService.setTabName(packageBean.type, packageBean.packId);
                } else {

                    String logKey = getSelectLogKey(packageBean.category);
                    if (!TextUtils.isEmpty(logKey)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("choose", "1");
                        BoxLogUtils.logEventWithParams(logKey, map, false);
                    }

                    // Selecting takes the whole package, so the count becomes the number of
                    // questions in it.
                    packageBean.selectedIndex = packageBean.questionList.size();

                    int selectedCount = packageBean.selectedIndex;
                    UserItem userItem = Utils.getCurrentUser();
                    // users of type 2 may select more questions
                    int maxSelection = userItem.userType == 2 ? 149: 99;
                    int pendingCount = homeworkService.getGenericCount();
                    int delta = maxSelection - pendingCount;
                    // The package fits only if the room left is strictly larger than its size. For
                    // example, with limit 99 and 90 pending, delta is 9: an 8-question package is
                    // cached, while a 9-question one is rejected, its count is reset to 0 and a
                    // toast is shown.
                    if(delta > selectedCount) {
                        homeworkService.cacheGenericQuestions(packageBean.type, packageBean.packId, packageBean.questionList,
                                packageBean.title, selectedCount, packageBean.sectionName, packageBean.sectionId);
                    } else {
                        packageBean.selectedIndex = 0;
                        Toast.makeText(getContext(), "题量选太多啦", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // A tap outside the button logs a detail event when a key exists, then opens the
                // sub-question picker for this package.
                String logKey = getDetailLogKey(packageBean.category);
                if (!TextUtils.isEmpty(logKey)) {
                    BoxLogUtils.logEventWithParams(logKey, null, false);
                }
                MathGenericCommSubQuestionSelectFragment subQuestionSelectFragment = BaseUIFragment.newFragment(getActivity(), MathGenericCommSubQuestionSelectFragment.class);
                Bundle args = new Bundle();
                args.putInt("type", packageBean.type);
                args.putInt("category", packageBean.category);
                args.putInt("questionNum", packageBean.questionNum);
                // Numeric ids are passed as strings, and the questions are passed as the JSON from
                // questionListToJson.
                args.putString("questionIds", packageBean.questionListToJson());
                args.putString("courseSectionId", packageBean.sectionId + "");
                args.putString("packageId", packageBean.packId + "");
                args.putString("packageName", packageBean.title + "");
                args.putString("sectionName", packageBean.sectionName);
                subQuestionSelectFragment.setArguments(args);
                showFragment(subQuestionSelectFragment);
            }
        }
    };

    /**
     * Nothing is done when the package info screen finishes.
     */
    @Override
    public void onFragmentFinish() {

    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    class Holder {
        View hotImage;
        TextView titleView;
        TextView descView;
        TextView recommendText;
        TextView selectInfoText;
        TextView selectButton;
        View contentLayout;
    }

    /**
     * Updates one package's count from a cache-change broadcast sent for this tab's type.
     */
    private BroadcastReceiver cacheChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            int type = intent.getIntExtra("type", 0);
            // A broadcast without a type extra reads as 0, so it matches only a fragment whose
            // fragmentType is also 0.
            if (type != fragmentType) {
                return;
            }
            String packageId = intent.getStringExtra("packageId");
            // A missing packageNum sets the package's count to 0, which shows it as unselected.
            int packageNum = intent.getIntExtra("packageNum", 0);
            // Before the first load there is nothing to update.
            if (sectionList == null) {
                return;
            }
            int size = sectionList.size();
            for(int j = 0;j < size;j ++) {
                MathGenericSectionInfo sectionInfo = sectionList.get(j);
                if (sectionInfo == null || sectionInfo.packages == null) {
                    continue;
                }
                int pSize = sectionInfo.packages.size();
                for (int index =0;index < pSize ;index ++) {
                    MathGenericPackageBean packageBean = sectionInfo.packages.get(index);
                    // TextUtils.equals treats two nulls as equal. The loop returns after the first
                    // match, so if a pack id appears in more than one section, only the first is
                    // updated and redrawn.
                    if (TextUtils.equals(packageBean.packId, packageId)) {
                        packageBean.selectedIndex = packageNum;
                        refreshGroup(j);
                        return;
                    }
                }
            }
        }
    };

    /**
     * Expandable adapter over the parallel title and child lists. The children supply only counts,
     * while the row views come from the fragment's getPackageView.
     */
    public class SelectionPackageAdapter<T> extends BaseExpandableListAdapter {

        private List<List<T>> childItems = new ArrayList<List<T>>();
        private List<String> groupTitles = new ArrayList<String>();
        private Handler handler;

        public SelectionPackageAdapter(Context context){

        }

        /**
         * Replaces both lists by reference and creates the handler that refreshGroup depends on.
         * Handler() binds to the looper of the thread that calls setData.
         */
        public void setData(List<String> sectonTitleList,List<List<T>> list) {
            this.childItems = list;
            this.groupTitles = sectonTitleList;
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
        }

        /**
         * 刷新一个分组
         */
        public void refreshGroup(int position) {
            // Posts a message that runs notifyDataSetChanged later on the handler's thread, then
            // at once collapses and re-expands the group so its rows are rebuilt.
            handler.sendMessage(new Message());
            listView.collapseGroup(position);
            listView.expandGroup(position);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Indexes childItems by group, so both lists passed to setData must have the same
            // length.
            return childItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupTitle(groupPosition);
        }

        public String getGroupTitle(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false.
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
            // With suppressGroupViews set, every header becomes an empty TextView.
            if (suppressGroupViews) {
                return new TextView(getContext());
            }
            GroupViewHolder groupHolder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_select_matt_generic_package_group_item, null);
                groupHolder = new GroupViewHolder(convertView);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupViewHolder) convertView.getTag();
            }
            String title = getGroupTitle(groupPosition);
            groupHolder.titleView.setText(title);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return MathBaseAssignPackageFragment.this.getPackageView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;  
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when there are no groups.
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

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        private class GroupViewHolder {

            TextView titleView;

            public GroupViewHolder(View root) {
                titleView = (TextView) root.findViewById(R.id.tv_title);
            }
        }

    }

    /**
     * Maps this tab's fragmentType and a package category to the event key logged when a row is
     * opened. Any other pair gives null, and callers then skip logging.
     */
    private String getDetailLogKey(int category) {
        if (fragmentType == 1) {
            if (category == 6) {
                return "hzxx737";
            }
        } else if (fragmentType == 2) {
            if (category == 1) {
                return "hzxx738";
            }
            if (category == 2) {
                return "hzxx739";
            }
            if (category == 3) {
                return "hzxx740";
            }
            if (category == 4) {
                return "hzxx741";
            }
            if (category == 5) {
                return "hzxx742";
            }
        } else if (fragmentType == 3) {
            if (category == 1) {
                return "hzxx743";
            }
            if (category == 2) {
                return "hzxx744";
            }
        }
        return null;
    }

    /**
     * Same mapping shape as getDetailLogKey, but for the select and remove button.
     */
    private String getSelectLogKey(int category) {
        if (fragmentType == 1) {
            if (category == 6) {
                return "hzxx727";
            }
        } else if (fragmentType == 2) {
            if (category == 1) {
                return "hzxx728";
            }
            if (category == 2) {
                return "hzxx729";
            }
            if (category == 3) {
                return "hzxx730";
            }
            if (category == 4) {
                return "hzxx731";
            }
            if (category == 5) {
                return "hzxx732";
            }
        } else if (fragmentType == 3) {
            if (category == 1) {
                return "hzxx734";
            }
            if (category == 2) {
                return "hzxx735";
            }
        }
        return null;
    }

}
