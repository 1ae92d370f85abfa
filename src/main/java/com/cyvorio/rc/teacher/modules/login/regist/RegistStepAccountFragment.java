/*
 * Runs the account step of registration. A phone number typed into the form is checked with the
 * server, an SMS code is then requested for it, and the typed code and password are checked
 * locally before a register request is posted. All three server calls go through loadData,
 * onProcess and then onGet or onFail, keyed by action 0 (phone check), 1 (send code) and 2
 * (register). The phoneAvailable and smsCodeInfo fields carry state between these steps and gate
 * the send-code button, the next button and submitAccount. Mobile, password, code and user name
 * are staged in the login service's registration builder, which actions 1 and 2 read back.
 */
package com.cyvorio.rc.teacher.modules.login.regist;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSmsCodeInfo;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.login.LoginFragment;
import com.cyvorio.rc.teacher.modules.login.utils.SmsReceiver;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.utils.AnimUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.CharacterUtil;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ChronometerView;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.ResizeLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 两部注册
 * 
 */
public class RegistStepAccountFragment extends BaseUIFragment<UIFragmentHelper> {

	private ResizeLayout resizeLayout;

	private ClearableEditText phoneEdit;

	private ClearableEditText passwordEdit;

	private ClearableEditText smsCodeEdit;

	private ChronometerView sendSmsCodeButton;

	private View nextButton;

	private String phoneNumber;
	
	private View customerServiceLayout;

	/**
	 * Server reply to the last successful send-code request; its mobileCodes digests are what
	 * submitAccount compares the typed code against. It is null until a code is sent, and it is
	 * reset when a different number passes the phone check.
	 */
	private OnlineSmsCodeInfo smsCodeInfo;

	/**
	 * Number that last passed the phone check; onGet compares it with a newly accepted number to
	 * decide whether smsCodeInfo still applies.
	 */
	private String checkedPhone;

	/**
	 * Taken from the arguments; when non-empty, the password field is hidden and filled randomly.
	 * It is sent as the user name on register and becomes empty after success or when it holds the
	 * "NPSS_LOGIN_ERROR" marker.
	 */
	private String npssUserId;

	/**
	 * True only after action 0 succeeds; set false when the phone text stops being a valid number
	 * or the check fails. It enables the send button and is required by both inputWatcher and
	 * submitAccount.
	 */
	private boolean phoneAvailable;

	/**
	 * Set true once the countdown leaves the 1..59 range; it only decides which log event a
	 * send-code click records.
	 */
	private boolean canResendSms;


	private TextView customerServicePhone;

	private PermissionService permissionService;

