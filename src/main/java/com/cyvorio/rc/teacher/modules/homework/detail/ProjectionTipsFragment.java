/*
 * Shows a fixed tips layout titled 投影讲题. Tapping its text opens ProjectionFragment with the
 * arguments this fragment received, then finishes this fragment, so the tips screen acts as a
 * one-step hand-off.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ProjectionTipsFragment extends BaseUIFragment<UIFragmentHelper> {

    private Bundle savedArguments;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_projection_tips_view, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("投影讲题");
        // The arguments are copied only when present; otherwise savedArguments stays null, and
        // null is what gets forwarded on tap.
        if (getArguments() != null) {
            savedArguments = getArguments();
        }
        TextView txtView = (TextView) view.findViewById(R.id.txt_projection);
        txtView.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       @Instrumented
                                       public void onClick(View v) {
                                           VdsAgent.onClick(this, v);
                                           // The same bundle is passed on unchanged, and finish()
                                           // runs after showFragment, so the next screen is
                                           // requested before this one closes.
                                           showFragment(ProjectionFragment.class, savedArguments);
                                           finish();
                                       }
                                   }
        );
    }

}
