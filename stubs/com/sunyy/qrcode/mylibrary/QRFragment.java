// Stand-in for the QR library's scanning screen. Scanning reads codes through the device's camera, which is not
// here: this plain stand-in shows the screen's frame (a container for the caller's views, the viewfinder and a
// back button) and never reports a code by itself; a code reaches the screen only through onScanResult.
package com.sunyy.qrcode.mylibrary;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.solsabex.framework.app.fragment.BaseUIFragment;

public abstract class QRFragment extends BaseUIFragment<UIFragmentHelper> {
    /** Readies the camera scanner; there is no camera here. */
    protected void initScanner() {
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        RelativeLayout root = new RelativeLayout(getActivity());
        RelativeLayout container = new RelativeLayout(getActivity());
        container.setId(R.id.container);
        root.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View viewfinder = new View(getActivity());
        viewfinder.setId(R.id.viewfinder_view);
        viewfinder.setVisibility(getOverlayVisibility());
        root.addView(viewfinder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView back = new TextView(getActivity());
        back.setId(R.id.txt_back);
        back.setText("返回");
        root.addView(back, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return root;
    }

    /** Visibility of the viewfinder overlay; a screen that only shows its own views returns GONE. */
    public int getOverlayVisibility() {
        return View.VISIBLE;
    }

    /** Called with each code read while scanning. */
    public abstract void onScanResult(String code);

    /** Resumes camera scanning after the delay; there is no camera here. */
    protected void restartScanDelayed(long delayMs) {
    }
}
