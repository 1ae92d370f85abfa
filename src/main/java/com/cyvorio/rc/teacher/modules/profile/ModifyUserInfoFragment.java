/*
 * Lets the signed-in teacher view and edit profile fields and reach account settings. Taps on the
 * rows go through one click listener that opens dialogs or sub-pages. Edits to name, sex, avatar
 * and school become numbered jobs started with loadData, built as server posts in onProcess and
 * finished in onGet or onFail. On success those handlers write the returned user into the local
 * user table. The avatar path is a chain of activity results: camera or gallery, then a system
 * crop into cropFile, then an upload whose returned URL feeds the photo job.
 */
package com.cyvorio.rc.teacher.modules.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.action.ActionInterceptor;
import com.solsabex.framework.service.action.ActionService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.service.upload.UploadListener;
import com.cyvorio.base.service.upload.UploadService;
import com.cyvorio.base.service.upload.UploadTask;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSchoolInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineUserBase;
import com.cyvorio.rc.teacher.modules.beans.OnlineVersion;
import com.cyvorio.rc.teacher.modules.classgroup.dynamics.VideoRecordFragment;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.database.tables.UserTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.login.searchschool.SelectSchoolNewFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.config.OnlineConfigService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.services.loginregist.LogoutListener;
import com.cyvorio.rc.teacher.modules.services.update.CheckVersionListener;
import com.cyvorio.rc.teacher.modules.services.update.UpdateService;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Services are looked up in onCreateImpl, before any view exists. The file names, the first user
 * refresh and the listener registrations wait for onViewCreatedImpl because they touch views or
 * the current user.
 */
public class ModifyUserInfoFragment extends BaseUIFragment<UIFragmentHelper> {

    private LoginService loginService;

    private OnlineConfigService configService;

    private UploadService uploadService;

    /**
     * Snapshot of the current user taken by refreshUserInfo. The school row reads its userId to
     * query the table. Two methods declare a local of the same name, so that lookup names the
     * field explicitly.
     */
    private UserItem userItem;

    /**
     * File the camera writes its photo to. Its name is made in onViewCreatedImpl and replaced with
     * a fresh name whenever a file already exists there before a new capture.
     */
    private File cameraFile;

    /**
     * File the crop activity writes the square avatar to. It is uploaded after the crop result and
     * shown locally once the server accepts the new photo URL.
     */
    private File cropFile;

    private ImageView headPhotoView;

    private TextView nameText;

    private TextView sexText;

    private TextView subjectText;

    private TextView schoolText;

    private CommonDialog logoutDialog;

    private CommonDialog photoDialog;

    private CommonDialog sexDialog;

    /**
     * Kept in a field so that onGet and onFail can close the name prompt after the rename request
     * ends. Invalid input leaves the prompt open.
     */
    private CommonDialog nameDialog;

    private UpdateService updateService;
    private PermissionService permissionService;

    /**
     * Pending values for the user-info post. They are never cleared, so every sex, photo or name
     * request passes all three as last set in this fragment, with null for any not yet chosen.
     */
    private String photoUrl, sexCode, newName;

