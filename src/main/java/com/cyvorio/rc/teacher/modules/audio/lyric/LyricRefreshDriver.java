/*
 * Interface with no methods, used as the element type of LyricRefreshController's driver list.
 */
package com.cyvorio.rc.teacher.modules.audio.lyric;

public interface LyricRefreshDriver {
}
