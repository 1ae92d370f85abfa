/*
 * Passes stamp, path and playing flag straight to the common AudioServiceBean constructor and adds
 * nothing.
 */
package com.cyvorio.enmodule.base.bean;

/**
 * 音频栈中的一项，沿用公共模块的定义
 */
public class AudioServiceBean extends com.cyvorio.rc.commons.services.audio.AudioServiceBean {

    public AudioServiceBean(String audioStamp, String audioPath, boolean playing) {
        super(audioStamp, audioPath, playing);
    }
}
