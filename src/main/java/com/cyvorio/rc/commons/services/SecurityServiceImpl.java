/*
 * Checks the installed package against digests stored inside it and reads the distribution channel
 * from the same place. verifyApk opens the APK at the path from getApkPath, hashes the manifest
 * and signature-file entries, and reads META-INF/chs.dis. It takes the channel from that file and
 * passes only if the text contains both hashes, and every outcome is reported as an "event_valid"
 * analytics event. isValid reruns the check on each call, while getChannel caches the channel in a
 * field and falls back to a default name.
 */
package com.cyvorio.rc.commons.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SecurityServiceImpl implements SecurityService {
    /**
     * Empty until verifyApk reads chs.dis, and set even when the digest check fails.
     */
    private String channel = "";

    @Override
    public void releaseAll() {
    }

    @Override
    public boolean isValid() {
        // Uses the application context rather than a caller's, and does not reuse earlier results.
        boolean b = verifyApk(BaseApp.getAppContext());
        LogUtil.e("SecurityCheck","isValid: "+b);
        return b;
    }

    @Override
    public String getChannel(Context context) {
        // Only an empty channel triggers a scan, so after one successful read the APK is not
        // reopened.
        if(TextUtils.isEmpty(channel)){
            verifyApk(context);
        }
        // When the scan found no chs.dis or failed, the fallback is stored as well, so later calls
        // skip the scan.
        if(TextUtils.isEmpty(channel)){
            channel = "DefaultChannel";
        }
        return channel;
    }

    // 校验清单和签名文件的摘要是否记录在 chs.dis 中，并从中读取渠道
    private boolean verifyApk(Context context) {
        String apkPath = getApkPath(context);
        if (TextUtils.isEmpty(apkPath)) {
            // 没有找到路径。
            HashMap<String,String> params = new HashMap<>();
            params.put("valid","false");
            params.put("reason","path not found");
            UMengUtils.reportEventWithParams("event_valid",params);
            return false;
        }
        InputStream stream = null;
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(apkPath);
            // MainfestMD5
            JarEntry mainfestJarEntry = jarFile.getJarEntry("META-INF/MANIFEST.MF");
            stream = jarFile.getInputStream(mainfestJarEntry);
            byte[] mainfestBytes = FileUtils.readBytes(stream);
            // The digest is taken over the bytes decoded as UTF-8 text, and its string form is
            // what gets searched for in chs.dis below.
            String mainfestMd5 = MD5Util.md5(new String(mainfestBytes, "UTF-8"));
            if (stream != null) {
                stream.close();
            }
            // CERTMD5
            JarEntry certJarEntry = jarFile.getJarEntry("META-INF/CERT.SF");
            stream = jarFile.getInputStream(certJarEntry);
            byte[] certBytes = FileUtils.readBytes(stream);
            String certMD5 = MD5Util.md5(new String(certBytes, "UTF-8"));
            if (stream != null) {
                stream.close();
            }
            LogUtil.e("SecurityCheck", "manifestMd5 :" + mainfestMd5+", certMd5: "+certMD5);
            JarEntry chsJarEntry = jarFile.getJarEntry("META-INF/chs.dis");
            if (chsJarEntry == null) {
                // 没有切换渠道
                HashMap<String,String> params = new HashMap<>();
                params.put("valid","false");
                params.put("reason","chs not found");
                UMengUtils.reportEventWithParams("event_valid",params);
                return false;
            }
            stream = jarFile.getInputStream(chsJarEntry);
            byte[] chsBytes = FileUtils.readBytes(stream);
            String chs = new String(chsBytes, "UTF-8");
            if (stream != null) {
                stream.close();
            }
            // The channel is the text before the first '='; for example, content "abc=def" gives
            // "abc", and content with no '=' becomes the channel whole.
            channel = chs.split("=")[0];
            LogUtil.e("SecurityCheck", "chs :" + chs);
            // Both digests only need to appear somewhere in the file; their position and order do
            // not matter.
            if (chs.contains(mainfestMd5) && chs.contains(certMD5)) {
                HashMap<String,String> params = new HashMap<>();
                params.put("valid","true");
                UMengUtils.reportEventWithParams("event_valid",params);
                return true;
            }else {
                HashMap<String,String> params = new HashMap<>();
                params.put("valid","false");
                params.put("reason","check fail");
                UMengUtils.reportEventWithParams("event_valid",params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            HashMap<String,String> params = new HashMap<>();
            params.put("valid","false");
            params.put("reason","error");
            UMengUtils.reportEventWithParams("event_valid",params);
        } finally {
            try {
                // stream is still null if opening the jar threw; the empty catch absorbs that and
                // any close failure, so the jar close below still runs.
                stream.close();
            } catch (Exception exe) {

            }
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (Exception exe) {

            }
        }
        // Reached after a digest mismatch or a caught exception, so those cases report this event
        // in addition to their own.
        HashMap<String,String> params = new HashMap<>();
        params.put("valid","false");
        params.put("reason","default fail");
        UMengUtils.reportEventWithParams("event_valid",params);
        return false;
    }

    private String getApkPath(Context pContext) {
        // A null context, a missing ApplicationInfo or any lookup error all yield an empty path,
        // which verifyApk reports as "path not found".
        if (pContext == null) {
            return "";
        }
        try {
            String packageName = pContext.getPackageName();
            ApplicationInfo applicationInfo = pContext.getPackageManager().getApplicationInfo(
                    packageName, 0);
            return applicationInfo == null ? "" : applicationInfo.sourceDir;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
