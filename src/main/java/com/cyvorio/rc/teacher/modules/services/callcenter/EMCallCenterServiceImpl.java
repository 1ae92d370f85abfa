/*
 * Logs the app into the ChatClient call-center service using credentials from the online config.
 * login3 does one-time setup and registers a connection listener. loginFromConfig then either logs
 * in directly or registers the account first and logs in after that. SDK results are posted to the
 * UI thread before they reach the caller. The loggedIn and loggingOut flags are shared between
 * login, the connection listener and logout2, and the disconnect codes listed in the listener are
 * forwarded to the observer's listeners.
 */
package com.cyvorio.rc.teacher.modules.services.callcenter;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineConfigSettingsInfo;
import com.cyvorio.rc.teacher.modules.callcenter.EMCallCenterHelper;
import com.cyvorio.rc.teacher.modules.callcenter.EMCallCenterPreferences;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

public class EMCallCenterServiceImpl implements EMCallCenterService {

    /**
     * 是否已登录到环信
     */
    public boolean loggedIn;

    /**
     * 是否正在logout
     */
    public boolean loggingOut = false;

    private EMCallCenterServiceObserver observer = new EMCallCenterServiceObserver();
    /**
     * Registered with ChatClient in login3's first-call setup; its observer notification is called
     * directly on the listener's thread, not posted to the UI thread.
     */
    private ChatClient.ConnectionListener connectionListener = new ChatClient.ConnectionListener() {


		@Override
		public void onConnected() {
			LogUtil.d("kzq", "huanxin ChatClient onConnected");
			// Only sets the flag; observers hear about disconnects, not connects.
			loggedIn = true;
		}

		@Override
		public void onDisconnected(int i) {
			LogUtil.d("kzq", "huanxin onDisconnected: " + i);
			// 这些断开原因需要通知观察者登录状态变化
			if (i == 204 || i == 206
					|| i == 202
					|| i == 207
					) {
				observer.notifyStateChanged();
			}
		}
    };

    @Override
    public boolean isLoggedIn() {
        // Answers from the SDK's own record rather than the loggedIn field, so it can differ from
        // the flag that logout2 checks.
        return ChatClient.getInstance().isLoggedInBefore();
    }

    @Override
    public void login3(Context context, Callback callback) {
        // A null preferences instance marks the first call: preferences, the helper and the
        // connection listener are set up here, and later calls skip this block once preferences
        // exist.
        if (EMCallCenterPreferences.getInstance() == null) {
            EMCallCenterPreferences.init(context);
            EMCallCenterHelper.getInstance().init(BaseApp.getAppContext());
            ChatClient.getInstance().addConnectionListener(connectionListener);
        }
        loginFromConfig(context, callback);
    }

    public void loginFromConfig(final Context context, final Callback callback) {
        // The config service is looked up by the name service_config on the given context; if its
        // notice info or settings is null, nothing happens and the callback is never called.
        OnlineConfigService configService = (OnlineConfigService) context.getSystemService("service_config");
        if (configService.getNoticeInfo() != null && configService.getNoticeInfo().settings != null) {
            final OnlineConfigSettingsInfo configSettingsInfo = configService.getNoticeInfo().settings;
            // A true easeRegisterStatus leads to a direct login, and false registers first and
            // logs in on success. If either credential is empty in this first branch, nothing
            // happens and the caller's callback is not called.
            if (configSettingsInfo.easeRegisterStatus) {
                if (!TextUtils.isEmpty(configSettingsInfo.easeUsername) && !TextUtils.isEmpty(configSettingsInfo.easePassword)) {
                    // The wrapper only adds null checks, so callers may pass a null callback even
                    // though loginAccount calls its callback without one.
                    loginAccount(context, configSettingsInfo.easeUsername, configSettingsInfo.easePassword, new Callback() {
                        @Override
                        public void onSuccess() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            if (callback != null) {
                                callback.onError(i, s);
                            }
                        }

                        @Override
                        public void onProgress(int i, String s) {
                            if (callback != null) {
                                callback.onProgress(i, s);
                            }
                        }
                    });
                }

            } else if (!TextUtils.isEmpty(configSettingsInfo.easeUsername) && !TextUtils.isEmpty(configSettingsInfo.easePassword)) {
                registerAccount(context, configSettingsInfo.easeUsername, configSettingsInfo.easePassword, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Login runs with the same credentials only after registration succeeds.
                        loginAccount(context, configSettingsInfo.easeUsername, configSettingsInfo.easePassword, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (callback != null) {
                                    callback.onSuccess();
                                }
                            }

                            @Override
                            public void onError(int i, String s) {
                                if (callback != null) {
                                    callback.onError(i, s);
                                }
                            }

                            @Override
                            public void onProgress(int i, String s) {
                                if (callback != null) {
                                    callback.onProgress(i, s);
                                }
                            }
                        });
                    }


