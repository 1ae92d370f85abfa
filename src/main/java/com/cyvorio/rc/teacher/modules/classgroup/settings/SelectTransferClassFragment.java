/*
 * Lets the user pick one class whose transfer_state is 0 from the local class table and then opens
 * TransferClassFragment for it. The list adapter reports taps through a listener, which stores the
 * selection in the adapter and enables the confirm button. The button reads the selected item back
 * from the adapter and passes it as a serializable argument. Leaving the page normally goes
 * through a confirmation dialog. A local broadcast, registered in onViewCreatedImpl and removed in
 * onDestroyImpl, closes the page directly.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

public class SelectTransferClassFragment extends BaseUIFragment<UIFragmentHelper>
        implements OnClickListener {

    private ListView listView;
    private SelectTransferClassListAdapter adapter;

    /**
     * Kept so that a repeated finish call sees a dialog already on screen and returns, instead of
     * stacking a second one.
     */
    private CommonDialog dialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragmet_select_transfer_class, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("选择要转让的班级");

        final TextView btnConfirm = (TextView) view.findViewById(R.id.tv_btn);
        btnConfirm.setText("立即转让");
        btnConfirm.setOnClickListener(this);
        // Starts disabled and is enabled on the first row tap; onClick still checks for a missing
        // selection.
        btnConfirm.setEnabled(false);

        // Only rows with transfer_state "0" are offered; a null or empty result shows the empty
        // view below and leaves the adapter without items.
        List<ClassItem> classItems = DataBaseManager.getInstance().getTable(ClassTable.class).query("transfer_state=?", new String[]{"0"}, null);
        listView = (ListView) view.findViewById(R.id.lv_class_list);
        listView.setAdapter(this.adapter = new SelectTransferClassListAdapter(getContext()));

        // The adapter does not change its own selection on tap, so this listener must call
        // setSelectedPosition for the highlight and getSelectedItem to follow.
        adapter.setOnItemSelectedListener(new SelectTransferClassListAdapter.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                adapter.setSelectedPosition(position);
                if (!btnConfirm.isEnabled())
                    btnConfirm.setEnabled(true);
            }
        });

        if (classItems == null || classItems.isEmpty()) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, "您暂时没有可转让的班级", "", null, null);
        } else {
            adapter.setItems(classItems);
        }

        // Listens for the transfer-succeeded action so that this picker can close itself once the
        // next page has sent its request.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvorio.rc.action_transfer_class_request_succeed");
        MsgCenter.registerLocalReceiver(receiver, filter);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_btn: {
                UmengUtils.onEvent(UmengUtils.bClasstransferChoose);

                // Null while selectedPosition is still -1, for example before any tap or right
                // after setItems reset it.
                ClassItem classItem = adapter.getSelectedItem();
                if (classItem == null) {
                    ToastUtil.showToast(getContext(), "请选择班级");
                    return;
                }

                // TransferClassFragment reads both keys in onCreateImpl; this "from" value makes
                // it also send a homework change after a successful transfer.
                Bundle extras = new Bundle();
                extras.putString("from", "from_transfer_class_mission");
                extras.putSerializable("class_info", classItem);
                TransferClassFragment fragment = newFragment(getActivity(), TransferClassFragment.class);
                fragment.setArguments(extras);
                showFragment(fragment);
            }
            break;
        }
    }

    @Override
    public void finish() {
        // Returning early keeps a second back press or finish call from opening another dialog
        // over the one already showing.
        if (dialog != null && dialog.isShown()) {
            return;
        }
        dialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", "您是否确定退出？",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // A result of 0 closes the page through the superclass, so this override
                        // is not entered again; every result dismisses the dialog.
                        if(which == 0) {
                            SelectTransferClassFragment.super.finish();
                        }
                        dialog.dismiss();
                    }
                });
        if(!dialog.isShown()) {
            dialog.show(this);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Pairs with the registration in onViewCreatedImpl so that the receiver does not outlive
        // the fragment.
        MsgCenter.unregisterLocalReceiver(receiver);
    }

    // Closes this page without confirmation once a transfer request has been sent
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            // Goes to the superclass directly to skip the confirmation dialog of the finish
            // override above.
            SelectTransferClassFragment.super.finish();
        }
    };
}
