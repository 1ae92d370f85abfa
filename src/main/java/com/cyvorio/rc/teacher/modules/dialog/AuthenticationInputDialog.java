/*
 * Collects a code typed into an AnthenticationCodeView. When input completes with more than five
 * characters, the dialog hides the keyboard, finishes, and passes the code under the key "code"
 * through notifyFriendsDataChange; getFriendsTags names TeacherAuthenticateFragment as the only
 * class for that. Cancel hides the keyboard and finishes without sending anything. The soft
 * keyboard is requested for the code view's edit text once the view is created.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.profile.authentic.TeacherAuthenticateFragment;
import com.cyvorio.rc.teacher.widgets.AnthenticationCodeView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class AuthenticationInputDialog extends FrameDialog {
    private AnthenticationCodeView codeView;
    private Button cancelButton;

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        return View.inflate(getActivityIn(), R.layout.dialog_input_anthentication, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        codeView = (AnthenticationCodeView) view.findViewById(R.id.codeView);
        codeView.setInputCompleteListener(new AnthenticationCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete() {
                String code = codeView.getTextContent();
                // A code of six or more characters is sent, for example "123456"; with five or
                // fewer, the dialog stays open for more input.
                if (code.length() > 5) {
                    UIUtils.hideInputMethod(getActivity());
                    finish();
                    // The keyboard is hidden and the dialog finished before the code is delivered.
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    notifyFriendsDataChange(bundle);
                }
            }

            @Override
            public void onInputCleared() {
                // Clearing the input only logs the current text.
                LogUtil.d("icv_delete", codeView.getTextContent());
            }
        });
        cancelButton.setOnClickListener(cancelClickListener);
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the soft keyboard with no flags so the user can type right away.
        inputManager.showSoftInput(codeView.getEditext(), 0);
    }


    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Names the single class for notifyFriendsDataChange.
        return new Class[]{TeacherAuthenticateFragment.class};
    }

    /**
     * Cancel closes the dialog without sending a code.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this,v);
            UIUtils.hideInputMethod(getActivity());
            finish();
        }
    };
}
