/*
 * Parses a match-result reply that has stars, classId and leftTimes but no bestScore. It checks
 * that the object still counts as available and that the star and remaining-times counts are read.
 */
package com.cyvorio.chmodule.base.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 成语比赛成绩: 第一次比赛还没有最好成绩(bestScore), 成绩照样读出
 */
@RunWith(RobolectricTestRunner.class)
public class IdiomMatchResultInfoTest {

    @Test
    public void aFirstMatchWithoutBestScoreStillReadsItsStars() throws Exception {
        IdiomMatchResultInfo info = new IdiomMatchResultInfo();
        info.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"starsDetail\":{\"answerStars\":3,\"dailyStars\":1},"
                + "\"classId\":12,\"leftTimes\":2}}"));
        assertTrue(info.isAvailable());
        assertEquals(3, info.answerStars);
        assertEquals(1, info.dailyStars);
        assertEquals(2, info.leftTimes);
        // The reply has no total, so totalStars stays at its default of 0.
        assertEquals(0, info.totalStars);
    }
}
