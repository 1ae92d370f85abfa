/*
 * Base class for the steps of a multi-step login or registration flow. Each step fetches the login
 * service on creation and reports to a single OnNextActionListener whether the flow may advance.
 * notifyNextStep passes the subclass's isStepComplete result, while notifyNextAction passes a
 * value chosen by the caller. Both calls do nothing until a listener is set.
 */
package com.cyvorio.rc.teacher.modules.login;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;

public abstract class StepsFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Available to subclasses from onCreateImpl onward and null before that.
     */
    protected LoginService loginService;

    public interface OnNextActionListener {
        void onNextAction(boolean canShowNext);
    }

    /**
     * Tells whether this step's input is complete; notifyNextStep forwards the answer to the
     * listener.
     */
    public abstract boolean isStepComplete();

    public abstract boolean canProceed();

    private OnNextActionListener onNextActionListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
    }

    public void setOnNextActionListener(OnNextActionListener onNextActionListener) {
        this.onNextActionListener = onNextActionListener;
    }

    public void notifyNextStep() {
        if (null != onNextActionListener) {
            onNextActionListener.onNextAction(isStepComplete());
        }
    }

    public void notifyNextAction(boolean canProceed) {
        if (null != onNextActionListener) {
            onNextActionListener.onNextAction(canProceed);
        }
    }
}
