/*
 * Checks the shared request parameters that OnlineServices builds once the seeded teacher 10001 is
 * signed in. They come both as key-value pairs for POST bodies and as query text for GET and web
 * URLs.
 */
package com.cyvorio.rc.teacher.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsabex.framework.bean.KeyValuePair;
import com.cyvorio.rc.teacher.Teacher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 已登录用户的请求地址和公共参数
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineServicesTest {

    @Before
    public void logIn() throws Exception {
        Teacher.start();
    }

    @Test
    public void commonPostParamsCarryTheUserAsToken() {
        Map<String, String> params = new HashMap<>();
        // The pairs are folded into a map, so if a key appeared twice, the later value would be
        // the one asserted.
        ArrayList<KeyValuePair> pairs = OnlineServices.buildCommonParams();
        for (KeyValuePair pair : pairs) {
            params.put(pair.getKey(), pair.getValue());
        }
        assertEquals("10001", params.get("token"));
        assertEquals("androidRCTeacher", params.get("source"));
        assertEquals("3", params.get("apiVersion"));
    }

    @Test
    public void getUrlIsBaseUrlPathCommonQueryAndOwnParams() {
        String common = OnlineServices.getCommonParams(true);
        assertTrue(common.contains("&token=10001"));
        // The common query ends in "&", so each URL builder appends its own parameters right after
        // it. For "h9" the result is the base URL, the path, "?", the common text and then
        // "homeworkId=h9".
        assertTrue(common.endsWith("&"));

        assertEquals(OnlineServices.getBaseUrl() + "teacher/match-new/match-result?" + common + "homeworkId=h9",
                OnlineServices.matchResultUrl("h9"));
    }

    @Test
    public void webUrlGetsTokenAndMissingCommonParams() {
        // The page already has a query, so the token must follow "a=1" after an "&", and the
        // teacher id must come last.
        String url = OnlineServices.appendCommonParams2("https://site.example/page?a=1");
        assertTrue(url.startsWith("https://site.example/page?a=1&token=10001"));
        assertTrue(url.contains("&source=androidRCTeacher"));
        assertTrue(url.endsWith("&teacherID=10001"));
    }
}
