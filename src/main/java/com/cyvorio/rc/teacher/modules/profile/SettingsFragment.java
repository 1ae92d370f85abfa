/*
 * Runs the settings screen: it shows the user's login name with its middle masked and routes five
 * entries (change password, version check, about, logout and cache clearing) through one click
 * listener keyed on view id. The login and update services are looked up by name in onCreateImpl.
 * The version-check listener is attached there and detached in onDestroyImpl, so check results
 * reach this fragment only between those two calls. A version check shows a loading view that
 * checkVersionListener later hides. Logout goes through a confirm dialog and logoutListener, and
 * cache clearing goes through a confirm dialog and a background deletion.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.VideoRecordFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LogoutListener;
import com.cyvorio.rc.teacher.modules.services.update.CheckVersionListener;
import com.cyvorio.rc.teacher.modules.services.update.UpdateService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;

public class SettingsFragment extends BaseUIFragment<UIFragmentHelper> {
    private LoginService loginService;
    private UpdateService updateService;
    /**
     * Holds the logout dialog only; the clear-cache branch uses a local variable of the same name.
     */
    private CommonDialog dialog;

    @Override
    public void onCreateImpl(Bundle savedInstance) {
        super.onCreateImpl(savedInstance);
        setSlideable(true);
        // Both services come from the activity's getSystemService under custom names and are cast
        // directly. updateService must be non-null, since its observer is used right after.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        updateService = (UpdateService) getActivity().getSystemService("com.cyvorio.wb_update");
        // The listener is registered here and removed in onDestroyImpl.
        updateService.getObserver().addListener(checkVersionListener);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Detaches the listener registered in onCreateImpl, so version results no longer reach
        // this fragment after it is destroyed.
        updateService.getObserver().removeListener(checkVersionListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstance) {
        return View.inflate(getActivity(), R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("设置");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        TextView tvName = (TextView) view.findViewById(R.id.loginname_text);
        UserItem item = loginService.getCurrentUser();
        if (item != null) {
            // The masking assumes a login name of at least 7 characters. An 11-character name such
            // as abcdefghijk becomes abc****hijk, while a shorter one would throw
            // StringIndexOutOfBoundsException. With no user or no login name, the text keeps its
            // layout default.
            if (item.loginName != null) {
                // 隐藏登录名中间四位
                tvName.setText(item.loginName.substring(0, 3) + "****" + item.loginName.substring(7, item.loginName.length()));
            }
        }
        view.findViewById(R.id.settings_item_modifypsd).setOnClickListener(clickListener);
        view.findViewById(R.id.settings_item_update).setOnClickListener(clickListener);
        view.findViewById(R.id.settings_item_about).setOnClickListener(clickListener);
        view.findViewById(R.id.settings_item_exit).setOnClickListener(clickListener);
        view.findViewById(R.id.settings_item_clear).setOnClickListener(clickListener);
    }

    /**
     * Creates the fragment by class name through Fragment.instantiate, so the class needs a public
     * no-argument constructor and must extend BaseSubFragment to pass the cast.
     */
    private void openFragment(String fragmentName) {
        BaseSubFragment fragment = (BaseSubFragment) Fragment.instantiate(getActivity(), fragmentName);
        showFragment(fragment);
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.settings_item_modifypsd:
                    openFragment(ModifyPasswordFragment.class.getName());
                    break;
                case R.id.settings_item_update:
                    // The loading view shown here is hidden by checkVersionListener, not by this
                    // branch.
                    getLoadingView().showLoading("检测版本中...");
                    ActionUtils.sendCheckUpdate();
                    break;
                case R.id.settings_item_about:
                    openFragment(AboutFragment.class.getName());
                    break;
                case R.id.settings_item_exit:
                    showLogoutDialog();
                    break;
                //清除缓存
                case R.id.settings_item_clear:
                    final CommonDialog dialog = DialogUtils.showMessageDialogWithOption(getActivity(),
                            "清除缓存",
                            "确定", "取消", "清除后浏览视频会重新下载<br/>确定清除缓存吗？", R.drawable.dialog_top_clear_cache, new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int buttonID) {
                                    // Button 0 starts the deletion; every button, including
                                    // cancel, dismisses the dialog.
                                    if (buttonID == 0) {
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... params) {
                                                return FileUtils.deleteDirectory(VideoRecordFragment.videoDir);
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean aBoolean) {
                                                super.onPostExecute(aBoolean);
                                                File videoDir = new File(VideoRecordFragment.videoDir);
                                                // Success is judged by inspecting the directory
                                                // afterwards. The toast appears only if the path
                                                // still exists as a directory with no entries; if it
                                                // no longer exists, no toast is shown.
                                                if (videoDir.exists() && videoDir.isDirectory()) {
                                                    String[] paths = videoDir.list();
                                                    if (paths == null || paths.length == 0) {
                                                        ToastUtil.showToast(getActivity(), "清除成功!");
                                                    }
                                                }
                                            }
                                        }.execute();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    // The dialog is shown only when one was created and it is not already visible.
                    if (dialog != null) {
                        if (!dialog.isShown()) {
                            dialog.show(SettingsFragment.this);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Both logout callbacks post their UI work through UiThreadHandler, so they may be invoked
     * from any thread.
     */
    private LogoutListener logoutListener = new LogoutListener() {
        @Override
        public void onLogoutStart() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    getLoadingView().showLoading("正在退出，请稍候...");
                }
            });
        }

        @Override
        public void onLogoutEnd() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    // After logout ends, every row of BookTable is cleared, and this runs on the
                    // UI thread inside the posted Runnable.
                    DataBaseManager.getInstance().getTable(BookTable.class).clearAll();
                }
            });
        }
    };

    /**
     * Builds the logout confirmation, keeps it in the dialog field and shows it if it is not
     * already showing. Button 0 calls loginService.logout with logoutListener, and any button
     * dismisses the dialog.
     */
    private void showLogoutDialog() {
        dialog = DialogUtils.showMessageDialog(getActivity(), "确定退出吗?", "确定", "取消", "", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int buttonID) {
                if (buttonID == 0) {
                    loginService.logout(logoutListener);
                }
                dialog.dismiss();
            }
        });
        if (dialog != null) {
            if (!dialog.isShown()) {
                dialog.show(this);
            }
        }
    }

    /**
     * Hides the loading view started by the update entry. onVersionFound hides it only when result
     * is false, so the view stays up when result is true. onCheckError acts only when isNew is
     * false; it then hides the view and shows a toast for data 1 or 2, with no toast for any other
     * value.
     */
    private CheckVersionListener checkVersionListener = new CheckVersionListener() {
        @Override
        public void onVersionFound(boolean result, OnlineVersion version) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!result) {
                        showContent();
                    }
                }
            });
        }

        @Override
        public void onCheckError(boolean isNew, int data) {
            if (!isNew) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        if (data == 1) {
                            ToastUtil.showToast(getActivity(), "当前已是最新版本");
                        } else if (data == 2) {
                            ToastUtil.showToast(getActivity(), "检测失败");
                        }
                    }
                });
            }
        }
    };
}
