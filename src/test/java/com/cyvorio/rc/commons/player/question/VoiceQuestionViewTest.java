/*
 * Creates a voice question in a running activity and checks that releasing it removes exactly one
 * listener from the shared player bus observer. The test reads the observer's private
 * statusListeners list by reflection.
 */
package com.cyvorio.rc.commons.player.question;

import static org.junit.Assert.assertEquals;

import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.Screens;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.PlayerBusServiceObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 语音题：翻过的题释放后，不再挂在共用的播放总线上
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceQuestionViewTest {

    @Test
    public void aReleasedQuestionLeavesThePlayerBus() throws Exception {
        // The media service is bound before the activity is built.
        Screens.bindMediaService();
        NavigateActivity activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
        PlayerBusServiceObserver observer = ((PlayerBusService) activity.getSystemService("player_bus")).getObserver();
        Field field = PlayerBusServiceObserver.class.getDeclaredField("statusListeners");
        field.setAccessible(true);
        // This is the observer's own list object, so sizes read later show additions and removals,
        // as long as the observer keeps that list.
        List<?> listeners = (List<?>) field.get(observer);

        VoiceQuestionView view = new VoiceQuestionView(activity, CoreTextBlockBuilder.ParagraphStyle.EDIT_DEFAULT, null, null);
        // Counted after construction, so the count includes the new view's listener.
        int registered = listeners.size();
        view.release();
        // Release removes exactly one listener.
        assertEquals(registered - 1, listeners.size());
    }
}
