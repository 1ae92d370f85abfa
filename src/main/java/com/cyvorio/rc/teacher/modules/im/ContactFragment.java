/*
 * Shows the contacts the user can start a chat with, in expandable groups. onProcess fetches the
 * choice-contacts list, and onGet wraps each returned group in a GroupItem that holds the group
 * object and its contacts as children, appends it to groupItems, and hands that list back to the
 * adapter. groupItems is the one list shared by the adapter and the click handlers, so group and
 * child positions index into it directly. Tapping a contact opens a single chat with that
 * contact's IM username and closes this screen.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineContact;
import com.cyvorio.rc.teacher.modules.im.adapter.ContactDecoration;
import com.cyvorio.rc.teacher.modules.im.adapter.ContactGroupAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.bean.GroupItem;
import com.cyvorio.rc.teacher.widgets.expandableRecyclerView.listener.OnRecyclerViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */
public class ContactFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Found by id in onViewCreatedImpl, not by injection, then given the layout manager built in
     * onCreateImpl.
     */
    private RecyclerView recyclerView;
    private ContactGroupAdapter groupAdapter;
    private LinearLayoutManager layoutManager;
    private OnlineContact contactData;
    /**
     * Created when the fragment is, so the adapter and the click handlers can read it before any
     * data has loaded.
     */
    private List<GroupItem> groupItems = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Built in onCreateImpl so it already exists when the RecyclerView is set up in
        // onViewCreatedImpl.
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_contact_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("选择联系人");
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(layoutManager);
        // ContactDecoration is added before the adapter so item spacing applies from the first
        // layout.
        recyclerView.addItemDecoration(new ContactDecoration());
        // The adapter gets the same groupItems list, so groups added in onGet show once
        // setData is called again.
        groupAdapter = new ContactGroupAdapter(getActivity(), groupItems);

        //注册监听
        groupAdapter.setOnItemClickListener(itemClickListener);
        groupAdapter.setOnItemLongClickListener(itemLongClickListener);
        recyclerView.setAdapter(groupAdapter);
        groupAdapter.notifyDataSetChanged();

        loadDefaultData(1);

        // Runs right after the load is started, so the list passed here may still be empty.
        groupAdapter.setData(groupItems);
    }

    @Override
    public BaseObject onProcess(int loadType, int firstPosition, Object... args) {
        String url = OnlineServices.buildSharkUrl("/xuser/info/choice-contacts");
        DataAcquirer<OnlineContact> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new OnlineContact());
    }

    @Override
    public void onGet(int loadType, int firstPosition, BaseObject result, Object... args) {
        super.onGet(loadType, firstPosition, result, args);
        contactData = (OnlineContact) result;
        // Reads contactGroups without a null check; groups are appended in the order the server
        // returns them.
        for (int i = 0; i < contactData.contactGroups.size(); i++) {
            // The same group object supplies both the group data and, through its contacts field,
            // the child list.
            GroupItem generateGroup = new GroupItem(contactData.contactGroups.get(i), contactData.contactGroups.get(i).contacts, false);
            groupItems.add(generateGroup);
        }
        // Hands over the same list instance the adapter was built with, now holding the new
        // groups.
        groupAdapter.setData(groupItems);
    }

    //组和子item的监听
    private OnRecyclerViewListener.OnItemClickListener itemClickListener = new OnRecyclerViewListener.OnItemClickListener() {
        /**
         * 组点击监听
         */
        @Override
        public void onGroupItemClick(int position, int groupPosition, View v) {
            // The arrow turns to 90 degrees when isExpanded() is true and to 270 when it is false;
            // the arrow is looked up inside the clicked group view.
            OnlineContact.ContactGroup contactGroup = (OnlineContact.ContactGroup) groupItems.get(groupPosition).getGroupData();
            if (groupItems.get(groupPosition).isExpanded()) {
                //打开组
                ((ImageView)v.findViewById(R.id.iv_arrow)).setRotation(90);
            }else{
                //关闭组
                ((ImageView)v.findViewById(R.id.iv_arrow)).setRotation(270);
            }
        }
        /**
         * 子item点击事件
         */
        @Override
        public void onChildItemClick(int position, int groupPosition, int childPosition, View v) {
            // childPosition indexes that group's child list, which holds the group's contacts, so
            // the cast to Contact matches what onGet stored.
            OnlineContact.Contact contact = (OnlineContact.Contact) groupItems.get(groupPosition).getChildList().get(childPosition);
            getUIFragmentHelper().openSingleChat(contact.easemobUsername);
            // The chat is opened first, then this contact picker closes.
            finish();
        }
    };

    private OnRecyclerViewListener.OnItemLongClickListener itemLongClickListener = new OnRecyclerViewListener.OnItemLongClickListener() {
        @Override
        public void onChildItemLongClick(int position, int groupPosition, int childPosition, View v) {
        }

        //分组长按
        @Override
        public void onGroupItemLongClick(int position, int groupPosition, View v) {

        }
    };

}
