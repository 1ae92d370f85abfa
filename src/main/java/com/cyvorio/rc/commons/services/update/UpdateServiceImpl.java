/*
 * Checks a remote service for a newer app version on a background IO handler and downloads the
 * package on request. checkVersion lets only one check run at a time through the checking flag. It
 * runs doCheckVersion, which fetches the version, compares it with the installed version code,
 * caches it, stores it in preferences and reports to both the direct listener and the shared
 * observer. startUpdate reads the cached version and posts an UpdateDownloadTask, guarded by
 * installing, which reports through the same observer, so a download needs an earlier check that
 * found a newer version.
 */
package com.cyvorio.rc.commons.services.update;

import android.content.Context;
import android.text.TextUtils;

import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.action.IOHandlerService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.VersionUtils;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * description 更新业务实现类
 *
 */
public class UpdateServiceImpl implements UpdateService {


    public UpdateServiceImpl() {

    }

    @Override
    public void releaseAll() {

    }

    @Override
    public void checkVersion(final boolean manual, final CheckVersionListener listener) {
        // The test and the set happen together under the lock, so two calls made at the same
        // moment cannot both start a check. A call made while a check is running returns without
        // any callback.
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }
        // The work is posted to the framework's network IO handler, so the callbacks run inside
        // the posted runnable rather than on the caller's stack.
        IOHandlerService myService = (IOHandlerService) BaseApp.getAppContext()
                .getSystemService("srv_io_handler_network");

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // false selects the primary check URL rather than the backup.
                    doCheckVersion(manual, false, listener);

                } catch (Exception e) {
                    // Any exception during the check, such as a failed fetch or parse, is reported
                    // as result 2.
                    if (listener != null) {
                        listener.onCheckResult(manual, 2);
                    }
                    getObserver().notifyCheckResult(manual, 2);
                } finally {
                    // Cleared in finally so that a failed check does not block later checks.
                    checking = false;
                }
            }
        };
        myService.post(r);
    }

    /**
     * Set only when a newer version is found. It is cleared on a null, unparsable or not-newer
     * answer, and left unchanged when the fetched result is not available.
     */
    private OnlineVersion cachedVersion;

    /**
     * Downloads the version found by the last check; does nothing while a download runs or when
     * no newer version is known.
     */
    @Override
    public void startUpdate() {
        OnlineVersion version = cachedVersion;
        // compareAndSet both tests and claims the download slot, so a second call made while a
        // download runs returns at once; UpdateDownloadTask releases the slot.
        if (version == null || TextUtils.isEmpty(version.url) || !installing.compareAndSet(false, true)) {
            return;
        }
        Context context = BaseApp.getAppContext();
        UpdateDownloadTask task = new UpdateDownloadTask();
        task.url = version.url;
        task.md5 = version.md5;
        task.savePath = new File(context.getCacheDir(), "update").getAbsolutePath();
        // The file name carries the version name. For example, version 2.3.1 downloads to
        // update_2.3.1.apk in the cache's update folder, with update_2.3.1.apk.tmp beside it.
        task.fileName = "update_" + version.versionName + ".apk";
        task.tempPath = task.savePath + File.separator + task.fileName + ".tmp";
        task.packageName = context.getPackageName();
        task.service = this;
        ((IOHandlerService) context.getSystemService("srv_io_handler_network")).post(task);
    }

    @Override
    public UpdateServiceObserver getObserver() {
        return observer;
    }

    final void doCheckVersion(final boolean manual, final boolean isBackUpUrl, final CheckVersionListener listener) {
        DataAcquirer dataAcquirer = new DataAcquirer<>();
        String url = CommonOnlineServices.getCheckUpdateUrl(isBackUpUrl);

        // DataAcquirer fills the passed OnlineVersion from the response at url.
        OnlineVersion version = (OnlineVersion) dataAcquirer.get(url, new OnlineVersion());
        int myVersion = VersionUtils.getVersionCode(BaseApp.getAppContext());

        // A result that is not available is reported as code 2, the network-error code.
        if (version.isAvailable()) {

            if (version.versionName == null) {
                cachedVersion = null;
                // The versionInfo preference is emptied whenever no newer version is confirmed,
                // and it holds version.toString() only when one is.
                AppPreferences.setValue("versionInfo", "");
                if (listener != null) {
                    listener.onCheckResult(manual, 2);
                }
                getObserver().notifyCheckResult(manual, 2);
                return;
            }

            int newVersionCode = -1;
            try {
                // Dots are removed to form a number that can be compared: "2.3.1" becomes 231. A
                // name like "2.3b" fails to parse and leaves the value at -1.
                newVersionCode = Integer.valueOf(version.versionName.replace(".", ""));
            } catch (Exception e) {
            }

            if (newVersionCode < 0) {
                cachedVersion = null;
                AppPreferences.setValue("versionInfo", "");
                if (listener != null) {
                    listener.onCheckResult(manual, 1);
                }
                getObserver().notifyCheckResult(manual, 1);
                return;
            }


            // Example: an installed code of 230 against "2.3.1" (231) reports a new version, while
            // against "2.3.0" (230) it reports none.
            if (myVersion < newVersionCode) {
                AppPreferences.setValue("versionInfo", version.toString());
                cachedVersion = version;
                // The found callbacks come before result code 3, and at each step the direct
                // listener is called before the observer's listeners.
                if (listener != null) {
                    listener.onVersionFound(manual, version);
                }
                getObserver().notifyVersionFound(manual, version);
                if (listener != null) {
                    listener.onCheckResult(manual, 3);
                }
                getObserver().notifyCheckResult(manual, 3);

            } else {
                AppPreferences.setValue("versionInfo", "");
                cachedVersion = null;
                if (listener != null) {
                    listener.onCheckResult(manual, 1);
                }
                getObserver().notifyCheckResult(manual, 1);
            }
        } else {
            if (listener != null) {
                listener.onCheckResult(manual, 2);
            }
            getObserver().notifyCheckResult(manual, 2);
        }

    }

    /**
     * volatile because a worker thread clears it while callers read it inside checkVersion's lock.
     */
    volatile boolean checking = false;
    /**
     * True from the moment startUpdate claims it until the download task finishes, whether the
     * download succeeds or fails.
     */
    AtomicBoolean installing = new AtomicBoolean(false);

    UpdateServiceObserver observer = new UpdateServiceObserver();

}
