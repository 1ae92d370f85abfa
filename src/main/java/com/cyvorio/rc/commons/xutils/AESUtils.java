/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.cyvorio.rc.commons.xutils;

public class AESUtils {

}