                    // A registration failure is only shown as the toast from registerAccount; the
                    // caller's callback is not called.
                    @Override
                    public void onError(int i, String s) {
                    }

                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            } else {
                // Reached when registration is off and a credential is empty; it only writes a log
                // line and calls no callback.
                LogUtil.d("kzq", "huanxin loginEmCallCenter config 返回有问题");
            }
        }
    }

    /**
     * The callback must be non-null, because each SDK result is reposted to the UI thread and
     * calls it without a check.
     */
    public void registerAccount(final Context context, final String username, final String password, final Callback callback) {
        ChatClient.getInstance().createAccount(username, password, new Callback() {
            @Override
            public void onSuccess() {
                LogUtil.d("robin", "createAccount success");
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(final int i, final String s) {
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The caller receives the error before the toast appears; the toast text
                        // is chosen by error code, with a generic failure message for codes not
                        // listed.
                        callback.onError(i, s);
                        if (i == 2) {
                            ToastUtil.showToast(context, "网络不可用");
                        } else if (i == 203) {
                            ToastUtil.showToast(context, "用户已经存在");
                        } else if (i == 202) {
                            ToastUtil.showToast(context, "无开放注册权限");
                        } else if (i == 205) {
                            ToastUtil.showToast(context, "用户名非法");
                        } else {
                            ToastUtil.showToast(context, "注册失败");
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int i, final String s) {
                UiThreadHandler.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(i, s);
                    }
                });
            }
        });
    }

    /**
     * Re-initialises the helper when ChatClient has no chat object yet, then logs in; results are
     * reposted to the UI thread, and the callback must be non-null.
     */
    public void loginAccount(Context context, String username, String password, final Callback callback) {
        if (ChatClient.getInstance().getChat() == null) {
            EMCallCenterHelper.getInstance().init(BaseApp.getAppContext());
        }
        //调用sdk登陆方法登陆聊天服务器
        try {
            ChatClient.getInstance().login(username, password, new Callback() {

                @Override
                public void onSuccess() {
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // callback.onSuccess runs before loggedIn becomes true, so a logout2
                            // call made inside that callback returns early unless onConnected has
                            // already set the flag.
                            callback.onSuccess();
                            loggedIn = true;
                            LogUtil.d("kzq", "环信 登录成功");
                        }
                    });
                }

                @Override
                public void onProgress(final int progress, final String status) {
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(progress, status);
                        }
                    });
                }

                @Override
                public void onError(final int code, final String error) {
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(code, error);
                            LogUtil.d("kzq", "环信 登录失败：" + error);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized, and returns early while a logout is in progress or when not logged in; in
     * those cases the callback is never called.
     */
    @Override
    public synchronized void logout2(boolean unbindDeviceToken, final Callback callback) {
        LogUtil.d("kzq", "huanxin logout");
        if (loggingOut) {
            return;
        }
        if (!loggedIn) {
            return;
        }
        try {

            ChatClient.getInstance().emojiconManager();

            // With unbinding, loggingOut blocks repeat calls until the SDK answers, and on failure
            // the method retries without unbinding and reports that second result. Example:
            // logout(true) errors and logout(false) succeeds, so the caller gets onSuccess.
            if (unbindDeviceToken) {
                loggingOut = true;
                ChatClient.getInstance().logout(true, new Callback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("kzq", "huanxin logout success");
                        // loggingOut is cleared in the SDK callback, outside this method's lock.
                        loggingOut = false;
                        UiThreadHandler.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiThreadHandler.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onError(int i, String s) {
                        LogUtil.d("kzq", "huanxin logout onError:" + s);

                        ChatClient.getInstance().logout(false, new Callback() {
                            @Override
                            public void onSuccess() {

                                loggingOut = false;
                                UiThreadHandler.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess();
                                    }
                                });
                            }

                            @Override
                            public void onError(final int i, final String s) {
                                loggingOut = false;
                                UiThreadHandler.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(i, s);
                                    }
                                });
                            }

                            @Override
                            public void onProgress(final int i, final String s) {
                                UiThreadHandler.postOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(i, s);
                                    }
                                });
                            }
                        });

                    }

                    // Progress from the first, unbinding attempt is not forwarded.
                    @Override
                    public void onProgress(int i, String s) {

                    }
                });
            } else {
                // Without unbinding the SDK gets a null callback, so the caller's callback is
                // never called and loggingOut is not set.
                ChatClient.getInstance().logout(false, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void releaseAll() {

    }

    /**
     * Returns the single observer that the connection listener notifies; callers register their
     * EMStateChangeListener on it.
     */
    @Override
    public EMCallCenterServiceObserver getObserver() {
        return observer;
    }

}
