/*
 * First recovery step: collects and checks the registered phone number, then asks the server to
 * send a verification SMS. isStepComplete() reads the field on the UI thread. A non-empty number
 * that passes StringUtils.isPhoneNumber is copied into the SMS step's static savedPhone and into
 * validPhone. canProceed() is called from the host's background task and sends the code request
 * for validPhone. A failure is reported by a toast posted back to the UI thread, and the request's
 * availability becomes the step result.
 */
package com.cyvorio.rc.teacher.modules.login.forgetpsd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSmsCodeInfo;
import com.cyvorio.rc.teacher.modules.login.StepsFragment;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

/**
 * 忘记密码
 */
public class ForgetPasswordStepPhoneFragment extends StepsFragment {

    /**
     * Its text is read on the UI thread; canProceed() uses the copy kept in validPhone.
     */
    private ClearableEditText phoneInput;

    /**
     * volatile because it is written on the UI thread and read by canProceed() on the host's
     * worker thread; it holds the last number isStepComplete() accepted.
     */
    private volatile String validPhone;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.layout_forgetpass_step_phone, null);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        phoneInput = (ClearableEditText) view.findViewById(R.id.forgetpwd_phoneNum_edt);
        phoneInput.setHint("输入注册的手机号");
        // Caps input at 11 characters; the format check itself is left to
        // StringUtils.isPhoneNumber.
        phoneInput.setMaxLength(11);
        phoneInput.setLeftIcon(R.drawable.regist_icon_phone);
        phoneInput.setInputType(195);
        phoneInput.addTextChangedListener(textWatcher);
    }

    @Override
    public boolean isStepComplete() {
        String number = phoneInput.getText().toString();
        // Only an accepted number updates both copies; a rejected one leaves the earlier values in
        // place.
        if (!TextUtils.isEmpty(number) && StringUtils.isPhoneNumber(number)) {
            ForgetPasswordStepSmsCodeFragment.savedPhone = number;
            validPhone = number;
            return true;
        }
        return false;
    }

    @Override
    public boolean canProceed() {
        // Records the step-one event on every attempt, before the request is made.
        UmengUtils.onEvent(UmengUtils.forgetpwdStepFirst);
        DataAcquirer<OnlineSmsCodeInfo> dataAcquirer = new DataAcquirer();
        String sendUrl = OnlineServices.forgetPwdSendCodeUrl(validPhone);
        final OnlineSmsCodeInfo smsInfo1 = dataAcquirer.get(sendUrl, new OnlineSmsCodeInfo());
        // Toasts must be shown on the UI thread, so the error hint is built and displayed inside a
        // posted Runnable.
        if (!smsInfo1.isAvailable()) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    String des = ErrorManager.getInstance().getErrorHint(smsInfo1.getRawResult(), smsInfo1.getErrorDescription());
                    ToastUtil.showToast(getActivity(), des);
                }
            });
        }
        return smsInfo1.isAvailable();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit signals the step base class, so the host can enable or disable its next
            // button.
            notifyNextStep();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

}
