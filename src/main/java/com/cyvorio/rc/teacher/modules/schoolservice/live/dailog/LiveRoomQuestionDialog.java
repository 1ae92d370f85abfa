/*
 * Shows the questions asked in a live room as a paged list and lets the user act on a question
 * according to their role. Requests go through FrameDialog's loadData. Action 1001 fetches the
 * page in pageIndex inside onProcess, and onGet appends it to the adapter. Action 1002 posts a
 * good-question status change and then reloads from page 1. A listener on the live message service
 * also reloads from page 1 when a message is sent. The loading flag, pageIndex and listInfo are
 * shared by the scroll listener, the result callbacks and these reload paths.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.schoolservice.live.adapter.LiveRoomQuestionAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.OnlineLiveRoomQuestionListInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.chat.inputview.ChatLecturerInputView;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageListener;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.OnVerticalScrollListener;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

import java.util.ArrayList;

public class LiveRoomQuestionDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Set before each page request and cleared in onGet or onFail for action 1001. This keeps the
     * bottom-scroll listener from asking for another page while one is still pending.
     */
    private boolean loading;
    private static final String TAG = "LiveRoomQuestionDialog";

    private String liveId;
    private String liveRole;

    private LiveRoomQuestionAdapter adapter;
    private OnlineLiveRoomQuestionListInfo listInfo;
    private RecyclerView recyclerView;
    private ChatLecturerInputView inputView;

    /**
     * 加载分页
     */
    private int pageIndex = 1;
    private boolean autoLoad = true;
    /**
     * Injected by service name through the SystemService annotation. onViewCreatedImpl uses it
     * without a null check, so it must be set by then.
     */
    @SystemService("service_live_message")
    private LiveMessageService liveMessageService;
    /**
     * On each sent message, the list is cleared and page 1 is requested again. The rows then
     * reflect the server state after every message the service reports as sent.
     */
    private LiveMessageListener messageListener = new LiveMessageListener() {
        @Override
        public void onMessageSent(LiveMessage message) {
            super.onMessageSent(message);
            pageIndex = 1;
            adapter.replaceData(new ArrayList<OnlineLiveRoomQuestionListInfo.QuestionItem>());
            loadQuestions();
        }
    };

    @Override
    public View onCreateView(Bundle bundle) {
        // Reads the live id used for page requests and the role string that drives the item click
        // switch in initViews.
        liveId = bundle.getString ("flag_live_id");
        liveRole = bundle.getString("flag_live_role");
        return View.inflate(getActivityIn(), R.layout.dialog_live_room_question, null);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        // Requests page 1 right away, then subscribes to sent-message events, which the listener
        // answers with a full reload.
        loadQuestions();
        liveMessageService.getMessageObserver().addListener(messageListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();

        // Unsubscribes so the message service stops calling back into this dialog once its view is
        // gone. The listener reference is then dropped.
        if (liveMessageService != null) {
            liveMessageService.getMessageObserver().removeListener(messageListener);
        }
        if (messageListener != null) {
            messageListener = null;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        // Both the close icon and the dialog's root layout dismiss the dialog. Row clicks go
        // through the adapter's item listener, not this method.
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.rl_parent_view) {
            dismiss();
        }
    }

    @Override
    public BaseObject onProcess(int action, int resultType, Object... objects) {
        // Action 1001 fetches the page that pageIndex holds when the task runs, so any change to
        // pageIndex must happen before loadData is called.
        if (action == 1001) {
            String mUrl = OnlineServices.getLiveQuestionListUrl(liveId, pageIndex);
            DataAcquirer<OnlineLiveRoomQuestionListInfo> questionListTask = new DataAcquirer<OnlineLiveRoomQuestionListInfo>();
            OnlineLiveRoomQuestionListInfo questionListInfo = questionListTask.acquire(mUrl, new OnlineLiveRoomQuestionListInfo(), -1L);
            return questionListInfo;
        } else if (action == 1002) {
            String srcMessageId = "";
            if (objects.length > 0) {
                srcMessageId = (String) objects[0];
            }
            ArrayList<KeyValuePair> params = new ArrayList<>();
            String mUrl = OnlineServices.setGoodQuestionStatusUrl();
            params.addAll(OnlineServices.buildCommonParams());
            params.add(new KeyValuePair("messageId", srcMessageId));
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<>();
            BaseObject baseObject = dataAcquirer.post(mUrl, null, params, new BaseObject());
            return baseObject;
        }
        // Any other action yields null.
        return null;
    }

    @Override
    public void onGet(int action, int resultType, BaseObject returnObject, Object... objects) {
        super.onGet(action, resultType, returnObject, objects);
        if (action == 1001) {
            loading = false;
            // appendQuestions adds to the existing rows rather than replacing them. Every reload
            // must therefore clear the adapter first, as the 1002 branch and the message listener
            // do.
            listInfo = (OnlineLiveRoomQuestionListInfo) returnObject;
            appendQuestions();
        } else if (action == 1002) {
            // After the status change, the list restarts at page 1 so each row's good flag is read
            // fresh from the server.
            pageIndex = 1;
            adapter.replaceData(new ArrayList<OnlineLiveRoomQuestionListInfo.QuestionItem>());
            loadQuestions();
        }
    }

    @Override
    public void onFail(int action, int resultType, BaseObject returnObject, Object... objects) {
        super.onFail(action, resultType, returnObject, objects);
        if (action == 1001) {
            loading = false;
            // A failed page request undoes the increment made in onReachBottom, so the next bottom
            // scroll retries the same page; page 1 is never lowered. For example, a failure on
            // page 3 sets pageIndex back to 2, and the next scroll asks for page 3 again.
            if (pageIndex > 1) {
                pageIndex--;
            }
        }
    }

    private void initViews(View view) {
        inputView = (ChatLecturerInputView) view.findViewById(R.id.inputView);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.rl_parent_view).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        // The adapter starts with no data; rows arrive page by page through appendQuestions.
        adapter = new LiveRoomQuestionAdapter(R.layout.item_live_room_question_view, null);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter ad, View view, int pos) {
                OnlineLiveRoomQuestionListInfo.QuestionItem item = (OnlineLiveRoomQuestionListInfo.QuestionItem) ad.getData().get(pos);
                // Role "3" ignores taps. Role "2" opens the good-question popup. Role "1" loads
                // the question's id, text and asker into the input view, shows it and highlights
                // the row. Any other value does nothing.
                switch (liveRole) {
                    case "3":
                        break;
                    case "2":
                        showPopupMenu(view, item);
                        break;
                    case "1":
                        inputView.setSrcMessageId(item.srcMessageId);
                        inputView.setSrcQuestion(item.question);
                        inputView.setSrcQuestionFrom(item.srcName);
                        inputView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility((View) inputView, View.VISIBLE);
                        highlightItem(pos);
                        break;
                }
            }
        });
        recyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onReachTop() {

            }

            @Override
            public void onReachBottom() {
                // Pages further only after a previous page has arrived and no request is running.
                // listInfo holds the last page received, so its hasMore decides whether another
                // page exists; otherwise a toast is shown.
                if (listInfo != null && !isLoading()) {
                    if (listInfo.hasMore) {
                        // pageIndex is raised before the request so that onProcess reads the new
                        // page; onFail lowers it again if the request fails.
                        pageIndex++;
                        loading = true;
                        loadData(1001, 2);
                    } else {
                        ToastUtil.showToastWithGravity(getActivity(), "木有了", false);
                    }
                }
            }
        });
    }

    /**
     * The popup's left button sends action 1002 with the question's message id, and the right
     * button does nothing. The prompt asks to cancel the good flag when item.good is set, and to
     * set it otherwise.
     */
    private void showPopupMenu(View view, final OnlineLiveRoomQuestionListInfo.QuestionItem item) {
        PopupWindowLiveRoom popupWindowLiveRoom = new PopupWindowLiveRoom(getActivity(), view);
        popupWindowLiveRoom.setOnClickItemListener(new PopupWindowLiveRoom.OnClickItemListener() {
            @Override
            public void onLeftClick() {
                loadData(1002, 2, item.srcMessageId);
            }

            @Override
            public void onRightClick() {
            }
        });
        popupWindowLiveRoom.show(item.good ?  "是否取消优质问题?" : "是否设置优质问题", "是", "否");
    }

    /**
     * Marks a request as running and fetches the page in pageIndex. Callers that want a full
     * reload set pageIndex to 1 and clear the adapter first.
     */
    private void loadQuestions() {
        loading = true;
        loadData(1001, 2);
    }

    private boolean isLoading() {
        return loading;
    }

    /**
     * A response without a question list leaves the existing rows unchanged.
     */
    private void appendQuestions() {
        if (listInfo == null || listInfo.questionList == null) {
            return;
        }
        adapter.addData(listInfo.questionList);
    }

    /**
     * Gives the row at pos the first color and every other row the second. Rows whose view comes
     * back null from getViewByPosition are skipped, so they keep their current background.
     */
    public void highlightItem(int pos) {
        //遍历所有的item
        for (int i = 0; i < adapter.getData().size(); i++) {
            View view = adapter.getViewByPosition(recyclerView, i, R.id.rl_parent_view);
            if (view == null) continue;
            if (pos == i) {//切换背景
                view.setBackgroundColor(0xFFF2FAFF);
            } else {
                view.setBackgroundColor(0xFFF1F5F8);
            }
        }
    }
}
