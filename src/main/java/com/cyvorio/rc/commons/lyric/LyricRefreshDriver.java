package com.cyvorio.rc.commons.lyric;

/**
 * 歌词刷新驱动
 * 
 */
public interface LyricRefreshDriver {

}
