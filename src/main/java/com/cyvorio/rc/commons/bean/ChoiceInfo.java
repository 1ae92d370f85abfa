/*
 * Serializable holder for one answer choice, with its code, label, index, media, text and answer
 * fields plus a selected flag. It has no logic, so callers fill and read the public fields
 * directly.
 */
package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

public class ChoiceInfo implements Serializable {
    public String choiceCode;
    public String choiceLabel;
    public int choiceIndex;
    public String choiceImage;
    public String choiceAudio;
    public String choiceText;

    public String code;
    public String key;
    public String label;
    public String value;
    public String content;
    public String choice;
    public String data;
    public String extra;
    public String type;
    public String isRight;
    public String packageId;
    public String answerKey;
    public int answerId;

    public boolean selected;
}
