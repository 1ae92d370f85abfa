/*
 * A confirm-or-cancel dialog showing one title over a color_black_80 backdrop. The title is taken
 * from the title entry of the bundle given to onCreateView and written to the text view in
 * initViews. Each button calls the matching OnSimpleListener method, if one is set, and then
 * finishes the dialog.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.live.dailog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class LiveSimpleDialog extends FrameDialog implements View.OnClickListener{

    /**
     * Null when onCreateView gets no bundle; setText(null) then shows an empty title.
     */
    private String title;
    private TextView titleView;
    private OnSimpleListener simpleListener;

    @Override
    public View onCreateView(Bundle bundle) {
        if (bundle != null) {
            title = (String) bundle.getSerializable("title");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_live_simple, null);

    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mRootView.setBackgroundColor(getResources().getColor(R.color.color_black_80));
        // Outside taps are ignored, leaving the two buttons as the on-screen way to close the
        // dialog.
        setCanceledOnTouchOutside(false);
        initViews(view);
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(title);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();

    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.btn_cancel:
                // The callback runs before finish(); with no listener set, the button only closes
                // the dialog.
                if (simpleListener != null) {
                    simpleListener.onCancel();
                }
                finish();
                break;
            case R.id.btn_ok:
                if (simpleListener != null) {
                    simpleListener.onConfirm();
                }
                finish();
                break;
        }
    }

    public void setOnSimpleListener(OnSimpleListener listener) {
        simpleListener = listener;
    }

    public interface OnSimpleListener {
        void onConfirm();
        void onCancel();
    }
}
