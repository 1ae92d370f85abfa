package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

/**
 * Plain serializable choice holder; selected is set by callers, never parsed here.
 */
public class ChoiceInfo implements Serializable {
    public String choiceCode;
    public String choiceLabel;
    public int choiceIndex;
    public String choiceImage;
    public String choiceAudio;
    public String choiceText;

    public boolean selected;
}
