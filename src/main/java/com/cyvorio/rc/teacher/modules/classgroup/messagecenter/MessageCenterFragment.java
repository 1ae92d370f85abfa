/*
 * Shows the class message center as a paged, pull-to-refresh list backed by MessageCenterAdapter.
 * Row actions come through the adapter listener built in buildListAdapter, which maps message type
 * and action to an action number passed to loadData with the message's applyId. onProcess turns
 * that number into a list request or a POST, and onGet handles the result. After any decision or
 * reminder the first page is reloaded from the server; after a list load, red point node 40201 is
 * cleared and the raw response is cached in preferences.
 */
package com.cyvorio.rc.teacher.modules.classgroup.messagecenter;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMessageInfo;
import com.cyvorio.rc.teacher.modules.classgroup.settings.ClassSettingsFragment;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.redPoint.RedPointService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends ListFragment<UIFragmentHelper, OnlineMessageInfo.MessageInfo> {

    /**
     * Injected through the annotation; onGet uses it to clear the message red point after each
     * list load.
     */
    @SystemService("com.cyvorio.redpoint")
    private RedPointService redPointService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("消息中心");
        refreshLayout.setColorSchemeColors(getResources().getColor(com.cyvorio.rc.teacher.R.color.blue_default));
        listView.setDividerHeight(1);
        // Requests the first page as soon as the view exists.
        loadDefaultData(1);
    }

    // Action 0 loads the message list; actions 2-6 post a decision or reminder for one apply id
    @Override
    public BaseObject onProcess(int action, int pageno, Object... objects) {
        // applyId starts as "0" and is replaced by the first extra argument for every action other
        // than 0, so a first-page list request is sent with "0".
        String applyId = "0";
        if (action != 0 && objects != null) {
            applyId = (String) objects[0];
        }
        if (action == 0) {
            // Later pages use the applyId of the last row already in the adapter as the cursor.
            // For example, if the last row has applyId "57", the next request is
            // getMsgListUrl("57").
            if (pageno != 1) {
                applyId = ((OnlineMessageInfo.MessageInfo) listAdapter.getItem(
                        listAdapter.getCount() - 1)).applyId;
            }
            String url = OnlineServices.getMsgListUrl(applyId);
            DataAcquirer<OnlineMessageInfo> dataAcquirer = new DataAcquirer<OnlineMessageInfo>();
            return dataAcquirer.get(url, new OnlineMessageInfo());
        } else if (action == 2) {
            String url = OnlineServices.getCheckedJoinClassUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.buildApplyStatusParams(
                    applyId, "1");
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, postData, new BaseObject());
        } else if (action == 3) {
            String url = OnlineServices.getCheckedTeacherJoinClassUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.buildTeacherApplyStatusParams(
                    applyId, "1");
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, postData, new BaseObject());
        } else if (action == 4) {
            String url = OnlineServices.getCheckedJoinClassUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.buildApplyStatusParams(
                    applyId, "0");
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, postData, new BaseObject());
        } else if (action == 5) {
            String url = OnlineServices.getCheckedTeacherJoinClassUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.buildTeacherApplyStatusParams(
                    applyId, "0");
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, postData, new BaseObject());
        } else if (action == 6) {
            String url = OnlineServices.getRemindTeacherUrl();
            ArrayList<KeyValuePair> postData = OnlineServices.buildApplyIdParams(applyId);
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(url, postData, new BaseObject());
        }
        // Any action number not handled above is left to the superclass.
        return super.onProcess(action, pageno, objects);
    }

    @Override
    public void onGet(int action, int pageno, BaseObject baseObject, Object... objects) {
        // Decision and reminder results are not applied to the row locally. Class info is
        // refreshed and page 1 reloaded, so the server's new status decides how each row is drawn.
        if (action == 2 || action == 3 || action == 4 || action == 5 || action == 6) {
            ActionUtils.notifyClassInfoRefresh(this, 1);
            loadDefaultData(1);
        } else {
            // Every other action is treated as a list load: the cast assumes an OnlineMessageInfo,
            // and only actions 2 to 6 are diverted before it.
            super.onGet(action, pageno, baseObject, objects);
            redPointService.removeNode(40201);
            AppPreferences.setValue("red_point_main_classes_message",
                    ((OnlineMessageInfo) baseObject).rawJson);
        }
    }

    /**
     * Wires the adapter's row callbacks to loadData actions and gives it this fragment as host for
     * dialogs and toasts.
     */
    @Override
    protected SingleTypeAdapter buildListAdapter() {
        MessageCenterAdapter messageAdapter = new MessageCenterAdapter(getActivity());
        messageAdapter.setOnManageMessageListener(new MessageCenterAdapter.OnManageMessageListener() {
            @Override
            public void onAgree(OnlineMessageInfo.MessageInfo messageInfo) {
                if (messageInfo.msgType == 0) {
                    // Passes page number 2, but onProcess reads pageno only for action 0; the
                    // applyId becomes objects[0].
                    loadData(2, 2, messageInfo.applyId);
                } else if (messageInfo.msgType == 1) {
                    loadData(3, 2, messageInfo.applyId);
                }
            }

            @Override
            public void onIgnore(OnlineMessageInfo.MessageInfo messageInfo) {
                // Only message types 0 and 1 map to an ignore action; other types are dropped
                // without a request.
                if (messageInfo.msgType == 0) {
                    loadData(4, 2, messageInfo.applyId);
                } else if (messageInfo.msgType == 1) {
                    loadData(5, 2, messageInfo.applyId);
                }
            }
            @Override
            public void onOpenSettings(OnlineMessageInfo.MessageInfo messageInfo) {
                ClassItem classItem;
                // The class is looked up in the local class table by classId. If no row matches, a
                // toast is shown and no settings screen is opened.
                classItem = (ClassItem) DataBaseManager.getInstance().getTable(
                        ClassTable.class).queryFirst("classid= ?",
                        new String[]{messageInfo.classId}, null);
                if (classItem == null) {
                    ToastUtil.showToast(getActivity(), "该班级不存在或重新启动应用");
                    return;
                }
                Bundle args = new Bundle();
                // ClassSettingsFragment receives the class row under the "class_info" key.
                args.putSerializable("class_info", classItem);
                ClassSettingsFragment fragment = BaseUIFragment.newFragment(getActivity(),
                        ClassSettingsFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
            @Override
            public void onRemindAgain(OnlineMessageInfo.MessageInfo messageInfo) {
                // Only msgType 2 rows send a reminder (action 6); other types make no request.
                if (messageInfo.msgType == 2) {
                    loadData(6, 2, messageInfo.applyId);
                }
            }
        });
        messageAdapter.setHostFragment(this);
        return messageAdapter;
    }

    @Override
    public List convertItems(BaseObject baseObject) {
        // The response's messages list becomes the rows for the page just loaded.
        return ((OnlineMessageInfo) baseObject).messages;
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        return new String[]{"MainClasses"};
    }

}
