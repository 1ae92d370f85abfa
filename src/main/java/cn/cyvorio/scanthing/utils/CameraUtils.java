/*
 * Declares an empty class with no fields or methods.
 */
package cn.cyvorio.scanthing.utils;

public class CameraUtils {
}
