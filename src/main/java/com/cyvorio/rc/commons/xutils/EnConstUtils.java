/*
 * Declares a ConstUtils subclass that adds no members of its own.
 */
package com.cyvorio.rc.commons.xutils;

public class EnConstUtils extends ConstUtils {
}
