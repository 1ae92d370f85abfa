/*
 * Shows a class-upgrade prompt built from an OnlineDialogInfo.ClassUpgradeDialogInfo passed in the
 * creation bundle under "UPGRADE_INFO". onCreateView reads that object, looks up the views and
 * fills them at once through bindInfo, so all binding is done before onViewCreatedImpl. The
 * confirm button hands the info's activityUrl to the OnBtnClickListener and then finishes the
 * dialog, while the close icon dismisses it and logs an event. A vertical RecyclerView shows
 * info.updateInfoList through a ClassUpgradeAdapter.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDialogInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ClassUpgradeAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class ClassUpgradeDialog extends FrameDialog {

    private TextView titleView;
    private TextView descView;
    private TextView contentView;
    private TextView confirmView;
    private RecyclerView classList;
    /**
     * Set only from the bundle in onCreateView; bindInfo reads its fields with no null check, so
     * the bundle must carry UPGRADE_INFO.
     */
    private OnlineDialogInfo.ClassUpgradeDialogInfo upgradeInfo;
    /**
     * With none set, a confirm tap does nothing and the dialog stays open.
     */
    private OnBtnClickListener btnClickListener;
    private ClassUpgradeAdapter adapter;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            this.upgradeInfo = (OnlineDialogInfo.ClassUpgradeDialogInfo) bundle.getSerializable("UPGRADE_INFO");
        }
        View view = View.inflate(getActivityIn(), R.layout.dialog_class_upgrade, null);
        this.titleView = (TextView) view.findViewById(R.id.tv_class_upgrade_title);
        this.descView = (TextView) view.findViewById(R.id.tv_class_upgrade_desc);
        this.contentView = (TextView) view.findViewById(R.id.tv_class_upgrade_content);
        this.confirmView = (TextView) view.findViewById(R.id.tv_class_upgrade_confirm);
        this.classList = (RecyclerView) view.findViewById(R.id.rv_dialog_class_list);
        view.findViewById(R.id.iv_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassUpgradeDialog.this.dismiss();
                BoxLogUtils.logEvent("zjb14");
            }
        });
        // Runs inside onCreateView, after every view field above has been looked up, since
        // bindInfo uses them all.
        bindInfo(this.upgradeInfo);
        return view;
    }

    private void bindInfo(final OnlineDialogInfo.ClassUpgradeDialogInfo info) {
        this.titleView.setText(info.title);
        this.contentView.setText(info.content);
        this.descView.setText(info.description);
        this.confirmView.setText(info.btn);
        // Outside taps cancel only when close is exactly 1; any other value, such as 0, keeps the
        // dialog up until a button is used.
        setCanceledOnTouchOutside(info.close == 1);
        this.confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first and finish() follows, and both happen only when a
                // listener exists.
                if (ClassUpgradeDialog.this.btnClickListener != null) {
                    ClassUpgradeDialog.this.btnClickListener.onBtnClick(info.activityUrl);
                    ClassUpgradeDialog.this.finish();
                }
            }
        });
        // The adapter is built with the application context, while the layout manager uses the
        // activity.
        this.adapter = new ClassUpgradeAdapter(App.getAppContext());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        this.classList.setLayoutManager(manager);
        // Not fixed size, so the list's own size can change with the number of items.
        this.classList.setHasFixedSize(false);
        this.classList.setItemAnimator(new DefaultItemAnimator());
        this.classList.setAdapter(this.adapter);
        // The data goes in after the adapter is attached, so the list shows info.updateInfoList straight
        // away.
        this.adapter.setItems(info.updateInfoList);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // Nothing to add here: all binding already happened in onCreateView.
        super.onViewCreatedImpl(view, savedInstanceState);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        this.btnClickListener = listener;
    }

    public interface OnBtnClickListener {
        void onBtnClick(String activityUrl);
    }
}
