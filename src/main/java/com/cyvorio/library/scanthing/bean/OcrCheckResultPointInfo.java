/*
 * An empty serializable type with no fields or behaviour of its own.
 */
package com.cyvorio.library.scanthing.bean;

import java.io.Serializable;

public class OcrCheckResultPointInfo implements Serializable {
}
