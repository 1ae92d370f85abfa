/*
 * Extends Song with a description; its protected constructor passes false and two nulls to Song.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.audio.bean.Song;

public class SongDetail extends Song {

    protected SongDetail() {
        super(false, null, null);
    }

    public String description;
}
