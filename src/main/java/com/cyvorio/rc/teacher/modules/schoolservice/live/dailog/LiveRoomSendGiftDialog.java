/*
 * Sends coin gifts in a live room. When the view is created it wires the close and confirm buttons
 * and a three-column gift grid, then starts task 1001. For that task, onProcess fetches the
 * viewer's coin balance and gift list from a URL built from the live id, and onGet stores the
 * result and fills the grid. Tapping a grid item makes it the single selection. Confirming checks
 * the price against the balance, sends a reward_coin live message through the live message service
 * and subtracts the price from the balance held locally. The balance and the selection sit in
 * fields shared by these callbacks, so confirm does nothing until a gift has been picked.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.schoolservice.live.adapter.LiveRoomSendGiftAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.LiveMessage;
import com.cyvorio.rc.teacher.modules.schoolservice.live.bean.OnlineLiveRoomGiftListInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.LiveMessageUtil;
import com.cyvorio.rc.teacher.modules.schoolservice.live.liveroom.service.LiveMessageService;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseQuickAdapter;

public class LiveRoomSendGiftDialog extends FrameDialog implements View.OnClickListener {
    private static final String TAG = "LiveRoomSendGiftDialog";

    /**
     * Provides the current live info and the send call used on confirm.
     */
    @SystemService("service_live_message")
    private LiveMessageService liveMessageService;

    /**
     * Read from the flag_live_id bundle entry in onCreateView and used only to build the coin URL
     * for task 1001.
     */
    private String liveId;

    private RecyclerView recyclerView;
    private TextView coinTextView;

    private LiveRoomSendGiftAdapter adapter;

    /**
     * Balance and gift list from the last load. It is null until onGet runs, and after each send
     * its coinTotal is lowered locally rather than reloaded.
     */
    private OnlineLiveRoomGiftListInfo giftListInfo;

    /**
     * Assigned only from the adapter's data in the item click handler, so a non-null value means
     * the grid was already filled from a loaded giftListInfo.
     */
    private OnlineLiveRoomGiftListInfo.GiftItem selectedGift;

    @Override
    public View onCreateView(Bundle bundle) {
        liveId = bundle.getString("flag_live_id");
        return View.inflate(getActivityIn(), R.layout.dialog_live_room_send_gift, null);
    }

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        loadGiftList();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_ok:
                // Nothing is picked yet. Because selectedGift can only be set after showGiftList
                // filled the grid, getting past this check also means giftListInfo is non-null
                // below.
                if (selectedGift == null) {
                    return;
                }

                // A price equal to the balance is allowed: with 10 coins a 10-coin gift passes and
                // leaves 0, while an 11-coin gift shows the not-enough-coins toast and sends
                // nothing.
                if (selectedGift.coins > giftListInfo.coinTotal) {
                    ToastUtils.showShortToast(getContext(), "赠送失败，金币不足~");
                    return;
                }

                LiveMessage giftMessage = LiveMessageUtil.createLiveMessage("reward_coin", liveMessageService.getLiveInfo());
                giftMessage.type = "reward_coin";
                giftMessage.tag = "main|interact";
                // The price as plain text, for example a price of 10 gives "10": the chat row, the
                // reward banner and the coinCount posted to the server read it as rewardValue.
                giftMessage.rewardValue = selectedGift.coins + "";

                // The strategy depends on the liveType string. A null liveType takes the first
                // branch, because the comparison is written as "3".equals(...).
                if (!"3".equals(liveMessageService.getLiveInfo().liveType)) {
                    liveMessageService.sendMessage2(giftMessage, LiveMessageService.SendStrategy.HUANXIN_THEN_ORUSERVER);
                } else {
                    liveMessageService.sendMessage2(giftMessage, LiveMessageService.SendStrategy.ONLY_OURSERVER);
                }

                // The balance is lowered and the label refreshed as soon as the message is handed
                // to the service. Any result of the send call is ignored, and the success toast is
                // shown the same way.
                giftListInfo.coinTotal = giftListInfo.coinTotal - selectedGift.coins;
                coinTextView.setText(giftListInfo.coinTotal + "");
                ToastUtils.showShortToast(getContext(), "赠送成功，感谢您的支持~");
                break;
        }
    }

    @Override
    public BaseObject onProcess(int taskCode, int stateCode, Object... args) {
        switch (taskCode) {
            case 1001:
                String getUrl = OnlineServices.getMyCoinUrl(liveId);
                DataAcquirer<OnlineLiveRoomGiftListInfo> stringRequest = new DataAcquirer<>();
                // This local variable shadows the giftListInfo field, so the field is assigned
                // only in onGet.
                OnlineLiveRoomGiftListInfo giftListInfo = new OnlineLiveRoomGiftListInfo();
                giftListInfo = stringRequest.acquire(getUrl, giftListInfo, -1L);
                return giftListInfo;
        }
        return null;
    }

    @Override
    public void onGet(int taskCode, int stateCode, BaseObject baseObject, Object... args) {
        super.onGet(taskCode, stateCode, baseObject, args);
        switch (taskCode) {
            case 1001:
                // A null result is tolerated here because showGiftList checks for it before
                // touching the views.
                giftListInfo = (OnlineLiveRoomGiftListInfo) baseObject;
                showGiftList();
                break;
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycleView);
        coinTextView = (TextView) view.findViewById(R.id.tv_coin_number);

        // Built with no list; showGiftList adds the items once the load returns.
        adapter = new LiveRoomSendGiftAdapter(R.layout.item_live_room_send_gift_view, null);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, UIUtils.dip2px(20.0F), false));
        recyclerView.setAdapter(adapter);
        // Single choice: the loop sets the flag on the tapped item, clears it on every other item,
        // then redraws the whole grid so only one item shows as selected. The adapter parameter
        // shadows the field, which is why the refresh uses the qualified this.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (adapter instanceof LiveRoomSendGiftAdapter) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (i == position) {
                            ((OnlineLiveRoomGiftListInfo.GiftItem) adapter.getData().get(position)).selected = true;
                            selectedGift = (OnlineLiveRoomGiftListInfo.GiftItem) adapter.getData().get(position);
                        } else {
                            ((OnlineLiveRoomGiftListInfo.GiftItem) adapter.getData().get(i)).selected = false;
                        }
                    }
                    LiveRoomSendGiftDialog.this.adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void loadGiftList() {
        loadData(1001, 2);
    }

    private void showGiftList() {
        // If the response or its rewardList is null, the label and the grid stay as they were.
        // addData appends, so each successful load adds its items after any already present.
        if (giftListInfo != null && giftListInfo.rewardList != null) {
            coinTextView.setText(giftListInfo.coinTotal + "");
            adapter.addData(giftListInfo.rewardList);
        }
    }
}
