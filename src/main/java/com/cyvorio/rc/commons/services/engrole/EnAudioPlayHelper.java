/*
 * Variant of EnRoleAudioPlayHelper with its own play and idle icons, whose toggle stops or starts
 * from the last player status instead of the playing flag.
 */
package com.cyvorio.rc.commons.services.engrole;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.cyvorio.rc.commons.R;

public class EnAudioPlayHelper extends EnRoleAudioPlayHelper{

    public EnAudioPlayHelper(Context context) {
        super(context);
        this.playAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.icon_en_exam_play_anim);
        this.idleDrawable = context.getResources().getDrawable(R.drawable.icon_en_exam_play_3);
    }

    @Override
    public void togglePlay() {
        // 4: 正在播放
        if (status == 4) {
            stopPlaying();
        } else {
            startPlaying();
        }
    }

    /**
     * Only status 4 triggers a stop; any other status leaves the player untouched.
     */
    public void stopIfPlaying() {
        if (status == 4) {
            stopPlaying();
        }
    }

}
