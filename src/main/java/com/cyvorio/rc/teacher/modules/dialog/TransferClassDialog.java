/*
 * Asks a teacher, with three buttons, whether they will keep their class in the new term. The
 * title and button wording depend on a type read from the creation bundle. A click logs the choice
 * as an analytics event, sends the choice number (1 to 3) to the server from a background task,
 * and finishes the dialog. The second button also opens SelectTransferClassFragment first.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.classgroup.settings.SelectTransferClassFragment;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

/**
 * 新学期询问老师是否继续带班
 */
public class TransferClassDialog extends FrameDialog implements View.OnClickListener {
    /**
     * Number of the last clicked button, 1 to 3. It stays 0 until a click, and the background
     * request in onClick reads it.
     */
    private int selectedButton;

    /**
     * 对话框的类型
     */
    private int dialogType = 0;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            dialogType = bundle.getInt("transfer_dialog_type", 0);
        }
        return View.inflate(getActivityIn(), R.layout.dialog_transfer_class, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle bundle) {
        super.onViewCreatedImpl(contentView, bundle);

        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextView tvBtn1 = (TextView) contentView.findViewById(R.id.tv_btn_1);
        TextView tvBtn2 = (TextView) contentView.findViewById(R.id.tv_btn_2);
        TextView tvBtn3 = (TextView) contentView.findViewById(R.id.tv_btn_3);

        tvBtn1.setOnClickListener(this);
        tvBtn2.setOnClickListener(this);
        tvBtn3.setOnClickListener(this);

        // Type 3 picks the first wording set. Any other value picks the second, including the
        // default 0 from a null bundle or a missing key.
        if (3
                == dialogType) {
            tvTitle.setText("亲爱的老师：\n" +
                    "新学期，您要继续带原来的班吗？");

            tvBtn1.setText("继续带");
            tvBtn2.setText("要换班");
            tvBtn3.setText("不确定");
        } else {
            tvTitle.setText("亲爱的老师：\n" +
                    "新学期您还接着教这群可爱的孩子吗？");

            tvBtn1.setText("接着教");
            tvBtn2.setText("不教了");
            tvBtn3.setText("不确定");
        }
    }

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        HashMap<String, String> map = new HashMap<String, String>();
        // Each button fills the same "click" key. Its value pairs the round, taken from
        // dialogType, with the button label, so type 3 and button 2 give "第一次&要换班".
        switch (view.getId()) {
            case R.id.tv_btn_1:// 第一次： 继续带 第二次：接着教
                map.put("click", 3 == dialogType
                        ? "第一次&继续带" : "第二次&接着教");
                selectedButton = 1;
                break;
            case R.id.tv_btn_2://第一次： 要换班 第二次：不教了
                map.put("click", 3 == dialogType
                        ? "第一次&要换班" : "第二次&不教了");
                selectedButton = 2;
                // Only the second button opens the class selection screen, and it is shown before
                // this dialog finishes.
                showFragment(newFragment(getActivityIn(), SelectTransferClassFragment.class));
                break;
            case R.id.tv_btn_3://第一次：不确定 第二次：不确定
                map.put("click", 3 == dialogType
                        ? "第一次&不确定" : "第二次&不确定");
                selectedButton = 3;
                break;
        }
        UmengUtils.logEvent(UmengUtils.EVENT_TRANSFER_CLASS_CLICK, map);

        // The selection URL is built from selectedButton and requested off the main thread. The
        // result is never read, and finish() runs at once without waiting for the request.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
                acquirer.get(OnlineServices.buildRecordTeacherSelectionUrl(selectedButton), new BaseObject());
                return null;
            }
        }.execute();
        finish();
    }

}
