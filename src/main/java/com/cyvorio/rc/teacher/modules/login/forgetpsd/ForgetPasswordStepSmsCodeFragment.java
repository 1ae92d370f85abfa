/*
 * Second recovery step: shows the phone number from the first step, reads the 4-digit SMS code,
 * and verifies it with the server. It enforces a per-phone limit of five wrong codes within a
 * ten-minute window, kept in AppPreferences. It also lets the user resend the SMS under a
 * 60-second resend countdown, or request a voice call under a separate 60-second AdvanceTimer that
 * locks the voice button. Resend and voice requests go through loadData(), whose id picks the
 * request in onProcess() and the reaction in onGet() and onFail(). An SMS receiver is registered
 * while the view exists, is handed the code field, and is removed in onDestroyViewImpl().
 */
package com.cyvorio.rc.teacher.modules.login.forgetpsd;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.widgets.AdvanceTimer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSmsCodeInfo;
import com.cyvorio.rc.teacher.modules.login.StepsFragment;
import com.cyvorio.rc.teacher.modules.login.utils.SmsReceiver;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.ChronometerView;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码
 */
public class ForgetPasswordStepSmsCodeFragment extends StepsFragment {

    /**
     * Written by the phone step when it accepts a number. It is read here for display, for the
     * resend, voice and verify requests, and for the preference keys, and starts empty.
     */
    public static String savedPhone = "";

