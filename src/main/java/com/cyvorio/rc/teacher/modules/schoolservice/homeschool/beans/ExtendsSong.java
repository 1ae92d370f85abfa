/*
 * Subclass of Song whose only constructor passes false and two nulls to Song.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import com.solsabex.framework.audio.bean.Song;

public class ExtendsSong extends Song {

    protected ExtendsSong() {
        super(false, null, null);
    }

}
