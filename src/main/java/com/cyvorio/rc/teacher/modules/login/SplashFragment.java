/*
 * Runs the startup screen: it shows a splash image, checks the storage, fine-location and
 * phone-state permissions, optionally logs in with a ticket, refreshes class data, and then
 * reports the login state and completion to a listener. onViewCreatedImpl starts the city-list
 * version check through loadData, then either proceeds or requests permissions. Permission
 * callbacks loop back into requestPermissions until all three are granted, or they show a dialog
 * that exits the app. proceedWithLogin either logs in by ticket, whose listener starts SplashTask
 * on the UI thread, or starts SplashTask directly. Location updates start once permission is held
 * and stop after the first fix, which is passed to GrowingIO.
 */
package com.cyvorio.rc.teacher.modules.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineCityVersionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineLoginInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginListener;
import com.cyvorio.rc.teacher.modules.services.loginregist.LoginService;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

public class SplashFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Background step that waits 1.8 seconds, creates the app directories and, if a user is logged
     * in, refreshes the class table from the server before the listener is notified.
     */
    private class SplashTask extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //创建文件夹
            DirContext.initDirs();

            if (loginService != null && loginService.isLoggedIn()) {
                OnlineClassInfo classInfo = new DataAcquirer<OnlineClassInfo>(10).get(
                        OnlineServices.getMyClassUrl(),
                        new OnlineClassInfo());
                // The stored classes are replaced only when the response is usable, so a failed
                // request leaves the previous rows in place.
                if(classInfo.isAvailable()){
                    DataBaseManager.getInstance().getTable(ClassTable.class).replaceAll(classInfo.classItems);
                }
            }
           
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (getActivity()!= null  && !getActivity().isFinishing()){
                if (finishListener!=null){
                    // loginState is set only by the ticket-login callbacks, so when no token login
                    // ran the listener receives null here.
                    finishListener.onLoginStateReady(loginState);
                finishListener.onSplashFinished();
                }
            }
        }
    }

    public interface OnFinishListener {
        void onLoginStateReady(String loginState);
        void onSplashFinished();
    }

    private  LoginService loginService;
    private String loginState;
    private String ticket;
    private CommonDialog permissionDialog;
    private PermissionService permissionService;
    /**
     * Set before each request and cleared by the first callback, so callbacks that arrive with no
     * request pending from this fragment are ignored.
     */
    private boolean permissionRequested = false;
    private OnFinishListener finishListener;

    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        
        @Override
        public void onRationale(String permission) {
            // On a rationale callback the missing permissions are simply requested again.
            if (permissionRequested) {
                permissionRequested = false;
                requestPermissions();
            }
        }

        @Override
        public void onGranted(String permission) {
            if (permissionRequested) {
                permissionRequested = false;
                // One grant is not enough; the remaining permissions are requested again until all
                // three hold.
                if (hasAllPermissions()) {
                    proceedWithLogin();
                    startLocationUpdates();
                } else {
                    requestPermissions();
                }
            }
        }

        @Override
        public void onDenied(String permission) {
            // Any single denial ends the request round and shows the settings dialog.
            if (permissionRequested) {
                permissionRequested = false;
                showPermissionDialog();
            }
        }
    };

    private LoginListener loginListener = new LoginListener() {
        @Override
        public void onLoginStart() {
        }
        
        @Override
        public void onLoginSuccess(final OnlineLoginInfo info) {
           // Login callbacks are posted to the UI thread so the view update and the AsyncTask
           // start happen on the main thread.
           UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On success the listener later receives the user's npssUserId as the login
                    // state.
                    loginState = info.userItem.npssUserId;
                    showContent();
                    new SplashTask().execute();
                }
            });
        }

        @Override
        public void onLoginFailed(String ticket, final String errMsg, int errCode) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(), errMsg);
                    // On failure the listener receives the marker "NPSS_LOGIN_ERROR" instead of a
                    // user id, and startup still continues.
                    loginState = "NPSS_LOGIN_ERROR";
                    showContent();
                    new SplashTask().execute();
                }
            });
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Looked up by name and may be null; proceedWithLogin and SplashTask both check for that.
        loginService = (LoginService) getActivity().getSystemService("com.knownbox.wb.teacher_login_service");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        ImageView view = new ImageView(getActivity());

        // A failure to set the splash image is only printed, leaving a plain white view.
        try {
            view.setImageResource(R.drawable.splash);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        view.setBackgroundColor(Color.WHITE);
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        permissionService = (PermissionService) getSystemService("service_permission");
        permissionService.getObserver().addListener(permissionListener);

        // onProcess below ignores the action and type values and always fetches the city version
        // info.
        loadData(0, 1);

        Bundle bundle = getArguments();
        // Requires arguments; without a ticket no token login is attempted.
        ticket = bundle.getString("TICKET");

        if (hasAllPermissions()) {
            proceedWithLogin();
            startLocationUpdates();
        } else {
            requestPermissions();
        }
    }

    private void showPermissionDialog() {
        // Dismisses an earlier dialog first so repeated denials don't stack two dialogs.
        if (permissionDialog != null && permissionDialog.isShown()) {
            permissionDialog.dismiss();
        }

        permissionDialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置",
                "取消", "在使用前，我们需要" + buildPermissionMessage() + "以确保应用正常使用",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int result) {
                        dialog.dismiss();
                        if (result == 0) {
                            permissionService.openAppSettings(SplashFragment.this);
                        }
                        getActivity().finish();
                        System.exit(0);
                    }
                });
        permissionDialog.show(SplashFragment.this);
    }

    private String buildPermissionMessage() {
        ArrayList<String> permissions = getMissingPermissions();
        // When nothing is missing, the message falls back to a generic phrase.
        if (permissions.size() == 0) {
            return "必要权限";
        }
        StringBuilder builder = new StringBuilder();
        int i = 0;
        // Adds one description per missing permission with a separator after every entry but the
        // last; for example, missing storage and phone-state permissions give two descriptions
        // with one separator between them.
        for (i = 0; i < permissions.size(); i++) {
            if (TextUtils.equals(permissions.get(i), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                builder.append("存储权限(存储app缓存内容)");
            } else if (TextUtils.equals(permissions.get(i), Manifest.permission.ACCESS_FINE_LOCATION)) {
                builder.append("位置权限(方便您找到自己的学校)");
            } else if (TextUtils.equals(permissions.get(i), Manifest.permission.READ_PHONE_STATE)) {
                builder.append("设备状态(用户标识设备的唯一性)");
            }
            if (i != permissions.size() - 1) {
                builder.append("、");
            }
        }
        return builder.toString();
    }

    private boolean hasAllPermissions() {
        // All three must be granted; coarse location alone does not count here.
        return permissionService.checkPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                permissionService.checkPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) &&
                permissionService.checkPermission(this,Manifest.permission.READ_PHONE_STATE);
    }

    private void requestPermissions() {
        // Marks a request as pending so the permission listener acts on the result.
        permissionRequested = true;
        try {
            ArrayList<String> permissions = getMissingPermissions();
            String[] arr = new String[permissions.size()];
            // An empty list means nothing is missing, and the method returns before the delayed
            // re-check below.
            if (arr.length == 0) {
                return;
            }
            permissionService.requestPermissions(this, permissions.toArray(arr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // on vivo devices, re-check the permissions shortly after requesting them
        if ("vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasAllPermissions()) {
                        proceedWithLogin();
                    } else {
                        showPermissionDialog();
                    }
                }
            }, 500);
        }
    }

    private ArrayList<String> getMissingPermissions() {
        ArrayList<String> permissions = new ArrayList<String>();
        if (!permissionService.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!permissionService.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!permissionService.checkPermission(this, Manifest.permission.READ_PHONE_STATE))
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        return permissions;
    }

    private void proceedWithLogin() {
        // Token login runs only when a ticket exists, the service is present and no user is logged
        // in yet; otherwise startup goes straight to SplashTask.
        if (!TextUtils.isEmpty(ticket) && loginService != null && !loginService.isLoggedIn()) {
            loginService.loginByToken(ticket, loginListener);
        } else {
            new SplashTask().execute();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Calls showContent first, then blocks on the city version request and returns its result.
        showContent();
        return new DataAcquirer<OnlineCityVersionInfo>().get(OnlineServices.buildCityVersionUrl(),
                new OnlineCityVersionInfo());
    }

    @Override
    public void onGet(int action, int type, BaseObject object, Object... objects) {
        super.onGet(action, type, object, objects);
        OnlineCityVersionInfo info = (OnlineCityVersionInfo) object;
        // Only a response with both a version and a download URL leads to the city list check.
        if(info!=null && !TextUtils.isEmpty(info.version) && !TextUtils.isEmpty(info.downloadUrl)){
            checkCityListVersion(info);
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject object, Object... objects) {
        // A failed version request only shows the content; startup continues through the
        // permission and login path.
        showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    private void checkCityListVersion(OnlineCityVersionInfo object){
        // The stored version is raised to at least App.versionCode: a missing or non-numeric value
        // parses to 0, and anything below the app version code is overwritten, so a stored "3"
        // with a version code of "5" becomes "5".
        String code = PreferencesController.getString("cityListVersion");
        int codeNum = 0;
        try {
            codeNum = Integer.valueOf(code);
        }catch (Exception e){

        }
        if(TextUtils.isEmpty(code) || codeNum < Integer.valueOf(App.versionCode)){
            //小于当前版本
            PreferencesController.putString("cityListVersion", App.versionCode);
            code = App.versionCode;
        }
        if(!TextUtils.isEmpty(object.downloadUrl)){
            // When the versions match, an existing city list is kept and is downloaded only if the
            // file is missing; when they differ, the current file is deleted and downloaded again.
            // The legacy file is removed in both cases.
            if(TextUtils.equals(code, object.version)){
                if(DirContext.getLegacyCityListFile().exists()){
                    DirContext.getLegacyCityListFile().delete();
                }
                if(!DirContext.getCityListFile().exists()){
                    downloadCityList(object);
                }
            }else{
                if(DirContext.getLegacyCityListFile().exists()){
                    DirContext.getLegacyCityListFile().delete();
                }
                if(DirContext.getCityListFile().exists()){
                    DirContext.getCityListFile().delete();
                }
                downloadCityList(object);
            }
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Removes the permission listener added in onViewCreatedImpl so a late permission result
        // cannot reach a destroyed view.
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private void downloadCityList(final OnlineCityVersionInfo info){
        AsyncTask<Void,Void,Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs on a background thread; success stores the server version, and failure
                // stores the app version code, so the next check downloads again unless the server
                // version equals that code.
                if(HttpHelper.download(info.downloadUrl, DirContext.getCityListFile().getAbsolutePath(), null)){
                    PreferencesController.putString("cityListVersion", info.version);
                }else{
                    PreferencesController.putString("cityListVersion", App.versionCode);
                }
                return null;
            }
        };
        task.execute();
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    private void startLocationUpdates() {
        // Continues if either fine or coarse location is granted.
        if (!permissionService.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        && !permissionService.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return;
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return;

        // Reset so the first fix after this start is recorded even if an earlier run already
        // resolved one.
        locationResolved = false;

        List<String> providers = locationManager.getAllProviders();
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // Asks for updates at most every 30 seconds or 5 metres; the last known fix is applied
            // at once, and if one exists it stops updates through updateLocation.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 5, locationListener);
            updateLocation(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        }
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000, 5, locationListener);
            updateLocation(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        }
    }

    private LocationManager locationManager;
    private boolean locationResolved;

    /**
     * Package-visible listener shared by both providers; only onLocationChanged does any work.
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        @Instrumented
        public void onLocationChanged(Location location) {
            VdsAgent.onLocationChanged(this, location);
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private void updateLocation(Location location) {
        if (location == null)
            return;
        // Only the first non-null fix is sent; after that the listener is removed and later calls
        // do nothing.
        if (!locationResolved) {
            locationResolved = true;
            GrowingIO.getInstance().setGeoLocation(location.getLatitude(), location.getLongitude());
            locationManager.removeUpdates(locationListener);
        }
    }
}
