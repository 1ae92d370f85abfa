/*
 * Shows a full-screen success view that neither slides nor animates. A tap anywhere on its root
 * calls the dismiss listener and then closes the fragment. If no listener was set, a tap does
 * nothing and the view stays open, so callers must call setOnDismissListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ErrorFeedbackSuccessDialog extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Set by the caller. While it is null, taps on the root are ignored.
     */
    private OnDismissListener dismissListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.dialog_error_feedback_success, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.fl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The listener runs before finish, and finish happens only inside this check, so
                // both steps depend on a listener being present.
                if (null != dismissListener) {
                    dismissListener.onDismiss();
                    finish();
                }
            }
        });
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A callback invoked once per tap, just before the success view closes itself.
     */
    public interface OnDismissListener {
        void onDismiss();
    }
}
