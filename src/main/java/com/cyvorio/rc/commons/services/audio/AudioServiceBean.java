/*
 * Plain mutable holder for one background-music entry: the owning key, the file path and whether
 * it is playing. All three are public fields set by the constructor and changeable later.
 */
package com.cyvorio.rc.commons.services.audio;

/**
 * 背景音乐栈中的一项：哪个游戏（key）在放哪个文件（path）
 */
public class AudioServiceBean {

    public String key;
    public String path;
    public boolean isPlaying;

    public AudioServiceBean(String key, String path, boolean isPlaying) {
        this.key = key;
        this.path = path;
        this.isPlaying = isPlaying;
    }
}
