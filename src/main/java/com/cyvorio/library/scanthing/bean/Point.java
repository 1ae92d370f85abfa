/*
 * A serializable holder for one public integer named value, starting at zero.
 */
package com.cyvorio.library.scanthing.bean;

import java.io.Serializable;

public class Point implements Serializable {
    public int value = 0;
}
