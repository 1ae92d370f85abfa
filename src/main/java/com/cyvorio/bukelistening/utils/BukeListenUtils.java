/*
 * Decides whether the global player may stay visible on a page, using a stored playing flag and a
 * fixed set of page class names. When a song is playing on any page outside that set, it stops
 * playback.
 */
package com.cyvorio.bukelistening.utils;

import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;

public class BukeListenUtils {

    /**
     * 确定是否展示全局player
     *
     * @return
     */
    public static boolean checkPlayerForPage(String pageName) {

        StringBuilder allowPages = new StringBuilder();
        allowPages.append("com.cyvorio.rc.modules.main.MainStudyFragment")
                .append("com.cyvorio.rc.modules.main.MainTeachingFragment")
                .append("com.cyvorio.rc.modules.main.NewParentMainProfileFragment");


        boolean isSongPlaying = AppPreferences.getBoolean("buke_listen_is_song_playing", false);

        if (isSongPlaying) {

            // A substring check on the names joined with no separator, so a shorter name such as
            // MainStudyFragment also matches.
            if (allowPages.toString().contains(pageName)) {
                return true;
            } else {
                //停止播放，关闭播放器
                try {
                    PlayerBusService svs = (PlayerBusService) BaseApp.getAppContext().getSystemService("player_bus");
                    svs.stop();
                    // The flag is cleared only after stop returns; if stop throws, the flag stays
                    // true and the next call tries again.
                    AppPreferences.setValue("buke_listen_is_song_playing", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        }

        return false;
    }

}
