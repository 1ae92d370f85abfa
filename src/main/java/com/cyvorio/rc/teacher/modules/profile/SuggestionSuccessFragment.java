/*
 * Shows the confirmation screen that SuggestionFragment opens after feedback is sent, with a "反馈"
 * title, a back button and a close button that ends the screen.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class SuggestionSuccessFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView closeBtn;

    @Override
    public void onCreateImpl(Bundle savedInstance) {
        super.onCreateImpl(savedInstance);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstance) {
        return View.inflate(getActivity(), R.layout.fragment_suggestion_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getTitleBar().setTitle("反馈");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        closeBtn = (TextView) view.findViewById(R.id.suggestion_close_btn);
        // The close button reports the click to GrowingIO through VdsAgent.onClick, then calls
        // finish to close this screen.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

}
