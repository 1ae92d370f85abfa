/*
 * Declares an empty class that holds no constants or methods.
 */
package com.cyvorio.rc.commons.xutils;

public class UmengConstant {
}
