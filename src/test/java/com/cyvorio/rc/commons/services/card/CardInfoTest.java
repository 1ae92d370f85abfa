/*
 * Parses a card-count response and checks that the given and bought counts are read from their own
 * fields.
 */
package com.cyvorio.rc.commons.services.card;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 学习卡数量：总数、赠送的、购买的各取各的字段
 */
@RunWith(RobolectricTestRunner.class)
public class CardInfoTest {

    @Test
    public void boughtCardsAreReadApartFromGivenOnes() throws Exception {
        CardInfo info = new CardInfo();
        // The counts sit under "data"; studyCards is the total, and the two parts are read
        // separately from it.
        info.parse(new JSONObject("{\"code\":0,\"data\":{\"studyCards\":7,\"cardGiveNum\":2,\"cardBuyNum\":5}}"));
        assertEquals(2, info.cardGiveNum);
        assertEquals(5, info.cardBuyNum);
    }
}
