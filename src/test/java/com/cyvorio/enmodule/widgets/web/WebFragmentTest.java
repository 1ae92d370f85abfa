/*
 * Checks two rules of the web page fragment: which loaded URLs get a token added, and which app
 * values a page may read through the getAppValue bridge call. Each case opens the fragment with a
 * "weburl" argument and reads the last URL its WebView loaded.
 */
package com.cyvorio.enmodule.widgets.web;

import static com.solsabex.framework.app.activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.enmodule.utils.EnOnlineServices;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 英语网页页: token只带给本应用的服务器; 网页只读得到同步阅读状态
 */
@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void addsTokenOnlyToTheAppsOwnHosts() {
        // An outside host must load with no "token=" part, while the app's own web API URL carries
        // one.
        assertFalse(loadedUrl("http://pages.other.example/rule.html").contains("token="));
        assertTrue(loadedUrl(EnOnlineServices.getWebApiUrl("rule.html")).contains("token="));
    }

    @Test
    public void pageReadsOnlyTheReadSyncPreference() {
        // Both values are stored first, so an empty answer for npssCertUrl shows the value was
        // withheld and not merely absent.
        AppPreferences.setValue("npssCertUrl", "kept-from-the-page");
        AppPreferences.setValue("/syncChineseAndEnglishRead", "1");
        WebFragment screen = open(WebFragment.class, webUrl("http://pages.other.example/rule.html"));
        Hashtable<String, String> params = new Hashtable<>();
        // Each parameter maps the asked-for key to the name of the page's callback; the answer
        // comes back as a javascript: URL calling that callback with the key and value.
        params.put("npssCertUrl", "cb");
        screen.onCallMethodImpl("getAppValue", params);
        assertEquals("javascript:cb('npssCertUrl','')", shadowOf(screen.mWebView).getLastLoadedUrl());
        // The table is cleared so the second call asks for one key only.
        params.clear();
        params.put("/syncChineseAndEnglishRead", "cb");
        screen.onCallMethodImpl("getAppValue", params);
        assertEquals("javascript:cb('/syncChineseAndEnglishRead','1')", shadowOf(screen.mWebView).getLastLoadedUrl());
    }

    /**
     * Opens a new fragment for the URL and returns what its WebView loaded last.
     */
    private static String loadedUrl(String url) {
        return shadowOf(open(WebFragment.class, webUrl(url)).mWebView).getLastLoadedUrl();
    }

    private static Bundle webUrl(String url) {
        Bundle args = new Bundle();
        args.putString("weburl", url);
        return args;
    }
}
