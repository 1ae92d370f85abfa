/*
 * A full-screen popup over a 60% black backdrop with a close icon and a "go to" text. The close
 * icon dismisses the dialog, and the text forwards the tap to the assigned
 * VipUpgradeDialogBtnListener.
 */
package com.cyvorio.rc.commons.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class SmoothVipUpgradeDialog extends FrameDialog{


    private ImageView closeButton;
    private TextView gotoSmoothVipText;
    VipUpgradeDialogBtnListener upgradeListener;

    @Override
    public View onCreateView() {
        return View.inflate(getActivityIn(), R.layout.dialog_smooth_vip_upgrade, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Tints the whole root view so the content behind is dimmed, not just the card.
        getRootView().setBackgroundColor(getResources().getColor(R.color.color_black_60));
        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        gotoSmoothVipText = (TextView) view.findViewById(R.id.tv_goto_smooth_vip);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SmoothVipUpgradeDialog.this.dismiss();
            }
        });
        gotoSmoothVipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // upgradeListener has no setter in this class, so code in the same package assigns
                // the field before the text can be tapped.
                upgradeListener.onUpgradeClick();
            }
        });

    }

    public interface VipUpgradeDialogBtnListener{
        void onUpgradeClick();
    }

}
