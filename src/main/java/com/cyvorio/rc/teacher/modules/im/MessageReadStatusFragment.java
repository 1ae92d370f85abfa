/*
 * Shows who has and hasn't acted on one chat message, as two tabs over a ViewPager. On view
 * creation it reads the recipient and message ids, wires the tab titles and page listener, and
 * starts loader 4097. onProcess fetches the read-result object for those ids, and onGet keeps it,
 * builds a pager adapter from it and redraws the tabs. refreshTabs draws the tab titles, using
 * counts from that result and a verb that depends on the message type. It also colours the
 * selected tab from currentTab, which the page listener updates whenever a page is selected.
 */
package com.cyvorio.rc.teacher.modules.im;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnLineIMSingleMessageReadResultInfo;
import com.cyvorio.rc.teacher.modules.im.adapter.MessageReadStatusPagerAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

/**
 * 消息状态
 */
public class MessageReadStatusFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    public static final String TAG = "MessageReadStatusFragment";
    //参数
    private OnLineIMSingleMessageReadResultInfo readResultInfo;
    /**
     * Empty-string defaults are used when the fragment has no arguments. Both values go into the
     * request URL.
     */
    private String toUserId ="";//消息接收人id
    private String messageId = "";//消息id


    //View
    @AttachViewId(R.id.view_un_read_bottom_line)
    private View unReadBottomLine;
    @AttachViewId(R.id.tv_un_read_title)
    private TextView unReadTitle;
    @AttachViewId(R.id.view_read_bottom_line)
    private View readBottomLine;
    @AttachViewId(R.id.tv_read_title)
    private TextView readTitle;
    @AttachViewId(R.id.vp_read_list)
    private ViewPager viewPager;

    //状态
    private boolean isLoading = false;
    /**
     * 0 is the unread tab and 1 is the read tab. It changes only through onPageSelected, and
     * refreshTabs reads it to choose colours.
     */
    private int currentTab=0;//当前tab
    /**
     * Replaced with a new adapter each time loader 4097 succeeds.
     */
    private MessageReadStatusPagerAdapter pagerAdapter;


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.tv_un_read_title:
                // A title tap only moves the pager; the page listener then updates currentTab and
                // the tab styling.
                if(viewPager != null){
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_read_title:
                if(viewPager != null){
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(),
                R.layout.fragment_message_read_status, null);
        return rootView;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Any value missing from the arguments is read through Bundle getters, not kept at the
        // empty default.
        if (getArguments() != null) {
            toUserId = getArguments().getString("toUserId");
            messageId = getArguments().getString("CHAT_PARAMS_MESSAGE_ID");
        }
        unReadTitle.setOnClickListener(this);
        readTitle.setOnClickListener(this);
        getTitleBar().setTitle("消息接收人列表");
        // The first call runs before any data exists, so the titles are blank and tab 0 is
        // highlighted.
        refreshTabs();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int pos) {
                currentTab = pos;
                refreshTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the recipient-list request as soon as the views are wired.
        loadData(4097, 2);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
    }

    @Override
    public void onPreAction(int loader, int actionType) {
        super.onPreAction(loader, actionType);
    }

    @Override
    public BaseObject onProcess(int loader, int actionType, Object... objects) {
        switch (loader){
            case 4097:
                // The loading flag is set when the request runs and cleared in onGet or onFail.
                // Nothing in this class reads it.
                isLoading = true;
                return new DataAcquirer<OnLineIMSingleMessageReadResultInfo>()
                        .get(OnlineServices.getMessagePersonListUrl(toUserId, messageId), new OnLineIMSingleMessageReadResultInfo());
            default:
                return super.onProcess(loader, actionType, objects);
        }
    }

    @Override
    public void onGet(int loader, int actionType, BaseObject entity, Object... objects) {
        super.onGet(loader, actionType, entity, objects);
        switch (loader){
            case 4097:
                isLoading = false;
                // The result is cast straight to the read-result type, and getStatusText and
                // refreshTabs then read it.
                readResultInfo = (OnLineIMSingleMessageReadResultInfo)entity;
                // The pager adapter takes the whole result object and uses the child fragment
                // manager, since its pages live inside this fragment.
                pagerAdapter = new MessageReadStatusPagerAdapter(getChildFragmentManager(), getActivity(), readResultInfo);
                viewPager.setAdapter(pagerAdapter);
                // A second redraw, now with counts, turns the blank titles into labelled tabs.
                refreshTabs();
                break;
        }
    }

    @Override
    public void onFail(int loader, int actionType, BaseObject entity, Object... objects) {
        super.onFail(loader, actionType, entity, objects);
        // On failure only the flag is cleared, so the tabs stay blank and no adapter is set.
        if(loader == 4097){
            isLoading = false;
        }
    }


    /**
     * Picks the verb used in both tab titles from the message type. Type 2 gives 确认, 3 gives 提交
     * and 4 gives 投票, while no result or any other type gives 读.
     */
    private String getStatusText(){
        if(readResultInfo == null){
            return "读";
        }
        switch (readResultInfo.messageType){
            case 2://确认框id
                return "确认";
            case 3://收集id
                return "提交";
            case 4://投票id
                return "投票";
            default:
                return "读";
        }
    }

    private void refreshTabs() {
        String text = getStatusText();
        // -1 marks counts that are not known yet; it stays only while readResultInfo is null.
        int countNotRead = -1, counttRead = -1;
        if (readResultInfo != null) {
            countNotRead = readResultInfo.unreadCount;
            counttRead = readResultInfo.readCount;
        }

        // For example, messageType 4 with 3 unread and 5 read gives "未投票(3)" and "已投票(5)".
        if (countNotRead != -1 && counttRead != -1) {
            unReadTitle.setText("未"+text+"(" + countNotRead + ")");
            readTitle.setText("已"+text+"(" + counttRead + ")");
        } else {
            unReadTitle.setText("");
            readTitle.setText("");
        }

        // The selected tab gets the blue text and blue underline. The other tab gets grey text and
        // a light underline, and any value other than 0 counts as the read tab.
        if (currentTab == 0) {
            unReadTitle.setTextColor(getActivity().getResources().getColor(R.color.color_2488ff));
            readTitle.setTextColor(getActivity().getResources().getColor(R.color.color_b3b3b5));
            unReadBottomLine.setBackgroundResource(R.color.color_2488ff);
            readBottomLine.setBackgroundResource(R.color.color_f6f6f8);
        } else {
            unReadTitle.setTextColor(getActivity().getResources().getColor(R.color.color_b3b3b5));
            readTitle.setTextColor(getActivity().getResources().getColor(R.color.color_2488ff));
            unReadBottomLine.setBackgroundResource(R.color.color_f6f6f8);
            readBottomLine.setBackgroundResource(R.color.color_2488ff);
        }
    }

}