	private LoginService loginService;
	private SmsReceiver smsReceiver;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Both services are looked up by name. The permission listener registered here is removed
		// in onDestroyImpl.
		loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
		permissionService = (PermissionService) getSystemService("service_permission");
		permissionService.getObserver().addListener(permissionListener);
		// Arguments are optional; a passed phone_number is prefilled into the phone field below.
		if (getArguments() != null) {
			phoneNumber = getArguments().getString("phone_number");
			npssUserId = getArguments().getString("NPSS_USER_ID");
		}
	}
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_regist_step_account, null);
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		view.findViewById(R.id.regist_back_btn).setOnClickListener(clickListener);

		//隐藏键盘
		resizeLayout = (ResizeLayout) view.findViewById(R.id.parent_layout);
		// Touching the background hides the keyboard, and returning true consumes the touch.
		resizeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				UIUtils.hideInputMethod(getActivity());
				return true;
			}
		});
		resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void onResize(int i, int newHeight, int oldHeight, int i1) {
				// When the layout height shrinks, the customer service row is hidden, and it is
				// shown again when the height grows back; the change is posted to the UI thread.
				UiThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						customerServiceLayout.setVisibility(newHeight < oldHeight ? View.GONE : View.VISIBLE);
					}
				});

			}
		});

		//输入手机
		phoneEdit = (ClearableEditText) view.findViewById(R.id.regist_phone_edit);
		phoneEdit.setLeftIcon(R.drawable.regist_icon_phone);
		phoneEdit.setHint("输入手机号");
		phoneEdit.setMaxLength(11);
		phoneEdit.setInputType(195);
		phoneEdit.addTextChangedListener(phoneWatcher);
		// Setting the text fires phoneWatcher, added just above, so a prefilled valid number
		// starts a phone check at once.
		if (phoneNumber != null) {
			phoneEdit.setText(phoneNumber);
		}
		phoneEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				if (hasFocus) {
					BoxLogUtils.logEventWithParams("zcB4", null, true);
				}

			}
		});
		//短信验证
		smsCodeEdit = (ClearableEditText) view.findViewById(R.id.regit_sms_code_edit);
		smsCodeEdit.setLeftIcon(R.drawable.regist_icon_confirm);
		smsCodeEdit.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
		smsCodeEdit.setHint("输入4位验证码");
		smsCodeEdit.setMaxLength(4);
		smsCodeEdit.addTextChangedListener(inputWatcher);
		sendSmsCodeButton = (ChronometerView) view.findViewById(R.id.send_sms_code_btn);
		sendSmsCodeButton.setOnClickListener(clickListener);
		sendSmsCodeButton.setBaseSeconds(60);
		sendSmsCodeButton.setOnTickChangeListener(new ChronometerView.OnTickChangeListener() {
			@Override
			public void onTickChanged(ChronometerView cv, long seconds) {
				// With a base of 60, a tick of 59 disables the button and shows "59s后重发"; ticks of
				// 0 or 60 re-enable it and restore the label.
				if (seconds < 60 && seconds > 0) {
					cv.setEnabled(false);
					cv.setText(seconds + "s后重发");
				} else {
					cv.setEnabled(true);
					cv.setText("获取验证码");
					canResendSms = true;
				}

			}

		});
		// The button stays disabled until a phone check has succeeded.
		sendSmsCodeButton.setEnabled(phoneAvailable);

		//密码
		passwordEdit = (ClearableEditText) view.findViewById(R.id.regist_password_edit);
		passwordEdit.setLeftIcon(R.drawable.regist_icon_password);
		passwordEdit.setHint("填写6-20位密码");
		// Limits password input to ASCII letters and digits.
		passwordEdit.setDigist("1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
		passwordEdit.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEdit.setMaxLength(20);
		passwordEdit.addTextChangedListener(inputWatcher);
		passwordEdit.setOnFocusChangedListener(new ClearableEditText.OnFocusChangedListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				if (hasFocus) {
					BoxLogUtils.logEventWithParams("zcB7", null, true);
				}
			}
		});
		//下一步
		nextButton = view.findViewById(R.id.next_btn);
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(clickListener);
		//客服电话
		customerServiceLayout = view.findViewById(R.id.customer_service_layout);
		customerServicePhone = (TextView) view.findViewById(R.id.customer_service_phone);
		customerServicePhone.setText(Html.fromHtml("<u>400-555-0100</>"));
		customerServicePhone.setOnClickListener(clickListener);
		//输入密码的控制
		if (!TextUtils.isEmpty(npssUserId)) {
			//已有账号时自动生成随机密码并隐藏输入框
			passwordEdit.setText(CharacterUtil.getRandomString(12));
			// The requested length of 12 is within the 20-character limit and above the six
			// characters inputWatcher needs, so only the SMS code gates the next button.
			passwordEdit.setVisibility(View.GONE);
		} else {
			passwordEdit.setVisibility(View.VISIBLE);
		}
		// The receiver is handed the code field so that an incoming SMS can fill it. It is
		// registered globally for SMS_RECEIVED at priority 800 and unregistered in onDestroyImpl.
		smsReceiver = new SmsReceiver();
		smsReceiver.setCodeInput(smsCodeEdit.getEditText());
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(800);
		MsgCenter.registerGlobalReceiver(smsReceiver, filter);
	}