    /**
     * URL of the certification page, stored in preferences under a key that ends in the current
     * user id. Its row is shown and wired only when this value is non-empty.
     */
    private String npssCertUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        uploadService = (UploadService) getActivity().getSystemService("com.cyvorio.service.upload_qiniu");
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
        configService = ((OnlineConfigService) getSystemService("service_config"));
        updateService = (UpdateService) getActivity().getSystemService("com.cyvorio.wb_update");
        permissionService = (PermissionService) getSystemService("service_permission");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("设置");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().resetTitleBar();
        View rootView = View.inflate(getActivity(), R.layout.fragment_modify_userinfo, null);
        headPhotoView = (ImageView) rootView.findViewById(R.id.headphoto_img);
        nameText = (TextView) rootView.findViewById(R.id.name_content_text);
        sexText = (TextView) rootView.findViewById(R.id.sex_content_text);
        subjectText = (TextView) rootView.findViewById(R.id.subject_content_text);
        schoolText = (TextView) rootView.findViewById(R.id.school_content_text);
        rootView.findViewById(R.id.head_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.sex_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.rl_feedback).setOnClickListener(clickListener);
        rootView.findViewById(R.id.name_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.school_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.subject_layout).setOnClickListener(clickListener);
		npssCertUrl = AppPreferences.getString("npssCertUrl" + Utils.getCurrentUserId(), null);
		if (!TextUtils.isEmpty(npssCertUrl)) {
			View npssLayout = rootView.findViewById(R.id.rl_npss_certification);
			npssLayout.setVisibility(View.VISIBLE);
			// Reports the visibility change to VdsAgent alongside the normal setVisibility call.
			VdsAgent.onSetViewVisibility(npssLayout, View.VISIBLE);
			rootView.findViewById(R.id.rl_npss_certification).setOnClickListener(clickListener);
		}
        rootView.findViewById(R.id.settings_item_modifypsd).setOnClickListener(clickListener);
        rootView.findViewById(R.id.settings_item_clear).setOnClickListener(clickListener);
        rootView.findViewById(R.id.settings_item_update).setOnClickListener(clickListener);
        rootView.findViewById(R.id.settings_item_about).setOnClickListener(clickListener);
        rootView.findViewById(R.id.settings_item_exit).setOnClickListener(clickListener);
        rootView.findViewById(R.id.settings_item_destroy).setOnClickListener(clickListener);
        TextView loginNameText = (TextView) rootView.findViewById(R.id.loginname_text);
        // This local shadows the field. The login name is masked by keeping the first three
        // characters and everything from index 7 on, so an 11-character name abcdefghijk shows as
        // abc****hijk. The substring calls need a name of at least 7 characters.
        UserItem userItem = loginService.getCurrentUser();
        if (userItem != null && userItem.loginName != null) {
            loginNameText.setText(userItem.loginName.substring(0, 3) + "****"
                    + userItem.loginName.substring(7, userItem.loginName.length()));
        }
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only names are made here: new File creates nothing on disk, and the camera and crop
        // activities write the files. Both names embed the current user's id, so a logged-in user
        // is required.
        cropFile = createPhotoFile();
        cameraFile = createTempFile();
        refreshUserInfo();
        ((ActionService) getSystemService("action_event_srv"))
                .addInterceptor(actionInterceptor);
        updateService.getObserver().addListener(checkVersionListener);
        permissionService.getObserver().addListener(permissionListener);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        ((ActionService) getSystemService("action_event_srv"))
                .removeInterceptor(actionInterceptor);
        // The action interceptor, the permission listener and the version listener are removed
        // with the view.
        if (permissionService != null)
            permissionService.getObserver().removeListener(permissionListener);
        if (updateService != null)
            updateService.getObserver().removeListener(checkVersionListener);
    }

    /**
     * Reloads the logged-in user and fills the header views. Name and school are left
     * unchanged when null, sex when empty, while the subject falls back to the unrestricted label.
     */
    private void refreshUserInfo() {
        // The user is dereferenced without a null check, so this needs a logged-in user. The
        // default avatar drawable is given to the image loader for the head photo.
        userItem = Utils.getCurrentUser();
        ImageUtil.displayImage(userItem.headPhoto, headPhotoView,
                R.drawable.default_headphoto_img);
        if (userItem.userName != null) {
            nameText.setText(userItem.userName);
        }

        if (!TextUtils.isEmpty(userItem.sex)) {
            // Only "1" is shown as female, any other value as male; a sex never chosen ("") shows nothing.
            sexText.setText(userItem.sex.equals("1") ? "女" : "男");
        }
        updateSubjectText(userItem.subject);
        if (userItem.school != null) {
            schoolText.setText(userItem.school);
        }
    }

    /**
     * Single dispatcher for every row registered in onCreateViewImpl, switching on the view id.
     * The certification case is reachable only when that row was wired.
     */
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            switch (view.getId()) {
                case R.id.head_layout:
                    showPhotoChoice();
                    break;
                case R.id.name_layout:
                    String userName = nameText.getText().toString();
                    // The prompt starts with the current label text. Confirming strips ASCII
                    // spaces before the length check, so " 张 三 " becomes "张三" (2 characters) and
                    // passes, while 1 or 11 characters are rejected with a toast and the prompt
                    // stays open. A valid name is stored in newName and posted by the rename job.
                    // Cancel just closes the prompt.
                    nameDialog = DialogUtils.showDefaultPromptDialog(getActivity(), "修改姓名",
                            "确认", "取消", userName,
                            new DialogUtils.OnPromptDialogListener() {
                                @Override
                                public void onPromptResult(FrameDialog dialog, boolean nResult, String result) {
                                    if (nResult) {
                                        String name = result.replaceAll(" ", "");
                                        if (name.length() < 2 || name.length() > 10) {
                                            ToastUtil.showToast(getActivity(), "姓名必须2-10个字之间");
                                            return;
                                        }
                                        newName = name;
                                        loadData(JOB_MODIFY_USERNAME, 0);
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                    // Shown only if the dialog was created and is not already on screen, so
                    // repeated taps do not open it twice.
                    if (nameDialog != null && !nameDialog.isShown()) {
                        nameDialog.show(ModifyUserInfoFragment.this);
                    }

                    break;
                case R.id.sex_layout:
                    showSexChoice();
                    break;
                case R.id.rl_npss_certification:
                    // Opens the certification URL read when the view was built, in a web page
                    // fragment.
                    Bundle mExtra = new Bundle();
                    mExtra.putString(WebFragment.WEBURL, npssCertUrl);
                    showFragment(WebFragment.class, mExtra);
                    break;
                case R.id.rl_feedback:
                	// Feedback opens only when the config service has notice settings; otherwise
                	// the tap does nothing.
                	if(configService!=null && configService.getNoticeInfo()!=null && configService.getNoticeInfo().settings!=null)
                    getUIFragmentHelper().openWebFragment(configService.getNoticeInfo().settings.feedbackUrl);
                    break;
                case R.id.settings_item_modifypsd:
                    showFragmentByName(ModifyPasswordFragment.class.getName());
                    break;
                case R.id.settings_item_destroy://注销
                    openDestroyAccount();
                    break;
                case R.id.settings_item_clear:
                    final CommonDialog dialog = DialogUtils.showMessageDialogWithOption(getActivity(), "清除缓存",
                            "确定", "取消", "清除后浏览视频会重新下载<br/>确定清除缓存吗？", R.drawable.dialog_top_clear_cache,
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int nResult) {
                                    if (nResult == 0) { // 确定
                                        // Deletion of the video directory runs off the UI thread
                                        // in an AsyncTask. The dialog is dismissed right after the
                                        // task starts, and also when cancel is pressed.
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... params) {
                                                return FileUtils.deleteDirectory(VideoRecordFragment.videoDir);
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean result) {
                                                super.onPostExecute(result);
                                                // The success toast ignores the returned Boolean and
                                                // checks the directory afterwards. It appears only
                                                // if the directory still exists and lists no
                                                // entries.
                                                File cacheDir = new File(VideoRecordFragment.videoDir);
                                                if (cacheDir.exists() && cacheDir.isDirectory()) {
                                                    String[] childs = cacheDir.list();
                                                    if (childs == null || childs.length == 0) {
                                                        ToastUtil.showToast(getActivity(), "清除成功!");
                                                    }
                                                }
                                            }

                                        }.execute();
                                    }
                                    dialog.dismiss();
                                }
                            });
                    if (dialog != null && !dialog.isShown()) {
                        dialog.show(ModifyUserInfoFragment.this);
                    }
                    break;
                case R.id.settings_item_update:
                    // The loading view stays up until checkVersionListener calls showContent. The
                    // check itself is requested as an action, not through updateService directly.
                    getLoadingView().showLoading("检测版本中...");
                    ActionUtils.sendCheckUpdate();
                    break;
                case R.id.settings_item_about:
                    showFragmentByName(AboutFragment.class.getName());
                    break;
                case R.id.settings_item_exit:
                    confirmLogout();
                    break;
                case R.id.school_layout:
                    // Declares a local userItem that shadows the field, which is why the query
                    // names ModifyUserInfoFragment.this.userItem for the id.
                    UserItem userItem = (UserItem) DataBaseManager
                            .getInstance().getTable(UserTable.class)
                            .queryFirst("USERID= ?", new String[]{ModifyUserInfoFragment.this.userItem.userId},
                                    null);
                    // restModifySchoolTimes is read fresh from the user table. A value of 0 means the
                    // school has already been changed once, so a second change is refused here
                    // before any page opens.
                    if (userItem.restModifySchoolTimes == 0) {
                        ToastUtil.showToast(getActivity(), "您已修改过学校,无法再次修改", true);
                        return;
                    }
                    // The "from" argument and schoolSelectListener go to the school picker, and a
                    // chosen school comes back through onSchoolChosen.
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "from_modify");
                    SelectSchoolNewFragment fragment = (SelectSchoolNewFragment) Fragment
                            .instantiate(getActivity(),
                                    SelectSchoolNewFragment.class.getName(), bundle);
                    fragment.setOnPageFinishListener(schoolSelectListener);
                    showFragment(fragment);
                    break;
                case R.id.subject_layout:
                    // The subject page reports the new subject code through the refresh listener,
                    // and here that code only updates the label. The "from" argument is handed to
                    // that page.
                    ModifySubjectsFragment subjectsFragment = newFragment(getActivity(),
                            ModifySubjectsFragment.class);

                    Bundle args = new Bundle();
                    args.putString("from", "modify_subject_profile");
                    subjectsFragment.setRefreshListener(new ModifySubjectsFragment.RefreshSubjectListener() {
                        @Override
                        public void onSubjectsRefreshed(String subjectCode) {
                            updateSubjectText(subjectCode);
                        }
                    });
                    subjectsFragment.setArguments(args);
                    showFragment(subjectsFragment);
                    break;

            }

        }
    };

    /**
     * 学校切换回调
     */
    private SelectSchoolNewFragment.OnPageFinishListener schoolSelectListener = new SelectSchoolNewFragment.OnPageFinishListener() {
        // A null item or an empty id is ignored. Otherwise the school id travels as the job's
        // extra argument, and onProcess reads it back as arrays[0].
        @Override
        public void onSchoolChosen(CityItem cityItem, OnlineSchoolInfo.SchoolItem item) {
            if (item != null && !TextUtils.isEmpty(item.schoolId))
                loadData(JOB_MODIFY_SCHOOL, 2, item.schoolId);
        }
    };

    /**
     * On the HOME_USER_TABLE action the user is re-read, posted to the UI thread because
     * refreshUserInfo writes views. The interceptor returns false for every action.
     */
    private ActionInterceptor actionInterceptor = new ActionInterceptor() {
        @Override
        public boolean onAction(String name, Bundle mExtra) {
            if (name.equals("HOME_USER_TABLE")) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUserInfo();
                    }
                });
            }
            return false;
        }
    };

    private void openDestroyAccount() {
        showFragment(newFragment(getActivity(), DestroyAccountFragment.class));
    }

    /**
     * Only the confirm button (result 0) starts the logout, after which logoutListener drives the
     * loading view. The dialog closes for either choice.
     */
    private void confirmLogout() {
        logoutDialog = DialogUtils.showMessageDialog(getActivity(), "确定退出吗?", "确定", "取消",
                "", new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int nResult) {
                        if (nResult == 0) {
                            loginService.logout(logoutListener);
                        }
                        dialog.dismiss();
                    }
                });
        if (logoutDialog != null && !logoutDialog.isShown()) {
            logoutDialog.show(ModifyUserInfoFragment.this);
        }
    }

    /**
     * Builds the page by class name with no arguments. The cast requires that class to extend
     * BaseSubFragment.
     */
    private void showFragmentByName(String name) {
        BaseSubFragment fragment = (BaseSubFragment) Fragment.instantiate(getActivity(),
                name);
        showFragment(fragment);
    }

    /**
     * Each logout callback posts to the UI thread. Start shows the loading view, end restores
     * content and clears every row of the book table, and failure restores content and shows a
     * toast.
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
                    DataBaseManager.getInstance().getTable(BookTable.class).clearAll();
                }
            });
        }

        public void onLogoutFailed() {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtil.showToast(getActivity(), "退出失败", true);
                }
            });
        }
    };

    /**
     * Only results with nResult false are handled here. Error codes 1 and 2 each get a toast, and
     * any other code just hides the loading view.
     */
    private CheckVersionListener checkVersionListener = new CheckVersionListener() {

        @Override
        public void onCheckError(boolean nResult, int nErrorCode) {
            if (!nResult) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                        if (nErrorCode == 1) { // 已经最新版了
                            ToastUtil.showToast(getActivity(), "当前已是最新版本", true);
                        } else if (nErrorCode == 2) { // 请求错误
                            ToastUtil.showToast(getActivity(), "检测失败", true);
                        }
                    }
                });
            }
        }

        @Override
        public void onVersionFound(boolean nResult, OnlineVersion info) {
            // With nResult true nothing happens here; only a false result hides the loading view.
            if (!nResult) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                });
            }

        }
    };
    /**
     * The upload is started from onActivityResult after a successful crop. Progress and retry
     * callbacks do nothing.
     */
    private UploadListener uploadListener = new UploadListener() {

        @Override
        public void onUploadProgress(UploadTask uploadTask, double nCurrentSize) {

        }

        @Override
        public void onUploadStarted(UploadTask uploadTask) {
            getLoadingView().showLoading("头像上传中...");
        }

        @Override
        public void onUploadComplete(UploadTask uploadTask, String result) {
            // The returned string becomes photoUrl, and the photo job then posts it to the server
            // together with the other pending values.
            photoUrl = result;
            loadData(JOB_MODIFY_PHOTO, 0);

        }

        @Override
        public void onUploadError(UploadTask uploadTask, int errorType,
                      String errorCode, String errorReason) {
            // The error path restores the content view and shows a toast through the application
            // context, posted to the UI thread.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    showContent();
                    ToastUtil.showToast(BaseApp.getAppContext(), "上传失败，请稍候重试", true);
                }
            });

        }

        @Override
        public void onRetry(final UploadTask uploadTask,
                      final int errorType, String errorCode, String errorReason) {
        }
    };

    /**
     * Receives the outcome of the camera permission request made in showPhotoChoice. On grant,
     * only the camera permission triggers anything.
     */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        @Override
        public void onRationale(String permission) {

        }

        @Override
        public void onGranted(String permission) {
            // Repeats the capture launch from showPhotoChoice, so both paths must stay in step:
            // the same file rotation, provider authority and request code 160.
            if (permission.equals(Manifest.permission.CAMERA)) {
                if (cameraFile.exists()) {
                    cameraFile.delete();
                    cameraFile = createTempFile();
                }
                Intent intent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(BaseApp.getAppContext(),
                            "cn.cyvorio.rc.teacher.fileprovider", cameraFile);
                } else {
                    uri = Uri.fromFile(cameraFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, 160);
            }
        }

        @Override
        public void onDenied(String permission) {
            // After a 500 ms delay a dialog explains camera access. Confirming (result 0) opens
            // the app's system settings, and tapping outside does not close the dialog.
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonDialog dialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置",
                            "取消", "星帆助手想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int nResult) {
                                    dialog.finish();
                                    if (nResult == 0) {
                                        permissionService.openAppSettings(ModifyUserInfoFragment.this);
                                    }
                                }
                            });
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show(ModifyUserInfoFragment.this);
                }
            }, 500);
        }
    };

    private void showPhotoChoice() {
        List<DialogUtils.DialogListItem> listItems = new ArrayList<>();
        listItems.add(new DialogUtils.DialogListItem("拍照", ""));
        listItems.add(new DialogUtils.DialogListItem("相册", ""));
        photoDialog = DialogUtils.showListDialog(getActivity(), "更换头像", listItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // The list dialog is closed first if it is still shown. Position 0 is the camera
                // and position 1 the gallery.
                if (photoDialog.isShown()) {
                    photoDialog.dismiss();
                }
                if (position == 0) { // 拍照
                    if (permissionService.checkPermission(ModifyUserInfoFragment.this, Manifest.permission.CAMERA)) {
                        // A leftover file is deleted and a new name generated, so the camera never
                        // writes over an earlier capture's path.
                        if (cameraFile.exists()) {
                            cameraFile.delete();
                            cameraFile = createTempFile();
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(BaseApp.getAppContext(), "cn.cyvorio.rc.teacher.fileprovider", cameraFile);
                        } else {
                            uri = Uri.fromFile(cameraFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, 160);
                    } else {
                        permissionService.requestPermissions(ModifyUserInfoFragment.this, new String[]{Manifest.permission.CAMERA});
                    }
                } else if (position == 1) {
                    // ACTION_PICK on external image content returns the chosen image's URI in the
                    // result intent, which is read as data.getData() under request code 161.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent,
                            161);
                }
            }
        });

        if (photoDialog != null && !photoDialog.isShown()) {
            photoDialog.show(this);
        }
    }

    private void showSexChoice() {
        List<DialogUtils.DialogListItem> listItems = new ArrayList<>();
        listItems.add(new DialogUtils.DialogListItem("男", ""));
        listItems.add(new DialogUtils.DialogListItem("女", ""));
        sexDialog = DialogUtils.showListDialog(getActivity(), "修改性别", listItems, new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Position 0 sends sex code "2" and position 1 sends "1", matching
                // refreshUserInfo, where "1" is the only female code. The job starts before the
                // dialog closes. In onGet the returned user is written to the table and the sex
                // label is not touched.
                if (position == 0) {
                    sexCode = "2";
                } else if (position == 1) {
                    sexCode = "1";
                }
                loadData(JOB_MODIFY_SEX, 0);
                if (sexDialog.isShown()) {
                    sexDialog.dismiss();
                }
            }
        });
        if (sexDialog != null && !sexDialog.isShown()) {
            sexDialog.show(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are 160 for the camera, 161 for the gallery and 162 for the crop. Both
        // image sources go through cropImage, and only a successful crop with an existing cropFile
        // starts the upload. A cancelled step ends the chain without a message.
        if (requestCode == 160
                && resultCode == Activity.RESULT_OK) { // 正确取得相机照片
            Uri uri;
            // The camera photo is read back from cameraFile, by rebuilding the URI handed to the
            // camera, rather than taken from the result intent.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(BaseApp.getAppContext(),
                        "cn.cyvorio.rc.teacher.fileprovider", cameraFile);
            } else {
                uri = Uri.fromFile(cameraFile);
            }
            cropImage(uri);
        } else if (requestCode == 161
                && resultCode == Activity.RESULT_OK) { // 正确取得相册照片
            cropImage(data.getData());
        } else if (requestCode == 162
                && resultCode == Activity.RESULT_OK && cropFile.exists()) {
            // The upload task carries the crop file's absolute path, and uploadListener continues
            // the chain from there.
            uploadService.upload(new UploadTask(1, cropFile.getAbsolutePath()), uploadListener);
        }
    }

    // 裁剪头像
    private void cropImage(Uri uri) {
        // A leftover crop file is deleted and a new name created, so each crop has its own output
        // path.
        if (cropFile != null && cropFile.exists()) {
            cropFile.delete();
            cropFile = createPhotoFile();
        }
        // Asks a crop activity for a 1:1 crop scaled to 160 by 160 JPEG. With return-data false
        // the image is written to cropFile instead of coming back in the result intent. The result
        // arrives as request code 162.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 162);
    }

    /**
     * Job ids passed to loadData and matched in onProcess, onGet and onFail.
     */
    private static final int JOB_MODIFY_SEX = 0x02;
    private static final int JOB_MODIFY_PHOTO = 0x05;
    // 校园切换
    private static final int JOB_MODIFY_SCHOOL = 0x00a3;
    // 修改姓名
    private static final int JOB_MODIFY_USERNAME = 0x00a4;

    @Override
    public BaseObject onProcess(int what, int totalCount, Object... arrays) {
        // Each of the three user-info jobs records its own usage event, then all three share one
        // post built from photoUrl, sexCode and newName. The response is parsed into
        // OnlineUserBase.
        if (what == JOB_MODIFY_SEX || what == JOB_MODIFY_PHOTO || what == JOB_MODIFY_USERNAME) {
            if (what == JOB_MODIFY_PHOTO) {
                UmengUtils.onEvent(UmengUtils.profileUserModifyHeadphoto);
            } else if (what == JOB_MODIFY_USERNAME) {
                UmengUtils.onEvent(UmengUtils.profileUserModifyName);
            } else {
                UmengUtils.onEvent(UmengUtils.profileUserModifySex);
            }
            DataAcquirer<OnlineUserBase> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(OnlineServices.getModifyUserInfoUrl(), OnlineServices.modifyUserInfoParams(photoUrl, sexCode, newName), new OnlineUserBase());
        } else if (what == JOB_MODIFY_SCHOOL) {
            // The school id arrives as the first extra argument, and with no extras an empty id is
            // sent.
            String schoolId;
            if (arrays != null) {
                schoolId = (String) arrays[0];
            } else {
                schoolId = "";
            }
            DataAcquirer<OnlineLoginInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.post(OnlineServices.getModifySchoolOnceUrl(), OnlineServices.getModifySchoolParams(schoolId), new OnlineLoginInfo());
        } else {
            return super.onProcess(what, totalCount, arrays);
        }
    }

    @Override
    public void onGet(int what, int totalCount, BaseObject baseObject, Object... arrays) {
        super.onGet(what, totalCount, baseObject, arrays);
        if (what == JOB_MODIFY_PHOTO) {
            OnlineUserBase uerBase = (OnlineUserBase) baseObject;
            // The new avatar is shown from the local crop file rather than the server URL, then
            // the returned user's photo is stored in the table.
            ImageUtil.displayImage(Uri.fromFile(cropFile).toString(), headPhotoView,
                    R.drawable.default_headphoto_img);
            ToastUtil.showToast(getActivity(), "头像上传成功", true);
            DataBaseManager.getInstance().getTable(UserTable.class)
                    .updateHeadPhoto(uerBase.user);
        } else if (what == JOB_MODIFY_SEX) {
            OnlineUserBase uerBase = (OnlineUserBase) baseObject;
            DataBaseManager.getInstance().getTable(UserTable.class)
                    .updateSex(uerBase.user);
        } else if (what == JOB_MODIFY_SCHOOL) {
            // The school change returns full login info. After the school is stored, a user-info
            // change action is sent and the subject label is refreshed from the returned user.
            OnlineLoginInfo loginInfo = (OnlineLoginInfo) baseObject;
            DataBaseManager.getInstance().getTable(UserTable.class)
                    .updateSchool(loginInfo.userItem);
            ToastUtil.showToast(getActivity(), "修改学校成功", true);
            ActionUtils.sendUserInfoChange();
            updateSubjectText(loginInfo.userItem.subject);
        } else if (what == JOB_MODIFY_USERNAME) {
            OnlineUserBase uerBase = (OnlineUserBase) baseObject;
            DataBaseManager.getInstance().getTable(UserTable.class)
                    .updateUserName(uerBase.user);
            ToastUtil.showToast(getActivity(), "修改姓名成功", true);
            // The label is set from newName, the value that was sent. The prompt closes only now,
            // after the server accepted the change.
            nameText.setText(newName);
            if (nameDialog != null && nameDialog.isShown()) {
                nameDialog.dismiss();
            }
        }
    }

    @Override
    public void onFail(int what, int errno, BaseObject baseObject) {
        // The toast text comes from ErrorManager, given the raw result and the error description.
        // showContent removes any loading view left by the job.
        String errorMsg = ErrorManager.getInstance().getErrorHint(baseObject.getRawResult(),
                baseObject.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorMsg, true);
        showContent();
        // 修改姓名失败时，错误码不是 10002 才关闭修改对话框
        if (what == JOB_MODIFY_USERNAME) {
            if (!TextUtils.equals(baseObject.getRawResult(), "10002")) {
                if (nameDialog != null && nameDialog.isShown()) {
                    nameDialog.dismiss();
                }
            }
        }
    }

    private File createPhotoFile() {
        // The name is the user id, the current time in milliseconds and a random number from 0 to
        // 9999. For example, user u1 at 1000 ms with 42 gives u1_1000_42.jpg in the image
        // directory.
        String mUserId = Utils.getCurrentUser().userId;
        long mTime = System.currentTimeMillis();
        int mRand = (int) (Math.random() * 10000);
        File mFile = new File(DirContext.getImageDir(), mUserId + "_" + mTime + "_"
                + mRand + ".jpg");
        return mFile;
    }

    /**
     * Same pattern as createPhotoFile with a .tmp suffix; these names are used as the camera's
     * output.
     */
    private File createTempFile() {
        String mUserId = Utils.getCurrentUser().userId;
        long mTime = System.currentTimeMillis();
        int mRand = (int) (Math.random() * 10000);
        File mFile = new File(DirContext.getImageDir(), mUserId + "_" + mTime + "_"
                + mRand + ".tmp");
        return mFile;
    }

    /**
     * The codes behave as sums of flags: 1 maths, 2 Chinese, 4 English, 8 science. For example 3 =
     * 1 + 2 gives maths and Chinese, and 13 = 1 + 4 + 8 gives maths, English and science. Null,
     * "0" and any other string fall through to the unrestricted label.
     */
    private void updateSubjectText(String subject) {
        String subjectStr;
        if ("1".equals(subject)) {
            subjectStr = "数学";
        } else if ("2".equals(subject)) {
            subjectStr = "语文";
        } else if ("3".equals(subject)) {
            subjectStr = "数学 语文";
        } else if ("4".equals(subject)) {
            subjectStr = "英语";
        } else if ("5".equals(subject)) {
            subjectStr = "数学 英语";
        } else if ("6".equals(subject)) {
            subjectStr = "语文 英语";
        } else if ("7".equals(subject)) {
            subjectStr = "数学 语文 英语";
        } else if ("8".equals(subject)) {
            subjectStr = "科学";
        } else if ("9".equals(subject)) {
            subjectStr = "数学 科学";
        } else if ("10".equals(subject)) {
            subjectStr = "语文 科学";
        } else if ("11".equals(subject)) {
            subjectStr = "数学 语文 科学";
        } else if ("12".equals(subject)) {
            subjectStr = "英语 科学";
        } else if ("13".equals(subject)) {
            subjectStr = "数学 英语 科学";
        } else if ("14".equals(subject)) {
            subjectStr = "语文 英语 科学";
        } else if ("15".equals(subject)) {
            subjectStr = "数学 语文 英语 科学";
        }else {
            subjectStr = "不限";
        }
        subjectText.setText(subjectStr);
    }
}
