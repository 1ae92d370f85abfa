package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

/**
 * Plain serializable key holder.
 */
public class KeyboardBean implements Serializable{
    public String keyLabel;
    public int keyCode;


    public KeyboardBean(){

    }
}
