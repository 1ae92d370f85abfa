/*
 * Login screen with two modes picked from the "NPSS_USER_ID" argument: password login, or, when
 * that id is non-empty, a bind mode that uses an SMS code in place of the password. Text watchers
 * keep the submit and send-code buttons enabled only when the field lengths allow. Tapping
 * send-code runs loadData id 1: onProcess fetches the code from the send-code URL and onGet stores
 * the result and starts a 60-second countdown. login() validates the input and calls LoginService
 * after 500 ms; LoginListener callbacks post their UI updates to the UI thread. A successful login
 * reaches userStateListener, which finishes this screen and registFragment; that listener is added
 * in onCreateImpl and removed in onDestroyImpl.
 */
package com.cyvorio.rc.teacher.modules.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSmsCodeInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.login.forgetpsd.ForgetPassFragment;
import com.cyvorio.rc.teacher.modules.login.regist.RegistStepAccountFragment;
import com.cyvorio.rc.teacher.modules.main.DebugFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginListener;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.loginregist.UserStateChangeListener;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.ChronometerView;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.ResizeLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * The suppression covers the root layout's touch listener, which consumes touches without
 * performing a click.
 */
@SuppressLint("ClickableViewAccessibility")
public class LoginFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Looked up as a system service by a custom name on the host activity, which must return a
     * LoginService or the cast fails.
     */
    private LoginService loginService;


    /**
     * Assigned from outside; when non-null it is finished and cleared together with this screen
     * after login.
     */
    public SelectLoginRegistFragment registFragment;

    private UserStateChangeListener userStateListener = new UserStateChangeListener() {

        @Override
        public void onUserLogin(UserItem loginItem) {
            // The 200 ms delay postpones finishing both screens until after the login callback
            // has returned.
            UiThreadHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (registFragment != null) {
                        registFragment.finish();
                        registFragment = null;
                    }
                    if(LoginFragment.this != null) {
                        LoginFragment.this.finish();
                    }
                }
            }, 200);

        }

        @Override
        public void onUserLogout(UserItem loginoutItem) {
        }
    };


    private ClearableEditText phoneEdit;

    private ClearableEditText passwordEdit;

    private TextView submitButton;

    private ClearableEditText smsCodeEdit;

    private ChronometerView smsCodeButton;

    /**
     * Shared by the phone and password fields, so editing either one re-evaluates the buttons. In
     * bind mode, 11 phone characters enable send-code, and submit needs 11 phone characters plus 4
     * code digits. In password mode, submit needs 11 phone characters and a non-empty password.
     * Example: a 10-character phone with any password leaves submit disabled.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (bindMode) {
                // Shortening the number below 11 characters cancels a running countdown, and the
                // line after disables the button until the number is complete again.
                if (smsCodeButton.isCounting() && phoneEdit.getText().length() < 11) {
                    smsCodeButton.stopCountdown();
                }
                smsCodeButton.setEnabled(phoneEdit.getText().length() >= 11);
                if (phoneEdit.getText().length() >= 11 && smsCodeEdit.getText().length() >= 4) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                if (phoneEdit.getText().length() >= 11 && passwordEdit.getText().length() >= 1) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private TextWatcher smsWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the bind-mode branch above; it also runs in password mode, but the code
            // field is hidden there.
            if (phoneEdit.getText().length() >= 11 && smsCodeEdit.getText().length() >= 4) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        loginService.getUserStateObserver().addListener(userStateListener);
        if (getArguments() != null) {
            // userId is only stored here; onViewCreatedImpl turns it into bindMode.
            phoneNumber = getArguments().getString("phone_number");
            userId = getArguments().getString("NPSS_USER_ID");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ((View) view.findViewById(R.id.login_back_btn))
                .setOnClickListener(clickListener);
        phoneEdit = (ClearableEditText) view.findViewById(R.id.login_phone_edit);
        smsCodeButton = (ChronometerView) view.findViewById(R.id.send_sms_code_btn);
        // Prefill order is the argument number, then the "login_name" saved by the last successful
        // login, then a hint. The watchers are attached later, so setText here does not trigger
        // them, and the send-code button must be enabled by hand.
        if (phoneNumber != null) {
            phoneEdit.setText(phoneNumber);
            smsCodeButton.setEnabled(true);
        } else {
            String phone_number = AppPreferences.getString("login_name", null);
            if (TextUtils.isEmpty(phone_number)) {
                phoneEdit.setHint("输入手机号");
            } else {
                phoneEdit.setText(phone_number);
                smsCodeButton.setEnabled(true);
            }
        }
        // The 11-character cap matches the >= 11 checks, so a complete number is exactly 11
        // characters.
        phoneEdit.setMaxLength(11);
        phoneEdit.setLeftIcon(R.drawable.regist_icon_phone);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE
                | InputType.TYPE_TEXT_VARIATION_PHONETIC);
        phoneEdit.addTextChangedListener(phoneWatcher);
        phoneEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean focus) {
                if (focus) {
                    BoxLogUtils.logEventWithParams("zcB9", null, true);
                }

            }
        });

        passwordEdit = (ClearableEditText) view.findViewById(R.id.login_password_edit);
        passwordEdit.setHint("输入密码");
        passwordEdit.setLeftIcon(R.drawable.regist_icon_password);
        // Restricts password input to the listed digits and Latin letters; the 20-character cap is
        // set just below.
        passwordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setMaxLength(20);
        passwordEdit.addTextChangedListener(phoneWatcher);
        passwordEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean focus) {
                if (focus) {
                    BoxLogUtils.logEventWithParams("zcB10", null, true);
                }

            }
        });
        smsCodeEdit = (ClearableEditText) view.findViewById(R.id.regit_sms_code_edit);
        smsCodeEdit.setLeftIcon(R.drawable.regist_icon_confirm);
        smsCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        smsCodeEdit.setHint("输入4位验证码");
        smsCodeEdit.setMaxLength(4);
        smsCodeEdit.addTextChangedListener(smsWatcher);

        smsCodeButton.setOnClickListener(clickListener);
        // The tick handler below uses this 60-second base. Values from 1 to 59 disable the button
        // and show the seconds left (45 shows "45s后重发"). 0 and 60 re-enable it with the default
        // label.
        smsCodeButton.setBaseSeconds(60);
        smsCodeButton.setOnTickChangeListener(new ChronometerView.OnTickChangeListener() {

            @Override
            public void onTickChanged(ChronometerView chronometerView, long seconds) {
                if (seconds < 60 && seconds > 0) {
                    chronometerView.setEnabled(false);
                    chronometerView.setText(seconds + "s后重发");
                } else {
                    chronometerView.setEnabled(true);
                    chronometerView.setText("获取验证码");
                }
            }
        });
        submitButton = ((TextView) view.findViewById(R.id.login_submit_btn));
        View llCode = view.findViewById(R.id.ll_code);
        View forgetPassworkText = view.findViewById(R.id.login_forget_password_txt);
        forgetPassworkText.setOnClickListener(clickListener);
        // Any non-empty userId selects bind mode, including "NPSS_LOGIN_ERROR". That value still
        // switches the layout to bind mode but is then replaced by "" before being sent to the
        // login service.
        bindMode = !TextUtils.isEmpty(userId);
        if (bindMode) {
            submitButton.setText("绑    定");
            llCode.setVisibility(View.VISIBLE);
            passwordEdit.setVisibility(View.GONE);
            forgetPassworkText.setVisibility(View.GONE);
            if ("NPSS_LOGIN_ERROR".equalsIgnoreCase(userId)) {
                userId = "";
            }
        } else {
            submitButton.setText("登    录");
            llCode.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.VISIBLE);
        }
        submitButton.setOnClickListener(clickListener);

        rootLayout = (ResizeLayout) view.findViewById(R.id.login_layout);
        // Any touch on the background hides the keyboard; returning true consumes the touch.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideInputMethod(getActivity());
                return true;
            }
        });
        rootLayout.setOnResizeListener(resizeListener);

        // The counter restarts each time the view is created.
        tapCount = 0;

        // Outside environment 3, tapping the icon five times opens DebugFragment. Each tap short
        // of the fifth schedules a reset of the counter to 0 after 2000 ms. In environment 3 the
        // icon has no click listener.
        if (OnlineServices.getEnvironment() != 3) {
            view.findViewById(R.id.login_app_login_icon)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tapCount++;
                            if (tapCount == 5) {
                                showFragment(newFragment(getActivity(), DebugFragment.class));
                                tapCount = 0;
                            } else {
                                UiThreadHandler.postDelayedOnce(new Runnable() {

                                    @Override
                                    public void run() {
                                        tapCount = 0;
                                    }
                                }, 2000);
                            }
                        }
                    });
        } else {
            (view.findViewById(R.id.login_app_login_icon))
                    .setOnClickListener(null);
        }
    }

    private ResizeLayout rootLayout;

    /**
     * Keyboard-driven resizes are received but need no layout change.
     */
    private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {
        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if (loginService != null) {
            // Removing the listener stops login notifications from reaching this fragment after it
            // is destroyed.
            loginService.getUserStateObserver().removeListener(userStateListener);
        }
    }

    private String phoneNumber;
    private String userId;
    /**
     * Set only in onGet after a send-code request; bind-mode login is refused while it is null.
     */
    private OnlineSmsCodeInfo smsCodeInfo;
    private boolean bindMode;

    private int tapCount;

    /**
     * Checks run in order and stop at the first failure: phone length, then an SMS code requested
     * (bind mode) or a valid password (password mode), then the network. The typed code's length
     * is not checked here; only the submit button enables on it. The request is sent 500 ms after
     * the keyboard is hidden, and the code text is read when the delayed task runs.
     */
    private void login() {
        final String userPhone = phoneEdit.getText().trim();
        final String password = passwordEdit.getText().trim();
        if (userPhone.length() < 11) {
            AnimUtils.shakeView(phoneEdit);
            ToastUtil.showToast(getActivity(), "无效的手机号码");
            return;
        }
        if (bindMode && smsCodeInfo == null) {
            ToastUtil.showToast(getActivity(), "请发送短信验证码");
            return;
        }
        if (!bindMode && !StringUtils.isValidPassword(password)) {
            AnimUtils.shakeView(passwordEdit);
            ToastUtil.showToast(getActivity(), "密码不合法");
            return;
        }

        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "网络连接异常");
            return ;
        }
        UIUtils.hideInputMethod(getActivity());
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bindMode) {
                    // Bind mode sends the phone, SMS code and userId; password mode sends the
                    // password with the same userId.
                    loginService.loginByMobile(userPhone, smsCodeEdit.getText(), userId, loginListener);
                } else {
                    loginService.loginByPassword(userPhone, password, userId, loginListener);
                }
                // The flag is set only while the fragment is still attached, because the task runs
                // 500 ms later.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).keepFragments = true;
                }
            }
        }, 500);

    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.login_submit_btn:
                    BoxLogUtils.logEvent("dl1a");
                    BoxLogUtils.logEventWithParams("zcB11", null, true);
                    login();
                    break;
                case R.id.login_forget_password_txt:// 忘记密码
                    showFragment((ForgetPassFragment) Fragment.instantiate(
                            getActivity(), ForgetPassFragment.class.getName()));
                    break;
                case R.id.login_back_btn:
                    finish();
                    break;
                case R.id.send_sms_code_btn:
                    // Id 1 selects the send-code branches of onProcess and onGet below.
                    loadData(1, 2, new OnlineSmsCodeInfo());
                default:
                    break;
            }
        }
    };

    private LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoginStart() {
            // Each callback posts its work to the UI thread before touching views; this one
            // disables submit while loading.
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(false);
                    getLoadingView().showLoading("正在登录，请稍候...");
                }
            });
        }

        @Override
        public void onLoginSuccess(OnlineLoginInfo onlineLoginInfo) {
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The saved number becomes the prefill next time; closing the screen is left
                    // to userStateListener.
                    AppPreferences.setValue("login_name", phoneEdit.getText().trim());
                    submitButton.setEnabled(true);
                    showContent();
                }
            });

        }

        @Override
        public void onLoginFailed(final String errno, final String error, int endTime) {
            UiThreadHandler.post(new Runnable() {

                @Override
                public void run() {
                    submitButton.setEnabled(true);
                    showContent();
                    // Error code "20019" opens a dialog that offers registration; any other
                    // failure shows the server's error text as a toast.
                    if (TextUtils.equals(errno, "20019")) {
                        CommonDialog dialog = DialogUtils.showMessageDialog(getContext(), "手机 " + phoneEdit.getText() + " 未注册<br/>请先注册！", "去注册",
                                "取消", "", new DialogUtils.OnDialogListener() {
                                    @Override
                                    public void onDialogResult(FrameDialog dialog, int tag) {
                                        // Tag 0 opens the registration screen with the typed
                                        // number under "phone_number" and closes this screen; any
                                        // tag dismisses the dialog.
                                        if (tag == 0) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("phone_number", phoneEdit.getText());
                                            RegistStepAccountFragment registStepAccountFragment = newFragment(getActivity(), RegistStepAccountFragment.class);
                                            registStepAccountFragment.setArguments(bundle);
                                            showFragment(registStepAccountFragment);
                                            finish();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                        // Allows the back key to close the dialog.
                        dialog.setBackKeyBlocked(false);
                        dialog.show(LoginFragment.this);
                    } else {
                        ToastUtil.showToast(getActivity(), error);
                    }
                }
            });

        }
    };

    @Override
    public BaseObject onProcess(int id, int what, Object... params) {
        if (id == 1) {
            // The URL is built from the "common" type and the phone text as it is when this runs;
            // other ids go to the superclass.
            String url = OnlineServices.sendCodeUrl("common", phoneEdit.getText());
            return new DataAcquirer<OnlineSmsCodeInfo>().get(url, new OnlineSmsCodeInfo());
        }
        return super.onProcess(id, what, params);
    }

    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... params) {
        super.onGet(id, what, baseObject, params);
        if (id == 1) {
            // Storing the result is what lets a bind-mode login() get past its code-requested
            // check. Starting the countdown disables the button through the tick handler.
            smsCodeInfo = (OnlineSmsCodeInfo) baseObject;
            smsCodeButton.startCountdown();
            ToastUtil.showToast(getActivity(), "验证码已发送");
        }
    }
}