//通知服务器作相应的事件
	@Override
	public BaseObject onProcess(int action, int chId, Object... objects) {
		// Action 0 checks the number currently in the field. Action 1 sends to the builder's
		// mobile, which only onGet action 0 sets, so a code always goes to the last number that
		// passed the check.
		if (action == 0) {
			String url = OnlineServices.checkMobileUrl(phoneEdit.getText().toString());
			return new DataAcquirer<BaseObject>().acquire(url, new BaseObject());
		}
		if (action == 1) {
			String url = OnlineServices.sendCodeUrl("register", loginService.getRegistUserInfoBuilder().getMobile());
			return new DataAcquirer<BaseObject>().get(url, new OnlineSmsCodeInfo());
		}
		if (action == 2) {
			String url = OnlineServices.getRegisterUrl();
			ArrayList<KeyValuePair> parameters = OnlineServices.registerParams(loginService.getRegistUserInfoBuilder().getMobile(),
					loginService.getRegistUserInfoBuilder().getPassword(), loginService.getRegistUserInfoBuilder().getVerifyCode(),
					loginService.getRegistUserInfoBuilder().getUserName());
			return new DataAcquirer<BaseObject>().post(url, parameters, new OnlineLoginInfo());
		}
		// Other action codes fall through to the base class.
		return super.onProcess(action, chId, objects);
	}

	@Override
	public void onGet(int action, int chId, BaseObject baseObject, Object... objects) {
		super.onGet(action, chId, baseObject, objects);
		if (action == 0) {
			// This local hides the phoneNumber field that came from the arguments.
			String phoneNumber = phoneEdit.getText().toString();
			loginService.getRegistUserInfoBuilder().setMobile(phoneNumber);
			// Stops a running countdown so that a newly accepted number can request a code at
			// once.
			if (sendSmsCodeButton.isCounting()) {
				sendSmsCodeButton.stopCountdown();
			}
			sendSmsCodeButton.setEnabled(phoneAvailable = true);
			ToastUtil.showToast(getActivity(), "手机号码可用");
			// Drops a code sent for another number. For example, check A, send a code, then change
			// to B and pass the check: smsCodeInfo becomes null, and submit asks for a new code.
			// Re-checking the same number keeps it.
			if (smsCodeInfo != null && !checkedPhone.equals(phoneNumber)) {
				smsCodeInfo = null;
			}

			checkedPhone = phoneNumber;
		}
		if (action == 1) {
			// The countdown starts only after the server confirms the send, not on click.
			smsCodeInfo = (OnlineSmsCodeInfo) baseObject;
			sendSmsCodeButton.startCountdown();
			ToastUtil.showToast(getActivity(), "验证码已发送");

			HashMap<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("result", "success");
			UmengUtils.onEvent(UmengUtils.EVENT_REGIST_SMS_CODE, tempMap);
		}

		if (action == 2) {
			HashMap<String, String> eventTypes = new HashMap<String, String>();
			eventTypes.put(UmengUtils.KEY_EVENT_TYPE, UmengUtils.VALUE_EVENT_TYPE);
			OnlineLoginInfo userInfo = (OnlineLoginInfo) baseObject;
			// The user row is written before login observers are notified. A non-empty cert URL is
			// stored under "npssCertUrl" plus the current user id.
			DataBaseManager.getInstance().getTable(UserTable.class).insertOrUpdate(userInfo.userItem);
			if (!TextUtils.isEmpty(userInfo.userItem.npssCertUrl)) {
				AppPreferences.setValue("npssCertUrl" + Utils.getCurrentUserId(), userInfo.userItem.npssCertUrl);
			}

			removeAllFragment();
			loginService.getUserStateObserver().notifyUserLogin(userInfo.userItem);
			// Cleared so that a later register from this fragment does not send the old user name.
			npssUserId = "";
		}
	}

	@Override
	public void onFail(int action, int chId, BaseObject baseObject, Object... objects) {
		// Runs for every action before the per-action handling.
		showContent();
		if (action == 0) {
			// Raw result "20002" leads to the already-registered dialog; every other failure shows
			// the mapped error hint.
			if (TextUtils.equals(baseObject.getRawResult(), "20002")) {

				CommonDialog commonDialog = DialogUtils.showMessageDialog(getContext(), "手机号 " + phoneEdit.getText() + " 已注册<br/>请登录",
						"去登录", "取消", "", new DialogUtils.OnDialogListener() {
							@Override
							public void onDialogResult(FrameDialog dialog, int which) {
								dialog.dismiss();
								// Button 0 opens LoginFragment with the typed phone and
								// npssUserId, then closes this fragment.
								if (which == 0) {
									Bundle args = new Bundle();
									args.putString("phone_number", phoneEdit.getText());
									args.putString("NPSS_USER_ID", npssUserId);
									LoginFragment loginFragment = BaseUIFragment.newFragment(getActivity(), LoginFragment.class);
									loginFragment.setArguments(args);
									showFragment(loginFragment);
									finish();
								}
							}
						});

				commonDialog.setCanceledOnTouchOutside(false);
				commonDialog.show(RegistStepAccountFragment.this);
			} else {
				String errorMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
				ToastUtil.showToast(getActivity(), errorMsg);
			}
			// Any failed check marks the number unavailable, which also blocks the send button and
			// submitAccount.
			sendSmsCodeButton.setEnabled(phoneAvailable = false);

		}
		if (action == 1) {

			HashMap<String, String> tempMap = new HashMap<String, String>();
			tempMap.put("result", "fail");
			UmengUtils.onEvent(UmengUtils.EVENT_REGIST_SMS_CODE, tempMap);
			String errorMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
			ToastUtil.showToast(getActivity(), errorMsg);
		}
		if (action == 2) {
			String errorMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(), baseObject.getErrorDescription());
			ToastUtil.showToast(getActivity(), errorMsg);
		}
	}

	/**
	 * Checks run in a fixed order: phone accepted, code sent, code digest matches, password valid.
	 * The first failure posts a toast and returns. Only when all pass are the builder fields set
	 * and action 2 loaded.
	 */
	public void submitAccount() {
		if (!phoneAvailable) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), "无效的手机号码");
				}
			});
			return;
		}

		if (smsCodeInfo == null) {
			UiThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), "请发送短信验证码");
				}
			});
			return;
		}

		//用输入验证码的摘要与服务器返回的摘要列表比对
		if (!containsIgnoreCase(MD5Util.md5(smsCodeEdit.getText() + "SMS_CODE_SALT_PLACEHOLDER"), smsCodeInfo.mobileCodes)) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), "验证码错误");
				}
			});
			return;
		}

		if (!StringUtils.isValidPassword(passwordEdit.getText())) {
			UiThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showToast(getActivity(), "密码为6-20位字母数字组合");
					AnimUtils.shakeView(passwordEdit);
				}
			});
			return;
		}

		// The marker value is cleared so it is never sent as a user name.
		if ("NPSS_LOGIN_ERROR".equalsIgnoreCase(npssUserId)) {
			npssUserId = "";
		}

		// These builder fields must be set before loadData, because onProcess action 2 reads them
		// back.
		loginService.getRegistUserInfoBuilder().setPassword(passwordEdit.getText());
		loginService.getRegistUserInfoBuilder().setVerifyCode(smsCodeEdit.getText());
		loginService.getRegistUserInfoBuilder().setUserName(npssUserId);
		UmengUtils.onEvent(UmengUtils.EVENT_REGIST_SUBMIT);
		BoxLogUtils.logEvent("zc1a");
		loadData(2, 2);
	}

	/**
	 * Returns false for a null or empty list or empty text; otherwise it scans the list linearly
	 * for a case-insensitive equal.
	 */
	private boolean containsIgnoreCase(String text, ArrayList<String> searchList) {
		if (searchList == null || searchList.size() == 0 || TextUtils.isEmpty(text)) {
			return false;
		}

		for (String content : searchList) {
			if (text.equalsIgnoreCase(content)) {
				return true;
			}
		}
		return false;
	}

	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit that leaves a valid number starts a new check, so typing the eleventh
			// digit triggers one request.
			if (StringUtils.isPhoneNumber(s + "")) {
				loadData(0, 2, new BaseObject());
			} else {
				sendSmsCodeButton.setEnabled(phoneAvailable = false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, phoneAvailable true, code "1234" and password "abc123" enable next.
			// This is only re-evaluated on code or password edits, not when the phone changes.
			if (phoneAvailable && smsCodeEdit.getText().length() >= 4 && passwordEdit.getText().length() >= 6) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	private OnBaseClickListener clickListener = new OnBaseClickListener() {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.regist_back_btn:
				finish();
				break;

			case R.id.send_sms_code_btn:
				// Both branches send a code; only the logged event differs.
				if (canResendSms) {
					BoxLogUtils.logEventWithParams("zcB6", null, true);
				} else {
					BoxLogUtils.logEventWithParams("zcB5", null, true);

				}
				loadData(1, 2, new OnlineSmsCodeInfo());
				break;
			// Hides the keyboard before validating, so the error toasts are not covered.
			case R.id.next_btn:
				BoxLogUtils.logEventWithParams("zcB8", null, true);
				UIUtils.hideInputMethod(getActivity());
				submitAccount();
				break;
			case R.id.customer_service_phone:
				BoxLogUtils.logEvent("zc1b");
				showCustomerServiceDialog();
				break;
			default:
				break;
			}
		}

	};

	private PermissionRequestListener permissionListener = new PermissionRequestListener() {
		@Override
		public void onRationale(String paramString) {

		}

		@Override
		public void onGranted(String paramString) {
			// Dials the shown service number with dashes and spaces removed once the call
			// permission is granted after a request.
			if (paramString.equals(Manifest.permission.CALL_PHONE)) {
				String phoneNuber = customerServicePhone.getText().toString().replace("-", "").replace(" ", "");
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNuber));
				getActivity().startActivity(intent);
			}
		}

		@Override
		public void onDenied(String paramString) {
			if (paramString.equals(Manifest.permission.CALL_PHONE)) {
				// On a denied call permission, the service's settings dialog is shown instead.
				permissionService.showPermissionSettingDialog(RegistStepAccountFragment.this);
			}
		}
	};

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Guards against the service lookup in onCreateImpl having returned null.
		if (permissionService != null) {
			permissionService.getObserver().removeListener(permissionListener);
		}

		MsgCenter.unregisterGlobalReceiver(smsReceiver);

	}

	/**
	 * Holds the last customer service dialog built by showCustomerServiceDialog.
	 */
	private CommonDialog customerServiceDialog;

	/**
	 * Button 0 dials at once when the call permission is held; otherwise it requests the
	 * permission, and the call is then placed by permissionListener.onGranted. The dialog is
	 * dismissed for any button.
	 */
	private void showCustomerServiceDialog() {
		customerServiceDialog = DialogUtils.showMessageDialog(this.getActivity(), "客服电话",
				"拨打", "取消",
				customerServicePhone.getText().toString(),
				new DialogUtils.OnDialogListener() {
					@Override
					public void onDialogResult(FrameDialog frameDialog, int i) {
						switch (i) {
						case 0:
							boolean isPremission = permissionService.checkPermission(RegistStepAccountFragment.this, Manifest.permission.CALL_PHONE);
							if (isPremission) {
								String phoneNuber = customerServicePhone.getText().toString().replace("-", "").replace(" ", "");
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNuber));
								getActivity().startActivity(intent);
							} else {
								permissionService.requestPermissions(RegistStepAccountFragment.this, new String[] {Manifest.permission.CALL_PHONE});
							}
						}
						frameDialog.dismiss();
					}
				});
		// Shows the dialog only if the newly built dialog reports it is not already shown.
		if (!customerServiceDialog.isShown()) {
			customerServiceDialog.show(this);
		}
	}

}
