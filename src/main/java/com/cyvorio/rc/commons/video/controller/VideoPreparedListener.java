/*
 * Sets the held controller's status to 2 once the media player reports the source is prepared.
 */
package com.cyvorio.rc.commons.video.controller;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    NativeVideoPlayController controller;

    @Override
    public void onPrepared(MediaPlayer mp) {

        controller.setStatus(2);

    }

}
