/*
 * Final step of a forgotten-password flow that collects a new password twice, checks it, and
 * submits the reset request. Text changes report to the base step class, and a focus listener on
 * the repeat field checks the first field early. Checking happens in isStepComplete, which
 * canProceed runs first. canProceed then DES-encrypts and Base64-encodes the password and posts it
 * synchronously with the phone saved by the SMS step and the static account. Error and success
 * toasts are posted through UiThreadHandler rather than shown directly, and the views must be
 * bound in onViewCreatedImpl before either check runs.
 */
package com.cyvorio.rc.teacher.modules.login.forgetpsd;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.cyvorio.scanthing.utils.EncryptUtils;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSmsCodeInfo;
import com.cyvorio.rc.teacher.modules.login.StepsFragment;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * 设置新密码
 */
public class ForgetPasswordStepUpdatePassFragment extends StepsFragment {
    /**
     * Static, so one value is shared by every instance; canProceed sends it as the account
     * argument of the reset request.
     */
    public static String account = "";
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence arg0,
                                      int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0,
                                  int arg1, int arg2, int arg3) {
            // Passes true on every keystroke without looking at the content; whether the input is
            // valid is only decided later in isStepComplete.
            notifyNextAction(true);
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }
    };
    private ClearableEditText newPasswordEdit;
    private ClearableEditText repeatPasswordEdit;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(),
                R.layout.layout_forgetpass_step_updatepsd, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        newPasswordEdit = (ClearableEditText) view.findViewById(R.id.new_password_edit);
        newPasswordEdit.setHint("请输入6-20位含有数字、字母的新密码");
        newPasswordEdit.setLeftIcon(R.drawable.regist_icon_password);
        // The first field is limited to ASCII letters and digits and capped at 20 characters,
        // matching the 6-20 rule in the hint.
        newPasswordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        newPasswordEdit.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newPasswordEdit.setMaxLength(20);
        newPasswordEdit.addTextChangedListener(textWatcher);

        repeatPasswordEdit = (ClearableEditText) view.findViewById(R.id.new_agin_psd_edit);
        repeatPasswordEdit.setHint("再次输入新密码");
        repeatPasswordEdit.setLeftIcon(R.drawable.regist_icon_password);
        // The repeat field gets the same character set, cap and input type, so both fields pass
        // through the same checkFormat rule.
        repeatPasswordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        repeatPasswordEdit.setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatPasswordEdit.setMaxLength(20);
        repeatPasswordEdit.addTextChangedListener(textWatcher);
        // Runs on both focus gain and loss because hasFocus is ignored; it checks only the first
        // field, warning early if the user moves on with it empty or badly formed.
        repeatPasswordEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                String newPassword = newPasswordEdit.getText();
                if (TextUtils.isEmpty(newPassword)) {
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            AnimUtils.shakeView(newPasswordEdit);
                            ToastUtil.showToast(getActivity(), "新密码不能为空");
                        }
                    });
                    return;
                }
                if (!StringUtils.isValidPassword(newPassword)) {
                    UiThreadHandler.post(new Runnable() {
                        public void run() {
                            AnimUtils.shakeView(newPasswordEdit);
                            ToastUtil.showToast(getActivity(), "请输入6-20位含有数字、字母的新密码");
                        }

                    });
                    return;
                }
            }
        });
    }

    @Override
    public boolean isStepComplete() {
        // Checks run in order and && stops at the first failure, so only one warning toast
        // appears. For example, new "abc123" with an empty repeat passes the first two checks,
        // then checkNotEmpty on the repeat field shows "密码不能为空" and the match check never runs.
        // checkNotEmpty returns true when the field is empty, which is why it is negated here.
        return !checkNotEmpty(newPasswordEdit.getEditText())
                && checkFormat(newPasswordEdit.getEditText())
                && !checkNotEmpty(repeatPasswordEdit.getEditText())
                && checkFormat(repeatPasswordEdit.getEditText())
                && checkPasswordsMatch(newPasswordEdit.getEditText(), repeatPasswordEdit.getEditText());
    }

    @Override
    public boolean canProceed() {
        if (!isStepComplete()) {
            return false;
        }
        // 密码加密后再做Base64编码提交
        byte[] pwByte = EncryptUtils.desEncrypt(newPasswordEdit.getText().trim());
        // Base64 output contains only ASCII characters, so building the String with the default
        // charset gives the same text on any device.
        byte[] encodedPw = Base64.encodeBase64(pwByte);
        String pwEncryptStr = new String(encodedPw);
        DataAcquirer<OnlineSmsCodeInfo> dataAcquirer = new DataAcquirer<OnlineSmsCodeInfo>();
        // This call returns the parsed result directly, so the method blocks until the server
        // answers. The phone number comes from the static savedPhone of the SMS-code step.
        OnlineSmsCodeInfo resultEntity = dataAcquirer.post(OnlineServices.getForgetPasswordUrl(), OnlineServices.resetPasswordParams(ForgetPasswordStepSmsCodeFragment.savedPhone, account, pwEncryptStr), new OnlineSmsCodeInfo());
        if (resultEntity.isAvailable()) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    ToastUtil.showToast(getActivity(),"密码修改成功");
                }

            });
            // A success analytics event is logged under the forgetpwdReset key with
            // result=success.
            Map<String, String> umengparams = new HashMap<String, String>();
            umengparams.put(UmengUtils.result, UmengUtils.success);
            UmengUtils.onEvent(UmengUtils.forgetpwdReset, umengparams);
            return true;
        } else {
            // ErrorManager turns the raw response and the server's error description into the hint
            // shown to the user; it is captured as final so the posted Runnable can read it.
            final String errorMsg = ErrorManager.getInstance().getErrorHint(resultEntity.getRawResult(), resultEntity.getErrorDescription());
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    ToastUtil.showToast(getActivity(),errorMsg);
                }

            });
            Map<String, String> umengparams = new HashMap<String, String>();
            umengparams.put(UmengUtils.result, UmengUtils.fail);
            UmengUtils.onEvent(UmengUtils.forgetpwdReset, umengparams);
        }
        // Reached only after a failed reset, once the failure toast and the analytics event with
        // result=fail have been sent.
        return false;
    }

    private boolean checkNotEmpty(final EditText editText) {
        // The check is on the untrimmed text, so a field holding only spaces does not count as
        // empty here.
        if (editText.getText().toString().equals("")) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    AnimUtils.shakeView(editText);
                    ToastUtil.showToast(getActivity(), "密码不能为空");
                }

            });
            return true;
        }
        return false;
    }

    private boolean checkFormat(final EditText editText) {
        // Format is judged by StringUtils.isValidPassword; a failure shakes the field and repeats
        // the 6-20 character hint.
        if (!StringUtils.isValidPassword(editText.getText().toString())) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    AnimUtils.shakeView(editText);
                    ToastUtil.showToast(getActivity(), "请输入6-20位含有数字、字母的新密码");
                }

            });
            return false;
        }
        return true;
    }

    private boolean checkPasswordsMatch(final EditText editText1, final EditText editText2) {
        // Compares the exact text of both fields, with case and spaces significant; on mismatch
        // both fields shake.
        if (!editText1.getText().toString().equals(editText2.getText().toString())) {
            UiThreadHandler.post(new Runnable() {
                public void run() {
                    AnimUtils.shakeView(editText1);
                    AnimUtils.shakeView(editText2);
                    ToastUtil.showToast(getActivity(), "前后密码不一致");
                }

            });
            return false;
        }
        return true;
    }
}
