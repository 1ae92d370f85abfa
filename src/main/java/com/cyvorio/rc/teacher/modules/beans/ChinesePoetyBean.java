/*
 * Pairs one line of poem text with its audio link.
 */
package com.cyvorio.rc.teacher.modules.beans;

public class ChinesePoetyBean {
    public String text;
    public String audio;

    public ChinesePoetyBean(String text, String audio) {
        this.text = text;
        this.audio = audio;
    }
}