    private TextView phoneText;
    private TextView receiveSoundTip, receiveSoundButton;
    private ClearableEditText codeInput;
    private ChronometerView resendButton;
    private SmsReceiver smsReceiver;
    /**
     * Only created once the user confirms a voice call, so it can still be null at teardown.
     */
    private AdvanceTimer countdownTimer;
    /**
     * Epoch minutes of the latest verify attempt. It is written in canProceed() and reused by the
     * posted failure handler as the stored error timestamp.
     */
    private long lastAttemptMinute;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.layout_forgetpass_step_smscode, null);
        return contentView;
    }

    // 收不到短信验证码时，确认改为接听语音验证码
    private void confirmReceiveSoundCode() {
        DialogUtils.showMessageDialog(getActivity(),
                "接听语音验证码",
                "确定", "取消",
                "您将接到示例公司的来电，请放心接听。",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int buttonId) {
                        // Button 0 confirms: request the voice code (id 2) and start a 60-second
                        // timer whose listener disables the voice button until it finishes; both
                        // branches close the dialog if it is still shown.
                        if (buttonId == 0) {
                            loadData(2, 2);
                            countdownTimer = new AdvanceTimer();
                            countdownTimer.setTotalSeconds(60);
                            countdownTimer.setTimeChangeListener(timeChangeListener);
                            countdownTimer.start();
                            if (dialog.isShown())
                                dialog.dismiss();
                        } else {
                            if (dialog.isShown())
                                dialog.dismiss();
                        }
                    }
                }).show(this);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        receiveSoundTip = (TextView) view.findViewById(R.id.receive_sound_tip);
        receiveSoundButton = (TextView) view.findViewById(R.id.receive_sound_tv);
        receiveSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmReceiveSoundCode();
            }
        });

        phoneText = (TextView) view.findViewById(R.id.forgetpwd_phonenum_txt);
        phoneText.setText(savedPhone);
        codeInput = (ClearableEditText) view.findViewById(R.id.sms_code_edit);
        codeInput.setMaxLength(4);
        codeInput.setHint("输入4位验证码");
        codeInput.setLeftIcon(R.drawable.regist_icon_confirm);
        codeInput.setInputType(195);
        codeInput.addTextChangedListener(textWatcher);
        resendButton = (ChronometerView) view.findViewById(R.id.forget_send_sms_code_btn);
        resendButton.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Resend goes through loadData with id 1; onGet restarts the countdown only when
                // that request succeeds.
                loadData(1, 1);
            }
        });
        resendButton.setBaseSeconds(60);
        resendButton.setOnTickChangeListener(new ChronometerView.OnTickChangeListener() {
            @Override
            public void onTickChanged(ChronometerView chronometerView, long tick) {
                // Example: ticks 59 down to 1 keep the button disabled and show the remaining
                // count; 0, or 60 and above, re-enable it with the plain label.
                if (tick < 60 && tick > 0) {
                    chronometerView.setEnabled(false);
                    chronometerView.setText(tick + "秒后重新获取验证码");
                } else {
                    chronometerView.setEnabled(true);
                    chronometerView.setText("重新获取验证码");
                }
            }
        });
        // Registered with priority 800 for incoming SMS broadcasts and given the inner EditText of
        // the code field; unregistered in onDestroyViewImpl().
        smsReceiver = new SmsReceiver();
        smsReceiver.setCodeInput(codeInput.getEditText());
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.setPriority(800);
        MsgCenter.registerGlobalReceiver(smsReceiver, filter);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // The host calls this just before paging here, after the first SMS was requested, so the
        // label picks up the current number and the resend countdown starts at once.
        if (isVisibleToUser) {
            phoneText.setText(savedPhone);
            resendButton.startCountdown();
        }
    }

    @Override
    public boolean isStepComplete() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code))
            return false;
        // With the 4-character cap, this passes only for exactly four characters after trimming.
        return code.length() >= 4;
    }

    @Override
    public boolean canProceed() {
        UmengUtils.onEvent(UmengUtils.forgetpwdStepSecond);
        final DataAcquirer<OnlineSmsCodeInfo> dataAcquirer = new DataAcquirer();
        String sendUrl = OnlineServices.verifyCodeUrl(savedPhone, codeInput.getText().toString());
        ForgetPasswordStepUpdatePassFragment.account = codeInput.getText().toString();
        final OnlineSmsCodeInfo smsInfo1 = dataAcquirer.get(sendUrl, new OnlineSmsCodeInfo());
        // Converted to whole minutes since the epoch, so it can be compared with the stored minute
        // value for the ten-minute window.
        lastAttemptMinute = System.currentTimeMillis();
        lastAttemptMinute /= 60 * 1000;
        // A stored -1 marks no open error window. A phone that never failed reads 0, which falls
        // outside the window and is reset below.
        long time = AppPreferences.getLong("FORGET_SMS_CODE_ERROR_TIME" + savedPhone, 0L);
        if (time != -1) {
            // Example: last error at minute 1000. At minute 1005, 995 < 1000 holds, so five stored
            // failures block with a toast. At minute 1010, 1000 < 1000 fails, and the else branch
            // clears the record.
            if (lastAttemptMinute - 10 < time) {
                int count = AppPreferences.getInt("FORGET_SMS_CODE_ERROR_COUNT" + savedPhone, 0);
                if (count == 5) {
                    ToastUtils.showShortToast(getActivity(), "验证码错误次数已达上限，请10分钟后尝试");
                    return false;
                }
            } else {
                AppPreferences.setValue("FORGET_SMS_CODE_ERROR_TIME" + savedPhone, -1l);
                AppPreferences.setValue("FORGET_SMS_CODE_ERROR_COUNT" + savedPhone, 0);
            }
        }
        // A correct code clears both keys for this phone.
        if (smsInfo1.isAvailable()) {
            AppPreferences.setValue("FORGET_SMS_CODE_ERROR_TIME" + savedPhone, -1l);
            AppPreferences.setValue("FORGET_SMS_CODE_ERROR_COUNT" + savedPhone, 0);
        } else {
            // Failure feedback and the counter update run on the UI thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    AnimUtils.shakeView(codeInput);
                    String des = ErrorManager.getInstance().getErrorHint(smsInfo1.getRawResult(), smsInfo1.getErrorDescription());
                    // A hint containing "密码" is shown as it is and is not counted as a wrong code.
                    if (!TextUtils.isEmpty(des) && des.contains("密码")) {
                        ToastUtils.showShortToast(getActivity(), des);
                        return;
                    } else {
                        int count = AppPreferences.getInt("FORGET_SMS_CODE_ERROR_COUNT" + savedPhone, 0);
                        count += 1;
                        // Count is capped at 5. Example: a stored 3 becomes 4, and 5 - 4 = 1, so
                        // the one-try-left message shows; a stored 4 becomes 5, which shows the
                        // limit message.
                        count = count > 5 ? 5 : count;
                        String tips = "";
                        switch (5 - count) {
                            case 0:
                                tips = "验证码错误次数已达上限，请10分钟以后尝试";
                                break;
                            case 1:
                                tips = "验证码错误，还可再输1次";
                                break;
                            case 2:
                                tips = "验证码错误，还可再输2次";
                                break;
                            default:
                                tips = "验证码错误";
                                break;
                        }
                        // The timestamp is refreshed on every wrong code, so the ten-minute window
                        // runs from the latest failure.
                        AppPreferences.setValue("FORGET_SMS_CODE_ERROR_TIME" + savedPhone, lastAttemptMinute);
                        AppPreferences.setValue("FORGET_SMS_CODE_ERROR_COUNT" + savedPhone, count);
                        ToastUtils.showShortToast(getActivity(), tips);
                    }
                }
            });
        }
        return smsInfo1.isAvailable();
    }

    @Override
    public BaseObject onProcess(int id, int what, Object... param) {
        // id 1 re-sends the SMS code and id 2 asks for a voice call for the forgetpwd purpose; any
        // other id yields null.
        if (id == 1) {
            String sendUrl = OnlineServices.forgetPwdSendCodeUrl(savedPhone);
            DataAcquirer<OnlineSmsCodeInfo> dataAcquirer = new DataAcquirer<OnlineSmsCodeInfo>();
            return dataAcquirer.get(sendUrl, new OnlineSmsCodeInfo());
        } else if (id == 2) {
            String sendUrl = OnlineServices.getVoiceCodeUrl(savedPhone, "forgetpwd");
            DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
            return dataAcquirer.get(sendUrl, new BaseObject());
        }
        return null;
    }

    @Override
    public void onGet(int id, int what, BaseObject bj) {
        super.onGet(id, what, bj);
        // Only a successful resend restarts the countdown and logs success; a successful voice
        // request needs nothing here, because its timer was started from the dialog.
        if (id == 1) {
            resendButton.startCountdown();
            ToastUtil.showToast(getActivity(), "验证码已发送");
            Map<String, String> map = new HashMap<>();
            map.put(UmengUtils.result, UmengUtils.success);
            UmengUtils.logEvent(UmengUtils.forgetpwdSendCode, map);
        }
    }

    @Override
    public void onFail(int id, int what, BaseObject bj) {
        super.onFail(id, what, bj);
        // Leaves the loading state before any error is reported.
        showContent();
        if (id == 1) {
            String errorDes = ErrorManager.getInstance().getErrorHint(bj.getRawResult(), bj.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorDes);
            Map<String, String> map = new HashMap<>();
            map.put(UmengUtils.result, UmengUtils.fail);
            UmengUtils.logEvent(UmengUtils.forgetpwdSendCode, map);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Both teardown steps are guarded: the receiver is only created in onViewCreatedImpl, and
        // the timer only after a confirmed voice request.
        if (smsReceiver != null) {
            MsgCenter.unregisterGlobalReceiver(smsReceiver);
        }
        if (countdownTimer != null) {
            countdownTimer.release();
        }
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

    private AdvanceTimer.TimeChangeListener timeChangeListener = new AdvanceTimer.TimeChangeListener() {
        @Override
        public void onStart(int totalSeconds) {
            // Each timer callback posts its view updates to the UI thread, rather than touching
            // views from the thread the timer calls back on.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiveSoundTip.setText("请留意来电");
                    receiveSoundButton.setTextColor(Color.parseColor("#b9b9b9"));
                    receiveSoundButton.setEnabled(false);
                }
            });
        }

        @Override
        public void onTick(int seconds) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The seconds are wrapped in a coloured font tag and rendered with
                    // Html.fromHtml.
                    String htmlStr = "(<font color=\"#00b0ff\">" + seconds + "s</font>)";
                    receiveSoundButton.setText(Html.fromHtml(htmlStr));
                }
            });
        }

        @Override
        public void onFinish(int finishPass) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Restores the tip, colour, label and enabled state, so another voice request
                    // can be made.
                    receiveSoundTip.setText("收不到短信验证码?");
                    receiveSoundButton.setTextColor(Color.parseColor("#00b0ff"));
                    receiveSoundButton.setText("接听语音验证码");
                    receiveSoundButton.setEnabled(true);
                }
            });
        }
    };

}
